/*
 * Base fragment holding the helpers the screens share: a short toast, one reusable progress
 * dialog, a poster-and-name adapter for FilmInfo lists, a parser that turns a movies array into
 * FilmInfo objects, and a builder for signed request URLs. The dialog is created on its first show
 * and reused afterwards, so cancelProgressDialog before any show does nothing.
 */
package com.beltalia.fragment;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.beltalia.adp.BaseListviewAdpter;
import com.beltalia.adp.ViewHolder;
import com.beltalia.bean.FilmInfo;
import com.beltalia.movie.R;
import com.beltalia.network.VolleyHttpConnect;
import com.beltalia.util.GetEnc;
import com.beltalia.util.ImageLoader;
import com.beltalia.util.Util;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevBaseFragment extends Fragment {

	private ProgressDialog mProgressDialog;

	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setCancelable(false);
		}
		// TextUtils.isEmpty also catches null, so both null and an empty message fall back to the
		// default loading text.
		if (TextUtils.isEmpty(msg)) {
			msg = "正在加载数据...";
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	public void cancelProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	/**
	 * A list of films with poster and name, as the film tab and the user's film lists show them.
	 */
	protected BaseListviewAdpter<FilmInfo> filmAdapter(List<FilmInfo> films) {
		return new BaseListviewAdpter<FilmInfo>(getActivity(), films, R.layout.film_item) {
			@Override
			public void convert(ViewHolder helper, FilmInfo item) {
				helper.setText(R.id.film_name, item.getFilmName());
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
						item.getImageurl(), (ImageView) helper.getView(R.id.film_img), true);
			}
		};
	}

	/**
	 * Adds each movie of the server's answer (movieId, movieName, pathVerticalS) to films.
	 */
	protected static void addFilms(JSONArray movies, List<FilmInfo> films) throws JSONException {
		for (int i = 0; i < movies.length(); i++) {
			// getString and getLong throw JSONException on a missing key, so one bad movie stops
			// the loop, and the movies before it stay added.
			JSONObject movie = movies.getJSONObject(i);
			FilmInfo info = new FilmInfo();
			info.setFilmName(movie.getString("movieName"));
			info.setMovvieId(movie.getLong("movieId"));
			info.setImageurl(movie.getString("pathVerticalS"));
			films.add(info);
		}
	}

	/**
	 * The signed request URL of an action with one parameter, as the screens build it.
	 */
	protected String url(String action, String key, String value) {
		// The signed map holds exactly three entries: action, the given key with its value, and
		// time_stamp as text.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", action);
		params.put(key, value);
		// The same timestamp goes into both the signed map and the URL, so both must use this one
		// value.
		long time_stamp = Util.getTimeStamp();
		params.put("time_stamp", time_stamp + "");
		String enc = GetEnc.getEnc(params, "ENC_KEY_PLACEHOLDER");
		// The value is joined as it is; a null value appears as the text null.
		return VolleyHttpConnect.BASE_URL + "action=" + action + "&" + key + "=" + value
				+ "&enc=" + enc + "&time_stamp=" + time_stamp;
	}
}
