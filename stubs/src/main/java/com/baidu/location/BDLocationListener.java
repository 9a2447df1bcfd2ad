// Stand-in for the Baidu location SDK's BDLocationListener (the SDK can't be had): told each
// location result, on the main thread.
package com.baidu.location;

public interface BDLocationListener {

	public void onReceiveLocation(BDLocation location);
}
