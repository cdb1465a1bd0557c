/*
 * Application-wide state: the located city's name and id as public fields, and one lazily created
 * HttpClient shared by all callers.
 */
package com.beltalia.movie;

import android.app.Application;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 保存定位城市，并提供全局共用的HttpClient
 */
public class MyApplication extends Application {
	public String cityName;
	public String cityId;
	private HttpClient httpClient;

	/**
	 * Synchronized so two threads calling at once cannot each create a client. The first call
	 * creates it and every later call returns that same instance.
	 */
	public synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}
}
