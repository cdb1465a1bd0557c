/*
 * A serializable film entry with name, id and poster URL. DevBaseFragment.addFilms fills it, and
 * FilmFragment passes a whole instance as an Intent extra.
 */
package com.beltalia.bean;

import java.io.Serializable;

/**
 * 影片信息
 */
public class FilmInfo implements Serializable {
	private String filmName;
	private long movvieId;
	private String imageurl;

	public String getFilmName() {
		return filmName;
	}

	public void setFilmName(String filmName) {
		this.filmName = filmName;
	}

	public long getMovvieId() {
		return movvieId;
	}

	public void setMovvieId(long movvieId) {
		this.movvieId = movvieId;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
}
