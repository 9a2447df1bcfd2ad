/*
 * Describes one banner entry with a remote image URL, a local image resource id and the command
 * tied to it, using setters that return the same instance for chaining.
 */
package com.pelremex.android.biz.bean;

public class BannerBean {

    private String imageUrl;
    private int imageResId;
    private CommandBean command;

    public String getImageUrl(){
        return imageUrl;
    }

    public int getImageResId(){
        return imageResId;
    }

    public BannerBean setImageUrl(String url){
        this.imageUrl = url;
        return this;
    }

    public BannerBean setImageResId(int resId){
        this.imageResId = resId;
        return this;
    }

    public CommandBean getCommand() {
        return command;
    }

    public BannerBean setCommand(CommandBean command) {
        this.command = command;
        return this;
    }
}
