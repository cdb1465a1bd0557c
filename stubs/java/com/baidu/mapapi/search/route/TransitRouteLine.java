// Stand-in for Baidu's map search SDK (needs native libraries and Baidu's servers): one transit line, a list of walking and riding steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteLine {
	final List<TransitStep> steps = new ArrayList<TransitStep>();
	int duration;

	public List<TransitStep> getAllStep() {
		return steps;
	}

	/** Seconds. */
	public int getDuration() {
		return duration;
	}

	public static class TransitStep {
		public enum TransitRouteStepType {
			BUSLINE, SUBWAY, WAKLING
		}

		final TransitRouteStepType type;
		final int distance;
		final VehicleInfo vehicle;

		TransitStep(TransitRouteStepType type, int distance, VehicleInfo vehicle) {
			this.type = type;
			this.distance = distance;
			this.vehicle = vehicle;
		}

		public TransitRouteStepType getStepType() {
			return type;
		}

		/** Metres. */
		public int getDistance() {
			return distance;
		}

		/** Null for a walking step. */
		public VehicleInfo getVehicleInfo() {
			return vehicle;
		}
	}
}
