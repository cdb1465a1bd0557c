/*
 * Requests a Baidu location when created, keeps it for bound callers and passes its city name to
 * the splash screen. onReceiveLocation stores the first non-null fix and sends Splash.handler a
 * message with what 1 and the city as obj, if that handler exists. It then stops the client.
 * onBind hands out a MyBinder wrapping this instance.
 */
package com.beltalia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.beltalia.activity.Splash;

public class Myservice extends Service implements BDLocationListener {

	public LocationClient mLocationClient = null;
	public MyBinder myBinder;
	private BDLocation location;

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("create");
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(this);
		mLocationClient.setLocOption(new LocationInit().getOption());
		mLocationClient.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener may already have stopped the client, so stop is called only if it is still
		// running.
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			Double mLng = location.getLongitude();
			Double mLat = location.getLatitude();
			String cityName = location.getCity();
			System.err.println(mLng + "*****" + mLat);
			this.location = location;
			Message msg = new Message();
			msg.obj = cityName;
			msg.what = 1;
			System.out.println(mLng);
			// With no splash handler the message is dropped, but the fix is still kept for
			// getLocation.
			if (Splash.handler!=null){
				Splash.handler.sendMessage(msg);
			}
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (myBinder==null){
			myBinder=new MyBinder(this);
		}
		return myBinder;
	}

	/**
	 * Returns null until the first non-null fix arrives.
	 */
	public BDLocation getLocation(){
			return this.location;
		
	}
}
