/*
 * Tints the status bar, publishes a static Handler and starts Myservice. When message 1 arrives,
 * its obj string becomes MyApplication.cityName and MainTabActivity opens in place of this screen.
 */
package com.beltalia.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.beltalia.movie.MyApplication;
import com.beltalia.movie.R;
import com.beltalia.service.Myservice;
import com.beltalia.util.SystemBarTintManager;

/**
 * Launcher: waits for Myservice's first fix (message 1 with the city name), keeps the city and
 * opens MainTabActivity.
 */
public class Splash extends BaseActivity {
	/**
	 * Static so that it can be reached from outside this activity; set to null in onDestroy so
	 * that it stops pointing at a finished screen.
	 */
	public static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_color));
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Other message codes are ignored and the splash stays up.
				if (msg.what == 1) {
					((MyApplication) getApplication()).cityName = (String) msg.obj;
					startActivity(new Intent(Splash.this, MainTabActivity.class));
					finish();
				}
			}
		};
		startService(new Intent(this, Myservice.class));
	}

	@Override
	protected void onDestroy() {
		handler = null;
		super.onDestroy();
	}
}
