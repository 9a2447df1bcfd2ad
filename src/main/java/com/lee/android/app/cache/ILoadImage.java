/*
 * Describes one image load: its URL, direct loading, a sample size chosen from decode options, and
 * custom request headers.
 */
package com.lee.android.app.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Map;

/**
 * 加载图片接口
 */
public interface ILoadImage {
    /**
     * 返回连接地址
     */
    String getUrl();

    /**
     * 直接加载图片
     */
    Bitmap loadImage();

    int getSampleSize(BitmapFactory.Options options);

    /**
     * 自定义访问加载方式的请求头
     */
    Map<String, String> getHeader();
}//interface end
