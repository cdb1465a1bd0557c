/*
 * A serializable record of one cinema. CinemaFragment fills it, entry by entry, from the
 * cinemaOnCity answer and then hands the list to MovieCinemaAdapter.
 */
package com.beltalia.bean;

import java.io.Serializable;

/**
 * 影院信息
 */
public class CinemaInfo implements Serializable {
	private int cinemaId;
	private String cinemaName;
	private String cinemaAddress;
	private String hot;
	private String districtName;
	/**
	 * CinemaFragment stores both coordinates as decimal text after converting them with
	 * Util.transBaidu, so a reader must parse them back to double.
	 */
	private String latitude;
	private String longtitude;
	/**
	 * The four flags below have getters but no setters, so CinemaFragment leaves each of them
	 * false.
	 */
	private boolean preferential;
	private boolean seat;
	private boolean imax;
	private boolean groupPurchase;
	/**
	 * CinemaFragment does not set this; it gives MovieCinemaAdapter the phone's coordinates
	 * instead.
	 */
	private double distance;

	public int getCinemaId() {
		return cinemaId;
	}

	public void setCinemaId(int cinemaId) {
		this.cinemaId = cinemaId;
	}

	public String getCinemaName() {
		return cinemaName;
	}

	public void setCinemaName(String cinemaName) {
		this.cinemaName = cinemaName;
	}

	public String getCinemaAddress() {
		return cinemaAddress;
	}

	public void setCinemaAddress(String cinemaAddress) {
		this.cinemaAddress = cinemaAddress;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(String longtitude) {
		this.longtitude = longtitude;
	}

	public boolean isPreferential() {
		return preferential;
	}

	public boolean isSeat() {
		return seat;
	}

	public boolean isImax() {
		return imax;
	}

	public boolean isGroupPurchase() {
		return groupPurchase;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
