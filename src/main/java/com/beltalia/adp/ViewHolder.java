/*
 * Inflates one row layout and stores itself as that row's tag. It also caches the child views it
 * has found, by id, so a recycled row is refilled without inflating again and without searching
 * its tree twice for the same id.
 */
package com.beltalia.adp;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 每行一个，作为行View的tag保存，缓存查找过的子View
 */
public class ViewHolder {
	private SparseArray<View> mViews = new SparseArray<View>();
	View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// A recycled row must be one inflated here, because its tag is cast straight back to a
		// holder.
		return (ViewHolder) convertView.getTag();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// A lookup that finds nothing stores null, so the next call for that id searches
			// again.
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public void setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
	}
}
