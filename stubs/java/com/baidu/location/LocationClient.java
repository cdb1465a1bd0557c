// Stand-in for Baidu's location SDK (needs a device, native libraries and Baidu's servers): start() posts one fix,
// read from the properties file named by the system property location.file (keys latitude, longitude, city, address),
// to the registered listeners on the main looper; without that file it reports nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
	}

	public void start() {
		started = true;
		String path = System.getProperty("location.file");
		if (path == null) {
			return;
		}
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
			p.load(r);
		} catch (IOException e) {
			return;
		}
		final BDLocation fix = new BDLocation();
		fix.setLatitude(Double.parseDouble(p.getProperty("latitude")));
		fix.setLongitude(Double.parseDouble(p.getProperty("longitude")));
		fix.setCity(p.getProperty("city"));
		fix.setAddrStr(p.getProperty("address"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(fix);
				}
			}
		});
	}
}
