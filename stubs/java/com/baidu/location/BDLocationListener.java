// Stand-in for Baidu's location SDK (needs a device, native libraries and Baidu's servers): receives fixes.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
