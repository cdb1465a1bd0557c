/*
 * Keeps one Volley RequestQueue for the process, created on first use and bound to the application
 * context.
 */
package com.beltalia.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的Volley请求队列
 */
public class VolleySingleton {
	private static VolleySingleton mInstance;
	private Context mContext;
	private RequestQueue mRequestQueue;

	private VolleySingleton(Context context) {
		mContext = context;
		mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * Any context may be passed. It is reduced to the application context so the queue never holds
	 * an Activity. A new instance, and so a new queue, is built only when none exists or when the
	 * application context differs from the stored one.
	 */
	public static synchronized VolleySingleton getVolleySingleton(Context context) {
		Context app = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new VolleySingleton(app);
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		mRequestQueue.add(req);
	}
}
