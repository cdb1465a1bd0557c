/*
 * Gathers the API URLs and request parameter names, such as action, time stamp and city name, and
 * declares the user-info lookup.
 */
package com.beltalia.network;

public interface VolleyHttpConnect {
	/**
	 * Query parameters are appended directly after the trailing "?".
	 */
	public final String BASE_URL = "http://api.example/appAPI?";
	public final String UP_LOAD_IMAGE_URL = "http://api.example/uploadImg";
	public final String DOWNLOAD_IMAGE_URL = "http://api.example";
	public final String ACTION = "action";
	public final String ENC = "ENC_KEY_PLACEHOLDER";
	public final String TIME_STAMP = "time_stamp";

	public final String GETCITYID = "getCityIdByCityName";
	public final String FUNCTION_GET_USER = "customerPage";
	public final String CITYNAME = "cityName";
	/**
	 * 获取用户信息
	 * 
	 * @param uid
	 */
	public void getUserInfo(String uid);
}
