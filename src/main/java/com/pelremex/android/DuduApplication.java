/*
 * Starts the app: the base class is set up first, and then one image loader is configured with
 * memory and disk caching as the default for every image request.
 */
package com.pelremex.android;

import com.lee.android.app.BaseApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：BaseApplication准备好应用上下文和主线程Handler，这里再配置图片加载
 */
public class DuduApplication extends BaseApplication {

	@Override
	public void onCreate() {
		// Runs first so the base setup is finished before the image loader starts.
		super.onCreate();
		initImageLoader();
	}

	/**
	 * 图片在内存和磁盘上都缓存
	 */
	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options)
				.build();
		// ImageLoader is a process-wide singleton, and init must run before any image is shown
		// through it.
		ImageLoader.getInstance().init(config);
	}
}
