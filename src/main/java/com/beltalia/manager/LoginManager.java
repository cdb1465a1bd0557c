/*
 * Keeps one shared instance that reads the signed-in user id from the private "userInfo"
 * preferences. The id "-1", which is also returned when no id is stored, means no user is signed
 * in.
 */
package com.beltalia.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginManager {
	private static LoginManager login;
	
	private LoginManager(Context context) {
		userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}
	private SharedPreferences userInfo;
	public static LoginManager getLoginManager(Context context) {
		// Double-checked locking means only the first caller's context builds the instance, and
		// later contexts are ignored.
		if(login==null){
			synchronized (LoginManager.class) {
				if(login==null){
					login = new LoginManager(context);
				}
			}
		}
		return login;
	}
	
	public boolean isLogin(){
		String uId = userInfo.getString("uId", "-1");
		if(uId.equals("-1")){
			return false;
		}else {
			return true;
		}
		
	}
	
	public String getUid(){
		return  userInfo.getString("uId", "-1");
	}

}
