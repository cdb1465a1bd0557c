/*
 * Lists cinemas from a list of CinemaInfo, showing name, address, feature labels, the getHot value
 * and a distance computed from the device coordinates given at construction. Tapping a row's pay
 * label saves that cinema's id, name, address and coordinates in the "cinemaConfig" preferences.
 * It then starts CinemaSelectFilmActivity, also passing the coordinates as extras.
 */
package com.beltalia.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltalia.activity.CinemaSelectFilmActivity;
import com.beltalia.bean.CinemaInfo;
import com.beltalia.movie.R;
import com.beltalia.util.Util;

import java.util.List;

public class MovieCinemaAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<CinemaInfo> mListCinemaBean = null;	
	private double localongtitude;
	private double locallatitude;
	private Context mContext;
		
	/**
	 * Takes longitude before latitude; they are kept as the reference point for every row's
	 * distance.
	 */
	public MovieCinemaAdapter(List<CinemaInfo> listCinemaBean, Context mContext,
			double localongtitude, double localatitude) {
		super();
		this.mListCinemaBean = listCinemaBean;
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.localongtitude = localongtitude;
		this.locallatitude = localatitude;
	}

	@Override
	public int getCount() {
		return mListCinemaBean.size();
	}
	@Override
	public Object getItem(int position) {
		return mListCinemaBean.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and ignores convertView, so the feature labels below
		// can't carry a visible state over from another cinema's row; the code only ever makes
		// them visible.
		View v = mInflater.inflate(R.layout.cinema_item_layout, null);
		TextView paytikit = (TextView) v.findViewById(R.id.paytikit);
		// The listener captures the final position and reads the list when tapped, so it acts on
		// whatever entry sits at that position at click time.
		paytikit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SharedPreferences sp = MovieCinemaAdapter.this.mContext.getSharedPreferences("cinemaConfig", Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor = sp.edit(); 
				editor.putInt("cinemaId", mListCinemaBean.get(position).getCinemaId());
				editor.putString("cinemaName", mListCinemaBean.get(position).getCinemaName());
				editor.putString("cinemaAddress", mListCinemaBean.get(position).getCinemaAddress());
				editor.putString("latitude", mListCinemaBean.get(position).getLatitude());
				editor.putString("longtitude", mListCinemaBean.get(position).getLongtitude());
				// commit writes synchronously, so the values are stored before the activity below
				// is started.
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(mContext, CinemaSelectFilmActivity.class);
				Bundle b = new Bundle();
				// Calling toString on a null coordinate throws NullPointerException.
				b.putString("longtitude", mListCinemaBean.get(position).getLongtitude().toString());
				b.putString("latitude", mListCinemaBean.get(position).getLatitude().toString());
				intent.putExtras(b);
				mContext.startActivity(intent);
			}
		});
		TextView cinema_name = (TextView) v.findViewById(R.id.cinema_name);
		cinema_name.setText(mListCinemaBean.get(position).getCinemaName());
		TextView preferential = (TextView) v.findViewById(R.id.preferential);
		if(mListCinemaBean.get(position).isPreferential()){
			preferential.setVisibility(View.VISIBLE);
		}
		TextView imax = (TextView) v.findViewById(R.id.imax_hall);
		if(mListCinemaBean.get(position).isImax()){
			imax.setVisibility(View.VISIBLE);
		}
		TextView sel_seat = (TextView) v.findViewById(R.id.select_seat);
		if(mListCinemaBean.get(position).isSeat()){
			sel_seat.setVisibility(View.VISIBLE);
		}
		TextView group_pur = (TextView) v.findViewById(R.id.group_pur);
		if(mListCinemaBean.get(position).isGroupPurchase()){
			group_pur.setVisibility(View.VISIBLE);
		}
		
		TextView lowest_price = (TextView) v.findViewById(R.id.lowest_price);
		lowest_price.setText(mListCinemaBean.get(position).getHot());
		TextView cinema_address = (TextView) v.findViewById(R.id.cinema_address);
		cinema_address.setText(mListCinemaBean.get(position).getCinemaAddress());
		TextView cinema_distance = (TextView) v.findViewById(R.id.cinema_distance);
		// Coordinates arrive as strings; a value that isn't numeric makes parseDouble throw
		// NumberFormatException, and the row fails to render.
		double longtitude = Double.parseDouble(mListCinemaBean.get(position).getLongtitude());
		double latitude = Double.parseDouble(mListCinemaBean.get(position).getLatitude());
		// Device coordinates go first and cinema coordinates second, each as longitude then
		// latitude.
		String distance = Util.getDistanceDes(localongtitude, locallatitude, longtitude, latitude);
		cinema_distance.setText(distance);
		return v;
	}
}
