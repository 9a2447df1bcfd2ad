/*
 * Shows a splash screen and, after a delay, opens MainActivity when the guide flag is set or
 * GuideActivity otherwise, then finishes. Cached splash-ad data can replace the logo with a
 * full-screen image, change the delay and make the image a tap target that jumps to a command. At
 * the same time, a background thread preloads address data and calls the update and area-list
 * services. A one-shot location listener also stores the first position it receives. The
 * mHasRedirect flag and removal of mStartRunnable stop the delayed redirect from also firing after
 * an ad tap or after the activity is destroyed.
 */
package com.pelremex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.pelremex.android.AppContext;
import com.pelremex.android.DuduApplication;
import com.pelremex.android.R;
import com.pelremex.android.biz.AddressDataManager;
import com.pelremex.android.biz.CommonDataManager;
import com.pelremex.android.biz.bean.CommandBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.CommonService;
import com.pelremex.android.utils.CommonUtils;
import com.lee.android.app.BaseActivity;
import com.lee.android.service.location.LocationService;
import com.lee.android.utils.DensityUtils;
import com.lee.android.utils.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * APP开屏广欢迎界面
 */
public class SplashActivity extends ActionBarActivity {

	// 初始化界面的等待时间
	private long mTime = 2000;

	/**
	 * Set when an ad tap has already redirected; mStartRunnable checks it and skips its own
	 * redirect.
	 */
	private boolean mHasRedirect;
	
	private AppContext mAppSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_splash);
		
		showActionBar(false);
		showActionBarShadow(false);
		
		// Top margin is 117dp converted to pixels plus the status bar height.
		setLogoMargin(DensityUtils.dip2px(this, 117) + BaseActivity.getStatusBarHeight(this));
		
		mAppSettings = AppContext.getInstance();

		// Runs before postDelayed because it may replace mTime with the ad's display time.
		loadData();
		onPreLoad();
		
		// 延迟跳转
		DuduApplication.getMainHandler().postDelayed(mStartRunnable, mTime);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    JPushInterface.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the pending redirect so it cannot start an activity after this one is destroyed.
		DuduApplication.getMainHandler().removeCallbacks(mStartRunnable);
	}
	
	private void setLogoMargin(int topMargin) {
		final View view = findViewById(R.id.splash_logo);
		final ViewGroup.MarginLayoutParams params = 
				(ViewGroup.MarginLayoutParams) view.getLayoutParams();
		
		// Changes the view's existing params object directly during onCreate, before the first
		// layout pass.
		params.topMargin = topMargin;
	}
	
	private Runnable mStartRunnable = new Runnable() {

		@Override
		public void run() {
			if (!mHasRedirect) {
				if (mAppSettings.getAppGuide()) {
					Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					SplashActivity.this.startActivity(intent);
				} else {
					Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
					SplashActivity.this.startActivity(intent);
				}
				finish();
			}
		}
	};
	
	
	private void loadData() {
		ResultSupport result = CommonDataManager.getSplashData();
		
		if (result != null && result.isSuccess()) {
			// The ad shows only when isopen equals "1" and url is non-empty. For example, isopen
			// "0" returns here, keeping the logo and the 2000 ms delay.
			final String isopen = (String) result.getModel("isopen");
			final String url = (String) result.getModel("url");
			
			if (TextUtils.isEmpty(isopen) || TextUtils.isEmpty(url) ||
				!TextUtils.equals(isopen, "1")) {
				return;
			}
			
			final Integer time = (Integer) result.getModel("time");
			// Only a positive time overrides the delay; a value of 3000 redirects after 3 seconds,
			// while null or 0 keeps the default.
			if (time != null && time > 0) {
				mTime = (long) time;
			}
			
			final ImageView bgView = (ImageView)findViewById(R.id.splash_whole);
			bgView.setVisibility(View.VISIBLE);
			
			findViewById(R.id.splash_logo).setVisibility(View.GONE);
			findViewById(R.id.splash_bottom).setVisibility(View.GONE);
			
			ImageLoader.getInstance().displayImage(url, bgView);
			
			bgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The page type and data are read from the cached result at tap time and
					// wrapped in a CommandBean.
					final Integer ptype = (Integer) result.getModel("page");
					final String data = (String) result.getModel("data");
					
					final CommandBean bean = new CommandBean();
					bean.setData(data);
					bean.setType(ptype);
					
					boolean isValid = CommonUtils.isCommandValid(bean);
					// An invalid command is ignored, and the timed redirect still happens.
					if (isValid) {
						mHasRedirect = true;
						DuduApplication.getMainHandler().removeCallbacks(mStartRunnable);
						// MainActivity is started first, so the command's target opens on top of
						// it.
						MainActivity.startMainActivity(SplashActivity.this);
						CommonUtils.goCommand(SplashActivity.this, bean);
						SplashActivity.this.finish();
					}
				}
			});
			
		}
		

	}
	
	
	private void onPreLoad() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs outside the try, so only ServiceException from the two service calls is
				// caught and printed.
				AddressDataManager.loadAddressesData();
				
				try {
					CommonService service = new CommonService(getApplicationContext());
					service.update();
					service.areaList();
				} catch (ServiceException e) {
					e.printStackTrace();
				}
			}
		}, Utility.getStandardThreadName("splash_pre_load_thread")).start();
		
		// Registered on the location singleton; the listener removes itself after its first
		// location or error.
		LocationService.getInstance(getApplicationContext()).addLocationListener(mLocListener);
	}
	
	private LocationService.LocationListener mLocListener = new LocationService.LocationListener() {
		
		@Override
		public void onReceiveLocation(LocationService.LocationInfo locationInfo) {
			if (locationInfo != null) {
				final double longitude = locationInfo.longitude;
				final double latitude = locationInfo.latitude;
				// Stores the received coordinates on the location service for later readers.
				LocationService.getInstance(getApplicationContext()).setLatitudeAndLongitude(latitude, longitude);
			}
			
			LocationService.getInstance(getApplicationContext()).removeLocationListener(mLocListener);
		}
		
		@Override
		public void onError(int errCode) {
			LocationService.getInstance(getApplicationContext()).removeLocationListener(mLocListener);
		}
	};
	
	
	
}
