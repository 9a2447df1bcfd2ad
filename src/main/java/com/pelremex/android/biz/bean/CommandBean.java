/*
 * Holds a jump command: an int page type and its string payload, with a getter and setter for
 * each.
 */
package com.pelremex.android.biz.bean;

/**
 * 跳转命令（闪屏、banner、推送点开后去哪个页面）：type是页面类型，data是页面需要的数据
 */
public class CommandBean {

    /**
     * Defaults to 0 until set.
     */
    private int type;
    private String data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
