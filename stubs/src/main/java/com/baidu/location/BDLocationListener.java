package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener (the SDK can't be had): told each
 * location result, on the main thread.
 */
public interface BDLocationListener {

	public void onReceiveLocation(BDLocation location);
}
