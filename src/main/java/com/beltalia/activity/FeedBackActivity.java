/*
 * Shows the user's feedback thread and sends new messages through one signed request with action
 * feedback. loadData(null) reads the thread on open. loadData(text) sends text, once the send
 * button has checked that it is non-empty and the network is up. On an ok answer the whole list is
 * replaced from the response and scrolled to its end; the user id comes from the userInfo
 * preferences.
 */
package com.beltalia.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.beltalia.bean.FeedBack;
import com.beltalia.fragment.adapter.FeedBackAdapter;
import com.beltalia.movie.R;
import com.beltalia.network.VolleyHttpConnect;
import com.beltalia.network.WrapRequest;
import com.beltalia.util.GetEnc;
import com.beltalia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈：用户的留言和客服的回复，发送后重新加载列表
 */
public class FeedBackActivity extends BaseActivity {
	private List<FeedBack> feedBacks = new ArrayList<FeedBack>();
	private FeedBackAdapter adapter;
	private ListView lvFeedback;
	private EditText etContent;
	/**
	 * Read once in onCreate with an empty-string default, and sent with every request.
	 */
	private String uId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initTitleBar();
		uId = getSharedPreferences("userInfo", MODE_PRIVATE).getString("uId", "");
		lvFeedback = (ListView) findViewById(R.id.feedback_list);
		adapter = new FeedBackAdapter(feedBacks, this);
		lvFeedback.setAdapter(adapter);
		etContent = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etContent.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					showToast("请输入反馈内容");
				} else if (!Util.isNetworkAvailable(FeedBackActivity.this)) {
					showToast("请检查网络连接!");
				} else {
					// The dialog is cancelled first thing in both request callbacks.
					showProgressDialog("正在发送...");
					loadData(text);
				}
			}
		});
		if (Util.isNetworkAvailable(this)) {
			showProgressDialog("正在加载数据,请耐心等待!");
			loadData(null);
		} else {
			showToast("请检查网络连接!");
		}
	}

	/**
	 * A null text only reads the list; the answer of a send holds the whole list too.
	 */
	private void loadData(final String text) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "feedback");
		params.put("uId", uId);
		if (text != null) {
			params.put("text", text);
		}
		long time_stamp = Util.getTimeStamp();
		params.put("time_stamp", time_stamp + "");
		String enc = GetEnc.getEnc(params, "ENC_KEY_PLACEHOLDER");
		// Only the query value is URL-encoded with Uri.encode; the map given to GetEnc holds the
		// raw text.
		String url = VolleyHttpConnect.BASE_URL + "action=feedback&uId=" + uId
				+ (text != null ? "&text=" + Uri.encode(text) : "") + "&enc=" + enc
				+ "&time_stamp=" + time_stamp;
		new WrapRequest(url, getApplicationContext()) {
			@Override
			public void onSuccess(String response) {
				cancelProgressDialog();
				try {
					JSONObject object = new JSONObject(response);
					if (object.getString("result").equals("ok")) {
						JSONArray array = object.getJSONArray("feedbacks");
						// Cleared before the refill, so a send replaces the list with the server's
						// copy instead of adding to it.
						feedBacks.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							FeedBack feedBack = new FeedBack();
							feedBack.setContent(obj.getString("content"));
							feedBack.setDate(obj.getString("date"));
							feedBack.setByName(obj.getString("byName"));
							feedBack.setCom(obj.getBoolean("isCom"));
							feedBacks.add(feedBack);
						}
						adapter.notifyDataSetChanged();
						// Moves the list to its last entry after each successful read or send.
						lvFeedback.setSelection(feedBacks.size() - 1);
						// The input is cleared only after an ok send, so a failed send keeps the
						// typed text for another try.
						if (text != null) {
							etContent.setText("");
						}
					} else {
						// A non-ok answer to the first read also shows this send-failure toast.
						showToast("反馈失败");
					}
				} catch (JSONException e) {
					showToast("json解析错误");
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String Error) {
				cancelProgressDialog();
				showToast("网络加载过慢，请稍后重新加载!");
			}
		};
	}
}
