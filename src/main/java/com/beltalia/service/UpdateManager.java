/*
 * Checks the server for a newer app version on a worker thread and reports the outcome through a
 * Handler. The worker signs a checkVersion request with GetEnc, compares the returned versionCode
 * with the installed one, and posts NEW_VERSION, NO_NEW_VERSION or ERR. The handler then shows a
 * download dialog, or shows a toast, but the toast appears only when the check was started by the
 * user. The manual flag is shared between checkUpdate and the handler, so a second call made
 * before the first result arrives changes how that first result is reported.
 */
package com.beltalia.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalia.movie.R;
import com.beltalia.network.VolleyHttpConnect;
import com.beltalia.util.GetEnc;
import com.beltalia.util.Util;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 检查新版本，有新版本时弹框提示下载
 */
public class UpdateManager {
	/**
	 * Message codes posted by the worker. ERR is the default, so every failure path ends in the
	 * error branch.
	 */
	private static final int ERR = 0;
	private static final int NEW_VERSION = 1;
	private static final int NO_NEW_VERSION = 2;
	private Context mContext;
	private HttpClient httpClient;
	/**
	 * Set by checkUpdate. When true, "up to date" and "failed" results are also shown as toasts,
	 * not only the new-version dialog.
	 */
	private boolean manual;

	/**
	 * Bound to the looper of the thread that constructs UpdateManager. The dialog and toasts need
	 * that thread to be a UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEW_VERSION:
				showNoticeDialog((JSONObject) msg.obj);
				break;
			case NO_NEW_VERSION:
				if (manual) {
					Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
				}
				break;
			// Covers ERR and any other code.
			default:
				if (manual) {
					Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	public UpdateManager(Context context, HttpClient httpClient) {
		this.mContext = context;
		this.httpClient = httpClient;
	}

	public void checkUpdate(boolean manual) {
		this.manual = manual;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// msg starts as ERR and changes only after a 200 response whose result is "ok". A
				// non-200 status, bad JSON, a non-ok result or any exception therefore all report
				// failure.
				Message msg = Message.obtain();
				msg.what = ERR;
				HashMap<String, Object> params = new HashMap<String, Object>();
				// One timestamp is used both in the signed map and in the query string, so the
				// signed values match the values sent.
				long time_stamp = Util.getTimeStamp();
				params.put("action", "checkVersion");
				params.put("time_stamp", time_stamp + "");
				// Only action and time_stamp are signed. The enc value itself is added to the URL
				// outside the signed map.
				String enc = GetEnc.getEnc(params, "ENC_KEY_PLACEHOLDER");
				HttpGet getMethod = new HttpGet(VolleyHttpConnect.BASE_URL
						+ "action=checkVersion&enc=" + enc + "&time_stamp=" + time_stamp);
				try {
					HttpResponse httpResponse = httpClient.execute(getMethod);
					String result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						JSONObject object = new JSONObject(result);
						if (object.getString("result").equals("ok")) {
							// The installed versionCode comes from the package manager. For
							// example, server 12 against installed 11 gives NEW_VERSION, and 11
							// against 11 gives NO_NEW_VERSION.
							int versionCode = mContext.getPackageManager()
									.getPackageInfo(mContext.getPackageName(), 0).versionCode;
							msg.what = object.getInt("versionCode") > versionCode ? NEW_VERSION
									: NO_NEW_VERSION;
							// The whole reply is passed on so the dialog can read url, versionName
							// and desc.
							msg.obj = object;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent on every path, including after an exception, so each check delivers exactly
				// one message to the handler.
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * optString turns missing fields into empty strings instead of throwing.
	 */
	private void showNoticeDialog(JSONObject object) {
		final String url = object.optString("url");
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = View.inflate(mContext, R.layout.updata_dialog, null);
		((TextView) view.findViewById(R.id.tv_title)).setText("发现新版本 " + object.optString("versionName"));
		((TextView) view.findViewById(R.id.tv_content)).setText(object.optString("desc"));
		builder.setView(view);
		final Dialog dialog = builder.create();
		// Touching outside the dialog does not close it. Only the buttons or the back key do.
		dialog.setCanceledOnTouchOutside(false);
		Button btCancel = (Button) view.findViewById(R.id.bt_cancel);
		Button btConfirm = (Button) view.findViewById(R.id.bt_confirm);
		btCancel.setText("取消");
		btConfirm.setText("更新");
		btCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Both the dialog and this startActivity need mContext to be an Activity context,
				// since no FLAG_ACTIVITY_NEW_TASK is added.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		dialog.show();
	}
}
