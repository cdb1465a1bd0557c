/*
 * Lists the cinemas of the city saved in the "city" preferences. onCreate first asks
 * GetLocationUtil for the phone's position. The callback starts the cinemaOnCity request whether
 * or not a fix came. The answer is parsed into CinemaInfo objects, and a MovieCinemaAdapter is
 * built with the stored coordinates and attached to the list view. onCreateView only attaches
 * whatever adapter exists at that moment.
 */
package com.beltalia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.beltalia.bean.CinemaInfo;
import com.beltalia.fragment.adapter.MovieCinemaAdapter;
import com.beltalia.movie.R;
import com.beltalia.network.WrapRequest;
import com.beltalia.util.GetLocationUtil;
import com.beltalia.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CinemaFragment extends DevBaseFragment {

	private List<CinemaInfo> cinemas = new ArrayList<CinemaInfo>();
	private MovieCinemaAdapter adp;
	private ListView lv;
	/**
	 * Both stay 0.0 when the location callback brings null, and the request still runs with those
	 * zeros.
	 */
	private double longitude;
	private double latitude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The phone's fix comes first: the adapter measures each cinema's distance from it.
		new GetLocationUtil() {
			@Override
			public void getLocations(BDLocation location) {
				if (location != null) {
					longitude = location.getLongitude();
					latitude = location.getLatitude();
				}
				loadData();
			}
		}.setLocation(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cinema, container, false);
		lv = (ListView) view.findViewById(R.id.cinema_lv);
		lv.setAdapter(adp);
		return view;
	}

	private void loadData() {
		// With no saved city this is null, and url() then writes the text null into the query.
		String cityId = getActivity().getSharedPreferences("city", Context.MODE_PRIVATE)
				.getString("cityId", null);
		new WrapRequest(url("cinemaOnCity", "cityId", cityId),
				getActivity().getApplicationContext()) {
			@Override
			public void onSuccess(String response) {
				try {
					JSONArray array = new JSONObject(response).getJSONArray("cinemas");
					// Each field is read with getString, so a missing key throws JSONException,
					// ends parsing at that entry and skips building the adapter.
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						CinemaInfo cinema = new CinemaInfo();
						cinema.setCinemaId(Integer.parseInt(obj.getString("cinemaId")));
						cinema.setCinemaName(obj.getString("cinemaName"));
						cinema.setCinemaAddress(obj.getString("cinemaAddress"));
						cinema.setHot(obj.getString("hot"));
						cinema.setDistrictName(obj.getString("districtName"));
						// Stored in Baidu coordinates, as BuyTicketSelectCinema does.
						LatLng latlng = Util.transBaidu(Double.parseDouble(obj.getString("latitude")),
								Double.parseDouble(obj.getString("longitude")));
						cinema.setLatitude(latlng.latitude + "");
						cinema.setLongtitude(latlng.longitude + "");
						cinemas.add(cinema);
					}
					// Built only after the loop completes, with the coordinates taken in
					// onCreate's callback; the adapter shares the cinemas list by reference.
					adp = new MovieCinemaAdapter(cinemas, getActivity(), longitude, latitude);
					lv.setAdapter(adp);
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
