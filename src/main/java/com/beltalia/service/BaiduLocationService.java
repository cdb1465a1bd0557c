/*
 * Keeps the latest Baidu location for clients bound in the same process. onCreate registers a
 * receiver for ACTION_UPLOAD_LOCATION and sets a repeating wake-up alarm that broadcasts that
 * action every UPLOAD_MILLI ms, starting at once. Each broadcast configures and starts the
 * LocationClient. MyLocationListener stores latitude, longitude, city, address and the raw fix,
 * then stops the client after the first non-null result. onDestroy cancels the alarm, unregisters
 * the receiver and stops the client.
 */
package com.beltalia.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocationService extends Service {

	public static final String ACTION_UPLOAD_LOCATION = "com.wangzhi.movie";

	private PendingIntent mPendingIntent;

	private String cityName;

	/**
	 * 1000 lies outside any valid latitude or longitude, so it marks that no fix has arrived yet.
	 */
	private double mLat = 1000;

	private double mLng = 1000;

	private LocationReceiver mLocationReceiver;

	public LocationBinder mLocationBinder;

	public GeofenceClient mGeofenceClient;

	public LocationClient mLocationClient;

	public MyLocationListener mMyLocationListener;

	AlarmManager mAlarmManager;

	public String addres;

	public static final int UPLOAD_MILLI = 300000;// 5分钟

	public class LocationBinder extends Binder {
		public BaiduLocationService getService() {
			return BaiduLocationService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The binder is created on the first bind and reused for later binds.
		if (mLocationBinder == null) {
			mLocationBinder = new LocationBinder();
		}
		return mLocationBinder;
	}

	public double getLat() {
		return mLat;
	}

	public double getLng() {
		return mLng;
	}

	public String getAddres() {
		return addres;
	}

	public String getCityName() {
		return cityName;
	}

	public void setAddres(String address) {
		addres = address;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(getApplicationContext());
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		mLocationReceiver = new LocationReceiver();
		registerReceiver(mLocationReceiver, new IntentFilter(
				ACTION_UPLOAD_LOCATION));
		Intent mIntent = new Intent();
		mIntent.setAction(ACTION_UPLOAD_LOCATION);
		mPendingIntent = PendingIntent.getBroadcast(this, 0, mIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Passing the current elapsed time makes the first broadcast fire right away, and the
		// wakeup type wakes the device for each later one.
		mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime(), UPLOAD_MILLI, mPendingIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAlarmManager.cancel(mPendingIntent);
		unregisterReceiver(mLocationReceiver);
		mLocationClient.stop();
	}

	class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LocationClientOption mOption = new LocationClientOption();
			mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
			mOption.setCoorType("bd09ll"); // 设置坐标类型
			// Sets a 5000 ms scan interval with address lookup, though the listener stops the
			// client after its first fix.
			mOption.setScanSpan(5000);
			mOption.setIsNeedAddress(true);
			mLocationClient.setLocOption(mOption);
			mLocationClient.start();
		}
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				mLat = location.getLatitude();
				mLng = location.getLongitude();
				cityName = location.getCity();
				addres = location.getAddrStr();
				locations = location;
				// Stopping here keeps each alarm cycle to one stored fix. A null result leaves the
				// client running and the earlier values in place.
				mLocationClient.stop();
			}
		}

	}

	private BDLocation locations;

	public BDLocation getBdLocation() {
		return locations;

	}

}
