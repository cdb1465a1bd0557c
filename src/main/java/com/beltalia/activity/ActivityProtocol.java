package com.beltalia.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.beltalia.movie.R;
import com.beltalia.network.VolleyHttpConnect;
import com.beltalia.util.SystemBarTintManager;

/**
 * 用户协议：在WebView中打开服务器上的协议页
 */
public class ActivityProtocol extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_color));
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.protocol_webview);
		webView.loadUrl(VolleyHttpConnect.DOWNLOAD_IMAGE_URL + "/protocol.html");
	}
}
