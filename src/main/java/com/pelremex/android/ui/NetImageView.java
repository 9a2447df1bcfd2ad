package com.pelremex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示网络图片的ImageView，图片由Universal Image Loader加载
 */
public class NetImageView extends ImageView {

	public NetImageView(Context context) {
		super(context);
	}

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Loads the url into this view; a view that is reused for another url shows only the last one.
	 */
	public void setImageUrl(String url) {
		// ImageLoader must be initialized once before the first call, or displayImage throws.
		ImageLoader.getInstance().displayImage(url, this);
	}
}
