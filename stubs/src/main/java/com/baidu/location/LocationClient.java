// Stand-in for the Baidu location SDK's LocationClient (the SDK can't be had). A location is the
// last known position from Android's LocationManager: the network provider's (161), the GPS
// provider's when the option opens GPS (61), else the GPS provider's as a cached fix (65). With
// none, the result carries 62. When the option asks for addresses, the address is that of the
// nearest place in stubs/location-places.properties (relative to the working directory, the
// project root under Maven), as Baidu's geocoding can't be had. start() delivers a first
// location, as the SDK does; results go to the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {
	private static final int TYPE_CACHE_LOCATION = 65;
	private static final String PLACES_FILE = "stubs/location-places.properties";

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
		// One location per start(). The SDK keeps locating at the option's scan interval, which
		// this stub never does.
		deliver(locate());
	}

	public void stop() {
		mStarted = false;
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
		if ("all".equals(mOption.mAddrType)) {
			lookUpAddress(result);
		}
		return result;
	}

	/**
	 * Fills the address from the nearest place of the table; with no table the fix keeps no address.
	 */
	private void lookUpAddress(BDLocation location) {
		Properties places = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(PLACES_FILE), StandardCharsets.UTF_8)) {
			places.load(reader);
		} catch (IOException e) {
			return;
		}
		String nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (String place : places.stringPropertyNames()) {
			String[] latLon = place.split(",");
			double dLat = Double.parseDouble(latLon[0]) - location.mLatitude;
			double dLon = Double.parseDouble(latLon[1]) - location.mLongitude;
			if (dLat * dLat + dLon * dLon < nearestDistance) {
				nearestDistance = dLat * dLat + dLon * dLon;
				nearest = place;
			}
		}
		if (nearest == null) {
			return;
		}
		String[] parts = places.getProperty(nearest).split(",");
		location.mProvince = parts[0];
		location.mCity = parts[1];
		location.mDistrict = parts[2];
		location.mStreet = parts[3];
		location.mStreetNumber = parts[4];
		location.mAddrStr = String.join("", parts);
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
