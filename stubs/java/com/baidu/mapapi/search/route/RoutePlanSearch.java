// Stand-in for Baidu's map search SDK (needs native libraries and Baidu's servers): transit search. The lines are
// computed from the straight-line distance between the two points and answered on the main looper.
package com.baidu.mapapi.search.route;

import static com.baidu.mapapi.search.route.TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE;
import static com.baidu.mapapi.search.route.TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY;
import static com.baidu.mapapi.search.route.TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;

public class RoutePlanSearch {
	// Line 0 is a subway (offered from 3 km on), lines 1 and 2 buses: metres walked to and from their stops,
	// how much longer than the straight line the ride is, and its speed in m/s.
	private static final int[][] WALKS = { { 520, 410 }, { 260, 330 }, { 380, 170 } };
	private static final double[] DETOURS = { 1.1, 1.3, 1.2 };
	private static final double[] SPEEDS = { 9.5, 5.0, 6.5 };

	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult();
		double d = distance(option.from.location, option.to.location);
		if (option.city == null || option.city.isEmpty() || d < 1) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			for (int i = d < 3000 ? 1 : 0; i < 3; i++) {
				result.lines.add(line(i, d));
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetTransitRouteResult(result);
				}
			}
		});
		return true;
	}

	private static TransitRouteLine line(int i, double d) {
		int ride = (int) Math.round(d * DETOURS[i]);
		int stations = Math.max(1, (int) Math.round(d / 800));
		VehicleInfo v = i == 0
				? new VehicleInfo("地铁1号线", stations, 3 + (int) Math.ceil(Math.max(0, ride - 6000) / 10000.0))
				: new VehicleInfo((i == 2 ? "特" : "") + i + "路", stations, 2 + (int) Math.ceil(Math.max(0, ride - 10000) / 5000.0));
		TransitRouteLine line = new TransitRouteLine();
		line.steps.add(new TransitStep(WAKLING, WALKS[i][0], null));
		line.steps.add(new TransitStep(i == 0 ? SUBWAY : BUSLINE, ride, v));
		line.steps.add(new TransitStep(WAKLING, WALKS[i][1], null));
		line.duration = (int) Math.round((WALKS[i][0] + WALKS[i][1]) / 1.2 + ride / SPEEDS[i]);
		return line;
	}

	/** Great-circle distance in metres. */
	private static double distance(LatLng a, LatLng b) {
		double p1 = Math.toRadians(a.latitude), p2 = Math.toRadians(b.latitude);
		double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(b.longitude - a.longitude) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
