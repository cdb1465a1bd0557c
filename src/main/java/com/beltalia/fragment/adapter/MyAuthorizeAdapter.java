/*
 * Hides the ShareSDK logo when the authorization screen is created.
 */
package com.beltalia.fragment.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class MyAuthorizeAdapter extends AuthorizeAdapter {
	
	@Override
	public void onCreate() {
		//隐藏授权界面上的ShareSDK logo
		hideShareSDKLogo();
	}
}
