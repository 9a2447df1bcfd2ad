/*
 * Defines the contract for a service call result: a success flag, an integer result code with its
 * message, and a map of named model objects. It extends Parcelable so that results can be written
 * to and read from Android parcels.
 */
package com.pelremex.android.biz.result;

import android.os.Parcelable;

import java.util.Map;

/**
 * 返回结果的接口定义
 *
 */
public interface ResultDO extends Parcelable{
    /**
     * 表示参数为空
     */
    public static final String ILLEGAL_ARGUMENT_NULL = "ILLEGAL_ARGUMENT_NULL";

    public boolean isSuccess();

    public void setSuccess(boolean success);

    /**
     * 业务错误代码
     */
    public int getResultCode();

    /**
     * 业务错误信息 是对错误代码的描述
     */
    public String getResultMsg();

    public void setResultCode(int resultCode);

    public void setResultMsg(String resultMsg);

    /**
     * 获取model对象
     *
     * @param key
     */
    public Object getModel(String key);

    /**
     * 设置model 对象
     * @param key
     * @param model
     */
    public void setModel(String key, Object model);

    /**
     * 获取结果对象
     */
    public Map<String, Object> getModels();
}
