/*
 * Lists a cinema's showings fetched from the server, narrowed to one film when a film was passed.
 * The cinema comes from the cinemaData extra or, without it, from the cinemaConfig preferences.
 * loadPlans sends a signed planOnCinema request and fills the list on success. A row click hands
 * the showing's fields to SelectSeatBuyTicketActivity, and an address click parses the stored
 * coordinate strings for CinemaRoutPlanActivity.
 */
package com.beltalia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltalia.adp.BaseListviewAdpter;
import com.beltalia.adp.ViewHolder;
import com.beltalia.bean.CinemaInfo;
import com.beltalia.bean.FilmInfo;
import com.beltalia.json.CinemaPlanBean;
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
 * A cinema's showings (of one film when a film came along); a showing opens seat selection and
 * the address opens the transit route to the cinema.
 */
public class CinemaSelectFilmActivity extends BaseActivity {
	private CinemaInfo cinema;
	/**
	 * Null when the screen opens without filmData; then no movieId is sent and all of the cinema's
	 * showings are listed.
	 */
	private FilmInfo film;
	private List<CinemaPlanBean> plans = new ArrayList<CinemaPlanBean>();
	private BaseListviewAdpter<CinemaPlanBean> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cinema_select_film);
		initTitleBar();
		film = (FilmInfo) getIntent().getSerializableExtra("filmData");
		cinema = (CinemaInfo) getIntent().getSerializableExtra("cinemaData");
		// From the cinema list the chosen cinema comes through the "cinemaConfig" preferences.
		if (cinema == null) {
			SharedPreferences sp = getSharedPreferences("cinemaConfig", MODE_PRIVATE);
			cinema = new CinemaInfo();
			cinema.setCinemaId(sp.getInt("cinemaId", 0));
			cinema.setCinemaName(sp.getString("cinemaName", ""));
			cinema.setCinemaAddress(sp.getString("cinemaAddress", ""));
			cinema.setLatitude(sp.getString("latitude", "0"));
			// Coordinates are kept as strings, default "0", and parsed only when the address is
			// tapped.
			cinema.setLongtitude(sp.getString("longtitude", "0"));
		}
		((TextView) findViewById(R.id.cinema_select_name)).setText(cinema.getCinemaName());
		TextView address = (TextView) findViewById(R.id.cinema_select_address);
		address.setText(cinema.getCinemaAddress());
		address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CinemaSelectFilmActivity.this, CinemaRoutPlanActivity.class);
				intent.putExtra("cinemaName", cinema.getCinemaName());
				// Double.parseDouble throws NumberFormatException if a stored coordinate string is
				// not a number.
				intent.putExtra("enLatitude", Double.parseDouble(cinema.getLatitude()));
				intent.putExtra("enLongitude", Double.parseDouble(cinema.getLongtitude()));
				startActivity(intent);
			}
		});
		ListView lvPlan = (ListView) findViewById(R.id.cinema_select_plan_list);
		adapter = new BaseListviewAdpter<CinemaPlanBean>(this, plans, R.layout.cinema_plan_item) {
			@Override
			public void convert(ViewHolder helper, CinemaPlanBean item) {
				helper.setText(R.id.plan_movie_name, item.getMovieName());
				helper.setText(R.id.plan_feature_time, item.getFeatureTime());
				helper.setText(R.id.plan_hall_name, item.getHallName());
				helper.setText(R.id.plan_price, item.getPrice() + "元");
			}
		};
		lvPlan.setAdapter(adapter);
		lvPlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CinemaPlanBean plan = plans.get(position);
				Intent intent = new Intent(CinemaSelectFilmActivity.this, SelectSeatBuyTicketActivity.class);
				intent.putExtra("movieName", plan.getMovieName());
				intent.putExtra("cinemaName", cinema.getCinemaName());
				intent.putExtra("featureTime", plan.getFeatureTime());
				// planId is put as a long and price as a String, so the seat screen must read them
				// with the matching getter types.
				intent.putExtra("planId", plan.getPlanId());
				intent.putExtra("price", plan.getPrice());
				intent.putExtra("screenName", plan.getHallName());
				startActivity(intent);
			}
		});
		// The progress dialog shown here is cancelled in both onSuccess and onError of the
		// request.
		if (Util.isNetworkAvailable(this)) {
			showProgressDialog("正在加载数据,请耐心等待!");
			loadPlans();
		} else {
			showToast("请检查网络连接!");
		}
	}

	private void loadPlans() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "planOnCinema");
		// The same cinemaId, optional movieId and time_stamp go into the map passed to GetEnc and
		// into the query string, so enc is computed from the values that are sent.
		params.put("cinemaId", cinema.getCinemaId());
		String movie = "";
		if (film != null) {
			params.put("movieId", film.getMovvieId());
			// With a film, &movieId=<id> follows cinemaId in the query; without one this part
			// stays empty.
			movie = "&movieId=" + film.getMovvieId();
		}
		long time_stamp = Util.getTimeStamp();
		params.put("time_stamp", time_stamp + "");
		String enc = GetEnc.getEnc(params, "ENC_KEY_PLACEHOLDER");
		String url = VolleyHttpConnect.BASE_URL + "action=planOnCinema&cinemaId=" + cinema.getCinemaId()
				+ movie + "&enc=" + enc + "&time_stamp=" + time_stamp;
		new WrapRequest(url, getApplicationContext()) {
			@Override
			public void onSuccess(String response) {
				cancelProgressDialog();
				try {
					JSONObject object = new JSONObject(response);
					if (object.getString("result").equals("ok")) {
						JSONArray array = object.getJSONArray("plans");
						// Each row is appended to plans without clearing it first; the load runs
						// once, from onCreate.
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							CinemaPlanBean plan = new CinemaPlanBean();
							plan.setPlanId(obj.getLong("planId"));
							plan.setMovieName(obj.getString("movieName"));
							plan.setFeatureTime(obj.getString("featureTime"));
							plan.setHallName(obj.getString("hallName"));
							plan.setPrice(obj.getString("price"));
							plans.add(plan);
						}
						adapter.notifyDataSetChanged();
					}
					// Shown for an empty list whether the result was ok or not; a JSONException
					// skips this line.
					findViewById(R.id.tv_no_data).setVisibility(plans.isEmpty() ? View.VISIBLE : View.GONE);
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
