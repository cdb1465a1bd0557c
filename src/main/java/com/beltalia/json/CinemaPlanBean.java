/*
 * Holds one screening at a cinema as plain fields with getters and setters. It is Serializable, so
 * instances can be written with Java serialization, for example as Intent extras.
 */
package com.beltalia.json;

import java.io.Serializable;

/**
 * 影院的一场放映
 */
public class CinemaPlanBean implements Serializable {
	/**
	 * Numeric key of the screening. Unlike movieId it is a long, not a String.
	 */
	private long planId;
	private String movieId;
	private String movieName;
	private String featureTime;
	private String hallName;
	/**
	 * Kept as text, like featureTime, so callers must parse it before doing arithmetic. Util.mul,
	 * for instance, takes decimal strings.
	 */
	private String price;

	public long getPlanId() {
		return planId;
	}

	public void setPlanId(long planId) {
		this.planId = planId;
	}

	public String getMovieId() {
		return movieId;
	}

	public void setMovieId(String movieId) {
		this.movieId = movieId;
	}

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public String getFeatureTime() {
		return featureTime;
	}

	public void setFeatureTime(String featureTime) {
		this.featureTime = featureTime;
	}

	public String getHallName() {
		return hallName;
	}

	public void setHallName(String hallName) {
		this.hallName = hallName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
