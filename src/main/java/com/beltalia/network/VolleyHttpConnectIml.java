/*
 * Implements the user-info lookup with an empty body, so calls do nothing.
 */
package com.beltalia.network;

public class VolleyHttpConnectIml implements VolleyHttpConnect{

	@Override
	public  void getUserInfo(String uid){
		
	}
}
