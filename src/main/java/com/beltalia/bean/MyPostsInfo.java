/*
 * One of the user's posts: movie name, text, like count, score, creation time and id, all held as
 * strings with no parsing or checks.
 */
package com.beltalia.bean;

/**
 * 我的帖子
 */
public class MyPostsInfo {
	private String movieName;
	private String text;
	/**
	 * like and score are text, so sorting or summing them needs a parse that copes with values
	 * that are not numbers.
	 */
	private String like;
	private String score;
	private String createdAt;
	private String id;

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
