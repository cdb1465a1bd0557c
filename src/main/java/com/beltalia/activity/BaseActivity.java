/*
 * Gives each screen that extends it three helpers: a short toast, one reused progress dialog that
 * back cannot dismiss, and a title bar setup that tints the status bar and makes a back view
 * finish the screen. The dialog is created on the first showProgressDialog and kept for the
 * activity's life, so cancelProgressDialog before any show does nothing.
 */
package com.beltalia.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.beltalia.movie.R;
import com.beltalia.util.SystemBarTintManager;

/**
 * Base of the screens: toast, a progress dialog and the translucent status bar they all repeat.
 */
public class BaseActivity extends FragmentActivity {
	private ProgressDialog mProgressDialog;

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog(String msg) {
		// Built once and reused, so later calls only swap the message; only cancelProgressDialog
		// closes it.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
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
	 * The status bar in the title bar's colour, and the title bar's back image closing the screen.
	 */
	protected void initTitleBar() {
		initTitleBar(R.id.iv_back);
	}

	protected void initTitleBar(int back) {
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19) on; on older versions only the
		// tint manager is applied.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_color));
		// The layout of each caller must hold a view with this id, or findViewById returns null
		// here.
		findViewById(back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
