package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (the SDK can't be had). A location is the
 * last known position from Android's LocationManager: the network provider's (161), the GPS
 * provider's when the option opens GPS (61), else the GPS provider's as a cached fix (65). With
 * none, the result carries 62. There is no address (Baidu's geocoding can't be had). start()
 * delivers a first location, as the SDK does; results go to the listeners on the main thread.
 */
public class LocationClient {
	private static final int TYPE_CACHE_LOCATION = 65;

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted = false;

	public LocationClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public synchronized void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public synchronized void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public LocationClientOption getLocOption() {
		return mOption;
	}

	public void start() {
		mStarted = true;
		deliver(locate());
	}

	/**
	 * 0 when a location is on its way, 1 when the client has not been started (the SDK's codes).
	 */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		deliver(locate());
		return 0;
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location network = lastKnown(lm, LocationManager.NETWORK_PROVIDER);
		Location gps = lastKnown(lm, LocationManager.GPS_PROVIDER);
		Location fix;
		if (mOption.mOpenGps && gps != null) {
			fix = gps;
			result.mLocType = BDLocation.TypeGpsLocation;
		} else if (network != null) {
			fix = network;
			result.mLocType = BDLocation.TypeNetWorkLocation;
		} else if (gps != null) {
			fix = gps;
			result.mLocType = TYPE_CACHE_LOCATION;
		} else {
			return result;
		}
		result.mLatitude = fix.getLatitude();
		result.mLongitude = fix.getLongitude();
		result.mRadius = fix.getAccuracy();
		return result;
	}

	private Location lastKnown(LocationManager lm, String provider) {
		try {
			return lm == null ? null : lm.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			// no location permission: no fix, as on a device
			return null;
		} catch (IllegalArgumentException e) {
			// provider not on this device
			return null;
		}
	}

	private void deliver(final BDLocation location) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				BDLocationListener[] listeners;
				synchronized (LocationClient.this) {
					listeners = mListeners.toArray(new BDLocationListener[mListeners.size()]);
				}
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
