/*
 * Holds a help entry: the title and description to list, and the page url to open, each with a
 * setter.
 */
package com.pelremex.android.biz.bean;

/**
 * 帮助条目，url是详情网页
 */
public class HelpBean {

    /**
     * The id can be set but has no getter here.
     */
    private String id;
    private String title;
    private String description;
    /**
     * Stored as given; nothing here checks its form.
     */
    private String url;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
