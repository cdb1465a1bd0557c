/*
 * A film entry tied to a user. Its id, name and image path can be read and written; the user's uId
 * and username can be set but not read through this class.
 */
package com.beltalia.bean;

/**
 * Ta想看/看过的电影
 */
public class MyFilmBean {
	private long movieId;
	private String filmName;
	private String imagePath;
	private String uId;
	private String username;

	public long getMovieId() {
		return movieId;
	}

	public void setMovieId(long movieId) {
		this.movieId = movieId;
	}

	public String getFilmName() {
		return filmName;
	}

	public void setFilmName(String filmName) {
		this.filmName = filmName;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
