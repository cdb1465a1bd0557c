/*
 * Displays an unpaid order passed as the order extra: cinema, film, hall, time, seats, phone and
 * amount. When the network is up, the cancel button sends a signed order_cancel request. An ok
 * answer returns result code 2 with the orderId and closes the screen; any other answer shows a
 * toast and leaves it open.
 */
package com.beltalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltalia.bean.CinemaTicketInfo;
import com.beltalia.movie.R;
import com.beltalia.network.VolleyHttpConnect;
import com.beltalia.network.WrapRequest;
import com.beltalia.util.GetEnc;
import com.beltalia.util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An unpaid order; 取消订单 cancels it and answers result 2 with its orderId.
 */
public class SubmitOrderActivity extends BaseActivity {
	/**
	 * Read once in onCreate and used again in cancelOrder for the orderId.
	 */
	private CinemaTicketInfo order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order);
		initTitleBar();
		order = (CinemaTicketInfo) getIntent().getSerializableExtra("order");
		((TextView) findViewById(R.id.submit_cinema_name)).setText(order.getCinemaName());
		((TextView) findViewById(R.id.submit_movie_name)).setText(order.getMovieName());
		((TextView) findViewById(R.id.submit_hall_name)).setText(order.getHallName());
		((TextView) findViewById(R.id.submit_play_time)).setText(order.getPlayTime());
		((TextView) findViewById(R.id.submit_seats)).setText("座位【" + order.getChooseSeats() + "】");
		((TextView) findViewById(R.id.submit_phone)).setText("购票手机号【" + order.getPhoneNum() + "】");
		((TextView) findViewById(R.id.submit_price)).setText("总金额【" + order.getAgio() + "】");
		findViewById(R.id.submit_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is cancelled first thing in both request callbacks.
				if (Util.isNetworkAvailable(SubmitOrderActivity.this)) {
					showProgressDialog("正在取消订单...");
					cancelOrder();
				} else {
					showToast("请检查网络连接!");
				}
			}
		});
	}

	private void cancelOrder() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "order_cancel");
		// orderId goes into both the signing map and the query string.
		params.put("orderId", order.getOrderId());
		long time_stamp = Util.getTimeStamp();
		params.put("time_stamp", time_stamp + "");
		String enc = GetEnc.getEnc(params, "ENC_KEY_PLACEHOLDER");
		String url = VolleyHttpConnect.BASE_URL + "action=order_cancel&orderId=" + order.getOrderId()
				+ "&enc=" + enc + "&time_stamp=" + time_stamp;
		new WrapRequest(url, getApplicationContext()) {
			@Override
			public void onSuccess(String response) {
				cancelProgressDialog();
				try {
					if (new JSONObject(response).getString("result").equals("ok")) {
						showToast("订单已取消");
						// The result is set before finish so the starting screen receives code 2
						// and the orderId in onActivityResult.
						setResult(2, new Intent().putExtra("orderId", order.getOrderId()));
						finish();
					} else {
						// A non-ok answer keeps the order screen open so the user can try again.
						showToast("取消订单失败");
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
