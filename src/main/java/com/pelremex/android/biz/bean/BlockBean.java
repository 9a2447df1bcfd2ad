/*
 * Holds the id and name of one block, with a getter and setter for each.
 */
package com.pelremex.android.biz.bean;

/**
 * 小区（地址里的区域块）
 */
public class BlockBean {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
