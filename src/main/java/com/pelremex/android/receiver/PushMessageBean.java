/*
 * Plain data holder for one push message, filled by PushMessageReceiver from the message's JSON
 * extra and passed on to the notification.
 */
package com.pelremex.android.receiver;

/**
 * 一条推送消息：id用作通知的id，type和data是点开通知后执行的命令（同CommandBean）
 */
public class PushMessageBean {

    /**
     * This stays 0 when the extra is missing or unreadable.
     */
    private int id;
    private int type;
    private String data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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
