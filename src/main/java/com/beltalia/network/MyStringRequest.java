/*
 * A Volley GET request that decodes the body as UTF-8 whatever charset the response headers name,
 * while still using the headers to build the cache entry.
 */
package com.beltalia.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;

/**
 * GET请求，响应一律按UTF-8解码
 */
public class MyStringRequest extends StringRequest {

	public MyStringRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
	}

	/**
	 * The base StringRequest takes the charset from the Content-Type header and falls back to
	 * ISO-8859-1. Overriding the parse fixes the decoding to UTF-8 instead.
	 */
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		return Response.success(new String(response.data, Charset.forName("UTF-8")),
				HttpHeaderParser.parseCacheHeaders(response));
	}
}
