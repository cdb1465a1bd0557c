package com.beltalia.fragment;

/**
 * The films the user of HerFilmActivity's "uId" has seen: customerPage's sawMovies.
 */
public class HerSeenFilmFragment extends HerFilmFragment {

	public HerSeenFilmFragment() {
		// These run after HerFilmFragment's field initializers, so they replace the favorites
		// keys.
		group = "sawMovies";
		array = "movies";
	}
}
