/*
 * Shows movie reviews with time, text, avatar, nickname, score, a star rating and a like count,
 * and lets a logged-in user toggle a like on a review. Each bound row gets a new onclick listener
 * for its position. A tap sends a user who is not logged in to FastLoginActivity; otherwise it
 * starts a background thread that sends a signed GET request. A Handler created with the listener
 * on the main thread receives the result, adjusts the review's like count and refreshes the list.
 * The adapter-wide loadingFlag allows only one such request at a time across all rows.
 */
package com.beltalia.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltalia.activity.FastLoginActivity;
import com.beltalia.activity.OtherUserInfoDetailsActivity;
import com.beltalia.bean.Reviews;
import com.beltalia.manager.LoginManager;
import com.beltalia.movie.R;
import com.beltalia.ui.CircleImageView;
import com.beltalia.util.GetEnc;
import com.beltalia.util.ImageLoader;
import com.beltalia.util.Util;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailCommentsAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<Reviews> mListReviewsBean = null;	
	private Context mContext;
	/**
	 * Shared holder field: getView overwrites it with the current row's holder on every call, so
	 * it refers only to the row most recently bound.
	 */
	private ViewHolder holder;
	private SharedPreferences userInfo;
	/**
	 * init fills it with false for each position present at construction; entries added to the
	 * list later get no key.
	 */
	public Map<Integer,Boolean> isChecked;
	/**
	 * True while a like request is running; it is set on the main thread and cleared in the
	 * worker's finally block.
	 */
	private boolean loadingFlag = false;
	
	public MovieDetailCommentsAdapter(List<Reviews> listReviewsBean, Context mContext) {
		super();
		this.mListReviewsBean = listReviewsBean;
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		userInfo = this.mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		this.init();
	}
	
	private void init(){
		isChecked = new HashMap<Integer,Boolean>();
		for (int i = 0; i <mListReviewsBean.size(); i++) {
			isChecked.put(i,false);
		}
	}

	@Override
	public int getCount() {
		return mListReviewsBean.size();
	}
	@Override
	public Object getItem(int position) {
		return mListReviewsBean.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.movie_detail_comments_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.text = (TextView) convertView.findViewById(R.id.content);
			holder.like = (TextView) convertView.findViewById(R.id.praise_count);
			holder.displayName = (TextView) convertView.findViewById(R.id.display_name);
			holder.userImg = (CircleImageView) convertView.findViewById(R.id.user_img);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.commRatingBar = (RatingBar) convertView.findViewById(R.id.comm_film_rating);
			holder.praise = (ImageView) convertView.findViewById(R.id.praise);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Util.getDate may throw ParseException; the time text then keeps whatever the recycled
		// row showed before.
		try {
			holder.time.setText(Util.getDate(mListReviewsBean.get(position).getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.text.setText(mListReviewsBean.get(position).getReviewsTitle());
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(mListReviewsBean.get(position).getImagePath(), holder.userImg, true); 
		holder.userImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, OtherUserInfoDetailsActivity.class);
				intent.putExtra("uId", mListReviewsBean.get(position).getUserId()).putExtra("headImage", mListReviewsBean.get(position).getImagePath());
				mContext.startActivity(intent);
				
			}
		});
		holder.displayName.setText(mListReviewsBean.get(position).getNickname());
		holder.score.setText(mListReviewsBean.get(position).getScore());
		String s = mListReviewsBean.get(position).getScore();
		// Drops the score's final character and halves the number, mapping a ten-point score to
		// stars; e.g. a score of 8.6 followed by one trailing character gives a rating of 4.3.
		holder.commRatingBar.setRating(Float.parseFloat(s.substring(0,s.length()-1))/2);
		holder.like.setText("已赞("+mListReviewsBean.get(position).getLikeCount()+")");
		holder.praise.setImageResource(mListReviewsBean.get(position).getImgres());
		// Fresh listeners are set on each bind so that a recycled row's buttons act on its new
		// position.
		holder.praise.setOnClickListener(new onclick(position));
		holder.like.setOnClickListener(new onclick(position));
		return convertView;
	}
	
	class onclick implements View.OnClickListener{
		private String id;
		private int position;
		
		/**
		 * The review id is read when the row is bound, while the Handler later uses position to
		 * find the entry.
		 */
		private onclick(int pos){
			this.position = pos;
			id = mListReviewsBean.get(position).getId();
		}

		@Override
		public void onClick(View v) {
			//判断用户状态,进入登录页.
			LoginManager lm = LoginManager.getLoginManager(mContext.getApplicationContext());
			if (!lm.isLogin()) {
				Intent intent = new Intent();
				intent.setClass(mContext, FastLoginActivity.class);
				mContext.startActivity(intent);
				return;
			}
			// Ignores taps while any earlier request is still in flight, since loadingFlag is
			// shared by all rows.
			if(!loadingFlag){
				loadingFlag = true;
				clickZan();
			}
		}
		
		Runnable clickZanRunnable = new Runnable(){

			@Override
			public void run(){
				HashMap<String,Object> requestParams=new HashMap<String, Object>();
				requestParams.put("action", "clickZan");
				long time_stamp = Util.getTimeStamp();
				requestParams.put("time_stamp", time_stamp+"");
				String uid = userInfo.getString("uId", null);
				requestParams.put("uid", uid);
				requestParams.put("id", id);
				// The signature is computed over the same four parameters that the URL sends.
				String enc = GetEnc.getEnc(requestParams, "YOUR_ENC_KEY");
				HttpClient httpClient=new DefaultHttpClient();
				String url = "http://movie-api.example/appAPI?action=clickZan&uid="+uid+"&"
						+"id="+id+"&"+"enc="+enc+"&"+"time_stamp="+time_stamp;
				HttpGet getMethod=new HttpGet(url);
				System.out.println("点赞"+url);
				try {
					HttpResponse response=httpClient.execute(getMethod);
					// Only an HTTP 200 response is parsed; any other status sends no message and
					// leaves the count unchanged.
					if(response.getStatusLine().getStatusCode()==200){
						HttpEntity entity = response.getEntity();
						String result = EntityUtils.toString(entity, "utf-8");
						System.out.println("clickZan-result="+result);
						JSONObject jsonObject=new JSONObject(result);
						String rs = jsonObject.getString("result");
						Message msg = new Message();
						if(rs.equals("ok")){
							String status = jsonObject.getString("status");
							if(status.equals("zan")){
								msg.what = CLICK_OK;
							}else if(status.equals("cancel")){
								msg.what = CLICK_CANCEL;
							}
						}else if(rs.equals("err")){
							// CLICK_ERR has no case in handleMessage, so an error result changes
							// nothing.
							msg.what = CLICK_ERR;
						}
						handler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Cleared on every exit path, including exceptions, so a failed request
					// doesn't block later taps.
					loadingFlag = false;
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
		
		private static final int CLICK_OK = 0x0;
		private static final int CLICK_ERR = 0x1;
		private static final int CLICK_CANCEL = 0x2;
		/**
		 * A Handler built with no Looper binds to the constructing thread. onclick is created in
		 * getView on the main thread, so handleMessage runs there and may update the list.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CLICK_OK:
					// A zan status adds one to the count and a cancel status subtracts one; e.g. a
					// count of 5 becomes 6 or 4.
					int count = mListReviewsBean.get(position).getLikeCount();
					mListReviewsBean.get(position).setLikeCount(count+1);
					notifyDataSetChanged();
					break;
				case CLICK_CANCEL:
					int counts = mListReviewsBean.get(position).getLikeCount();
					mListReviewsBean.get(position).setLikeCount(counts-1);
					notifyDataSetChanged();
					break;
				default:
					break;
				}
			};
		};
		
		private void clickZan(){
			Thread t = new Thread(clickZanRunnable);
			t.start();
		}
	}
	
	
	class ViewHolder{
		CircleImageView userImg;
		TextView displayName;
		TextView time;
		TextView text;
		TextView like;
		RatingBar commRatingBar;
		ImageView praise;
		TextView score;
    }
}
