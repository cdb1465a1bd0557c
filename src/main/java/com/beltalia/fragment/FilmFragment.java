/*
 * Lists the movies of the saved city and opens cinema selection for a tapped one. On its first
 * view it builds the shared film adapter, shows any cached answer for the city at once, then
 * requests movieOnCity. parse replaces the list on each good answer and remembers the raw text,
 * which saveListState keeps in ACache under the city's key.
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

import com.beltalia.activity.BuyTicketSelectCinema;
import com.beltalia.adp.BaseListviewAdpter;
import com.beltalia.bean.FilmInfo;
import com.beltalia.movie.R;
import com.beltalia.network.WrapRequest;
import com.beltalia.util.ACache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilmFragment extends DevBaseFragment {

	private List<FilmInfo> films = new ArrayList<FilmInfo>();
	private BaseListviewAdpter<FilmInfo> adp;
	// The last movieOnCity answer, kept for saveListState.
	private String result;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_film, container, false);
		ListView lv = (ListView) view.findViewById(R.id.film_lv);
		// Later views reuse the adapter and its list without a new request; a reload happens only
		// when refreshView is called.
		if (adp == null) {
			adp = filmAdapter(films);
			// The cached list of this city shows at once; the server's answer replaces it.
			String cache = ACache.get(getActivity()).getAsString("film" + cityId());
			if (cache != null) {
				parse(cache);
			}
			refreshView();
		}
		lv.setAdapter(adp);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), BuyTicketSelectCinema.class);
				// The tapped FilmInfo is put in the Intent as a Serializable extra.
				intent.putExtra("filmFragmentData", films.get(position));
				startActivity(intent);
			}
		});
		return view;
	}

	private String cityId() {
		return getActivity().getSharedPreferences("city", Context.MODE_PRIVATE)
				.getString("cityId", null);
	}

	/**
	 * Loads the movies of the city now in the "city" preferences.
	 */
	public void refreshView() {
		new WrapRequest(url("movieOnCity", "cityId", cityId()),
				getActivity().getApplicationContext()) {
			@Override
			public void onSuccess(String response) {
				parse(response);
			}

			@Override
			public void onError(String Error) {
				showToast("网络加载过慢，请稍后重新加载!");
			}
		};
	}

	private void parse(String json) {
		try {
			JSONArray movies = new JSONObject(json).getJSONArray("movies");
			// The clear happens only after the text parses with a movies array, so an answer
			// without one leaves the current list. result is updated only when every movie parsed,
			// so saveListState stores only text that parsed fully.
			films.clear();
			addFilms(movies, films);
			result = json;
			adp.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the last answer a day under the city, for the next start.
	 */
	public void saveListState() {
		if (result != null) {
			// 24 * 3600 is 86400, one day counted in seconds.
			ACache.get(getActivity()).put("film" + cityId(), result, 24 * 3600);
		}
	}
}
