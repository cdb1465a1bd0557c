/*
 * Shows a film's poster, name and first page of comments, and its buy button passes the film on to
 * BuyTicketSelectCinema. The film is either a whole serialized FilmInfo or rebuilt from movieId
 * and imageUrl alone. loadComments fetches page 1 with a signed getComments request, maps each
 * comment and its user into a Reviews object and appends it to the list behind the adapter.
 */
package com.beltalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltalia.bean.FilmInfo;
import com.beltalia.bean.Reviews;
import com.beltalia.fragment.adapter.MovieDetailCommentsAdapter;
import com.beltalia.movie.R;
import com.beltalia.network.VolleyHttpConnect;
import com.beltalia.network.WrapRequest;
import com.beltalia.util.GetEnc;
import com.beltalia.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 影片详情：海报、片名、第一页评论和购票入口
 */
public class FilmDetailsActivity extends BaseActivity {
	private FilmInfo film;
	private List<Reviews> reviews = new ArrayList<Reviews>();
	private MovieDetailCommentsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_film_details);
		initTitleBar();
		// Either a whole FilmInfo, or only the movie's id and poster.
		film = (FilmInfo) getIntent().getSerializableExtra("filmcoming");
		// In this case only the id and image URL are filled; every other FilmInfo field keeps its
		// default.
		if (film == null) {
			film = new FilmInfo();
			film.setMovvieId(getIntent().getLongExtra("movieId", 0));
			film.setImageurl(getIntent().getStringExtra("imageUrl"));
		}
		// Picasso shows default_img while loading and when the load fails.
		Picasso.with(this).load(film.getImageurl()).placeholder(R.drawable.default_img)
				.error(R.drawable.default_img).into((ImageView) findViewById(R.id.film_details_img));
		((TextView) findViewById(R.id.film_details_name)).setText(film.getFilmName());
		findViewById(R.id.film_details_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FilmDetailsActivity.this, BuyTicketSelectCinema.class);
				intent.putExtra("filmFragmentData", film);
				startActivity(intent);
			}
		});
		adapter = new MovieDetailCommentsAdapter(reviews, this);
		((ListView) findViewById(R.id.film_details_comments)).setAdapter(adapter);
		// Without a network only a toast is shown, the comment list stays empty and no retry is
		// made.
		if (Util.isNetworkAvailable(this)) {
			loadComments();
		} else {
			showToast("请检查网络连接!");
		}
	}

	private void loadComments() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getComments");
		params.put("movieId", film.getMovvieId());
		// The page is fixed at 1 in both the signed map and the query string.
		params.put("page", 1);
		long time_stamp = Util.getTimeStamp();
		params.put("time_stamp", time_stamp + "");
		String enc = GetEnc.getEnc(params, "ENC_KEY_PLACEHOLDER");
		String url = VolleyHttpConnect.BASE_URL + "action=getComments&movieId=" + film.getMovvieId()
				+ "&page=1&enc=" + enc + "&time_stamp=" + time_stamp;
		new WrapRequest(url, getApplicationContext()) {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);
					// A non-ok result returns without a toast or any list change.
					if (!object.getString("result").equals("ok")) {
						return;
					}
					// Comments sit two levels deep: the comments object, then its comments array.
					JSONArray comments = object.getJSONObject("comments").getJSONArray("comments");
					for (int i = 0; i < comments.length(); i++) {
						JSONObject comm = comments.getJSONObject(i);
						JSONObject user = comm.getJSONObject("user");
						Reviews review = new Reviews();
						review.setId(comm.getString("_id"));
						review.setReviewsTitle(comm.getString("text"));
						// The like count is the length of the like array: a comment with three
						// entries there gets 3.
						review.setLikeCount(comm.getJSONArray("like").length());
						// The adapter drops the score's last character and formats the time itself.
						review.setScore(comm.optString("score", "0") + "分");
						review.setTime(comm.getString("createdAt"));
						review.setNickname(user.getString("displayName"));
						// optString leaves the image path null when the user has no image; the
						// getString calls instead throw JSONException when a field is missing.
						review.setImagePath(user.optString("image", null));
						review.setUserId(user.getString("uId"));
						review.setImgres(R.drawable.praise_icon_33);
						reviews.add(review);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					showToast("json解析错误");
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String Error) {
				showToast("网络加载过慢，请稍后重新加载!");
			}
		};
	}
}
