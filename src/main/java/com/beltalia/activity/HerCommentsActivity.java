/*
 * Shows one user's comments in a paged pull-to-refresh list and lets a logged-in viewer toggle a
 * like on any row. The user is picked by the "ids" intent extra. onCreate wires the list, adapter
 * and listeners and starts a REFRESH load. loadData builds a signed request on a new thread and
 * hands each response to parseJson, which fills the commentList that the adapter renders. page and
 * pageCount are shared by the load listener, loadData and parseJson, while flag keeps to one
 * clickZan request at a time.
 */
package com.beltalia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.beltalia.adp.BaseListviewAdpter;
import com.beltalia.adp.ViewHolder;
import com.beltalia.bean.HerCommentBean;
import com.beltalia.manager.LoginManager;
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

public class HerCommentsActivity extends BaseActivity {
	/**
	 * LOAD_MORE and REFRESH travel from loadData to parseJson and onError, where they choose
	 * between appending and replacing rows and pick which list completion callback to call.
	 */
	private static final int LOAD_MORE = 1;
	private static final int REFRESH = 2;
	private String ids;
	private BaseListviewAdpter<HerCommentBean> adpter;
	private int page = 1;
	/**
	 * Starts at 5 and is overwritten with the server's pageCount on each successful non-failing
	 * page; onLoad stops requesting once page is past it.
	 */
	private int pageCount = 5;
	private AutoListView contentLv;
	private List<HerCommentBean> commentList = new ArrayList<HerCommentBean>();
	/**
	 * Set just before clickZan and reset both in its success finally block and in onError, so taps
	 * made while a like request is pending are ignored.
	 */
	private boolean flag = false;// 控制点赞的标志位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_her_comment);
		// Sent both as a signed parameter and as a query value in every comment request.
		ids = getIntent().getStringExtra("ids");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(Color.parseColor("#c80702"));
		ImageView iv = (ImageView) this.findViewById(R.id.iv_back);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		contentLv = (AutoListView) findViewById(R.id.av_content);
		// Without a network no first load is made, and the list stays empty until the user pulls
		// to refresh.
		if (Util.isNetworkAvailable(getApplicationContext())) {
			loadData(REFRESH);
		} else {
			Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT)
					.show();
		}
		adpter = new BaseListviewAdpter<HerCommentBean>(this, commentList,
				R.layout.her_comment_item) {
			@Override
			public void convert(ViewHolder helper, final HerCommentBean item) {
				helper.setText(R.id.movie_name, item.getFilmName());
				helper.setText(R.id.score, item.getScore());
				helper.setText(R.id.content, item.getCommentContent());
				helper.setText(R.id.score, item.getScore());
				// The score string is read as a ten-point value and halved for the rating bar, so
				// "7" shows 3.5 stars.
				RatingBar rb = helper.getView(R.id.comm_film_rating);
				// 没有评分的评论显示为零星
				rb.setRating(item.getScore() != null ? Float.parseFloat(item.getScore()) / 2 : 0);
				helper.setText(R.id.time, item.getCommentDate());
				helper.setText(R.id.praise_count, "赞(" + item.getLikeCount()
						+ ")");
				View view = helper.getView(R.id.rl_click_praise);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Logged-out viewers are sent to FastLoginActivity instead, and the tapped
						// row is not remembered for after login.
						boolean isLogin = LoginManager.getLoginManager(
								getApplicationContext()).isLogin();
						if (isLogin) {
							// 判断是否重复点击赞
							if (!flag) {
								flag = true;
								// 点赞操作
								clickZan(item);
							}
						} else {
							Intent intent = new Intent();
							intent.setClass(mContext, FastLoginActivity.class);
							mContext.startActivity(intent);
						}
					}
				});
			}
		};
		// 设置适配器
		contentLv.setAdapter(adpter);
		// 添加下拉刷新监听
		contentLv.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				loadData(REFRESH);
			}
		});
		// 添加加载监听事件
		contentLv.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Once page has passed pageCount the load ends with no request and
				// setResultSize(2) is passed to the list.
				if (page > pageCount) {
					contentLv.onLoadComplete();
					contentLv.setResultSize(2);
				} else {
					// page is bumped before the request, and rolled back in onError if the request
					// fails.
					page++;
					loadData(LOAD_MORE);
				}
			}
		});

	}

	private void loadData(final int type) {
		new Thread() {
			public void run() {
				// enc is computed from this map, so each query value in the URL below must also be
				// put here with the same value and the same time_stamp.
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("action", "getMyComments");
				long time_stamp = Util.getTimeStamp();
				params.put("time_stamp", time_stamp);
				params.put("ids", ids);
				// page is read when the thread runs, so callers must reset or bump it before
				// calling loadData.
				params.put("page", page);
				String enc = GetEnc.getEnc(params, "YOUR_ENC_KEY");
				String url = "http://api.movie-app.example/appAPI?action=getMyComments&ids="
						+ ids
						+ "&page="
						+ page
						+ "&enc="
						+ enc
						+ "&time_stamp=" + time_stamp;

				new WrapRequest(url, HerCommentsActivity.this.getApplicationContext()) {
					public void onSuccess(String response) {
						Log.i("myComments", response);
						parseJson(type, response);
					}

					public void onError(String Error) {
						showToast("网络加载过慢，请稍后重新加载!");
						cancelProgressDialog();
						// Rolling page back on a failed LOAD_MORE makes the next scroll ask for
						// the same page again.
						if (type == LOAD_MORE) {
							page--;
							contentLv.onLoadComplete();
						} else {
							contentLv.onRefreshComplete();
						}
					}
				};
			};
		}.start();
	}

	/**
	 * Fills commentList from one page of results. REFRESH replaces the list and LOAD_MORE appends
	 * to it. Responses whose result is not "ok" only end a refresh, without any message.
	 */
	private void parseJson(int type, String response) {
		try {
			JSONObject object = new JSONObject(response);
			String result = object.getString("result");
			if (result.equals("ok")) {// 返回成功
				JSONObject orders = object.getJSONObject("orders");
				JSONArray comments = orders.getJSONArray("comments");
				// The server's page total replaces the starting value of 5 and bounds later
				// load-more requests.
				pageCount = orders.getInt("pageCount");
				// An empty page after page 1 leaves the list as it is; an empty first page empties
				// it.
				if (comments.length() != 0) {
					// 加载当前页面
					if (type == REFRESH) {
						// The list is cleared only after a page arrives, so a failed refresh keeps
						// the old rows on screen.
						commentList.clear();
					}
					// Each comment must carry movieName, text, like, createdAt and _id; if one is
					// missing, a JSONException ends the loop and shows the parse-error toast.
					for (int i = 0; i < comments.length(); i++) {
						HerCommentBean commentBean = new HerCommentBean();
						JSONObject comment = comments.getJSONObject(i);
						String movieName = comment.getString("movieName");
						commentBean.setFilmName(movieName);

						String content = comment.getString("text");
						commentBean.setCommentContent(content);
						
						JSONArray likeCounts = comment.getJSONArray("like");
						// Likes arrive as an array and only its length is kept, so three entries
						// give a count of 3.
						int likeCount = likeCounts.length();
						commentBean.setLikeCount(likeCount);
						
						String createdAt = comment.getString("createdAt");
						// A missing score is stored as null, which the adapter draws as zero
						// stars.
						if (comment.has("score")) {
							String score = comment.getString("score");
							commentBean.setScore(score);
						}else{
							commentBean.setScore(null);
						}
						// Util.getDate can throw ParseException, which is caught below with only a
						// stack trace.
						commentBean.setCommentDate(Util.getDate(createdAt));
						
						// 获取评论id
						String _id = comment.getString("_id");
						commentBean.setId(_id);
						commentList.add(commentBean);
					}
					switch (type) {
					case REFRESH:
						contentLv.onRefreshComplete();
						contentLv.setResultSize(commentList.size());
						break;
					case LOAD_MORE:
						contentLv.onLoadComplete();
						contentLv.setResultSize(commentList.size());
						break;
					default:
						break;
					}
					adpter.notifyDataSetChanged();
				} else {
					// page above 1 here means a load-more came back empty, so loading ends with
					// setResultSize(1) instead of the list size.
					if (page > 1) {
						contentLv.onLoadComplete();
						contentLv.setResultSize(1);
						cancelProgressDialog();
					} else {
						commentList.clear();
						adpter.notifyDataSetChanged();
						contentLv.onRefreshComplete();
					}
				}
			} else if (type == REFRESH) {
				contentLv.onRefreshComplete();
			}
		} catch (JSONException e) {
			showToast("json解析错误");
			e.printStackTrace();
		} catch (ParseException e) {

			e.printStackTrace();
		}
	}

	// 点赞操作
	private void clickZan(final HerCommentBean bean) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "clickZan");
		long time_stamp = Util.getTimeStamp();
		params.put("time_stamp", time_stamp + "");
		String uid = LoginManager.getLoginManager(getApplicationContext())
				.getUid();
		params.put("uid", uid);
		params.put("id", bean.getId());
		String enc = GetEnc.getEnc(params, "YOUR_ENC_KEY");
		String url = "http://api.movie-app.example/appAPI?action=clickZan&uid="
				+ uid + "&id=" + bean.getId() + "&enc=" + enc + "&time_stamp="
				+ time_stamp;

		new WrapRequest(url, getApplicationContext()) {
			public void onSuccess(String response) {
				Log.i("myComments", response);
				try {
					// The reply's status says whether this tap added a like ("zan") or withdrew
					// one ("cancel"); the local count moves by one to match, with no reload.
					JSONObject object = new JSONObject(response);
					String rs = object.getString("result");
					if (rs.equals("ok")) {
						String status = object.getString("status");
						if (status.equals("zan")) {
							bean.setLikeCount(bean.getLikeCount() + 1);
						} else if (status.equals("cancel")) {
							bean.setLikeCount(bean.getLikeCount() - 1);
						}
						Intent receiver = new Intent();
						//判断是否是第一条评论
						if (commentList.indexOf(bean) == 0) {
							receiver.putExtra("likeCount",bean.getLikeCount());
							receiver.setAction("wise.web.click.praise");
							sendBroadcast(receiver);
						}
						adpter.notifyDataSetChanged();
					} else if (rs.equals("err")) {
						showToast(object.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("json解析错误");
				} finally {
					// Resetting here covers every outcome, including an "err" result or a parse
					// error, so the like button works again.
					flag = false;
				}
			}

			public void onError(String Error) {
				Log.i("myComments", "错误");
				flag = false;
			}
		};
	}
	
	@Override
	protected void onDestroy() {
		// The same action as the first-row like broadcast is sent, but without a likeCount extra.
		Intent receiver = new Intent();
		receiver.setAction("wise.web.click.praise");
		sendBroadcast(receiver);
		super.onDestroy();
	}
}
