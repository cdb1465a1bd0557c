/*
 * Builds request signatures as lowercase hex MD5.
 */
package com.beltalia.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：参数按键排序拼成 k=v&k=v，再接上密钥，取MD5
 */
public class GetEnc {
	public static String getEnc(Map<String, Object> params, String key) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts the keys, so the caller's map order does not matter. For example,
		// {time_stamp=5, action=a} becomes action=a&time_stamp=5, and the key is appended directly
		// after it with no separator.
		for (Map.Entry<String, Object> e : new TreeMap<String, Object>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		sb.append(key);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
				// b & 0xff maps the signed byte to 0–255, so %02x always gives two digits and the
				// result is 32 characters long.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
