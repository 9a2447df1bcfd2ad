/*
 * Holds a call result as a success flag, a code, a message and a HashMap of named models, and
 * implements Parcelable. writeToParcel and readFromParcel must keep the same field order: success
 * as a boxed value, then the code as an int, then the message as a string, then the map. CREATOR
 * rebuilds instances through the private Parcel constructor, which calls readFromParcel.
 */
package com.pelremex.android.biz.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回结果基类
 *
 */
public class ResultSupport implements ResultDO {

    // 成功与否
    private boolean success = false;
    // 错误消息代码（errorNo）
    private int resultCode;
    // 错误消息文本（errorMsg）
    private String resultMsg;
    // 返回模型对象
    private Map<String, Object> models = new HashMap<String, Object>();

    public ResultSupport() {
        super();
    }

    public ResultSupport(boolean success) {
        this.success = success;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String getResultMsg() {
        return resultMsg;
    }

    @Override
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    @Override
    public Object getModel(String key) {
        return getModels().get(key);
    }

    @Override
    public void setModel(String key, Object model) {
        getModels().put(key, model);
    }

    @Override
    public Map<String, Object> getModels() {
        return models;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected void readFromParcel(Parcel in) {
        // The flag is written with writeValue, so it comes back as a boxed Boolean and is unboxed
        // here; both sides must use the same call.
        this.success = ( Boolean ) in.readValue(Boolean.class.getClassLoader());

        this.resultCode = in.readInt();

        this.resultMsg = in.readString();

        // readMap adds entries into the existing map, which the field initializer has already
        // created before this method is called from the constructor.
        in.readMap(this.models, ResultSupport.class.getClassLoader());

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(success);
        dest.writeInt(resultCode);
        dest.writeString(resultMsg);
        dest.writeMap(models);
    }

    public static final Parcelable.Creator<ResultSupport> CREATOR = new Parcelable.Creator<ResultSupport>() {
        @Override
        public ResultSupport createFromParcel(Parcel source) {
            return new ResultSupport(source);
        }

        @Override
        public ResultSupport[] newArray(int size) {
            return new ResultSupport[ size ];
        }
    };

    /**
     * Field initializers run before this body, so models is an empty HashMap when readFromParcel
     * fills it.
     */
    private ResultSupport(Parcel in) {
        readFromParcel(in);
    }
}
