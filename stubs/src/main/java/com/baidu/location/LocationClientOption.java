package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption (the SDK can't be had). Holds the
 * options LocationService sets; LocationClient reads openGps (GPS first).
 */
public class LocationClientOption {

	boolean mOpenGps;
	String mAddrType;
	String mCoorType = "gcj02";
	int mScanSpan;
	String mProdName;
	boolean mNeedDeviceDirect;
	boolean mIgnoreCacheException;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public String getCoorType() {
		return mCoorType;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setProdName(String prodName) {
		mProdName = prodName;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		mNeedDeviceDirect = needDeviceDirect;
	}

	public void SetIgnoreCacheException(boolean ignoreCacheException) {
		mIgnoreCacheException = ignoreCacheException;
	}
}
