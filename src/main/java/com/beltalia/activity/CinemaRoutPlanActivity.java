/*
 * Takes a cinema's name and coordinates from its intent. The bus button gets a location fix
 * through GetLocationUtil and opens RoutelistActivity with start, end and city. When that screen
 * answers result 1, the returned row index and endpoints drive a fresh Baidu transit search, and
 * onGetTransitRouteResult turns the line at that index into one text line per step. The search
 * object is destroyed in onDestroy.
 */
package com.beltalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep.TransitRouteStepType;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.beltalia.movie.MyApplication;
import com.beltalia.movie.R;
import com.beltalia.util.GetLocationUtil;

/**
 * The way to a cinema: 公交路线 lists the transit lines from this phone's fix (RoutelistActivity);
 * the line picked there is searched again here and its steps shown as text.
 */
public class CinemaRoutPlanActivity extends BaseActivity implements OnGetRoutePlanResultListener {
	/**
	 * Destination from the intent extras, 0 when an extra is absent; forwarded unchanged to
	 * RoutelistActivity.
	 */
	private double enLatitude;
	private double enLongitude;
	/**
	 * Row index picked in RoutelistActivity; used again against the new search's list of lines, so
	 * it points at the same route only if that search lists lines in the same order.
	 */
	private int position;
	private RoutePlanSearch mSearch;
	private TextView tvSteps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cinema_rout_plan);
		initTitleBar();
		enLatitude = getIntent().getDoubleExtra("enLatitude", 0);
		enLongitude = getIntent().getDoubleExtra("enLongitude", 0);
		((TextView) findViewById(R.id.rout_plan_cinema_name)).setText(getIntent().getStringExtra("cinemaName"));
		tvSteps = (TextView) findViewById(R.id.rout_plan_steps);
		findViewById(R.id.rout_plan_bus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent is built inside the getLocations callback, so the list screen opens,
				// with request code 1, only once GetLocationUtil delivers a location.
				new GetLocationUtil() {
					@Override
					public void getLocations(BDLocation location) {
						Intent intent = new Intent(CinemaRoutPlanActivity.this, RoutelistActivity.class);
						intent.putExtra("latitude", location.getLatitude());
						intent.putExtra("longitude", location.getLongitude());
						intent.putExtra("enLatitude", enLatitude);
						intent.putExtra("enLongitude", enLongitude);
						intent.putExtra("city", ((MyApplication) getApplication()).cityName);
						startActivityForResult(intent, 1);
					}
				}.setLocation(CinemaRoutPlanActivity.this);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RoutelistActivity answers 1 with the picked row and the endpoints it searched between.
		if (resultCode == 1) {
			position = data.getIntExtra("position", 0);
			PlanNode stNode = PlanNode.withLocation(new LatLng(data.getDoubleExtra("latitude", 0),
					data.getDoubleExtra("longitude", 0)));
			PlanNode enNode = PlanNode.withLocation(new LatLng(data.getDoubleExtra("enLatitude", 0),
					data.getDoubleExtra("enLongitude", 0)));
			// This activity is the listener, so the answer arrives in onGetTransitRouteResult; the
			// driving and walking callbacks are left empty.
			mSearch = RoutePlanSearch.newInstance();
			mSearch.setOnGetRoutePlanResultListener(this);
			mSearch.transitSearch(new TransitRoutePlanOption().from(stNode)
					.city(data.getStringExtra("city")).to(enNode));
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("未找到公交路线");
			return;
		}
		TransitRouteLine line = result.getRouteLines().get(position);
		// Integer division by 60 drops the remainder: a duration of 1950 gives 约32分钟.
		StringBuilder steps = new StringBuilder("约" + line.getDuration() / 60 + "分钟");
		for (TransitRouteLine.TransitStep step : line.getAllStep()) {
			VehicleInfo vehicle = step.getVehicleInfo();
			// Walking steps report only their distance; every other step is a ride, shown with its
			// vehicle title and the number of stations passed.
			if (step.getStepType() == TransitRouteStepType.WAKLING) {
				steps.append("\n步行" + step.getDistance() + "米");
			} else {
				steps.append("\n乘坐" + vehicle.getTitle() + "，途经" + vehicle.getPassStationNum() + "站");
			}
		}
		tvSteps.setText(steps);
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
	}

	@Override
	protected void onDestroy() {
		if (mSearch != null) {
			mSearch.destroy();
		}
		super.onDestroy();
	}
}
