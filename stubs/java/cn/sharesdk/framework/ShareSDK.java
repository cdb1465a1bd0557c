// Stand-in for ShareSDK (a sharing and sign-in service): the stand-in has nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
