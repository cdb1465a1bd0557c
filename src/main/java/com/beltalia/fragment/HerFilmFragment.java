/*
 * Shows one user's film list from the customerPage answer, fetched once per fragment instance for
 * the uId in the hosting activity's Intent. The group and array fields name the object and the
 * array read from that answer. A subclass therefore changes only those two in its constructor to
 * show another list with the same adapter, click handling and request.
 */
package com.beltalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltalia.activity.FilmDetailsActivity;
import com.beltalia.adp.BaseListviewAdpter;
import com.beltalia.bean.FilmInfo;
import com.beltalia.movie.R;
import com.beltalia.network.WrapRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The films the user of HerFilmActivity's "uId" likes, from customerPage.
 */
public class HerFilmFragment extends DevBaseFragment {

	// customerPage's object and the array in it that this list shows.
	protected String group = "favorites";
	/**
	 * Both fields are read in onSuccess, long after construction, so values set in a subclass
	 * constructor are the ones used.
	 */
	protected String array = "favorites";
	private List<FilmInfo> films = new ArrayList<FilmInfo>();
	private BaseListviewAdpter<FilmInfo> adp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_her_film, container, false);
		ListView lv = (ListView) view.findViewById(R.id.her_film_lv);
		if (adp == null) {
			adp = filmAdapter(films);
			loadData();
		}
		lv.setAdapter(adp);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), FilmDetailsActivity.class);
				// movieId goes out as a long and the poster URL as a String, both taken from the
				// FilmInfo the row shows.
				intent.putExtra("movieId", films.get(position).getMovvieId());
				intent.putExtra("imageUrl", films.get(position).getImageurl());
				startActivity(intent);
			}
		});
		return view;
	}

	private void loadData() {
		String uId = getActivity().getIntent().getStringExtra("uId");
		new WrapRequest(url("customerPage", "uid", uId),
				getActivity().getApplicationContext()) {
			@Override
			public void onSuccess(String response) {
				try {
					// Films are appended, not replaced; this runs once per instance because
					// loadData is called only when the adapter is first created.
					addFilms(new JSONObject(response).getJSONObject(group).getJSONArray(array), films);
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
}
