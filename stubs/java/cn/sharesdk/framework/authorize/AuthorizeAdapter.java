// Stand-in for ShareSDK (a sharing and sign-in service): the app's hook into its sign-in screen, created by OnekeyShare.show.
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {
	public void onCreate() {
	}

	/** The stand-in's share screen (the system chooser) shows no logo. */
	public void hideShareSDKLogo() {
	}
}
