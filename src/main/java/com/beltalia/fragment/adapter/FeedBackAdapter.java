/*
 * Shows feedback messages as a two-sided list, choosing a left or right row layout for each
 * FeedBack by its isCom flag and filling the name, date and content from it.
 */
package com.beltalia.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltalia.bean.FeedBack;
import com.beltalia.movie.R;

import java.util.List;

public class FeedBackAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<FeedBack> mListFeedBackBean = null;
	private Context mContext;

	public FeedBackAdapter(List<FeedBack> listFeedBackBean, Context mContext) {
		super();
		this.mListFeedBackBean = listFeedBackBean;
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mListFeedBackBean.size();
	}

	@Override
	public Object getItem(int position) {
		return mListFeedBackBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedBack feedBack = mListFeedBackBean.get(position);
		System.out.println("feedBack="+feedBack.toString());
		boolean iscom = feedBack.isCom();
		System.out.println("isCom============"+iscom);
		// A new row is inflated on every call and convertView is ignored, so a recycled row built
		// from the other layout is never reused for a message on the opposite side.
		if(iscom){
			convertView = mInflater.inflate(R.layout.feedback_layout_item_left, null);
			System.out.println("left----------------");
		}else{
			convertView = mInflater.inflate(R.layout.feedback_layout_item_right, null);
			System.out.println("right----------------");
		}
		// The holder is set as the tag, but this method looks the views up again on each new row.
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.name_tv);
		viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.date_and_time);
		viewHolder.tvContent = (TextView) convertView.findViewById(R.id.content);
		viewHolder.isComMsg = iscom;
		
		convertView.setTag(viewHolder);
		viewHolder.tvUserName.setText(feedBack.getByName());
		viewHolder.tvSendTime.setText(feedBack.getDate());
		viewHolder.tvContent.setText(feedBack.getContent());
		return convertView;
	}
	
	static class ViewHolder {
		public TextView tvUserName;
		public TextView tvSendTime;
		public TextView tvContent;
		/**
		 * Defaults to true; getView overwrites it with the message's isCom value.
		 */
		public boolean isComMsg = true;
	}
}
