/*
 * Sends a string request as soon as an instance is built and turns the reply into a call to
 * onSuccess or onError. Both are empty here, so subclasses override them. The reply's JSON
 * "status" field decides the outcome, and network failures also go to onError. Each request is
 * tagged with its wrapper, so cancelRequest can drop everything that wrapper queued.
 */
package com.beltalia.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求以本对象为标签加入全局请求队列，可通过cancelRequest取消本对象发出的所有请求
 */
public class WrapRequest implements Result {
	private Context context;

	public void onSuccess(String response) {

	}

	public void onError(String Error) {

	}

	public WrapRequest(String url, Context context) {
		this.context = context;
			MyStringRequest stringReguest = new MyStringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							String status = null;
							try {
								JSONObject jObject = new JSONObject(response);
								if (jObject.has("status")) {
									status = jObject.getString("status");
									// Status "1", a status longer than two characters, or a missing
									// status field, counts as success and returns at once.
									if (status.equals("1")) {
										WrapRequest.this.onSuccess(response);
										return;
									} else if (status.length() > 2) {
										WrapRequest.this.onSuccess(response);
										return;
									}
								}
								else{
									WrapRequest.this.onSuccess(response);
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Reached for any other status, such as "0" or "-2" (length 2), and
							// that status is passed on. It is also reached for unparsable JSON,
							// where status is still null.
							WrapRequest.this.onError(status);

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (error != null) {
								WrapRequest.this.onError(error.getMessage());
							} else {
								WrapRequest.this.onError("服务器出错");
							}
						}
					});
			// Tagging with this wrapper is what lets cancelAll(this) match the request.
			stringReguest.setTag(this);
			VolleySingleton.getVolleySingleton(context).addToRequestQueue(
					stringReguest);
		

	}

	public void cancelRequest() {
		Log.i("VolleySingleton", "cancelRequest");
		VolleySingleton.getVolleySingleton(context).getRequestQueue()
				.cancelAll(this);
	}

}
