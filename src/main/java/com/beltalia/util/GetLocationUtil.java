/*
 * Requests one location fix. A client on the application context uses LocationInit's options,
 * hands the first result to the subclass's getLocations, and then stops itself.
 */
package com.beltalia.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.beltalia.service.LocationInit;

/**
 * 定位一次，结果交给getLocations
 */
public abstract class GetLocationUtil {

	public abstract void getLocations(BDLocation location);

	public void setLocation(Context context) {
		// A new client is created on each call. The listener keeps a reference to it so it can
		// stop the client after the fix.
		final LocationClient client = new LocationClient(context.getApplicationContext());
		client.setLocOption(new LocationInit().getOption());
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// The subclass gets the fix before the client is stopped.
				getLocations(location);
				client.stop();
			}
		});
		client.start();
	}
}
