package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (the SDK can't be had). A location is the
 * last known position from Android's LocationManager: the network provider's (161), the GPS
 * provider's when the option opens GPS (61), else the GPS provider's as a cached fix (65). With
 * none, the result carries 62. With addrType "all" the address comes from Android's Geocoder,
 * when it has one. start() delivers a first location, as the SDK does; results go to the
 * listeners on the main thread.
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
		if ("all".equals(mOption.mAddrType) && Geocoder.isPresent()) {
			fillAddress(result);
		}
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

	private void fillAddress(BDLocation location) {
		List<Address> addresses;
		try {
			addresses = new Geocoder(mContext).getFromLocation(location.mLatitude, location.mLongitude, 1);
		} catch (IOException e) {
			return;
		}
		if (addresses == null || addresses.isEmpty()) {
			return;
		}
		Address address = addresses.get(0);
		location.mCountry = address.getCountryName();
		location.mCountryCode = address.getCountryCode();
		location.mProvince = address.getAdminArea();
		location.mCity = address.getLocality();
		location.mDistrict = address.getSubLocality();
		location.mStreet = address.getThoroughfare();
		location.mStreetNumber = address.getSubThoroughfare();
		if (address.getMaxAddressLineIndex() >= 0 && !TextUtils.isEmpty(address.getAddressLine(0))) {
			location.mAddrStr = address.getAddressLine(0);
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
