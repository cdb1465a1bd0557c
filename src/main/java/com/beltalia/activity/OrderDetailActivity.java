/*
 * Shows the details of one ticket order whose id arrives in the intent extra "orderId". getOrder
 * signs a request and fetches the order with HttpClient on a worker thread. It parses the JSON
 * into orderInf and then sends OK or ERR to handler on the main thread. On OK the handler reveals
 * the content layout and updateUi copies the fields into the views. orderInf is written completely
 * by the worker before OK is sent and is read only after OK, so updateUi never runs on a missing
 * order.
 */
package com.beltalia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalia.bean.CinemaTicketInfo;
import com.beltalia.movie.R;
import com.beltalia.util.GetEnc;
import com.beltalia.util.SystemBarTintManager;
import com.beltalia.util.Util;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends Activity {
	private TextView orderCinemaName;
	private TextView orderMovieName;
	private TextView orderSeat;
	private TextView orderPhone;
	private TextView orderTotalPrice;
	private TextView orderTime;
	private TextView orderNumber;
	private ImageView tvBack;
	/**
	 * what codes for the two outcomes of getOrder that the handler tells apart.
	 */
	private static final int OK = 1;
	private static final int ERR = -1;
	private CinemaTicketInfo orderInf;
	public ProgressDialog mProgressDialog;
	private ImageView ivStatus;
	private TextView tvIll;
	private TextView tvIllMes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		String orderId = getIntent().getStringExtra("orderId");
		init();
		// Without a network only a toast is shown, and the content layout stays hidden because no
		// OK message ever arrives.
		if (Util.isNetworkAvailable(this)) {
			showProgressDialog("正在加载数据,请耐心等待!");
			getOrder(orderId);
		} else {
			Toast.makeText(this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
		}
		// On KitKat and later the status bar is made translucent so the tint view configured below
		// is visible behind it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			getWindow().addFlags(
					android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(Color.parseColor("#c80702"));
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		orderCinemaName = (TextView) findViewById(R.id.order_cinema_name);
		orderMovieName = (TextView) findViewById(R.id.order_movie_name);
		orderSeat = (TextView) findViewById(R.id.order_seat);
		orderPhone = (TextView) findViewById(R.id.order_phone);
		orderTotalPrice = (TextView) findViewById(R.id.order_money);
		orderTime = (TextView) findViewById(R.id.order_play_time);
		orderNumber = (TextView) findViewById(R.id.order_number);
		tvBack = (ImageView) findViewById(R.id.pay_order_title_back_img);
		ivStatus = (ImageView) findViewById(R.id.iv_status);
		tvIll = (TextView) findViewById(R.id.tv_ills);
		tvIllMes = (TextView) findViewById(R.id.tv_ills_msg);
		tvBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OrderDetailActivity.this.finish();
			}
		});
	}

	/**
	 * Maps order states 1 to 5 onto status images, and any other state leaves the layout's default
	 * image. The seat line joins count and seats, so count "2" with seats "A1,A2" reads
	 * "2张【A1,A2】".
	 */
	private void updateUi() {
		int status = orderInf.getState();
		switch (status) {
		case 1:
			ivStatus.setImageResource(R.drawable.pay_status_06);
			break;
		case 2:
			ivStatus.setImageResource(R.drawable.pay_status_02);
			break;
		case 3:
			ivStatus.setImageResource(R.drawable.pay_status_03);
			break;
		case 4:
			ivStatus.setImageResource(R.drawable.pay_status_04);
			break;
		case 5:
			ivStatus.setImageResource(R.drawable.pay_status_05);
		}
		orderCinemaName.setText(orderInf.getCinemaName());
		orderMovieName.setText(orderInf.getMovieName());
		orderSeat.setText(orderInf.getTicketCount() + "张【"
				+ orderInf.getChooseSeats() + "】");
		orderPhone.setText("购票手机号【" + orderInf.getPhoneNum() + "】");
		orderTime.setText(orderInf.getPlayTime());
		orderNumber.setText("订单编号【" + orderInf.getOrderId() + "】");
		orderTotalPrice.setText("总金额【" + orderInf.getTicketPrice() + "】");
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Overrides dispatchMessage rather than handleMessage, so every message is routed here
	 * directly. It is created on the main thread, so view updates are allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case OK:
				// State 4 reveals the two extra text views with orderMsg, which getOrder reads
				// from the response only for that state.
				if (orderInf.getState() == 4) {
					tvIll.setVisibility(View.VISIBLE);
					tvIllMes.setVisibility(View.VISIBLE);
					tvIllMes.setText(orderInf.getOrderMsg());
				}
				LinearLayout content = (LinearLayout) OrderDetailActivity.this
						.findViewById(R.id.ll_content);
				content.setVisibility(View.VISIBLE);
				// The dialog is dismissed before the fields are filled, and updateUi relies on
				// orderInf being set by the worker.
				cancelProgressDialog();
				updateUi();
				break;
			case ERR:
				Toast.makeText(OrderDetailActivity.this, "服务器异常！",
						Toast.LENGTH_SHORT).show();
				cancelProgressDialog();
				break;
			}
		}
	};

	public void getOrder(final String orderId) {
		new Thread() {
			public void run() {
				// 数据的校验部分
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("action", "getOrder");
				params.put("orderId", orderId);
				long time_stamp = Util.getTimeStamp();
				// The timestamp is signed as a string, and the same value is appended to the URL
				// so the signature and the query agree.
				params.put("time_stamp", time_stamp + "");
				// The signature covers action, orderId and time_stamp, the same three values sent
				// in the URL below.
				String enc = GetEnc.getEnc(params, "YOUR_ENC_KEY");
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet getMethod = new HttpGet(
						"http://api.example/appAPI?" + "action="
								+ "getOrder" + "&" + "orderId=" + Uri.encode(orderId) + "&"
								+ "enc=" + enc + "&" + "time_stamp="
								+ time_stamp);
				System.out.println("http://api.example/appAPI?"
						+ "action=" + "getOrder" + "&" + "orderId=" + Uri.encode(orderId)
						+ "&" + "enc=" + enc + "&" + "time_stamp=" + time_stamp);
				try {
					HttpResponse httpResponse = httpClient.execute(getMethod);
					System.out.println("应答码="
							+ httpResponse.getStatusLine().getStatusCode());
					// Only a 200 response is parsed, and any other status code reports ERR.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = httpResponse.getEntity();
						String result = EntityUtils.toString(entity, "utf-8");
						System.out.println("单个订单" + result);
						JSONObject object = new JSONObject(result);
						// Any missing key or wrong type throws JSONException, which the catch
						// below turns into ERR, so orderInf is assigned only after every field was
						// read.
						JSONObject order = object.getJSONObject("order");
						String orderId = order.getString("orderId");
						String orderTime = order.getString("orderTime");
						String agio = order.getString("agio");
						String mobile = order.getString("mobile");
						String money = order.getString("money");
						int orderStatus = order.getInt("orderStatus");
						String seatInfo = order.getString("seatInfo");
						String seatDesc = order.getString("chooseseats");
						JSONObject plan = order.getJSONObject("plan");
						JSONObject cinema = plan.getJSONObject("cinema");
						String cinemaName = cinema.getString("cinemaName");
						String featureTime = plan.getString("featureTime");
						String hallName = plan.getString("hallName");
						JSONObject movie = plan.getJSONObject("movie");
						String movieName = movie.getString("movieName");
						orderInf = new CinemaTicketInfo();
						// orderMsg is read only for state 4, so the key need not exist for other
						// states.
						if (orderStatus == 4)
							orderInf.setOrderMsg(order.getString("orderMsg"));
						orderInf.setOrderId(orderId);
						orderInf.setTicketCount(order.getString("count"));
						orderInf.setOrderTime(orderTime);
						orderInf.setPhoneNum(mobile);
						orderInf.setState(orderStatus);
						orderInf.setCinemaName(cinemaName);
						orderInf.setHallName(hallName);
						orderInf.setMovieName(movieName);
						orderInf.setPlayTime(featureTime);
						orderInf.setChooseSeats(seatDesc);
						orderInf.setAgio(agio);
						orderInf.setTicketPrice(money);
						Message mes = Message.obtain();
						mes.what = OK;
						handler.sendMessage(mes);
					} else {
						Message mes = Message.obtain();
						mes.what = ERR;
						handler.sendMessage(mes);
					}
				} catch (ClientProtocolException e) {
					Message mes = Message.obtain();
					mes.what = ERR;
					handler.sendMessage(mes);
					e.printStackTrace();
				} catch (IOException e) {
					Message mes = Message.obtain();
					mes.what = ERR;
					handler.sendMessage(mes);
					e.printStackTrace();
				} catch (JSONException e) {
					Message mes = Message.obtain();
					mes.what = ERR;
					handler.sendMessage(mes);
					e.printStackTrace();
				} finally {
					// Shuts the connection manager down on success and on every failure, because
					// each call creates a new client.
					httpClient.getConnectionManager().shutdown();
				}
			};
		}.start();
	}
	/**
	 * Creates one non-cancelable dialog lazily and reuses it, and a null or empty message falls
	 * back to a default text.
	 */
	public void showProgressDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
		}
		if (TextUtils.isEmpty(msg)) {
			msg = "正在加载数据...";
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	public void cancelProgressDialog() {
		// Guards against an error arriving before any dialog was created.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}
}
