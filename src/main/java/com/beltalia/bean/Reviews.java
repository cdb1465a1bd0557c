/*
 * A review row holding remote details (ids, paths, title, time, nickname, score) together with
 * local display data: a Bitmap for the small header and an int image resource.
 */
package com.beltalia.bean;

import android.graphics.Bitmap;

/**
 * 影评
 */
public class Reviews {
	private String id;
	private String imagePath;
	private String reviewsTitle;
	/**
	 * likeCount is an int, while score below stays text.
	 */
	private int likeCount;
	private String time;
	private String nickname;
	/**
	 * The header is set as a Bitmap and has no getter in this class, so nothing here reads it
	 * back.
	 */
	private Bitmap smallHeader;
	private String score;
	/**
	 * Starts at zero, which Android never assigns as a resource id, until setImgres is called.
	 */
	private int imgres;
	private String userId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getReviewsTitle() {
		return reviewsTitle;
	}

	public void setReviewsTitle(String reviewsTitle) {
		this.reviewsTitle = reviewsTitle;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSmallHeader(Bitmap smallHeader) {
		this.smallHeader = smallHeader;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public int getImgres() {
		return imgres;
	}

	public void setImgres(int imgres) {
		this.imgres = imgres;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
