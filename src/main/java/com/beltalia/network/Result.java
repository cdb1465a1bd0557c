/*
 * Callback pair that receives either a response body or an error message.
 */
package com.beltalia.network;

public interface Result {
	public void onSuccess(String response);
	public void onError(String Error);
}
