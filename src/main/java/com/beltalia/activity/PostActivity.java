/*
 * Shows one movie's comments under a header of name, poster, want-to-see count and comment count,
 * all taken from the launching Intent, and lets a logged-in user open a posting screen. Comments
 * load on a worker thread. loadData signs a request with the shared page field, parses the JSON
 * into Reviews and posts a Message whose what code tells handler whether to replace the list,
 * append to it or end a refresh. onRefresh, the broadcast receiver and a successful post reset
 * page to 1, onLoad increments it, and a failed load-more rolls it back. Leaving through
 * exitActivity returns how many posts were made during this visit.
 */
package com.beltalia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.beltalia.bean.FilmInfo;
import com.beltalia.bean.Reviews;
import com.beltalia.fragment.adapter.ReviewsAdapter;
import com.beltalia.movie.R;
import com.beltalia.network.WrapRequest;
import com.beltalia.ui.AutoListView;
import com.beltalia.util.GetEnc;
import com.beltalia.util.SystemBarTintManager;
import com.beltalia.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostActivity extends Activity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private AutoListView reviewsListView;
	private Button  postingBtn;
	private ReviewsAdapter adapter;
	/**
	 * The ReviewsAdapter is built over this same list object, so handler clears and refills it in
	 * place instead of replacing it.
	 */
	private List<Reviews> mListReviews = new ArrayList<Reviews>();
	/**
	 * One-based page number that loadData reads when it builds the URL and the signed parameters.
	 */
	private int page = 1;
	/**
	 * Kept apart from 0 and 1, the codes that onRefresh and onLoad pass through loadData, so the
	 * handler's switch can tell all four cases apart.
	 */
	private static final int GETCOMMENTS_OK = 2;
	private static final int GETCOMMENTS_ERR = 3;
	private long movieId;
	private ImageView titleback;
	private TextView newPost, attention, post_name;
	private ImageView filmImg;
	private String movieImg;
	private String movieName;
	/**
	 * Incremented once for each result code 1 from PostingActivity and handed back in
	 * exitActivity's result Intent.
	 */
	private int refreshNumber = 0;  //用户返回自动刷新
	private SharedPreferences userInfo;
	private String uId;
	private BroadcastReceiver receiver;
	/**
	 * Starts from the launching extra and is then raised locally after each successful post.
	 */
	private int commentCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_layout);
		Intent intent = getIntent();
		userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
		uId = userInfo.getString("uId", "");
		// The Integer and Long casts unbox, so the launching Intent must carry likeCount and
		// commentCount as int extras and movieId as a long extra.
		movieName = (String) intent.getExtras().get("movieName");
		movieId = (Long)intent.getExtras().get("movieId");
		movieImg = (String) intent.getExtras().get("movieImg");
		int likeCount = (Integer) intent.getExtras().get("likeCount");
		commentCount = (Integer) intent.getExtras().get("commentCount");
		movieId = intent.getExtras().getLong("movieId");

		// Views must be bound before the receiver or loadData can touch reviewsListView.
		initUI();

		// Any broadcast with this action reloads page 1 with the GETCOMMENTS_OK code, so the list
		// is replaced rather than appended to.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context content, Intent intent) {
				Log.i("onReceive", "commentLvs刷新");
				if (Util.isNetworkAvailable(PostActivity.this)) {
					page = 1;
					loadData(GETCOMMENTS_OK);
				} else {
					Toast.makeText(PostActivity.this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
				}
			}
		};
		IntentFilter filter = new IntentFilter("wise.web.click.praise");
		registerReceiver(receiver, filter);
		// Picasso shows default_img both while loading and if the load fails.
		Picasso.with(this).load(movieImg).placeholder(R.drawable.default_img).error(R.drawable.default_img).into(filmImg);
		// The first load uses GETCOMMENTS_OK so that an empty result shows the one-line
		// placeholder row.
		if (Util.isNetworkAvailable(this)) {
			loadData(GETCOMMENTS_OK);
		} else {
			Toast.makeText(this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
		}
		post_name.setText(movieName);
		// Tapping the poster opens FilmDetailsActivity with a FilmInfo stored under the
		// "filmcoming" key.
		filmImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!Util.isNetworkAvailable(PostActivity.this)) {
					Toast.makeText(PostActivity.this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					FilmInfo filmInfo = new FilmInfo();
					filmInfo.setMovvieId(movieId);
					filmInfo.setFilmName(movieName);
					filmInfo.setImageurl(movieImg);
					Bundle bundle = new Bundle();
					bundle.putSerializable("filmcoming", filmInfo);
					intent.setClass(PostActivity.this, FilmDetailsActivity.class)
					.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		attention.setText((likeCount + "") + "人想看 ");
		newPost.setText((commentCount + "") + "人评论 ");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){   //4.4版本以上  沉浸式通知栏
			setTranslucentStatus(true);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// Tints the status bar area with a fixed red.
		SystemBarTintManager tintManager = new SystemBarTintManager(this); //通知栏
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(Color.parseColor("#c80702"));
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();  //4.4版本以上  沉浸式实现
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initUI() {
		System.out.println("开始初始化控件");
		postingBtn = (Button) findViewById(R.id.posting);
		reviewsListView = (AutoListView) findViewById(R.id.reviews_listview);
		post_name = (TextView) findViewById(R.id.post_name);
		// adapter is still null at this point; handler attaches a real ReviewsAdapter when the
		// first non-empty page arrives.
		reviewsListView.setAdapter(adapter);
		reviewsListView.setOnRefreshListener(this);
		reviewsListView.setOnLoadListener(this);
		newPost = (TextView) findViewById(R.id.post_new_post);
		attention = (TextView) findViewById(R.id.post_attention);
		filmImg = (ImageView) findViewById(R.id.post_film_img);
		titleback = (ImageView) findViewById(R.id.post_title_tv);
		titleback.setOnClickListener(this);
		postingBtn.setOnClickListener(this);
	}
	/**
	 * Asks the user to log in. Confirm opens FastLoginActivity and both buttons dismiss the
	 * dialog.
	 */
	public void showDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View view = View.inflate(this,R.layout.wipe_cache_dialog, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_content);
		textView.setText("您还没有登录，要去登录吗？");
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		Button btnCancel = (Button) view.findViewById(R.id.bt_cancel);
		Button btnConfirm = (Button) view.findViewById(R.id.bt_confirm);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(PostActivity.this, FastLoginActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_title_tv:
			exitActivity();
			break;
		// Posting needs a network connection and a non-empty uId. onResume re-reads uId, so a
		// login finished from the dialog counts once the user is back here.
		case R.id.posting:
			if (!Util.isNetworkAvailable(PostActivity.this)) {
				Toast.makeText(PostActivity.this, "请检查网络连接!", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent();
				if(!uId.equals("")){
					intent.putExtra("movieId", movieId);
					intent.putExtra("movieName", movieName);
					intent.putExtra("pathVerticalS", movieImg);
					intent.setClass(PostActivity.this, PostingActivity.class);
					// Request code 0 is never checked; onActivityResult branches on resultCode
					// alone.
					startActivityForResult(intent, 0);
				}else{
					showDialog();
				}
			}
			break;
		}
	}

	/**
	 * Result code 1 carries refreshNumber back to the caller.
	 */
	private void exitActivity() {
		Intent intent = new Intent();
		intent.putExtra("refreshNumber", refreshNumber);
		setResult(1, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 means a post succeeded: clearing the list and notifying the adapter hides
		// stale rows before page 1 is fetched again. Result code 3 shows the error text that came
		// under "errMsg".
		switch (resultCode) {
		case 1:
			refreshNumber += 1;
			page = 1;
			Toast.makeText(this, "帖子发布成功", Toast.LENGTH_SHORT).show();
			commentCount +=1;
			newPost.setText("评论" + commentCount);
			mListReviews.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			loadData(GETCOMMENTS_OK);
			break;
		case 3:
			String errMsg = data.getStringExtra("errMsg");
			Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Built during Activity construction on the main thread, so handleMessage runs on the UI
	 * thread; the worker thread in loadData only hands results over through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// error messages carry a String instead of a list
			List<Reviews> result = msg.obj instanceof List ? (List<Reviews>) msg.obj : new ArrayList<Reviews>();
			switch (msg.what) {
			case GETCOMMENTS_OK:
				// An empty first page swaps in a one-line placeholder adapter and drops the adapter
				// field, so the next non-empty list sets a new one.
				if(result.size() == 0){  //没有数据
					String[] text = {"该影片还没有评论，现在评论的话会抢到一楼哦 !"};
					reviewsListView.setAdapter(new ArrayAdapter<String>(PostActivity.this,  R.layout.no_reviews_item_layout, R.id.no_reviews_tv, text));
					adapter = null;
				}else{
					mListReviews.clear();
					mListReviews.addAll(result);
					if (adapter == null) {
						adapter = new ReviewsAdapter(mListReviews, PostActivity.this);
						reviewsListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case GETCOMMENTS_ERR:
				Toast.makeText(PostActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				reviewsListView.onLoadComplete();
				reviewsListView.onRefreshComplete();
				break;
			// Appends the new page to what is already shown; a second page of 10 rows after 10
			// existing ones leaves 20.
			case 1:  // load more
				reviewsListView.onLoadComplete();
				mListReviews.addAll(result);
				if (adapter == null) {
					adapter = new ReviewsAdapter(mListReviews, PostActivity.this);
					reviewsListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			// Replaces the list, but unlike GETCOMMENTS_OK an empty result keeps the
			// ReviewsAdapter attached with no rows instead of showing the placeholder.
			case 0:  // pull to refresh
				reviewsListView.onRefreshComplete();
				mListReviews.clear();
				mListReviews.addAll(result);
				if (adapter == null) {
					adapter = new ReviewsAdapter(mListReviews,PostActivity.this);
					reviewsListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			}
			// Runs for every code, errors included, where result is empty and the size is 0.
			reviewsListView.setResultSize(result.size());
		}

	};

	/**
	 * what selects how handler treats the result: 2 replaces the list or shows the placeholder, 0
	 * ends a pull-to-refresh, 1 ends a load-more.
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<>();
				params.put("action","getComments");
				// The same timestamp goes into the signed map and into the URL, so enc covers
				// action, time_stamp, movieId and page.
				long time_stamp = Util.getTimeStamp();
				params.put("time_stamp",time_stamp+"");
				params.put("movieId", movieId);
				params.put("page", page);
				String enc = GetEnc.getEnc(params, "ENC_SECRET_PLACEHOLDER");
				String Url = "http://api.example/appAPI?action=getComments" + "&movieId="+movieId+"&page="+page+"&enc=" + enc+"&time_stamp="+time_stamp;
				new WrapRequest(Url, getApplicationContext()) {  //获取 评论数据
					@Override
					public void onSuccess(String response) {
						Log.i("comments", response);
						JSONObject object;
						try {
							object = new JSONObject(response);
							String rs = object.getString("result");
							Message msg = new Message();
							// On "ok" the rows come from comments.comments. score defaults to "0"
							// when absent, and the avatar path is set only when the user has an
							// image.
							if (rs.equals("ok")) {
								object = object.getJSONObject("comments");
								JSONArray comment = object.getJSONArray("comments");
								List<Reviews> tempList = new ArrayList<Reviews>();
								for (int i = 0; i < comment.length(); i++) {
									JSONObject comm = comment.getJSONObject(i);
									String id = comm.getString("_id");
									String contentText = comm.getString("text");
									// The like count is the length of the "like" array, so
									// ["a","b","c"] gives 3.
									int likeCount =  comm.getJSONArray("like").length();
									String score;
									if(comm.has("score")){
										score = comm.getString("score");
									}else{
										score = "0";
									}
									// Util.getDate can throw ParseException, which the catch below
									// handles.
									String time = Util.getDate(comm.getString("createdAt")); //转换时间
									JSONObject user = comm.getJSONObject("user");
									String displayName = user.getString("displayName");
									Reviews reviews = new Reviews();
									reviews.setId(id);
									if(user.has("image")){                            //用户头像
										reviews.setImagePath(user.getString("image"));
									}
									reviews.setReviewsTitle(contentText);
									reviews.setLikeCount(likeCount);
									reviews.setTime(time);
									reviews.setNickname(displayName);
									reviews.setSmallHeader(null);
									reviews.setScore(score);
									reviews.setImgres(R.drawable.praise_icon_33);
									reviews.setUserId(user.getString("uId"));
									tempList.add(reviews);
								}
								msg.what = what;
								msg.obj = tempList;
							}else if(rs.equals("err")){  //获取评论错误
								String message = object.getString("message");
								msg.what = GETCOMMENTS_ERR;
								msg.obj = message;
							}
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(GETCOMMENTS_ERR, "连接服务器异常"));
						} catch (ParseException e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(GETCOMMENTS_ERR, "连接服务器异常"));
						}
					}
					@Override
					public void onError(String Error) {
						Toast.makeText(PostActivity.this, "连接服务器异常", Toast.LENGTH_SHORT).show();
						reviewsListView.onLoadComplete();
						reviewsListView.onRefreshComplete();
						// Rolls back a failed load-more so the next onLoad asks for the same page
						// again: page 3 fails, page drops to 2, and the next onLoad requests 3.
						if (what == 1) {
							page--;
						}
					}
				};
			}
		}).start();
	}

	@Override
	public void onLoad() {
		page ++;
		loadData(1);
	}

	@Override
	public void onRefresh() {
		page =1;
		loadData(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
		uId = userInfo.getString("uId", "");
	}

	@Override
	public void onBackPressed() {
		exitActivity();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
