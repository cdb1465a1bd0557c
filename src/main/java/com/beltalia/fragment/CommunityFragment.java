/*
 * Shows the movies of the saved city as community rows. onCreateView creates the adapter once over
 * the shared communities list, attaches it and sets a click handler that opens PostActivity with
 * the tapped movie's details. It then requests movieOnCity; the answer replaces the list contents
 * and notifies the adapter. onActivityResult reloads when PostActivity reports new posts.
 */
package com.beltalia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltalia.activity.PostActivity;
import com.beltalia.bean.CommunityInfo;
import com.beltalia.fragment.adapter.CommunityAdapter;
import com.beltalia.movie.R;
import com.beltalia.network.WrapRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityFragment extends DevBaseFragment {

	private List<CommunityInfo> communities = new ArrayList<CommunityInfo>();
	private CommunityAdapter adp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_community, container, false);
		ListView lv = (ListView) view.findViewById(R.id.community_lv);
		// Created once and kept across view recreation, so a new ListView shows the rows already
		// loaded while the new request runs.
		if (adp == null) {
			adp = new CommunityAdapter(communities, getActivity(), lv);
		}
		lv.setAdapter(adp);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes communities directly, which holds because the adapter is
				// built over this same list.
				CommunityInfo info = communities.get(position);
				Intent intent = new Intent(getActivity(), PostActivity.class);
				intent.putExtra("movieName", info.getCommunityName());
				intent.putExtra("movieId", info.getMovieId());
				intent.putExtra("movieImg", info.getImgId());
				intent.putExtra("likeCount", info.getAttention());
				intent.putExtra("commentCount", info.getNewPostNum());
				// Request code 1 is passed, but onActivityResult does not check it; any result
				// that carries data is considered.
				startActivityForResult(intent, 1);
			}
		});
		// Each showing of the tab asks again, so the counts and the city stay current.
		loadData();
		return view;
	}

	private void loadData() {
		String cityId = getActivity().getSharedPreferences("city", Context.MODE_PRIVATE)
				.getString("cityId", null);
		new WrapRequest(url("movieOnCity", "cityId", cityId),
				getActivity().getApplicationContext()) {
			@Override
			public void onSuccess(String response) {
				try {
					JSONArray movies = new JSONObject(response).getJSONArray("movies");
					// Cleared only after the answer parses as an object with a movies array, so a
					// malformed answer leaves the old rows in place.
					communities.clear();
					for (int i = 0; i < movies.length(); i++) {
						JSONObject movie = movies.getJSONObject(i);
						CommunityInfo info = new CommunityInfo();
						// Read as a long, which matches the long extra the click handler puts in
						// the Intent.
						info.setMovieId(movie.getLong("movieId"));
						info.setCommunityName(movie.getString("movieName"));
						info.setImgId(movie.getString("pathVerticalS"));
						info.setAttention(movie.getInt("likeCount"));
						info.setNewPostNum(movie.getInt("commentCount"));
						communities.add(info);
					}
					adp.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String Error) {
				showToast("网络加载过慢，请稍后重新加载!");
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PostActivity counts the posts made there; any new post reloads the counts.
		if (data != null && data.getIntExtra("refreshNumber", 0) > 0) {
			loadData();
		}
	}
}
