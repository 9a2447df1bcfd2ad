/*
 * Wraps the Baidu LocationClient in a process-wide singleton that delivers location fixes to
 * registered listeners. The constructor schedules initMapLibs on the main looper after 2 s, and
 * until then requests fail with SDK_NOT_INIT. Each request goes through the private
 * requestLocation, which answers from a 15-minute cache, rejects calls made within 2 s of the last
 * one, or starts a worker thread that asks the client for a fix. The SDK hands results to
 * BDLocationListenerImpl, which fills a per-coordinate-type cache and calls notifyResult or
 * notifyError. Both of those reset the client options and post the listener callbacks to the main
 * thread. The mIsLocating flag is shared across threads and keeps a second request from being sent
 * while one is pending.
 */
package com.lee.android.service.location;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lee.android.Configuration;
import com.lee.android.NoProGuard;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;

public final class LocationService implements NoProGuard {

	private final String mProductName;
	public static final String TAG = "LocationManager";
	private static final boolean DEBUG = Configuration.DEBUG;
	private static final String ADDR_TYPE = "all";

	// 坐标类型
	/** 百度经纬度坐标 */
	public static final String COOR_TYPE_BD = "bd09ll";
	/** 百度墨卡托坐标 */
	public static final String COOR_TYPE_BDMKT = "bd09";
	/** 国测局经纬度坐标 */
	public static final String COOR_TYPE_GCJ = "gcj02";

	// 最小定位时间间隔
	private static final long MIN_LOCATION_INTERVAL = 15 * 60 * 1000;// 15min
	// 最大定位超时时间，如果超过这个时间，就重置定位状态
	private static final long SDK_LOCATION_TIMEOUT = 32000;
	// 最大等待地图库初始化时间, 毫秒
	private static final long MAX_WAIT_INIT_TIME = 2000;
	// 最小请求定位的间隔时间, 毫秒
	private static final long MIN_REQUEST_LOCATION_INTERVAL = 2000;
	// 单例
	private static LocationService sInstance;
	private LocationClient mLocationClient = null;
	private Context mContext;
	private BDLocationListenerImpl mLocationListener;
	/**
	 * Listeners are weak keys, so a listener the caller no longer references can disappear without
	 * being removed. Adding the same listener twice keeps one entry, and the value is always null.
	 */
	private WeakHashMap<LocationListener, Object> mLocListeners = new WeakHashMap<LocationListener, Object>();
	/**
	 * Starts true, and initMapLibs and each sent request set it true again. Only a response, a
	 * failed client request or the 32 s timeout check clear it.
	 */
	private volatile boolean mIsLocating = true;
	private LocationInfo mLastLocationInfo;
	/**
	 * Time of the last sent request, used by both the 2 s rate limit and the 32 s timeout.
	 */
	private volatile long mLastRequestTime = 0;
	private boolean mInited = false;
	private boolean mIsScanning = false;
	private Handler mHandler;
	private double longitude;
	private double latitude;

	private LocationService(Context context) {
		mContext = context.getApplicationContext();
		// Main-looper handler that runs the delayed init and every listener callback, so listeners
		// are always called on the main thread.
		mHandler = new Handler(mContext.getMainLooper());
		String productName = "android";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// With version name x the product name becomes android_x. If the package lookup fails,
			// it stays android.
			productName = productName + "_" + pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mProductName = productName;
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				initMapLibs();
			}
		};
		// Until this runs, mInited is false and mLocationClient is null.
		mHandler.postDelayed(r, MAX_WAIT_INIT_TIME);
		mLastLocations = new HashMap<String, LocationService.LocationInfo>();
	}

	public synchronized static LocationService getInstance(Context context) {
		if (sInstance == null) {
			// Only the application context is kept, and later calls ignore their context argument.
			sInstance = new LocationService(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Cancels a pending init, unregisters the SDK callback, stops the client and drops listeners.
	 * The next getInstance builds a fresh service and waits 2 s again for init.
	 */
	public synchronized static void release() {
		if (null != sInstance) {
			sInstance.clear();
		}
		sInstance = null;
	}

	public LocationInfo getLocationInfo() {
		return getLocationInfo(false);
	}

	public LocationInfo getLocationInfo(boolean ignorePrivacySwitch) {
		return getLocationInfo(ignorePrivacySwitch, COOR_TYPE_BD);
	}

	private HashMap<String, LocationInfo> mLastLocations;

	/**
	 * ignorePrivacySwitch is not read. Returns null for a type that has never had a good fix;
	 * otherwise it returns the cached object itself, which later fixes of that type overwrite in
	 * place.
	 */
	public LocationInfo getLocationInfo(boolean ignorePrivacySwitch, String coorType) {
		return mLastLocations.get(coorType);
	}

	/**
	 * Marks a request as in flight before start, so the client's first answer clears mIsLocating
	 * like any response. If no answer comes, the timeout check frees the flag. mInited is set
	 * last.
	 */
	private void initMapLibs() {
		mLocationListener = new BDLocationListenerImpl();
		mLocationClient = new LocationClient(mContext);
		mLocationClient.registerLocationListener(mLocationListener);
		getLocOptionAndSet(false, COOR_TYPE_BD, -1);
		mIsScanning = false;
		mIsLocating = true;
		mLastRequestTime = System.currentTimeMillis();
		mLocationClient.start();
		mInited = true;
	}

	private void requestLocation(final long delay, final boolean useCache,
			final boolean openGps) {
		// Failures are reported only through listeners; the caller gets no return value.
		if (!mInited || mLocationClient == null) {
			notifyError(LocationListener.SDK_NOT_INIT);
			return;
		}

		// While a request is in flight, nothing is sent and no listener is notified here; the
		// pending response notifies them.
		if (!mIsLocating) {
			// Example: a fix stored at t=0 is reused by calls up to t=900000 ms inclusive, and at
			// t=900001 a new request is needed.
			if (useCache && mLastLocationInfo != null
					&& System.currentTimeMillis() - mLastLocationInfo.time <= MIN_LOCATION_INTERVAL) {
				notifyResult();
				return;
			}
			// Example: with the last request at t=0, a call at t=1500 gets REQUEST_FREQUENT, while
			// a call at t=2001 goes ahead.
			if (System.currentTimeMillis() - mLastRequestTime <= MIN_REQUEST_LOCATION_INTERVAL) {
				notifyError(LocationListener.REQUEST_FREQUENT);
				return;
			}

			if (DEBUG) {
				Log.d(TAG, "active requestLocation. current time: "
						+ System.currentTimeMillis());
			}
			final Runnable r = new Runnable() {
				@Override
				public void run() {
					if (delay > 0) {
						try {
							// The delay is slept on the worker, never on the caller. Only the
							// reLocationRequest retry passes a non-zero delay.
							Thread.sleep(delay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Restamped after the sleep, so the timeout measures from the actual send.
					mLastRequestTime = System.currentTimeMillis();
					if (openGps) {
						// Switches the client to GPS with bd09ll coordinates, replacing any type
						// set by setDiffCoorType.
						openGPS();
					}

					int ret = -1;
					if (mLocationClient != null) {
						ret = mLocationClient.requestLocation();
					}
					if (DEBUG) {
						Log.d(TAG, " requestLocation result: " + ret);
					}
					// Any non-zero code counts as failure, and clearing the flag lets the next
					// call try again.
					if (ret != 0) {
						notifyError(LocationListener.OTHER_ERROR);
						mIsLocating = false;
					}
				}
			};
			// Set before the worker starts, so a second call made before the worker runs is not
			// sent twice, and the timeout check below does not measure from the previous request.
			mIsLocating = true;
			mLastRequestTime = System.currentTimeMillis();

			new Thread(r, "requestLocation").start();

		}

		// Runs on every call, including one that just started a worker. Example: a request at t=0
		// gets no response; a call at t=33000 finds 33000 > 32000 and clears the flag without
		// notifying anyone, so only the following call sends a new request.
		if (mIsLocating
				&& System.currentTimeMillis() - mLastRequestTime > SDK_LOCATION_TIMEOUT) {
			// 此情况发生在：api调用，内部线程卡顿，长时间未返回数据
			mIsLocating = false;
			if (DEBUG) {
				Log.d(TAG, "onReceiveLocation not return, fixed this error.");
			}
		}
	}

	public void requestLocationNoCache() {
		requestLocation(0, false, false);
	}

	/**
	 * Bypasses the cache and turns GPS on for this request. Unless scanning, the option goes back
	 * to non-GPS when listeners are next notified.
	 */
	public void requestLocationForce() {
		requestLocation(0, false, true);
	}

	public void requestLocation() {
		requestLocation(0, true, false);
	}

	/**
	 * Blocks the calling thread, polling every 100 ms for up to 2 s until init has run. It then
	 * makes a normal request, which reports SDK_NOT_INIT if init still has not happened.
	 */
	public void requestLocation(boolean useCache, boolean waitIfNeed) {
		if (DEBUG) {
			Log.d(TAG, "useCache: " + useCache + ", waitIfNeed: "
					+ waitIfNeed);
		}
		if (!mInited) {
			if (waitIfNeed) {
				final long startTime = System.currentTimeMillis();
				while (!mInited
						&& System.currentTimeMillis() - startTime <= MAX_WAIT_INIT_TIME) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		requestLocation(0, useCache, false);
	}

	public void requestLocation(boolean useCache, String coorType) {
		if (DEBUG) {
			Log.d(TAG, "requestLocation useCache: " + useCache + " coorType: "
					+ coorType);
			Log.d(TAG, "requestLocation mInited: " + mInited);
			Log.d(TAG,
					"requestLocation mLocationClient != null: "
							+ (mLocationClient != null));
			Log.d(TAG, "requestLocation mIsLocating: " + mIsLocating);
		}
		// Unlike the private requestLocation, this reports an in-flight request or missing init as
		// OTHER_ERROR instead of ignoring it.
		if (!mInited || mLocationClient == null || mIsLocating) {
			// 未初始化或处于定位中，则直接通知返回失败
			notifyError(LocationListener.OTHER_ERROR);
		} else {
			// The type stays on the client until closeGPS or openGPS reset it to bd09ll, and the
			// notify methods do that before calling listeners. The response handler reads the type
			// before this reset, so the fix is cached under the requested type.
			setDiffCoorType(coorType);
			requestLocation(0, useCache, false);
		}
	}

	public void setDiffCoorType(String coorType) {
		if (DEBUG) {
			Log.d(TAG, "setDiffCoorType coorType: " + coorType);
			Log.d(TAG, "setDiffCoorType mIsLocating: " + mIsLocating);
			Log.d(TAG,
					"setDiffCoorType mLocationClient != null: "
							+ (mLocationClient != null));
		}
		// Does nothing before init or while a request is in flight.
		if (!mIsLocating && mLocationClient != null) {
			getLocOptionAndSet(false, coorType, -1);
			if (mIsScanning) {
				mIsScanning = false;
			}
		}
	}

	public boolean isLocating() {
		return mIsLocating;
	}

	public void addLocationListener(final LocationListener listener) {
		mLocListeners.put(listener, null);
	}

	public void removeLocationListener(final LocationListener listener) {
		mLocListeners.remove(listener);
	}

	public void clearLocationListener() {
		mLocListeners.clear();
	}

	private void getLocOptionAndSet(final boolean openGps, String coorType,
			int scanSpan) {
		if (mLocationClient != null) {
			final LocationClientOption locOption = getLocOption(openGps,
					coorType, scanSpan);
			mLocationClient.setLocOption(locOption);
		}
	}

	private LocationClientOption getLocOption(final boolean openGps,
			String coorType, int scanSpan) {
		final LocationClientOption locOption = new LocationClientOption();
		locOption.setOpenGps(openGps);// 是否打开GPS定位
		locOption.setAddrType(ADDR_TYPE);// 返回的定位结果中包含地址信息
		locOption.setCoorType(coorType);
		// Each caller in this class passes -1, so setScanSpan is never called here.
		if (scanSpan > 2000) {
			locOption.setScanSpan(scanSpan);
		}
		locOption.setProdName(mProductName);
		locOption.setNeedDeviceDirect(false);
		locOption.SetIgnoreCacheException(true);

		return locOption;
	}

	/**
	 * Error codes passed to onError. Both callbacks arrive on the main thread.
	 */
	public static interface LocationListener extends NoProGuard {
		public static final int OTHER_ERROR = 4;
		public static final int SDK_NOT_INIT = 3;
		public static final int REQUEST_FREQUENT = 2;
		public static final int SERVER_ERROR = 1;

		public void onReceiveLocation(final LocationInfo info);

		public void onError(final int errCode);
	}

	private void notifyError(final int errCode) {
		// Unless scanning, the client is reset to no-GPS bd09ll before anyone is told, so GPS
		// stays on only for the forced request.
		if (!mIsScanning) {
			closeGPS();
		}
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				// Keys are copied into an array first, so a listener can add or remove listeners
				// during its callback without disturbing the loop.
				Set<LocationListener> set = mLocListeners.keySet();
				if (set.size() > 0) {
					LocationListener[] listeners = new LocationListener[set
							.size()];
					set.toArray(listeners);
					for (final LocationListener listener : listeners) {
						listener.onError(errCode);
					}
				}
			}
		};
		mHandler.post(r);
	}

	private void notifyResult() {
		if (!mIsScanning) {
			closeGPS();
		}
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				if (mLocListeners == null) {
					return;
				}
				Set<LocationListener> set = mLocListeners.keySet();
				if (set.size() > 0) {
					LocationListener[] listeners = new LocationListener[set
							.size()];
					set.toArray(listeners);
					for (final LocationListener listener : listeners) {
						// mLastLocationInfo is read when the post runs, not when it was queued, so
						// a later fix or a reset to null changes what listeners receive.
						listener.onReceiveLocation(mLastLocationInfo);
					}
				}
			}
		};
		mHandler.post(r);
	}

	private void closeGPS() {
		if (DEBUG) {
			Log.d(TAG, "closeGPS");
		}
		if (mLocationClient != null) {
			getLocOptionAndSet(false, COOR_TYPE_BD, -1);
			if (mIsScanning) {
				mIsScanning = false;
			}
		}
	}

	private void openGPS() {
		if (mLocationClient != null) {
			getLocOptionAndSet(true, COOR_TYPE_BD, -1);
			if (mIsScanning) {
				mIsScanning = false;
			}
		}
	}

	private void clear() {
		// Also drops queued listener callbacks, so none arrive after release.
		mHandler.removeCallbacksAndMessages(null);
		if (mLocationClient != null && mLocationListener != null) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
			mLocationClient.stop();
		}
		mLocListeners.clear();
	}

	/**
	 * Public-field record of one fix filled by onReceiveLocation. time is the local clock in
	 * milliseconds when the fix arrived.
	 */
	public static class LocationInfo implements NoProGuard, Serializable {
		private static final long serialVersionUID = 1L;
		public long time;
		public double longitude;
		public double latitude;
		public double radius;
		public String addressStr;
		public String province;
		public String city;
		public String street;
		public String streetNo;
		public String district;
		public String cityCode;
		public String coorType;
		public String country;
		public String countryCode;

		/**
		 * Joins street and number with no separator, so Main and 12 give Main12. Without a street
		 * it falls back to addressStr.
		 */
		public String getStreetStr() {
			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(street)) {
				sb.append(street);
				if (!TextUtils.isEmpty(streetNo)) {
					sb.append(streetNo);
				}
			} else {
				sb.append(addressStr);
			}
			return sb.toString();
		}

		@Override
		public String toString() {
			return "LocationInfo [time=" + time + ", longitude=" + longitude
					+ ", latitude=" + latitude + ", radius=" + radius
					+ ", addressStr=" + addressStr + ", province=" + province
					+ ", city=" + city + ", street=" + street + ", streetNo="
					+ streetNo + ", district=" + district + ", cityCode="
					+ cityCode + ", coorType=" + coorType + ", country="
					+ country + ", countryCode=" + countryCode + "]";
		}
	}

	public class BDLocationListenerImpl implements BDLocationListener,
			NoProGuard {

		/**
		 * Allows one retry per run of failures. It is cleared when a retry is made and set again
		 * only after a good fix.
		 */
		private boolean mCanRelocation = true;

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Cleared first, so the retry request is not blocked by the in-flight check.
			mIsLocating = false;
			if (DEBUG) {
				Log.d(TAG, "location spend time: "
						+ (System.currentTimeMillis() - mLastRequestTime));
			}
			if (null == location) {
				if (DEBUG) {
					Log.d(TAG, "BaiduLocationListener return null");
				}
				notifyError(LocationListener.SERVER_ERROR);
				return;
			}

			int errType = location.getLocType();
			if (errType == BDLocation.TypeGpsLocation
					|| errType == BDLocation.TypeNetWorkLocation
					|| errType == 65) {
				final String coorType = mLocationClient.getLocOption()
						.getCoorType();
				// An earlier object of the same type is reused and overwritten, so references from
				// getLocationInfo see the new values. addressStr keeps its previous value when the
				// new one is empty.
				LocationInfo locInfo = mLastLocations.get(coorType);
				if (locInfo == null)
					locInfo = new LocationInfo();
				locInfo.time = System.currentTimeMillis();
				locInfo.longitude = location.getLongitude();
				locInfo.latitude = location.getLatitude();
				locInfo.radius = location.getRadius();
				if (!TextUtils.isEmpty(location.getAddrStr())) {
					locInfo.addressStr = location.getAddrStr();
				}

				locInfo.country = location.getCountry();
				locInfo.countryCode = location.getCountryCode();
				locInfo.province = location.getProvince();
				locInfo.city = location.getCity();
				locInfo.street = location.getStreet();
				locInfo.cityCode = location.getCityCode();
				locInfo.district = location.getDistrict();
				locInfo.streetNo = location.getStreetNumber();
				locInfo.coorType = coorType;
				// A fix with both coordinates within 0.0001 of zero is treated as no fix. The cache
				// is dropped and one retry is tried; the error is reported only if the single retry
				// has already been used. While scanning, such a fix is accepted as is.
				if (!mIsScanning && Math.abs(locInfo.longitude) < 0.0001
						&& Math.abs(locInfo.latitude) < 0.0001) {
					mLastLocationInfo = null;
					if (!mCanRelocation) {
						notifyError(LocationListener.SERVER_ERROR);
					}
					// Example: a first zero fix with mCanRelocation true schedules one retry 1 s
					// later and reports nothing. A second zero fix finds the flag false, reports
					// SERVER_ERROR and schedules no retry.
					reLocationRequest();
				} else {
					mLastLocationInfo = locInfo;
					mLastLocations.put(locInfo.coorType, mLastLocationInfo);
					if (DEBUG) {
						Log.d(TAG,
								"BaiduLocationListener, BaiduLocationListener, address: "
										+ mLastLocationInfo.addressStr
										+ ", longitude: "
										+ mLastLocationInfo.longitude
										+ ", latitude: "
										+ mLastLocationInfo.latitude);
						Log.d(TAG, "locationInfo: " + locInfo.toString());
					}
					notifyResult();
					mCanRelocation = true;
				}

			} else if (errType == 63) {
				// Same one-retry rule as a zero-coordinate fix, but the cached fix is kept.
				if (!mIsScanning) {
					if (!mCanRelocation) {
						notifyError(LocationListener.SERVER_ERROR);
					}
					reLocationRequest();
				} else {
					notifyError(LocationListener.SERVER_ERROR);
				}
			} else if (errType == 167) {
				if (DEBUG) {
					Log.e(TAG, "server location error. error code:" + errType);
				}
				notifyError(LocationListener.SERVER_ERROR);
			} else {
				if (DEBUG) {
					Log.e(TAG, "location fail. error code: " + errType);
				}
				notifyError(LocationListener.SERVER_ERROR);
			}
		}

		// 定位失败，延迟后重新请求一次
		private void reLocationRequest() {
			if (mCanRelocation) {
				mCanRelocation = false;
				// The retry passes the normal checks, so a fresh cached fix may be delivered
				// instead. A response that came within 2 s of the last request gets
				// REQUEST_FREQUENT instead of a retry.
				LocationService.this.requestLocation(1000, true, false);
			}
		}
	}

	/**
	 * These coordinates are set only by callers and are independent of fixes and the cache. Both
	 * read 0.0 until set.
	 */
	public void setLatitudeAndLongitude(final double latitude,
			final double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

}
