/*
 * One transit route choice; its distance and road are both plain text, with no parsing.
 */
package com.beltalia.bean;

/**
 * 公交路线
 */
public class RouteBean {
	private String distance;
	private String road;

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getRoad() {
		return road;
	}

	public void setRoad(String road) {
		this.road = road;
	}
}
