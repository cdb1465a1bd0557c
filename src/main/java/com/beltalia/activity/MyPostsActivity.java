/*
 * Shows the signed-in user's posts in a paged list that supports pull-to-refresh and load-more.
 * loadData fetches the page in currentPage on a worker thread and parses the entries into myPosts.
 * It then posts REFRESH or MY_POSTS to handler, which copies myPosts into myPostsAll (the list the
 * adapter was given) and updates the list view. A refresh replaces myPostsAll and a load-more
 * appends to it. currentPage is raised before a load-more request and lowered again when that
 * request cannot run or fails, so a retry asks for the same page.
 */
package com.beltalia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import com.beltalia.bean.MyPostsInfo;
import com.beltalia.fragment.adapter.MyPostsAdapter;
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

@SuppressLint("ShowToast")
public class MyPostsActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes that are also passed to loadData as its type, so the handler knows whether to
	 * replace the list (REFRESH) or append a page (MY_POSTS).
	 */
	private static final int MY_POSTS = 0x001;
	private static final int REFRESH = 0x002;
	private SharedPreferences userInfo;// 用户信息表
	private String ids;// userID
	private List<MyPostsInfo> myPosts;// 我的帖子
	private MyPostsAdapter myPostsAdapter;// 帖子适配器
	private AutoListView myPostsLv;// 帖子列表
	private int currentPage = 1;// 当前页码
	private int pageCount;// 总页码数
	private TextView tvNoData;
	private ProgressDialog mProgressDialog;
	private List<MyPostsInfo> myPostsAll;
	private View myPostsBack;
	/**
	 * Built while the activity is constructed on the main thread, so both cases below run there
	 * and may touch views.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				// 数据更新完毕
				myPostsLv.onRefreshComplete();
				// onLoadComplete is called here only when the fetched batch has exactly 10
				// entries.
				if (myPosts.size() == 10) {
					myPostsLv.onLoadComplete();
				}
				cancelProgressDialog();
				// Clearing before copying makes a refresh replace earlier pages instead of
				// stacking on them. The adapter keeps the same myPostsAll instance, so a notify is
				// enough after the first page.
				myPostsAll.clear();
				myPostsAll.addAll(myPosts);
				if (myPostsAdapter == null) {
					myPostsAdapter = new MyPostsAdapter(myPostsAll,
							MyPostsActivity.this);
					myPostsLv.setAdapter(myPostsAdapter);
				} else {
					myPostsAdapter.notifyDataSetChanged();
				}
				myPostsLv.setResultSize(myPostsAll.size());
				break;
			case MY_POSTS:
				myPostsLv.onLoadComplete();
				myPostsAll.addAll(myPosts);
				// The adapter is created or notified only when pageCount is 1, or when it is above
				// 1 and currentPage has not passed it. Otherwise the rows are added to myPostsAll
				// without a notify.
				if (pageCount == 1) {
					if (myPostsAdapter == null) {
						myPostsAdapter = new MyPostsAdapter(
								myPostsAll, MyPostsActivity.this);
						myPostsLv.setAdapter(myPostsAdapter);
					} else {
						myPostsAdapter.notifyDataSetChanged();
					}
				} else if (pageCount > 1 && currentPage <= pageCount) {// 页码1以上的状态
					if (myPostsAdapter == null) {
						myPostsAdapter = new MyPostsAdapter(
								myPostsAll, MyPostsActivity.this);
						myPostsLv.setAdapter(myPostsAdapter);
					} else {
						myPostsAdapter.notifyDataSetChanged();
					}
				}
				break;

			default:
				break;
			}

			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// for a plain Handler.
			return false;
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_posts);
		userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Falls back to an empty id when the preference was never stored, and that value is still
		// sent in the request.
		ids = userInfo.getString("ids", "");
		myPosts = new ArrayList<MyPostsInfo>();
		myPostsAll = new ArrayList<MyPostsInfo>();
		initView();
		// The status bar is made translucent on KitKat and later, so that the tint view set up
		// below can show through it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			getWindow().addFlags(
					android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(Color.parseColor("#c80702"));
		// Without a network no request is made and the list stays empty until the user pulls to
		// refresh.
		if (Util.isNetworkAvailable(getApplicationContext())) {
			showProgressDialog("正在加载数据,请耐心等待!");
			loadData(REFRESH);
		} else {
			Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT)
					.show();
		}
		myPostsBack.setOnClickListener(this);
	}

	/**
	 * Runs the request off the main thread. type is only echoed back as msg.what, and on failure
	 * it decides whether to roll currentPage back.
	 */
	private void loadData(final int type) {
		new Thread() {
			public void run() {
				// 数据的校验部分
				HashMap<String, Object> params = new HashMap<String, Object>();

				params.put("action", "getMyComments");
				long time_stamp = Util.getTimeStamp();
				params.put("time_stamp", time_stamp);
				params.put("ids", ids);
				params.put("page", currentPage);
				// The signature covers the same action, ids, page and time_stamp values that go
				// into the URL, so both must be built from the same time_stamp.
				String enc = GetEnc.getEnc(params, "YOUR_ENC_KEY");
				String url = "http://api.example/appAPI?action=getMyComments&ids="
						+ Uri.encode(ids)
						+ "&page="
						+ currentPage
						+ "&enc="
						+ enc
						+ "&time_stamp=" + time_stamp;
				new WrapRequest(url,
						getApplicationContext()) {

					@Override
					public void onSuccess(String string) {
						try {
							JSONObject object = new JSONObject(string);
							Message msg = new Message();
							if (object.getString("result").equals("ok")) {
								JSONObject orders = object
										.getJSONObject("orders");
								JSONArray comments = orders
										.getJSONArray("comments");
								// Taken from every response; onLoad compares currentPage against
								// it to decide whether another page exists.
								pageCount = orders.getInt("pageCount");
								// 每一个映射数据
								if (comments.length() != 0) {
									for (int i = 0; i < comments.length(); i++) {
										MyPostsInfo myPost = new MyPostsInfo();
										JSONObject comment = comments
												.getJSONObject(i);
										String movieName = comment
												.getString("movieName");
										myPost.setMovieName(movieName);
										String content = comment
												.getString("text");
										myPost.setText(content);
										JSONArray likeCounts = comment
												.getJSONArray("like");
										// The like count is the size of the "like" array, so an
										// array of 3 entries is stored as "3".
										int likeCount = likeCounts.length();
										myPost.setLike(likeCount + "");
										String createdAt = comment
												.getString("createdAt");
										// score is optional per entry and is stored as null when
										// absent.
										if (comment.has("score")) {
											String score = comment
													.getString("score");
											myPost.setScore(score);
										} else {
											myPost.setScore(null);
										}
										myPost.setCreatedAt(Util
												.getDate(createdAt));
										myPost.setId(comment.getString("_id"));
										myPosts.add(myPost);
									}
									msg.what = type;
									handler.sendMessage(msg);
								} else {
									Toast.makeText(MyPostsActivity.this,
											"您还没有发过帖子",
											Toast.LENGTH_LONG).show();
									tvNoData.setVisibility(View.VISIBLE);
									cancelProgressDialog();
								}
							} else {
								// A result other than "ok" is handled like a transport failure.
								onError(null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onError(null);
						} catch (ParseException e) {
							e.printStackTrace();
							onError(null);
						}
					}

					@Override
					public void onError(String Error) {
						Toast.makeText(MyPostsActivity.this, "服务器异常",
								Toast.LENGTH_LONG).show();
						cancelProgressDialog();
						myPostsLv.onRefreshComplete();
						myPostsLv.onLoadComplete();
						// Undoes the increment from onLoad. If page 2 fails, currentPage returns
						// to 1, so the next load-more asks for 2 again.
						if (type == MY_POSTS) {
							currentPage--;
						}
					}

				};
			};
		}.start();
	}

	void initView() {
		tvNoData = (TextView) findViewById(R.id.tv_nodata);
		myPostsLv = (AutoListView) findViewById(R.id.my_posts_lv);
		myPostsBack = findViewById(R.id.my_posts_back);
		myPostsLv.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			public void onRefresh() {
				// A refresh always restarts at page 1, and myPosts is emptied before the worker
				// fills it.
				currentPage = 1;
				if (Util.isNetworkAvailable(getApplicationContext())) {
					myPosts.clear();
					loadData(REFRESH);
				} else {
					Toast.makeText(getApplicationContext(), "请检查网络连接",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		// 加载更多监听
		myPostsLv.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// The page counter is raised before the check. With pageCount 3 and currentPage 3
				// it becomes 4, no request is made, and the list is told loading is done.
				currentPage++;
				if (currentPage > pageCount) {
					myPostsLv.onLoadComplete();
					myPostsLv.setResultSize(2);
				} else {
					if (Util.isNetworkAvailable(getApplicationContext())) {
						myPosts.clear();
						loadData(MY_POSTS);
					} else {
						Toast.makeText(getApplicationContext(), "请检查网络连接",
								Toast.LENGTH_SHORT).show();
						// Restores the page number so the skipped page is requested on the next
						// load-more.
						currentPage--;
						myPostsLv.onLoadComplete();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_posts_back: {
			finish();
			break;
		}
		default:
			break;
		}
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
	 * Reuses a single non-cancelable dialog across calls and replaces a null or empty message with
	 * a default text.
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
		// Does nothing when no dialog was ever created, so error paths can call it
		// unconditionally.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

}
