/*
 * Adapts a list of items to a ListView. For each row, getView gets a holder from ViewHolder.get,
 * which reuses the recycled row when one is given, and the subclass's convert fills that holder
 * from the item at the position.
 */
package com.beltalia.adp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器，子类只需在convert中填充一行
 */
public abstract class BaseListviewAdpter<T> extends BaseAdapter {
	protected Context mContext;
	private List<T> mDatas;
	private int mLayoutId;

	public BaseListviewAdpter(Context context, List<T> datas, int layoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id names a row slot, not a particular item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
		convert(holder, getItem(position));
		return holder.mConvertView;
	}

	public abstract void convert(ViewHolder helper, T item);
}
