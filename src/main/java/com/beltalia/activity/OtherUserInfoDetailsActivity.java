/*
 * Shows another user's profile page. On creation it reads the target user id from the launching
 * intent, wires the title, the three section rows and the praise button, and then, if a network is
 * available, requests the profile. The response handler parses favorite films, seen films, the
 * first comment and the customer block into fields; updateUi and updateCustomer then draw them.
 * The like count is kept in herCommentBean, changed by the like request and by an incoming
 * broadcast, and redrawn through addPraise. Tapping a section row opens a fuller list only when
 * the server total exceeds what this page already shows.
 */
package com.beltalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.beltalia.bean.CustomBean;
import com.beltalia.bean.HerCommentBean;
import com.beltalia.bean.MyFilmBean;
import com.beltalia.manager.LoginManager;
import com.beltalia.movie.R;
import com.beltalia.network.WrapRequest;
import com.beltalia.util.GetEnc;
import com.beltalia.util.ImageLoader;
import com.beltalia.util.SystemBarTintManager;
import com.beltalia.util.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherUserInfoDetailsActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Comment section row. Its plugin_count child shows the comment total, and tapping it may open
	 * the full comment list.
	 */
	private View viewHerComm;

	private View viewHerFilm;

	private View viewHerSeenFilm;

	/**
	 * Favorite films in server order. The capacity of 3 matches the three slots, but every array
	 * entry is appended and only the first three are used.
	 */
	private java.util.List<MyFilmBean> favoritesFilm = new ArrayList<MyFilmBean>(
			3);

	private java.util.List<MyFilmBean> seenFilms = new ArrayList<MyFilmBean>(3);

	/**
	 * Holds only the user's first comment. Its like count is the state that the like request, the
	 * broadcast receiver and addPraise all read or change.
	 */
	private HerCommentBean herCommentBean = new HerCommentBean();

	/**
	 * Totals reported by the server, shown in the section headers and compared in onClick. They
	 * can be larger than the parsed list sizes.
	 */
	private int favoritesFilmSum = 0;
	private int seenFilmSum = 0;

	/**
	 * Comment total from the server; only one comment is parsed into herCommentBean.
	 */
	private int herCommentSum = 0;

	/**
	 * Id of the profile being viewed, read from the "uId" extra and sent with the profile request
	 * and to HerFilmActivity.
	 */
	private String uId;

	/**
	 * Container of the single shown comment. updateUi makes it visible only when the comment total
	 * is above zero.
	 */
	private View commentView;

	/**
	 * True while a like request is in flight. It is set by the praise click handler and cleared in
	 * both clickPraise callbacks, so repeated taps send at most one request at a time.
	 */
	private boolean flag = false;

	/**
	 * Comma-joined ids from the customer block, passed on to HerCommentsActivity and
	 * HerFilmActivity.
	 */
	private String ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_details);
		uId = getIntent().getStringExtra("uId");
		lvViewGroup = (LinearLayout) findViewById(R.id.user_info2);
		lvUserInfo = (LinearLayout) findViewById(R.id.user_info1);
		// commentView must be looked up before initView runs, because initView attaches the praise
		// listener to a child of it.
		commentView = findViewById(R.id.view_comm_content);
		// 注册监听
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The default of -1 marks a broadcast with no likeCount, and such a broadcast
				// leaves the count untouched.
				int likeCount = intent.getIntExtra("likeCount", -1);
				if (-1!=likeCount) {
					herCommentBean.setLikeCount(likeCount);
					addPraise();
				}
			}
		};
		IntentFilter filter = new IntentFilter("wise.web.click.praise");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver(receiver, filter);
		// 设置状态栏透明
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(Color.parseColor("#c80702"));
		initTitle();
		initView();
		// Without a network only a toast is shown. updateUi never runs, so the sections keep their
		// layout defaults.
		if (Util.isNetworkAvailable(getApplicationContext())) {
			showProgressDialog("正在加载数据,请耐心等待!");
			loadData();
		} else {
			showToast("请检查网络连接!");
		}

	}

	BroadcastReceiver receiver;

	/**
	 * Signs and sends the profile request. GetEnc computes enc from the map, and the query string
	 * repeats the same action, uid and time stamp. The time stamp is read once so that both copies
	 * agree.
	 */
	private void loadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "customerPage");
		long time_stamp = Util.getTimeStamp();
		params.put("time_stamp", "" + time_stamp);
		params.put("uid", uId);
		final String enc = GetEnc.getEnc(params, "YOUR_ENC_KEY");
		// The request is created inside a newly started thread rather than on the calling one. The
		// WrapRequest callbacks do all the parsing and UI work.
		new Thread() {
			@Override
			public void run() {
				new WrapRequest("http://api.example/"
						+ "appAPI?action=customerPage&uid=" + uId + "&enc="
						+ enc + "&time_stamp=" + time_stamp,getApplicationContext()) {
					@Override
					public void onSuccess(String response) {
						Log.i("customerPage",response);
						try {
							JSONObject object = new JSONObject(response);
							String result = object.getString("result");
							// A JSONException in any parser skips the parsers after it, while the
							// fields already filled keep their values.
							if (result.equals("ok")) {
								// Ta喜欢的电影
								parseMyfavoriteFilm(object);
								// Ta看过的电影
								parseSeenFilm(object);
								// Ta的评论
								parseHerComm(object);
								// ids is read from the raw JSON, while the whole customer block is
								// also mapped to CustomBean by Gson.
								JSONObject obj = object.getJSONObject("customer");
								JSONArray idsArray = obj.getJSONArray("ids");
								ids = getids(idsArray);
								Log.i("customerPage",ids+":ids");
								Gson gson = new Gson();
								CustomBean custom = gson.fromJson(object.get("customer").toString(), CustomBean.class);
								updateCustomer(custom);
							}
						} catch (JSONException e) {
							cancelProgressDialog();
							showToast("json解析错误");
							e.printStackTrace();
						}
						// updateUi runs after success, after a non-"ok" result and after a parse
						// failure. Totals that were never parsed stay 0, so those sections show
						// their empty messages.
						updateUi();
						cancelProgressDialog();
					}

					@Override
					public void onError(String Error) {
						// On error only the dialog is closed and a toast is shown. updateUi is not
						// called.
						cancelProgressDialog();
						showToast("网络加载过慢，请稍后重新加载!");
					}
				};
			}
		}.start();
	}

	/**
	 * Row that receives the basic profile tags. lvViewGroup below receives one tag per hobby.
	 */
	private LinearLayout lvUserInfo;
	private LinearLayout lvViewGroup;
	/**
	 * 动态更新用户信息
	 * @param custom
	 */
	private void updateCustomer(CustomBean custom) {
		// 头像
		if (!TextUtils.isEmpty(custom.getImage())) {
			// Each tag is added only when its value is non-empty, so a missing field leaves no
			// empty tag. Tags are appended in the order marriage, gender, name, birth, identity.
			ImageView headImage = (ImageView) findViewById(R.id.img_header);
			ImageLoader mImageLoader = ImageLoader.getInstance(3,
					ImageLoader.Type.LIFO);
			mImageLoader.loadImage(custom.getImage(), headImage,
					true);
		}
		// 婚姻
		if(!TextUtils.isEmpty(custom.getInfo().getMarriage())){
			// The marriage tag uses the same background as the identity tag.
			TextView tvMarriage = getTextView(custom.getInfo().getMarriage(),R.drawable.tv_area_background);
			lvUserInfo.addView(tvMarriage);
		}
		// 性别
		if(!TextUtils.isEmpty(custom.getInfo().getGender())){
			String gen;
			// "1" shows 女; any other non-empty value shows 男.
			if (custom.getInfo().getGender().equals("1")) {
				gen="女";
			} else {
				gen="男";
			}
			TextView tvGender = getTextView(gen,R.drawable.tv_sex_background);
			lvUserInfo.addView(tvGender);
		}
		// 姓名
		if(!TextUtils.isEmpty(custom.getDisplayName())){
			TextView tvName = getTextView(custom.getDisplayName(),R.drawable.tv_name_background);
			lvUserInfo.addView(tvName);
		}
		// 日期
		if(!TextUtils.isEmpty(custom.getInfo().getBirth())){
			TextView tvBirth = getTextView(custom.getInfo().getBirth(),R.drawable.tv_date_background);
			lvUserInfo.addView(tvBirth);
		}
		// 地区
		if(!TextUtils.isEmpty(custom.getInfo().getIdentity())){
			TextView tvArea = getTextView(custom.getInfo().getIdentity(),R.drawable.tv_area_background);
			lvUserInfo.addView(tvArea);
		}
		// 爱好
		List<String> hobbey = custom.getInfo().getInterest();
		// Empty hobby strings are skipped, so an interest list of "film", "", "music" gives two
		// tags.
		for(String hob : hobbey){
			if(TextUtils.isEmpty(hob)){
				continue;
			}
			TextView tvHobby = getTextView(hob,R.drawable.tv_hobby_background);
			lvViewGroup.addView(tvHobby);
		}
	}
	
	/**
	 * 得到个人信息TextView
	 * @param content
	 * @return
	 */
	private TextView getTextView(String content,int backround){
		// Builds one profile tag with wrap-content size, a 2-pixel left margin that separates it
		// from the previous tag, 5 pixels of horizontal padding, and white text over the given
		// background drawable.
		TextView textView = new TextView(OtherUserInfoDetailsActivity.this);
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(2, 0, 0, 0);
		textView.setLayoutParams(params);
		textView.setBackgroundResource(backround);
		textView.setTextColor(getResources().getColor(R.color.white));
		textView.setPadding(5, 0, 5, 0);
		textView.setText(content);
		return textView;
	}

	/**
	 * 解析她的评论信息
	 * 
	 * @param object
	 * @throws JSONException
	 */
	private void parseHerComm(JSONObject object) throws JSONException {
		// Only the first entry of the array is parsed. sum is still used as the header count and
		// can exceed the array length.
		JSONObject comments = object.getJSONObject("comments");
		herCommentSum = comments.getInt("sum");
		if (herCommentSum > 0) {
			// 获取到第一条评论的信息
			JSONArray herComm = comments.getJSONArray("comments");
			if (herComm.length() > 0) {
				JSONObject jsonBean = herComm.getJSONObject(0);
				herCommentBean.setMovieId(jsonBean.getString("movieId"));
				herCommentBean.setFilmName(jsonBean.getString("movieName"));
				herCommentBean.setId(jsonBean.getString("_id"));
				herCommentBean.setImagePath(jsonBean
						.getString("pathVerticalS"));
				herCommentBean.setCommentContent(jsonBean.getString("text"));
				herCommentBean.setScore(jsonBean.getString("score"));
				herCommentBean.setCommentDate(jsonBean.getString("createdAt"));
				// The initial like count is the length of the "like" array, so three entries give
				// 3. Later changes come from clickPraise and the broadcast receiver.
				JSONArray likeCounts = jsonBean.getJSONArray("like");
				herCommentBean.setLikeCount(likeCounts.length());
				// The commenter's own user data is copied into the same bean as the comment.
				JSONObject user = jsonBean.getJSONObject("user");
				herCommentBean.setuId(user.getString("uId"));
				herCommentBean.setDisplayName(user.getString("displayName"));
				herCommentBean.setHeadImage(user.getString("image"));
			}
		}
	}

	private void parseSeenFilm(JSONObject object) throws JSONException {
		JSONObject seenFilm = object.getJSONObject("sawMovies");
		// seenFilmSum is the server total and can exceed the number of entries in "movies". The
		// display code indexes the list only up to its own size.
		seenFilmSum = seenFilm.getInt("sum");
		if (seenFilmSum > 0) {
			JSONArray seenFilmArray = seenFilm.getJSONArray("movies");
			if (seenFilmArray.length() > 0) {
				// Every entry is appended, even beyond three; updateUi uses at most the first
				// three.
				for (int i = 0; i < seenFilmArray.length(); i++) {
					JSONObject jsonBean = seenFilmArray.getJSONObject(i);
					MyFilmBean film = new MyFilmBean();
					film.setMovieId(jsonBean.getLong("movieId"));
					film.setFilmName(jsonBean.getString("movieName"));
					film.setImagePath(jsonBean.getString("pathVerticalS"));
					// Seen entries are read with the keys "uid" and "displayName", while the
					// favorites parser reads "uId" and "username".
					film.setuId(jsonBean.getString("uid"));
					film.setUsername(jsonBean.getString("displayName"));
					seenFilms.add(film);
				}
			}
		}
	}

	private void parseMyfavoriteFilm(JSONObject object) throws JSONException {
		JSONObject favorites = object.getJSONObject("favorites");
		// favoritesFilmSum is the server total, not the size of favoritesFilm. The slot checks in
		// updateUi compare against the list's size.
		favoritesFilmSum = favorites.getInt("sum");
		if (favoritesFilmSum > 0) {
			// The array key "favorites" repeats the name of the enclosing object.
			JSONArray favoritesArray = favorites.getJSONArray("favorites");
			if (favoritesArray.length() > 0) {
				for (int i = 0; i < favoritesArray.length(); i++) {
					JSONObject jsonBean = favoritesArray.getJSONObject(i);
					MyFilmBean favorite = new MyFilmBean();
					favorite.setMovieId(jsonBean.getLong("movieId"));
					favorite.setFilmName(jsonBean.getString("movieName"));
					favorite.setImagePath(jsonBean.getString("pathVerticalS"));
					favorite.setuId(jsonBean.getString("uId"));
					favorite.setUsername(jsonBean.getString("username"));
					favoritesFilm.add(favorite);
				}
			}
		}
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		TextView textTitle = (TextView) findViewById(R.id.settings_title_tv);
		textTitle.setText("Ta的主页");
		ImageView ivBack = (ImageView) findViewById(R.id.settings_title_back_img);
		// The back arrow shares onClick with the section rows, where it finishes the activity.
		ivBack.setOnClickListener(this);
	}

	/**
	 * 初始化Item
	 */
	private void initView() {
		viewHerComm = findViewById(R.id.view_comm);
		viewHerFilm = findViewById(R.id.view_her_film);
		viewHerSeenFilm = findViewById(R.id.view_her_seen_film);
		viewHerComm.setOnClickListener(this);
		viewHerFilm.setOnClickListener(this);
		viewHerSeenFilm.setOnClickListener(this);
		// The praise target is inside commentView, which is why onCreate looks up commentView
		// before calling initView.
		View view = commentView.findViewById(R.id.rl_click_praise);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-out users are sent to FastLoginActivity instead of sending a like, and
				// flag is left unchanged.
				if(LoginManager.getLoginManager(getApplicationContext()).isLogin()){
					// 点赞逻辑
					if(!flag){
						flag = true;
						clickPraise();
					}
				}else{
					// 跳转至登录
					Intent intent = new Intent();
					intent.setClass(OtherUserInfoDetailsActivity.this, FastLoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 点赞
	 */
	public void clickPraise() {
		// Sends a like toggle for the shown comment. The signed values are the action, a single
		// time stamp, the logged-in user's uid and the comment id, repeated in the query string.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "clickZan");
		long time_stamp = Util.getTimeStamp();
		params.put("time_stamp", time_stamp + "");
		String uid = LoginManager.getLoginManager(getApplicationContext()).getUid();
		params.put("uid", uid);
		params.put("id", herCommentBean.getId());
		String enc = GetEnc.getEnc(params, "YOUR_ENC_KEY");
		// 发送请求
		new WrapRequest("http://api.example/" + "appAPI?action=clickZan&uid="
				+ uid + "&id=" + herCommentBean.getId() + "&enc=" + enc + "&time_stamp="
				+ time_stamp,getApplicationContext()) {
			
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);
					String rs = object.getString("result");
					// Status "zan" raises the count by one and "cancel" lowers it by one, so 4
					// becomes 5 or 3. Any other status leaves the count as it is, but the count is
					// still redrawn.
					if (rs.equals("ok")) {
						String status = object.getString("status");
						if(status.equals("zan")){
							// 点赞成功
							herCommentBean.setLikeCount(herCommentBean.getLikeCount()+1);
						}else if(status.equals("cancel")){
							// 取消
							herCommentBean.setLikeCount(herCommentBean.getLikeCount()-1);
						}
						addPraise();
					} else if (rs.equals("err")) {
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally {
					// Cleared in finally so that a parse error does not leave the praise button
					// locked.
					flag = false;
				}
			}

			@Override
			public void onError(String Error) {
				// A failed request also releases the praise button.
				flag = false;
			}
		};
	}

	/**
	 * 刷新UI
	 */
	private void updateUi() {
		// Headers show the server totals, while the slots are filled from the parsed lists. A
		// header can read (12) with only three pictures below it.
		TextView tvNoComm = (TextView) findViewById(R.id.tv_no_comm);
		TextView tvCommentCount = (TextView) viewHerComm
				.findViewById(R.id.plugin_count);
		TextView tvHerFilm = (TextView) viewHerFilm
				.findViewById(R.id.plugin_count);
		TextView tvHerSeenFilm = (TextView) viewHerSeenFilm
				.findViewById(R.id.plugin_count);
		tvCommentCount.setText("Ta的评论" + "(" + herCommentSum + ")");
		tvHerFilm.setText("Ta想看的电影" + "(" + favoritesFilmSum + ")");
		tvHerSeenFilm.setText("Ta看过的电影" + "(" + seenFilmSum + ")");
		if (herCommentSum > 0) {
			TextView filmName = (TextView) commentView
					.findViewById(R.id.movie_name);
			filmName.setText(herCommentBean.getFilmName());
			TextView filmScore = (TextView) commentView
					.findViewById(R.id.score);
			filmScore.setText(herCommentBean.getScore());
			RatingBar ratingBar = (RatingBar) commentView
					.findViewById(R.id.comm_film_rating);
			// 评分折半显示为星级
			ratingBar.setRating(herCommentBean.getScore() != null ? Float.parseFloat(herCommentBean.getScore()) / 2 : 0);
			TextView commentContent = (TextView) commentView
					.findViewById(R.id.content);
			commentContent.setText(herCommentBean.getCommentContent());
			TextView commentTime = (TextView) commentView.findViewById(R.id.time);
			// 显示点赞人数
			addPraise();
			// If Util.getDate cannot parse the date, the time text stays unchanged and the rest of
			// the comment is still shown.
			try {
				commentTime.setText(Util.getDate(herCommentBean.getCommentDate()));
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
			commentView.setVisibility(View.VISIBLE);
		} else {
			tvNoComm.setVisibility(View.VISIBLE);
		}
		if (favoritesFilmSum > 0) {
			View herFilmView = findViewById(R.id.lv_her_film_content);
			herFilmView.setVisibility(View.VISIBLE);
			View firstContent = herFilmView.findViewById(R.id.her_film1);
			View secondContent = herFilmView.findViewById(R.id.her_film2);
			View threeContent = herFilmView.findViewById(R.id.her_film3);
			ImageView firstIv = (ImageView) firstContent
					.findViewById(R.id.img_movie);
			// One Intent is shared by the three slot listeners. Each click overwrites movieId and
			// imageUrl before starting, so only the tapped film's extras are sent.
			final Intent intent = new Intent(this, FilmDetailsActivity.class);
			firstIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (favoritesFilm.size() >= 1) {
						intent.putExtra("movieId",
								favoritesFilm.get(0).getMovieId());
						intent.putExtra("imageUrl", favoritesFilm.get(0)
								.getImagePath());
						startActivity(intent);
					}
				}
			});
			ImageView secondIv = (ImageView) secondContent
					.findViewById(R.id.img_movie);
			secondIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each slot opens only when the list holds a film for it.
					if (favoritesFilm.size() >= 2) {
						intent.putExtra("movieId", favoritesFilm.get(1)
								.getMovieId());
						intent.putExtra("imageUrl", favoritesFilm.get(1)
								.getImagePath());
						startActivity(intent);
					}
				}
			});
			ImageView threeIv = (ImageView) threeContent
					.findViewById(R.id.img_movie);
			threeIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (favoritesFilm.size() >= 3) {
						intent.putExtra("movieId", favoritesFilm.get(2)
								.getMovieId());
						intent.putExtra("imageUrl", favoritesFilm.get(2)
								.getImagePath());
						startActivity(intent);
					}
				}
			});
			TextView firstFilmName = (TextView) firstContent
					.findViewById(R.id.tv_movie_name);
			TextView secondFilmName = (TextView) secondContent
					.findViewById(R.id.tv_movie_name);
			TextView threeFilmName = (TextView) threeContent
					.findViewById(R.id.tv_movie_name);
			if (favoritesFilm.size() > 0) {
				// Picasso shows default_img until the poster has loaded.
				Picasso.with(this).load(favoritesFilm.get(0).getImagePath())
						.placeholder(R.drawable.default_img).into(firstIv);
				firstFilmName.setText(favoritesFilm.get(0).getFilmName());
			}
			// Slots two and three keep their layout defaults unless the list holds a second or
			// third film.
			if (favoritesFilm.size() > 1) {
				Picasso.with(this).load(favoritesFilm.get(1).getImagePath())
						.placeholder(R.drawable.default_img).into(secondIv);
				secondFilmName.setText(favoritesFilm.get(1).getFilmName());
			}
			if (favoritesFilm.size() > 2) {
				Picasso.with(this).load(favoritesFilm.get(2).getImagePath())
						.placeholder(R.drawable.default_img).into(threeIv);
				threeFilmName.setText(favoritesFilm.get(2).getFilmName());
			}
		} else {
			findViewById(R.id.tv_no_her_film).setVisibility(View.VISIBLE);
		}

		// Mirrors the favorites section, but reads from seenFilms and the seen-film views.
		if (seenFilmSum > 0) {
			View seenView = findViewById(R.id.lv_seen_film);
			seenView.setVisibility(View.VISIBLE);
			View firstContent = seenView.findViewById(R.id.seen_content1);
			View secondContent = seenView.findViewById(R.id.seen_content2);
			View threeContent = seenView.findViewById(R.id.seen_content3);
			ImageView firstIv = (ImageView) firstContent
					.findViewById(R.id.img_movie);
			// As with favorites, one shared Intent carries the extras of whichever slot is tapped.
			final Intent intent = new Intent(this, FilmDetailsActivity.class);
			firstIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (seenFilms.size() >= 1) {
						intent.putExtra("movieId",
								seenFilms.get(0).getMovieId());
						intent.putExtra("imageUrl", seenFilms.get(0)
								.getImagePath());
						startActivity(intent);
					}
				}
			});
			ImageView secondIv = (ImageView) secondContent
					.findViewById(R.id.img_movie);
			secondIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (seenFilms.size() >= 2) {
						intent.putExtra("movieId", seenFilms.get(1)
								.getMovieId());
						intent.putExtra("imageUrl", seenFilms.get(1)
								.getImagePath());
						startActivity(intent);
					}
				}
			});
			ImageView threeIv = (ImageView) threeContent
					.findViewById(R.id.img_movie);
			threeIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (seenFilms.size() >= 3) {
						intent.putExtra("movieId", seenFilms.get(2)
								.getMovieId());
						intent.putExtra("imageUrl", seenFilms.get(2)
								.getImagePath());
						startActivity(intent);
					}
				}
			});
			TextView firstFilmName = (TextView) firstContent
					.findViewById(R.id.tv_movie_name);
			TextView secondFilmName = (TextView) secondContent
					.findViewById(R.id.tv_movie_name);
			TextView threeFilmName = (TextView) threeContent
					.findViewById(R.id.tv_movie_name);
			// The seen slots are also guarded by the list size, not only by the sum.
			if (seenFilms.size() > 0) {
				Picasso.with(this).load(seenFilms.get(0).getImagePath())
						.placeholder(R.drawable.default_img).into(firstIv);
				firstFilmName.setText(seenFilms.get(0).getFilmName());
			}
			if (seenFilms.size() > 1) {
				Picasso.with(this).load(seenFilms.get(1).getImagePath())
						.placeholder(R.drawable.default_img).into(secondIv);
				secondFilmName.setText(seenFilms.get(1).getFilmName());
			}
			if (seenFilms.size() > 2) {
				Picasso.with(this).load(seenFilms.get(2).getImagePath())
						.placeholder(R.drawable.default_img).into(threeIv);
				threeFilmName.setText(seenFilms.get(2).getFilmName());
			}
		} else {
			// Shown when the server reports no seen films.
			View tvNoData = findViewById(R.id.tv_no_seen_film);
			tvNoData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据点赞数量显示UI
	 */
	private void addPraise() {
		// Redraws the count from herCommentBean, so a count of 5 shows 赞(5). It is called by
		// updateUi, clickPraise and the broadcast receiver.
		TextView commentPraiseCount = (TextView) commentView.findViewById(R.id.praise_count);
		commentPraiseCount.setText("赞(" + herCommentBean.getLikeCount() + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 查看她的评论按钮
		case R.id.view_comm:
			// The page already shows one comment, so the full list opens only when there are at
			// least two.
			if (herCommentSum > 1) {
				Intent intent = new Intent(this, HerCommentsActivity.class);
				intent.putExtra("ids", ids);
				startActivity(intent);
			}else{
				showToast("没有更多");
			}
			break;
		// 查看她看过的电影
		case R.id.view_her_seen_film:
			// This page shows three seen films, so the full list opens only when the total is four
			// or more. The favorites case below applies the same rule.
			if (seenFilmSum > 3) {
				startHerFilmActivity(uId,false);
			}else{
				showToast("没有更多");
			}
			break;
		// 查看她想看的电影
		case R.id.view_her_film:
			if (favoritesFilmSum > 3) {
				startHerFilmActivity(uId,true);
			}else{
				showToast("没有更多");
			}
			break;
		// 返回按钮
		case R.id.settings_title_back_img:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The boolean parameter shadows the field flag. It is true for favorites and false for seen
	 * films, and both totals are passed along with it.
	 */
	private void startHerFilmActivity(String uId,boolean flag) {
		Intent intentHerFilm = new Intent(this, HerFilmActivity.class);
		intentHerFilm.putExtra("uId", uId)
					.putExtra("herfilmSum", favoritesFilmSum)
					.putExtra("seenFilmSum", seenFilmSum)
					.putExtra("herFilmFlag", flag)
					.putExtra("ids", ids);
		startActivity(intentHerFilm);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * 获得ids字符串
	 * @param array
	 * @return
	 * @throws JSONException 
	 */
	private String getids(JSONArray array) throws JSONException {
		// Joins the ids with commas and drops the trailing one, so "a" and "b" give "a,b". An
		// empty array gives an empty string, because nothing is appended.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length(); i++) {
			String temp = (String) array.get(i);
			sb.append(temp + ",");
		}
		String ids = new String(sb);
		//如果以“,”结尾，去掉
		if(ids.endsWith(",")){
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}
}
