package com.beltalia.fragment;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.beltalia.network.VolleyHttpConnect;
import com.beltalia.util.GetEnc;
import com.beltalia.util.Util;

import java.util.HashMap;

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
	 * The signed request URL of an action with one parameter, as the screens build it.
	 */
	protected String url(String action, String key, String value) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", action);
		params.put(key, value);
		long time_stamp = Util.getTimeStamp();
		params.put("time_stamp", time_stamp + "");
		String enc = GetEnc.getEnc(params, "ENC_KEY_PLACEHOLDER");
		return VolleyHttpConnect.BASE_URL + "action=" + action + "&" + key + "=" + value
				+ "&enc=" + enc + "&time_stamp=" + time_stamp;
	}
}
