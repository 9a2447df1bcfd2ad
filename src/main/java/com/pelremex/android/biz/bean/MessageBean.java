/*
 * Holds a message's id, date, title, body and read flag, where isRead() turns the stored int into
 * a boolean.
 */
package com.pelremex.android.biz.bean;

/**
 * 消息：isRead为1表示已读
 */
public class MessageBean {

    private String id;
    private String date;
    private String title;
    private String content;
    /**
     * Stored as an int so it can be set straight from the server value.
     */
    private int isRead;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Only exactly 1 counts as read, so 0, 2 or -1 all give false.
     */
    public boolean isRead() {
        return isRead == 1;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
