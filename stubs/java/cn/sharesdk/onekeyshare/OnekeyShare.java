// Stand-in for ShareSDK (a sharing and sign-in service): show() creates the AuthorizeAdapter named by the application's
// meta-data "AuthorizeAdapter", calls its onCreate and opens the system share chooser with the title and text.
// It signs in nowhere, so the SSO switch and the link setters change nothing.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class OnekeyShare {
	private String title, text;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String url) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String url) {
	}

	public void show(Context context) {
		try {
			String name = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("AuthorizeAdapter");
			((AuthorizeAdapter) Class.forName(name).getDeclaredConstructor().newInstance()).onCreate();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, text).putExtra(Intent.EXTRA_SUBJECT, title), title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
