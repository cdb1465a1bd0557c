/*
 * One movie as a community list row. CommunityFragment fills it from the movieOnCity answer and
 * reads it back to build the PostActivity intent when a row is tapped.
 */
package com.beltalia.bean;

/**
 * 社区（一部电影）
 */
public class CommunityInfo {
	/**
	 * CommunityFragment fills imgId from pathVerticalS, attention from likeCount and newPostNum
	 * from commentCount.
	 */
	private String imgId;
	private String communityName;
	private int attention;
	private int newPostNum;
	private long movieId;

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public int getAttention() {
		return attention;
	}

	public void setAttention(int attention) {
		this.attention = attention;
	}

	public int getNewPostNum() {
		return newPostNum;
	}

	public void setNewPostNum(int newPostNum) {
		this.newPostNum = newPostNum;
	}

	public long getMovieId() {
		return movieId;
	}

	public void setMovieId(long movieId) {
		this.movieId = movieId;
	}
}
