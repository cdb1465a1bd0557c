/*
 * Binds a list of CommunityInfo entries to list rows, showing each community's image, name,
 * attention count and new post count. getView reuses recycled rows through a ViewHolder kept in
 * the row's tag, so the findViewById lookups run only when a row is first inflated. Picasso loads
 * each image and shows a placeholder until it arrives.
 */
package com.beltalia.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beltalia.bean.CommunityInfo;
import com.beltalia.movie.R;

import java.util.List;

public class CommunityAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<CommunityInfo> mListCommunityBean = null;	
	private Context mContext;
		
	/**
	 * Stores only the context; with this constructor mInflater and the list remain null.
	 */
	public CommunityAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * The ListView argument is not kept; the inflater is built from the given context.
	 */
	public CommunityAdapter(List<CommunityInfo> listCommunityBean, Context mContext, ListView listView) {
		super();
		this.mListCommunityBean = listCommunityBean;
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mListCommunityBean.size();
	}
	@Override
	public Object getItem(int position) {
		return mListCommunityBean.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_recommend_community, null);
			holder = new ViewHolder();
			holder.ivCommunity = (ImageView)convertView.findViewById(R.id.img_community);
			holder.filmName = (TextView) convertView.findViewById(R.id.film_name);
			holder.attention = (TextView) convertView.findViewById(R.id.attention);
			holder.newPost = (TextView) convertView.findViewById(R.id.new_post);
			// The holder stored in the tag lets a recycled row skip the lookups above.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		CommunityInfo communityInfo = (CommunityInfo) getItem(position);
		String imageUrl = communityInfo.getImgId();
		// Picasso cancels any earlier request bound to the same ImageView, so a recycled row
		// doesn't end up showing the image of its previous position.
		Picasso.with(mContext).load(imageUrl).placeholder(R.drawable.default_img).into(holder.ivCommunity);
		holder.filmName.setText(communityInfo.getCommunityName());
		holder.attention.setText(communityInfo.getAttention()+"人想看 ");
		holder.newPost.setText(communityInfo.getNewPostNum()+"人评论 ");
		return convertView;
	}
	
	class ViewHolder{
        ImageView ivCommunity;
        TextView  filmName;
        TextView  attention;
        TextView  newPost;      
    }
}
