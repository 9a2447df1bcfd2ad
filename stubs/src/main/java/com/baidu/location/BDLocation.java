// Stand-in for the Baidu location SDK's BDLocation (the SDK can't be had): one location result.
// The codes are the SDK's: 61 a GPS fix, 161 a network fix, 62 no fix could be had. The
// coordinates are Android's own (WGS84), not converted to Baidu's coordinate systems.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	private static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	int mLocType = TypeCriteriaException;
	double mLatitude;
	double mLongitude;
	float mRadius;
	String mAddrStr;
	String mCountry;
	String mCountryCode;
	String mProvince;
	String mCity;
	String mCityCode;
	String mDistrict;
	String mStreet;
	String mStreetNumber;

	public int getLocType() {
		return mLocType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public String getAddrStr() {
		return mAddrStr;
	}

	public String getCountry() {
		return mCountry;
	}

	public String getCountryCode() {
		return mCountryCode;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getCityCode() {
		return mCityCode;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getStreet() {
		return mStreet;
	}

	public String getStreetNumber() {
		return mStreetNumber;
	}
}
