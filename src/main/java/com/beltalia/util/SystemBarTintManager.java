/*
 * Adds a hidden view the height of the status bar at the top of the activity's decor view. Once
 * enabled it becomes visible, and its background colour tints the area behind the status bar.
 */
package com.beltalia.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 在窗口顶部放一个状态栏高度的View，用来给沉浸式状态栏着色
 */
public class SystemBarTintManager {
	private View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		Resources res = activity.getResources();
		// Reads the platform dimension by name. If it is missing, it falls back to 25dp, which is
		// 75 px at density 3.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		int height = id > 0 ? res.getDimensionPixelSize(id)
				: (int) (25 * res.getDisplayMetrics().density);
		// Gravity.TOP pins the view to the top edge of the decor view, above the content.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP);
		mStatusBarTintView = new View(activity);
		// Starts hidden, so setStatusBarTintEnabled(true) must be called before any colour shows.
		mStatusBarTintView.setVisibility(View.GONE);
		((ViewGroup) activity.getWindow().getDecorView()).addView(mStatusBarTintView, params);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintColor(int color) {
		mStatusBarTintView.setBackgroundColor(color);
	}
}
