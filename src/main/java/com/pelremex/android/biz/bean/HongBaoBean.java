/*
 * Holds a red packet's amount, description, expiry text and used flag as received.
 */
package com.pelremex.android.biz.bean;

/**
 * 红包：isused为0表示未使用
 */
public class HongBaoBean {

    private String id;
    private String value;
    private String desc;
    /**
     * Kept as text and shown as given; it is not parsed as a date here.
     */
    private String expired;
    /**
     * Raw int flag: any value other than 0 reads as used.
     */
    private int isused;

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getExpired() {
        return expired;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public int getIsused() {
        return isused;
    }

    public void setIsused(int isused) {
        this.isused = isused;
    }
}
