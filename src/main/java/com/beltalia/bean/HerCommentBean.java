/*
 * One comment shown on a user's page. It holds the film, score, text, date and like count, plus
 * ids, an image path and the author's name and head image.
 */
package com.beltalia.bean;

/**
 * Ta的评论
 */
public class HerCommentBean {
	private String filmName;
	/**
	 * The score is kept as text, while likeCount below is an int that starts at zero.
	 */
	private String score;
	private String commentContent;
	private String commentDate;
	private int likeCount;
	private String id;
	private String movieId;
	private String imagePath;
	private String uId;
	private String displayName;
	private String headImage;

	public String getFilmName() {
		return filmName;
	}

	public void setFilmName(String filmName) {
		this.filmName = filmName;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The movie id, image path, uId, display name and head image have setters only, so this class
	 * offers no way to read them back.
	 */
	public void setMovieId(String movieId) {
		this.movieId = movieId;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
}
