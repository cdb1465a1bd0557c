// Stand-in for Baidu's map search SDK (needs native libraries and Baidu's servers): a point in BD-09 coordinates.
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
