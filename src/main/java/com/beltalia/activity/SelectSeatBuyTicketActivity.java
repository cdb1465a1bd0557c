/*
 * Shows a cinema seat map for one screening, lets the user pick up to four seats and places an
 * order for them. Seat data and orders are fetched on background threads. Those threads report
 * back by sending numbered messages to the main-thread handler, which rebuilds the seat grid,
 * updates the seat labels and total price, or opens the order screen. Touch events go to a scale
 * detector and a move detector, which change the zoom factor and pan offsets. reDraw clamps these
 * values, pushes them into the seat view and rebuilds the row-number column. selectedSeats, the
 * four seat labels and the seatTable grid are shared by the touch code, the handler and the order
 * thread, and must stay in the same order.
 */
package com.beltalia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.beltalia.bean.CinemaTicketInfo;
import com.beltalia.bean.Seat;
import com.beltalia.movie.R;
import com.beltalia.seatchoose.view.MoveGestureDetector;
import com.beltalia.seatchoose.view.SeatTableView;
import com.beltalia.util.GetEnc;
import com.beltalia.util.SystemBarTintManager;
import com.beltalia.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SelectSeatBuyTicketActivity extends Activity implements
		OnTouchListener {

	/**
	 * Handler message codes. 0 means the order was placed, 1 means seat data arrived, 2 and 3 mean
	 * a seat was added or removed, 4 is this order failure, 5 is a non-200 reply, and -1 is any
	 * exception or a bad payload.
	 */
	private static final int ORDER_FAILD = 4;

	private static final int ERROR_STATUS_CODE = 5;

	/**
	 * Sent for network exceptions, timeouts and JSON that fails the checks. It shares its toast
	 * with ERROR_STATUS_CODE.
	 */
	private static final int ERR = -1;

	LinearLayout rowView;

	SeatTableView seatTableView;

	private DisplayMetrics dm;

	private int screenWidth;
	private String cinemaName;
	private String featureTime;
	private String movieName;
	private String price;
	private String screenName;

	private long planId;

	private LinearLayout seatsLayout;

	private TextView seat1, seat2, seat3, seat4, totalPrice;

	private ImageView cinemaFilmShare;

	private ImageView cinemaFilmTitleBack;

	private EditText orderPhone;

	private TextView submitOrder;

	private TextView cinemaNameText;

	private TextView movieNameText;

	private TextView featureTimeText;

	/**
	 * Seats in the order the user tapped them. Labels seat1 to seat4 and the order request both
	 * rely on this order. The list never holds more than four seats, because onTouch refuses a
	 * fifth.
	 */
	public List<Seat> selectedSeats;

	/**
	 * Seat grid indexed by zero-based graph row and column, padded by three extra rows and
	 * columns. A cell is null where the server listed no seat or gave state -2.
	 */
	private Seat[][] seatTable;

	private ProgressDialog mProgressDialog;

	private static final int ORDER_ADD = 0;

	private String mobile;

	private int count = 0;

	private String uId;

	private SharedPreferences userInfo;

	private CinemaTicketInfo orderInf;

	private ScaleGestureDetector mScaleDetector;
	/**
	 * Zoom factor. The scale listener keeps it between 0.8 and 2.0.
	 */
	private float mScaleFactor = 1.f;
	/**
	 * Horizontal and vertical pan offsets in pixels, added to the move detector's deltas and
	 * clamped by reDraw. getClickPoint subtracts them to map touches back to cells.
	 */
	private float mFocusX = 0.f;
	private float mFocusY = 0.f;
	/**
	 * Grid cell under the finger at ACTION_DOWN. A tap only toggles a seat if ACTION_UP lands on
	 * the same cell.
	 */
	int[] oldClick = new int[2];
	int[] newClick = new int[2];
	/**
	 * Set when the gesture is a drag, a pinch or a cancel, so that the finger lifting does not
	 * toggle a seat.
	 */
	boolean eatClick = true;
	/**
	 * Returned by getClickPoint when no selectable seat is hit. All misses share this one array,
	 * so callers must not write into it.
	 */
	int[] noSeat = new int[] { -1, -1 };
	private MoveGestureDetector mMoveDetector;

	private String jsonstr;
	private AlphaAnimation alpha;
	private int minLeft;
	private int minTop;
	/**
	 * Largest graphRow and graphCol from the server, plus 3. These are also the dimensions of
	 * seatTable.
	 */
	private int MaxRow = 0;
	private int MaxCol = 0;
	/**
	 * Starting horizontal offset chosen by getOffHeight from the column count. For tables of 15
	 * columns or fewer, reDraw also adds it to the right-hand pan limit.
	 */
	private int initOffHeight = 0;
	private int defWidth;
	/**
	 * 20dp in pixels, the same value as defWidth. dealMoveScale uses it as the unscaled seat size
	 * when working out which rows and columns are visible.
	 */
	private int dipPx;

	private static final int scaleWidth = 15;// 每个座位的像素值
	private int scaleSize;// 获取更新屏幕的行宽值
	private int scaleOffWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_seat_buy_ticket);

		// On a 3x-density screen dipPx is 60, so scaleSize is 60 / 15 = 4.
		dipPx = Util.dip2px(this, 20);
		scaleSize = dipPx / scaleWidth;

		dm = Util.getDisplayMetrics(this);

		// From KitKat on, the status bar is made translucent, and the tint manager then paints it
		// red behind the content.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(Color.parseColor("#c80702"));

		Intent intent = getIntent();
		movieName = intent.getStringExtra("movieName");
		cinemaName = intent.getStringExtra("cinemaName");
		featureTime = intent.getStringExtra("featureTime");
		// A missing planId extra becomes 0, which is then sent to the seat and order requests as
		// is.
		planId = intent.getLongExtra("planId", 0);
		price = intent.getStringExtra("price");
		screenName = intent.getStringExtra("screenName");

		// initView must run before the phone field is filled below, because it looks up
		// orderPhone.
		initView();

		userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
		// "-1" marks a user who is not logged in. The order request then leaves uId out of both
		// the signed parameters and the URL.
		uId = userInfo.getString("uId", "-1");
		mobile = userInfo.getString("mobile", "");
		orderPhone.setText(mobile);
	}

	// 初始化控件
	private void initView() {
		seatsLayout = (LinearLayout) findViewById(R.id.seats);
		seatsLayout.setVisibility(View.VISIBLE);
		seat1 = (TextView) findViewById(R.id.seat1);
		seat2 = (TextView) findViewById(R.id.seat2);
		seat3 = (TextView) findViewById(R.id.seat3);
		seat4 = (TextView) findViewById(R.id.seat4);
		totalPrice = (TextView) findViewById(R.id.total_price);

		// 分享按钮
		cinemaFilmShare = (ImageView) findViewById(R.id.cinema_film_share);
		cinemaFilmShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showShare();
			}
		});
		// 标题栏返回
		cinemaFilmTitleBack = (ImageView) findViewById(R.id.cinema_film_back);
		cinemaFilmTitleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SelectSeatBuyTicketActivity.this.finish();
			}
		});
		orderPhone = (EditText) findViewById(R.id.order_phone);
		submitOrder = (TextView) findViewById(R.id.submit_order);
		// Checks run in a fixed order, and only the first failure is reported: empty phone,
		// invalid phone, no seats, no network. The order thread starts only when every check
		// passes.
		submitOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断用户输入手机号码是否正确或者有无

				if (orderPhone.getText().toString().equals("")
						|| orderPhone.getText().toString() == null) {
					Builder builder = new AlertDialog.Builder(
							SelectSeatBuyTicketActivity.this);
					View view = View.inflate(
							SelectSeatBuyTicketActivity.this,
							R.layout.wipe_cache_dialog, null);
					TextView content = (TextView) view
							.findViewById(R.id.tv_content);
					Button btnCancel = (Button) view
							.findViewById(R.id.bt_cancel);
					btnCancel.setVisibility(View.GONE);
					content.setText("请输入您的购票手机号码！");
					builder.setView(view);
					final AlertDialog dialog = builder.create();
					Button btnConfirm = (Button) view
							.findViewById(R.id.bt_confirm);
					btnConfirm.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View button) {

							dialog.dismiss();
						}
					});
					dialog.show();
				} else if (!Util.isMobileNum(orderPhone.getText().toString())) {
					Builder builder = new AlertDialog.Builder(
							SelectSeatBuyTicketActivity.this);
					View view = View.inflate(
							SelectSeatBuyTicketActivity.this,
							R.layout.wipe_cache_dialog, null);
					TextView content = (TextView) view
							.findViewById(R.id.tv_content);
					Button btnCancel = (Button) view
							.findViewById(R.id.bt_cancel);
					btnCancel.setVisibility(View.GONE);
					content.setText("请输入11位合法的手机号码！");
					builder.setView(view);
					final AlertDialog dialog = builder.create();
					Button btnConfirm = (Button) view
							.findViewById(R.id.bt_confirm);
					btnConfirm.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View button) {

							dialog.dismiss();
						}
					});
					dialog.show();
				} else if (Util.isMobileNum(orderPhone.getText().toString())
						&& selectedSeats.size() == 0) {
					// Reached only with a valid number, because the branch above already caught
					// invalid ones.
					Toast.makeText(SelectSeatBuyTicketActivity.this, "请选择座位",
							0).show();

				} else if (!Util.isNetworkAvailable(SelectSeatBuyTicketActivity.this)) {
					Toast.makeText(SelectSeatBuyTicketActivity.this,
							"请检查网络连接", 0).show();
				} else {
					showProgressDialog("正在提交订单");
					mobile = orderPhone.getText().toString();
					// 开线程去做网络
					Thread t = new Thread(createOrderRunnable);
					// The order request runs off the main thread, and its result comes back
					// through handler messages.
					t.start();
				}
			}
		});

		// 提交订单上面的电影，电影院，影厅，场次
		cinemaNameText = (TextView) findViewById(R.id.cinema_film_name);
		cinemaNameText.setText(cinemaName);
		movieNameText = (TextView) findViewById(R.id.select_movie_name);
		movieNameText.setText(movieName);
		featureTimeText = (TextView) findViewById(R.id.select_feature_time);
		featureTimeText.setText(featureTime);

		screenWidth = dm.widthPixels;
		defWidth = Util.dip2px(this, 20);

		// 进入页面先发请求获取数据
		if (Util.isNetworkAvailable(SelectSeatBuyTicketActivity.this)) {
			// The load thread may finish quickly, but its message is handled on the main thread
			// only after this setup returns. So selectedSeats and the views assigned below exist
			// by the time the seat data is processed.
			initSeatTable();
			showProgressDialog("正在加载");
		} else {
			Toast.makeText(SelectSeatBuyTicketActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
		}

		// Created after the seat request has started. It stays empty until the user taps a seat.
		selectedSeats = new ArrayList<Seat>();

		seatTableView = (SeatTableView) findViewById(R.id.seatviewcont);
		rowView = (LinearLayout) findViewById(R.id.seatraw);
		alpha = new AlphaAnimation(0.6f, 0.6f);
		alpha.setDuration(0);
		alpha.setFillAfter(true);

		// Red two-pixel rounded stroke handed to the seat view as its line paint.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		paint.setColor(0xffff0000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		seatTableView.setScreenName(screenName);
		seatTableView.setOnTouchListener(this);
		seatTableView.setLinePaint(paint);
		seatTableView.setDefWidth(defWidth);
		// Pinch zoom multiplies the factor by each step's scale. Above 1.0 it recomputes the
		// visible seat window; at 1.0 or below it resets the window's top-left to zero.
		mScaleDetector = new ScaleGestureDetector(this,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						mScaleFactor *= detector.getScaleFactor();

						reDraw();
						// Don't let the object get too small or too large.
						mScaleFactor = Math.max(0.8f,
								Math.min(mScaleFactor, 2.0f));
						// Example: a factor of 1.5 pinched by 2.0 becomes 3.0 and is clamped to
						// 2.0, which takes this branch.
						if (mScaleFactor > 1.0) {
							seatTableView.setFirstDraw(true);
							dealMoveScale();
						} else {
							seatTableView.setFirstDraw(false);
							seatTableView.reftLeft = 0;
							seatTableView.reftTop = 0;
						}
						return true;
					}
				});
		mMoveDetector = new MoveGestureDetector(this,
				new MoveGestureDetector.SimpleOnMoveGestureListener() {
					@Override
					public boolean onMove(MoveGestureDetector detector) {
						PointF d = detector.getFocusDelta();
						// Movement over one pixel on either axis counts as a drag. Smaller jitter
						// leaves the gesture a possible tap.
						if (Math.abs(d.x) > 1 || Math.abs(d.y) > 1) {
							eatClick = true;
						} else {
							eatClick = false;
						}
						Log.i("selectseatBuy", d.x + "移动");
						// The offsets only build up here; dealMoveScale ends in reDraw, which
						// clamps them to the table's bounds.
						mFocusX += d.x;
						mFocusY += d.y;
						if (mScaleFactor > 1.0) {
							seatTableView.setFirstDraw(true);

						} else {
							seatTableView.setFirstDraw(false);

						}
						dealMoveScale();
						return true;
					}

				});

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Masking strips the pointer index, so second-finger events match the POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		// Falls through on purpose: a second finger going down or up turns the gesture into a
		// pinch, and the tap is dropped.
		case MotionEvent.ACTION_POINTER_DOWN:

		case MotionEvent.ACTION_POINTER_UP:
			eatClick = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			eatClick = true;
			break;
		// Records the touched cell and arms the tap. Later drag movement or a second finger can
		// cancel it.
		case MotionEvent.ACTION_DOWN:
			oldClick = getClickPoint(event);
			eatClick = false;
			break;

		case MotionEvent.ACTION_UP:

			// A tap counts only if the finger lifts on the same selectable cell it went down on
			// and nothing cancelled it. getClickPoint returns -1 for both coordinates on a miss.
			newClick = getClickPoint(event);
			int i = newClick[0];
			int j = newClick[1];

			if (!eatClick && i != -1 && j != -1 && i == oldClick[0]
					&& j == oldClick[1]) {
				System.out.println(i);
				System.out.println(j);

				// getClickPoint returns only cells whose state is 0 or greater than 1. So state 0
				// means the seat is free and can be selected, and every other hit is treated as
				// selected and released.
				if (Integer.parseInt(seatTable[i][j].getSeatState()) == 0) {
					// A size above 3 means four seats are already chosen, so the fifth tap only
					// shows a toast.
					if (selectedSeats != null && selectedSeats.size() > 3) {
						System.out.println(i);
						System.out.println(j);
						Toast.makeText(SelectSeatBuyTicketActivity.this,
								"最多只能选4个座位！", 0).show();
					} else {
						// State "2" marks the seat as the user's choice. The seat is appended, so
						// its position in the list matches the next free label.
						seatTable[i][j].setSeatState("2");
						selectedSeats.add(seatTable[i][j]);

						// The handler's case 2 fills only the label for the newest seat, the one
						// at index size - 1. The cast assumes selectedSeats is an ArrayList of
						// Parcelable seats.
						Message msg = new Message();
						msg.what = 2;
						Bundle b = new Bundle();
						b.putParcelableArrayList("seats",
								(ArrayList<? extends Parcelable>) selectedSeats);
						msg.setData(b);
						handler.sendMessage(msg);

					}
				} else {
					// Returns the seat to free and removes it from the list. Case 3 then rewrites
					// every label, so the remaining seats shift up.
					seatTable[i][j].setSeatState("0");
					selectedSeats.remove(seatTable[i][j]);

					Message msg = new Message();
					msg.what = 3;
					Bundle b = new Bundle();
					b.putParcelableArrayList("seats",
							(ArrayList<? extends Parcelable>) selectedSeats);
					msg.setData(b);
					handler.sendMessage(msg);
				}

			}
			reDraw();
			break;
		}
		// Both detectors see every event, including the ones handled above. Returning true keeps
		// the following move and up events coming to this listener.
		mScaleDetector.onTouchEvent(event);
		mMoveDetector.onTouchEvent(event);

		return true;
	}

	/**
	 * Clamps the pan offsets to the table's size at the current zoom, copies zoom and offsets into
	 * the seat view, redraws it and rebuilds the row labels.
	 */
	private void reDraw() {
		if (MaxCol <= 15) {
			// Narrow tables are treated as 15 seats wide. Example: defWidth 60, factor 1 and a
			// 1080-pixel screen give 900 - 1080 = -180, so mFocusX is kept between 0 and 60 +
			// initOffHeight.
			minLeft = (int) (defWidth * mScaleFactor * 15) - screenWidth;// 屏幕还能滑动的长度，如果除2就居中了
			mFocusX = minLeft > 0 ? Math.max(-minLeft, Math.min(mFocusX,
					defWidth * mScaleFactor + initOffHeight)) : Math.max(0,
					Math.min(mFocusX, defWidth * mScaleFactor + initOffHeight));
		} else {
			// Example: 30 columns at defWidth 60 and factor 1 give 1800 - 1080 = 720, so mFocusX
			// can range from -720 to 60.
			minLeft = (int) (defWidth * mScaleFactor * MaxCol - screenWidth);// 屏幕还能滑动的长度，如果除2就居中了
			mFocusX = minLeft > 0 ? Math.max(-minLeft, Math.min(mFocusX,
					defWidth * mScaleFactor)) : Math.max(0,
					Math.min(mFocusX, defWidth * mScaleFactor));
		}

		// Table height minus the view height, plus 100 pixels of slack. When this is 0 or less the
		// table fits, and vertical panning is locked at 0.
		minTop = (int) (defWidth * mScaleFactor * MaxRow)
				- seatTableView.getMeasuredHeight() + 100;
		mFocusY = minTop > 0 ? Math.max(-minTop, Math.min(mFocusY, 0)) : 0;
		// The seat view reads these public fields when it draws, so they must be set before
		// invalidate.
		seatTableView.mScaleFactor = mScaleFactor;
		seatTableView.mPosX = mFocusX;
		seatTableView.mPosY = mFocusY;
		seatTableView.invalidate();
		onChanged();
	}

	/**
	 * Rebuilds the row-number column beside the seat view so that it lines up with the current
	 * zoom and vertical offset.
	 */
	public void onChanged() {

		// Labels are recreated from scratch on every call, because both their heights and their
		// top offset change with zoom and panning.
		rowView.removeAllViews();

		// The top padding is the vertical offset plus three scaled seat heights plus 20 pixels.
		// This is the same header height that getClickPoint subtracts, so each label sits level
		// with its grid row.
		rowView.setPadding(
				getResources().getDimensionPixelSize(R.dimen.padding_1dp),
				(int) ((int) mFocusY + defWidth * 3 * mScaleFactor) + 20, 0, 0);

		// One label per grid row, including the padding rows. A row with no seats gets an empty
		// label that still keeps the spacing.
		for (int i = 0; i < seatTableView.getRowSize(); i++) {

			// 行号取该行第一个有座位的格子
			TextView textView = new TextView(this);
			// Seat.getRow holds the zero-based grid row, so the label shows the graph row number
			// rather than the server's seatRow text.
			for (int j = 0; j < seatTableView.getColumnSize(); j++) {
				if (seatTable[i][j] != null) {
					textView.setText(String.valueOf(seatTable[i][j].getRow() + 1));
					break;
				}
			}

			textView.setTextSize(10);
			textView.setTextColor(Color.LTGRAY);
			textView.setGravity(Gravity.CENTER);
			// Each label is one scaled seat tall, so it stays in step with the grid as the user
			// zooms.
			textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					(int) (defWidth * mScaleFactor)));
			textView.setPadding(
					getResources().getDimensionPixelSize(R.dimen.padding_2dp),
					0,
					getResources().getDimensionPixelSize(R.dimen.padding_2dp),
					0);
			rowView.addView(textView);
		}

	}

	/**
	 * 对数量行数等等的处理
	 */
	public void dealMoveScale() {
		// Works out which rows and columns are on screen from the pan offset and zoom. It then
		// stores that window in the seat view's reft bounds, in units of scaleWidth per seat. A
		// positive offset counts as zero.
		float mPoxX = seatTableView.mPosX;
		if (mPoxX > 0) // 往右端偏移
			mPoxX = 0;
		// Example: offset -300, factor 1.5 and dipPx 60 give 300 / 90 = 3 for the first column.
		// With a 1080-pixel screen the last column is 3 + 1080 / 90 = 15.
		int firstColoum = (int) (Math.abs(mPoxX) / (mScaleFactor * dipPx));// 可见
																			// 的第一列
		int secondColoum = (int) (firstColoum + dm.widthPixels
				/ (mScaleFactor * dipPx));// 可见的第二列
		// The height from the seat view's top to the bottom of the screen bounds how many rows can
		// be visible.
		int height = (int) (dm.heightPixels - seatTableView.getY());// 屏幕除开放映区域全部的高度
		int firstRow = (int) (Math.abs(seatTableView.mPosY) / (mScaleFactor * dipPx));// 可见
																						// 的第一行
		int secondRow = (int) (firstRow + height / (mScaleFactor * dipPx));// 可见
																			// 的第二行
		if (mPoxX == 0) {// 一进入12不能全部显示多留一个可滑动
			// The window is shifted three columns right and two rows up. At the left edge it
			// starts 10 units earlier.
			seatTableView.reftLeft = (firstColoum + 3) * scaleWidth - 10;
		} else {
			seatTableView.reftLeft = (firstColoum + 3) * scaleWidth;
		}
		// With the example above this gives (15 + 3) * 15 = 270, before the cap to the grid width
		// below.
		seatTableView.reftRight = (secondColoum + 3) * scaleWidth;
		seatTableView.reftTop = (firstRow - 2) * scaleWidth;// 加一个排列窗口
		seatTableView.reftBottom = (secondRow - 2) * scaleWidth;

		// Caps the window at the grid size, so that it never runs past the last row or column.
		if (seatTableView.reftBottom > seatTableView.getRowSize() * scaleWidth) {
			seatTableView.reftBottom = seatTableView.getRowSize() * scaleWidth;
		}
		if (seatTableView.reftRight > seatTableView.getColumnSize() * scaleWidth) {
			seatTableView.reftRight = seatTableView.getColumnSize() * scaleWidth;
		}

		// dealMoveScale is called from both gesture listeners, so every pan or zoom ends here in a
		// clamped redraw.
		reDraw();

	}

	/**
	 * 请求座位信息
	 * */
	@SuppressWarnings("deprecation")
	private void initSeatTable() {
		// Fetches the seat map for planId on a worker thread. The result comes back only as
		// handler message 1 with the raw JSON, or as ERR.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The signature is computed over action, planId and a time-stamp string. The same
				// time stamp goes into the query string, so both must use this one value.
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("action", "seat_info");
				params.put("planId", planId);
				long time_stamp = Util.getTimeStamp();
				params.put("time_stamp", time_stamp + "");
				String enc = GetEnc.getEnc(params, "YOUR_ENC_KEY");

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet getMethod = new HttpGet(
						"http://ticket-service.example/appAPI?action=seat_info"
								+ "&planId=" + planId + "&enc=" + enc
								+ "&time_stamp=" + time_stamp);
				HttpParams httpParameters = httpClient.getParams();
				// Five-second connect and read timeouts. A timeout raises an exception that is
				// reported as ERR.
				HttpConnectionParams.setSoTimeout(httpParameters, 5000);
				HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
				try {

					HttpResponse httpResponse = httpClient.execute(getMethod);
					StatusLine statusLine = httpResponse.getStatusLine();

					// The JSON is parsed here only to check that it contains a "seats" array, so a
					// reply without one becomes ERR instead of message 1. The handler parses the
					// text again on the main thread.
					if (statusLine.getStatusCode() == 200) {
						String result = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						// 先校验返回数据中含有座位数组
						JSONObject json = (JSONObject) new JSONTokener(result)
								.nextValue();
						JSONArray array = json.getJSONArray("seats");

						// The whole response text is passed as a string, because JSON objects
						// cannot be put into a Bundle.
						Message msg = Message.obtain();
						msg.what = 1;
						Bundle b = new Bundle();
						b.putString("array", result);
						msg.setData(b);
						handler.sendMessage(msg);

					} else {
						// Any status other than 200 is reported the same way as a failed
						// connection.
						handler.sendEmptyMessage(ERR);
					}

				} catch (ClientProtocolException e) {
					handler.sendEmptyMessage(ERR);
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					handler.sendEmptyMessage(ERR);
					e.printStackTrace();
				} catch (IOException e) {
					handler.sendEmptyMessage(ERR);
					e.printStackTrace();
				} catch (JSONException e) {
					handler.sendEmptyMessage(ERR);
					e.printStackTrace();
				} finally {
					// The client is created for each request, so its connections are shut down
					// whether the request succeeded or not.
					httpClient.getConnectionManager().shutdown();
				}

			}

		}).start();

	}

	/**
	 * Created on the main thread, so every message below is handled there. That makes it the only
	 * place where the worker threads' results touch the views and the seat grid.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ORDER_ADD:
				// orderInf is assigned by the order thread before it sends ORDER_ADD.
				// CinemaTicketInfo travels as a Serializable extra to SubmitOrderActivity.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				bundle.putSerializable("order", orderInf);

				intent.setClass(SelectSeatBuyTicketActivity.this,
						SubmitOrderActivity.class).putExtras(bundle);

				startActivity(intent);
				cancelProgressDialog();// 关闭dialog

				break;
			case 1:
				Log.i("selectseatBuy", "网络加载完成");

				// The string is kept in jsonstr and parsed here a second time to build the grid.
				jsonstr = msg.getData().getString("array");

				try {
					JSONObject json = (JSONObject) new JSONTokener(jsonstr)
							.nextValue();

					JSONArray array = json.getJSONArray("seats");
					// An empty array takes the same error path as malformed JSON, so no zero-sized
					// grid is ever built.
					if (array.length() == 0) {
						throw new JSONException("no seats");
					}

					// Positions are checked before anything is allocated. Values below 1 would
					// give negative indices, and values within 3 of Integer.MAX_VALUE would
					// overflow when padded.
					int[] Rows = new int[array.length()];
					int[] Cols = new int[array.length()];
					int[] States = new int[array.length()];
					for (int i = 0; i < array.length(); i++) {
						Rows[i] = ((JSONObject) array.get(i))
								.getInt("graphRow");
						Cols[i] = ((JSONObject) array.get(i))
								.getInt("graphCol");
						States[i] = ((JSONObject) array.get(i))
								.getInt("seatState");
						if (Rows[i] < 1 || Cols[i] < 1
								|| Rows[i] > Integer.MAX_VALUE - 3
								|| Cols[i] > Integer.MAX_VALUE - 3) {
							throw new JSONException("invalid seat position");
						}
					}
					// Sorting copies of the rows and columns puts each maximum last. Example: a
					// largest graphRow of 10 and graphCol of 20 gives a 13 x 23 grid.
					Arrays.sort(Rows);// 最大值
					Arrays.sort(Cols);
					MaxRow = Rows[Rows.length - 1];
					MaxRow += 3;
					MaxCol = Cols[Cols.length - 1];
					MaxCol += 3;

					// rowjson puts each seat's JSON object at its one-based position minus one. If
					// two entries share a position, the later one overwrites the earlier.
					seatTable = new Seat[MaxRow][MaxCol];
					JSONObject[][] rowjson = new JSONObject[MaxRow][MaxCol];
					for (int i = 0; i < array.length(); i++) {
						rowjson[((JSONObject) array.get(i))
								.getInt("graphRow") - 1][((JSONObject) array
								.get(i)).getInt("graphCol") - 1] = (JSONObject) array
								.get(i);
						Log.d("rowjson",
								i
										+ "  "
										+ rowjson[((JSONObject) array.get(i))
												.getInt("graphRow") - 1][((JSONObject) array
												.get(i)).getInt("graphCol") - 1]);
					}
					// Builds a Seat for every cell. Cells with no JSON get state -2.
					for (int x = 0; x < MaxRow; x++) {
						for (int y = 0; y < MaxCol; y++) {
							Seat seat = new Seat();
							seat.setRow(x);
							seat.setCol(y);
							if (rowjson[x][y] != null) {
								seat.setSeatRow(rowjson[x][y]
										.getString("seatRow"));

								seat.setSeatCol(rowjson[x][y]
										.getString("seatCol"));
								seat.setSeatNo(rowjson[x][y]
										.getString("seatNo"));

							}
							if (rowjson[x][y] == null) {
								seat.setSeatState("-2");
							} else {
								seat.setSeatState(rowjson[x][y]
										.getInt("seatState") + "");
							}

							// A seat whose server state is itself -2 is also stored as null, so it
							// is neither drawn as selectable nor clickable.
							seatTable[x][y] = Integer.parseInt(seat
									.getSeatState()) == -2 ? null : seat;
						}
					}
					// 根据列的数量还居中一次
					initOffHeight = getOffHeight(MaxCol);
					// Sets the starting horizontal offset from the padded column count.
					// getOffHeight also copies it into mFocusX.
					seatTableView.mPosX = initOffHeight;// 设置偏移量

					seatTableView.setSeatTable(seatTable);
					seatTableView.setRowSize(MaxRow);
					seatTableView.setColumnSize(MaxCol);
					// The initial visible window covers every row, with the right edge four
					// columns short of the full width. Both are in scaleWidth units.
					seatTableView.setReftBottom(MaxRow * scaleWidth);
					scaleOffWidth = (seatTableView.getColumnSize() - 4) * scaleWidth;// 让整个屏幕最小也自偏移
					seatTableView.setReftRight(scaleOffWidth);
					seatTableView.setSecondDraw(true);
					seatTableView.invalidate();

					rowView.invalidate();
					onChanged();
				} catch (JSONException e) {
					// A parse failure raises ERR, which shows the slow-network toast. The dialog
					// is closed below on both paths.
					handler.sendEmptyMessage(ERR);
					e.printStackTrace();
				}

				cancelProgressDialog();
				break;
			case 2:
				// 选中了选座位
				List<Seat> selectedSeats2 = msg.getData()
						.getParcelableArrayList("seats");

				// Only the label for the newest seat is written, since the labels before it are
				// already correct. The total is the price times the count.
				Log.d("size======", selectedSeats2.size() + "");
				if (selectedSeats2.size() == 1) {
					seat1.setText(selectedSeats2.get(0).getSeatRow() + "排"
							+ selectedSeats2.get(0).getSeatCol() + "座");
					// One seat shows the price parsed as a double, so a price of "35" appears as
					// "35.0元".
					totalPrice.setText(Double.parseDouble(price) + "元");
				} else if (selectedSeats2.size() == 2) {
					seat2.setText(selectedSeats2.get(1).getSeatRow() + "排"
							+ selectedSeats2.get(1).getSeatCol() + "座");
					totalPrice.setText(Util.mul(price, "2") + "元");
				} else if (selectedSeats2.size() == 3) {
					seat3.setText(selectedSeats2.get(2).getSeatRow() + "排"
							+ selectedSeats2.get(2).getSeatCol() + "座");
					totalPrice.setText(Util.mul(price, "3") + "元");
				} else if (selectedSeats2.size() == 4) {
					seat4.setText(selectedSeats2.get(3).getSeatRow() + "排"
							+ selectedSeats2.get(3).getSeatCol() + "座");
					totalPrice.setText(Util.mul(price, "4") + "元");
				}
				break;

			case 3:
				// 去掉座位

				List<Seat> selectedSeats3 = msg.getData()
						.getParcelableArrayList("seats");

				// After a removal every label is rewritten from the list, and slots past the new
				// size are blanked. No branch handles four seats, because a removal always leaves
				// three or fewer.
				if (selectedSeats3.size() == 1) {
					seat1.setText(selectedSeats3.get(0).getSeatRow() + "排"
							+ selectedSeats3.get(0).getSeatCol() + "座");
					seat2.setText("");
					seat3.setText("");
					seat4.setText("");
					totalPrice.setText(Double.parseDouble(price) + "元");
				} else if (selectedSeats3.size() == 2) {
					seat1.setText(selectedSeats3.get(0).getSeatRow() + "排"
							+ selectedSeats3.get(0).getSeatCol() + "座");
					seat2.setText(selectedSeats3.get(1).getSeatRow() + "排"
							+ selectedSeats3.get(1).getSeatCol() + "座");
					seat3.setText("");
					seat4.setText("");
					totalPrice.setText(Util.mul(price, "2") + "元");
				} else if (selectedSeats3.size() == 3) {
					seat1.setText(selectedSeats3.get(0).getSeatRow() + "排"
							+ selectedSeats3.get(0).getSeatCol() + "座");
					seat2.setText(selectedSeats3.get(1).getSeatRow() + "排"
							+ selectedSeats3.get(1).getSeatCol() + "座");
					seat3.setText(selectedSeats3.get(2).getSeatRow() + "排"
							+ selectedSeats3.get(2).getSeatCol() + "座");
					seat4.setText("");
					totalPrice.setText(Util.mul(price, "3") + "元");
				} else if (selectedSeats3.size() == 0) {
					seat1.setText("");
					seat2.setText("");
					seat3.setText("");
					seat4.setText("");
					totalPrice.setText("");
				}
				break;

			// The server refused the order. When online, the selection and labels are cleared and
			// the seat map is reloaded, so seats that are now locked show up.
			case ORDER_FAILD:
				Toast.makeText(SelectSeatBuyTicketActivity.this,
						"订单中含有座位被锁定，请重新选择座位！", Toast.LENGTH_SHORT).show();
				cancelProgressDialog();
				// When offline, the old selection is kept and the table is not reloaded.
				if (!Util.isNetworkAvailable(SelectSeatBuyTicketActivity.this)) {
					Toast.makeText(SelectSeatBuyTicketActivity.this,
							"请检查网络连接 ！", Toast.LENGTH_SHORT).show();
					return;
				}
				showProgressDialog("正在刷新座位请等待！");
				selectedSeats.clear();
				seat1.setText("");
				seat2.setText("");
				seat3.setText("");
				seat4.setText("");
				totalPrice.setText("");

				initSeatTable();
				break;
			// A non-200 order reply and any exception show the same toast and close the dialog.
			case ERROR_STATUS_CODE:
			case ERR:
				Toast.makeText(SelectSeatBuyTicketActivity.this,
						"网络加载过慢，请稍后重新加载!", Toast.LENGTH_SHORT).show();
				cancelProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Places the order on a worker thread, using the phone number, the selected seats and planId.
	 * Its result comes back as ORDER_ADD, ORDER_FAILD, ERROR_STATUS_CODE or ERR.
	 */
	Runnable createOrderRunnable = new Runnable() {

		@Override
		public void run() {
			// Every value put in params also goes into the query string below. The signature and
			// the URL have to carry the same fields.
			HashMap<String, Object> params = new HashMap<String, Object>();
			String seatids = "";// 选中座位的ID
			String chooseseats = "";// 选中座位的显示信息

			long time_stamp = Util.getTimeStamp();
			params.put("time_stamp", time_stamp);
			params.put("action", "order_add");
			mobile = orderPhone.getText().toString();

			params.put("getTicketPhone", mobile);
			// The submit button blocks an empty selection, so count is between 1 and 4 here.
			count = selectedSeats.size();
			params.put("count", count);
			// Example: a price of "35" and two seats give a total of Util.mul("35", "2").
			String total = Util.mul(price, count + "") + "";

			params.put("total", total);

			// Seat numbers and label texts are joined with commas in selection order. The labels
			// were written from the same list, so the two strings line up item by item.
			if (count == 1) {

				seatids = selectedSeats.get(0).getSeatNo().toString();
				chooseseats = seat1.getText().toString();

			} else if (count == 2) {

				seatids = selectedSeats.get(0).getSeatNo().toString() + ","
						+ selectedSeats.get(1).getSeatNo().toString();
				chooseseats = seat1.getText().toString() + ","
						+ seat2.getText().toString();

			} else if (count == 3) {

				seatids = selectedSeats.get(0).getSeatNo().toString() + ","
						+ selectedSeats.get(1).getSeatNo().toString() + ","
						+ selectedSeats.get(2).getSeatNo().toString();
				chooseseats = seat1.getText().toString() + ","
						+ seat2.getText().toString() + ","
						+ seat3.getText().toString();
			} else if (count == 4) {

				seatids = selectedSeats.get(0).getSeatNo().toString() + ","
						+ selectedSeats.get(1).getSeatNo().toString() + ","
						+ selectedSeats.get(2).getSeatNo().toString() + ","
						+ selectedSeats.get(3).getSeatNo().toString();
				chooseseats = seat1.getText().toString() + ","
						+ seat2.getText().toString() + ","
						+ seat3.getText().toString() + ","
						+ seat4.getText().toString();
			}

			params.put("chooseseats", chooseseats);
			params.put("seatids", seatids);
			params.put("planId", planId);

			String getStr = "";// 地址

			String enc = "";// 加密密码

			// A guest order leaves uId out of both the signature input and the query string. The
			// logged-in branch adds it to both before signing.
			if (uId.equals("-1")) {
				enc = GetEnc.getEnc(params, "YOUR_ENC_KEY");
				getStr = "https://ticket-service.example/appAPI?action=order_add&seatids="
						+ seatids
						+ "&"
						+ "planId="
						+ planId
						+ "&"
						+ "getTicketPhone="
						+ mobile
						+ "&"
						+ "count="
						+ count
						+ "&"
						+ "total="
						+ total
						+ "&"
						+ "chooseseats="
						+ chooseseats
						+ "&"
						+ "enc="
						+ enc
						+ "&" + "time_stamp=" + time_stamp;

			} else {
				params.put("uId", uId);
				enc = GetEnc.getEnc(params, "YOUR_ENC_KEY");
				getStr = "https://ticket-service.example/appAPI?action=order_add&seatids="
						+ seatids
						+ "&"
						+ "planId="
						+ planId
						+ "&"
						+ "getTicketPhone="
						+ mobile
						+ "&"
						+ "uId="
						+ uId
						+ "&"
						+ "count="
						+ count
						+ "&"
						+ "total="
						+ total
						+ "&"
						+ "chooseseats="
						+ chooseseats
						+ "&"
						+ "enc="
						+ enc
						+ "&" + "time_stamp=" + time_stamp;

			}

			// Unlike the seat request, this client sets no timeouts of its own.
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet getMethod = new HttpGet(getStr);
			System.out.println(getStr);
			try {
				HttpResponse httpResponse = httpClient.execute(getMethod);
				StatusLine statusLine = httpResponse.getStatusLine();
				if (statusLine.getStatusCode() == 200) {
					HttpEntity httpEntity = httpResponse.getEntity();
					String result = EntityUtils.toString(httpEntity, "utf-8");
					System.out.println("订单信息" + result);
					JSONObject jsonObject = new JSONObject(result);

					// Any "result" other than "ok" counts as an order failure and sends
					// ORDER_FAILD. A reply missing "result" throws JSONException and becomes ERR.
					if (jsonObject.getString("result").equals("ok")) {

						JSONObject orderJson = jsonObject.getJSONObject("order");
						String orderId = orderJson.getString("orderId");
						String orderTime = orderJson.getString("orderTime");
						String agio = orderJson.getString("agio");
						String mobile = orderJson.getString("mobile");
						String money = orderJson.getString("money");
						int orderStatus = orderJson.getInt("orderStatus");
						String seatInfo = orderJson.getString("seatInfo");
						String seatDesc = orderJson.getString("chooseseats");

						JSONObject planJson = orderJson.getJSONObject("plan");
						JSONObject cinemaJson = planJson.getJSONObject("cinema");

						// These locals hide the activity fields of the same names, so the server's
						// values go into orderInf and the screen's own fields stay unchanged.
						String cinemaName = cinemaJson.getString("cinemaName");
						String featureTime = planJson.getString("featureTime");
						String hallName = planJson.getString("hallName");

						JSONObject movieJson = planJson.getJSONObject("movie");
						String movieName = movieJson.getString("movieName");

						// Built completely before ORDER_ADD is sent, so the handler always reads a
						// filled object.
						orderInf = new CinemaTicketInfo();
						orderInf.setOrderId(orderId);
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

						Message msg = Message.obtain();
						msg.what = ORDER_ADD;
						handler.sendMessage(msg);

					} else {
						// The server's "msg" rides along in obj. A reply without "msg" throws
						// JSONException and becomes ERR instead.
						Message msg = new Message();
						msg.obj = jsonObject.getString("msg");
						msg.what = ORDER_FAILD;
						handler.sendMessage(msg);

					}

				} else {
					// An HTTP status other than 200 gets its own code, but the handler treats it
					// the same as ERR.
					Message msg = new Message();
					msg.what = ERROR_STATUS_CODE;
					handler.sendMessage(msg);
				}

			} catch (ClientProtocolException e) {
				// Each exception sends ERR and prints its stack trace.
				Message mes = Message.obtain();
				mes.what = ERR;
				handler.sendMessage(mes);
				e.printStackTrace();
			} catch (ParseException e) {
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
				// Runs after success and after every failure, closing this request's connections.
				httpClient.getConnectionManager().shutdown();
			}
		}
	};

	/**
	 * 显示等待提示窗
	 */
	public void showProgressDialog(String msg) {
		// One dialog is created the first time and reused afterwards. It cannot be dismissed with
		// back, so it stays until cancelProgressDialog is called.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(SelectSeatBuyTicketActivity.this);
			mProgressDialog.setCancelable(false);
		}

		// An empty or null message falls back to a default loading text.
		if (TextUtils.isEmpty(msg)) {
			msg = "正在加载数据...";
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	/**
	 * 取消等待提示窗
	 */
	public void cancelProgressDialog() {
		// Does nothing if no dialog has been shown yet.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	/**
	 * 获取点击的seat的坐标
	 */
	public int[] getClickPoint(MotionEvent event) {
		// Removes the pan offset and the header band above the grid, which is three scaled seat
		// heights plus 20 pixels. The result is a position inside the grid.
		float currentXPosition = event.getX() - mFocusX;
		float currentYPosition = event.getY() - mFocusY
				- defWidth * 3 * mScaleFactor - 20;

		// Example: with a seat width of 60 and a grid x of 130, the test 120 < 130 < 180 gives
		// column 2. A point exactly on a border lies in no cell and counts as a miss.
		float area = seatTableView.getSeatWidth();
		for (int i = 0; i < seatTableView.getRowSize(); i++) {
			for (int j = 0; j < seatTableView.getColumnSize(); j++) {
				// Only non-null cells with state 0 or greater than 1 count as hits, so taps on
				// other states return noSeat.
				if (j * area < currentXPosition
						&& currentXPosition < j * area + area
						&& i * area < currentYPosition
						&& currentYPosition < i * area + area
						&& seatTable[i][j] != null
						&& (Integer.parseInt(seatTable[i][j].getSeatState()) > 1 || Integer
								.parseInt(seatTable[i][j].getSeatState()) == 0)) {
					return new int[] { i, j };
				}
			}
		}
		// The same shared instance every time; onTouch recognises a miss by its -1 values.
		return noSeat;
	}

	@SuppressLint("SdCardPath")
	private void showShare() {
		// Sets up the share library and then builds a one-tap share with a title, links and text
		// naming the movie, cinema and screening time.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl跳转链接
		oks.setTitleUrl("http://ticket-service.example");
		// text是分享文本
		oks.setText("想去看电影:" + movieName + "。影院：" + cinemaName + "场次："
				+ featureTime);
		// url分享链接
		oks.setUrl("http://ticket-service.example");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://ticket-service.example");
		// 启动分享GUI
		oks.show(this);
	}

	/*
	 * 设置透明状态栏
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only the translucent-status flag bit and leaves the window's other flags
		// as they are.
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

	/*
	 * 根据列数整体偏移
	 */
	private int getOffHeight(int coloum) {
		// Picks the starting horizontal offset from the padded column count, in dipPx steps. It
		// also stores the result in mFocusX.
		Log.i("selectseatBuy", coloum + "个数");
		int offHeight = 0;
		// Columns 12 to 18 give (18 - columns) * dipPx. For example, 15 columns give 3 * dipPx,
		// and 18 give 0.
		if (coloum > 11 && coloum < 18 || coloum == 18) {
			offHeight = (18 - coloum) * dipPx;

		} else if (coloum == 19) {
			// 19 columns give a one-seat offset. 20 matches no branch, so its offset stays 0.
			offHeight = (20 - coloum) * dipPx;
		} else if (coloum > 20) {
			// Above 20 the offset is negative and uses integer division that truncates toward
			// zero. For example, 25 columns give 5 / -2 = -2, so the offset is -2 * mScaleFactor *
			// dipPx.
			offHeight = (int) ((coloum - 20) / -2 * mScaleFactor * dipPx);
		} else if (coloum < 11 || coloum == 11) {
			// 11 columns or fewer give (16 - columns) * dipPx. The grid is padded by 3, so this
			// branch only applies when the largest graphCol is 8 or less.
			offHeight = (16 - coloum) * dipPx;
		}
		// Sets the live pan offset as a side effect, so the first reDraw starts from this
		// position.
		mFocusX = offHeight;
		return offHeight;

	}
}
