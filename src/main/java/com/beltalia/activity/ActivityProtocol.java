/*
 * Loads the agreement page into a WebView from VolleyHttpConnect.DOWNLOAD_IMAGE_URL plus
 * /protocol.html, under the title bar set up by BaseActivity.
 */
package com.beltalia.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.beltalia.movie.R;
import com.beltalia.network.VolleyHttpConnect;

/**
 * 用户协议：在WebView中打开服务器上的协议页
 */
public class ActivityProtocol extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		initTitleBar();
		WebView webView = (WebView) findViewById(R.id.protocol_webview);
		webView.loadUrl(VolleyHttpConnect.DOWNLOAD_IMAGE_URL + "/protocol.html");
	}
}
