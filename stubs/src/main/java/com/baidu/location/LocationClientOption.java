// Stand-in for the Baidu location SDK's LocationClientOption (the SDK can't be had). Keeps what
// LocationClient reads (openGps: GPS first; addrType "all": with address) and the coordinate type
// that LocationService reads back; the other options change nothing here.
package com.baidu.location;

public class LocationClientOption {

	boolean mOpenGps;
	String mAddrType;
	String mCoorType = "gcj02";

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

	/**
	 * Ignored here; Baidu's sets the request interval.
	 */
	public void setScanSpan(int scanSpan) {
	}

	public void setProdName(String prodName) {
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}

	public void SetIgnoreCacheException(boolean ignoreCacheException) {
	}
}
