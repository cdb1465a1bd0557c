/*
 * Binds Reviews entries to rows that show the title, avatar, nickname, time, like count, like icon
 * and an optional score, and handles taps on the avatar and on the like controls. Tapping the
 * avatar opens OtherUserInfoDetailsActivity with that author's user id and image path. Each bind
 * attaches new onclick instances to the like text and the like icon. A tap checks the network and
 * the saved uId, then sends a signed like request on a new thread. That instance's handler updates
 * the review's like count on its looper thread and refreshes the list, and the adapter-wide
 * loadingFlag lets only one request start at a time.
 */
package com.beltalia.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalia.activity.FastLoginActivity;
import com.beltalia.activity.OtherUserInfoDetailsActivity;
import com.beltalia.bean.Reviews;
import com.beltalia.movie.R;
import com.beltalia.ui.CircleImageView;
import com.beltalia.util.GetEnc;
import com.beltalia.util.ImageLoader;
import com.beltalia.util.Util;

import java.io.IOException;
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

/**
 * @ClassName: ReviewsAdapter
 * @Description 影评列表适配器
 */
public class ReviewsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Reviews> mListReviewsBean = null;
	private Context mContext;
	/**
	 * Preferences file holding the logged-in uId; a missing value or "-1" is treated as not logged
	 * in.
	 */
	private SharedPreferences userInfo;
	/**
	 * Position-to-flag map filled by init with false for each index; it is sized from the list
	 * once, at construction.
	 */
	public Map<Integer, Boolean> isChecked;
	/**
	 * Shared by every onclick instance, so a new like request starts only while no other request
	 * from any row is pending.
	 */
	private boolean loadingFlag = false;

	public ReviewsAdapter(List<Reviews> listReviewsBean, Context context) {
		mListReviewsBean = listReviewsBean;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		init();
	}

	private void init() {
		isChecked = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mListReviewsBean.size(); i++) {

			isChecked.put(i, false);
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
		ViewHolder holder;
		if (convertView == null) {
			// A new row is inflated and its views cached in the tag; recycled rows reuse the
			// ViewHolder stored there.
			convertView = mInflater.inflate(R.layout.reviews_item_layout, null);
			holder = new ViewHolder();
			holder.reviewsTitle = (TextView) convertView
					.findViewById(R.id.reviews_title);
			holder.smallHeader = (CircleImageView) convertView
					.findViewById(R.id.reviews_header_img);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.reviews_nickname);
			holder.time = (TextView) convertView.findViewById(R.id.reviews_time);
			holder.likeCount = (TextView) convertView
					.findViewById(R.id.reviews_like_count);
			holder.post_rating=(TextView)convertView.findViewById(R.id.post_rating);
			holder.post_ratingBar1=(RatingBar)convertView.findViewById(R.id.post_ratingBar1);//评分
			holder.reviews_zan=(ImageView)convertView.findViewById(R.id.reviews_zan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The avatar is requested on every bind so that a recycled image view is pointed at the
		// current review's image path.
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
				mListReviewsBean.get(position).getImagePath(),
				holder.smallHeader, true);
		// The listener is reset on each bind so the avatar opens the author at the current
		// position, passing uId and headImage extras.
		holder.smallHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(mContext, OtherUserInfoDetailsActivity.class);
				 Log.i("reviewsAdapter", mListReviewsBean.get(position)
							.getUserId());
				 intent.putExtra("uId", mListReviewsBean.get(position)
							.getUserId()).putExtra("headImage", mListReviewsBean.get(position).getImagePath());
				 mContext.startActivity(intent);
			}
		});
		// A score of "0" means no rating, and both views become INVISIBLE but keep their space.
		// Otherwise the score is halved for the bar, so "9" shows 4.5 stars with the text "9分".
		// getScore must not return null here.
		if (!mListReviewsBean.get(position).getScore().equals("0")) {
			holder.post_ratingBar1.setRating((Float.parseFloat(mListReviewsBean.get(position).getScore())/2));
			holder.post_rating.setText(mListReviewsBean.get(position).getScore()+"分");
			holder.post_rating.setVisibility(View.VISIBLE);
			holder.post_ratingBar1.setVisibility(View.VISIBLE);
		}else{
			holder.post_rating.setVisibility(View.INVISIBLE);
			holder.post_ratingBar1.setVisibility(View.INVISIBLE);
		}
		holder.reviewsTitle.setText(mListReviewsBean.get(position)
				.getReviewsTitle());
		holder.nickName.setText(mListReviewsBean.get(position).getNickname());
		holder.time.setText(mListReviewsBean.get(position).getTime());
		holder.likeCount.setText("已赞(" + mListReviewsBean.get(position).getLikeCount()
				+ ")");
		// The like icon comes from the bean's image resource id rather than being chosen here.
		holder.reviews_zan.setImageResource(mListReviewsBean.get(position).getImgres());
		// Two separate onclick objects are created, and each captures this position and the review
		// id at bind time.
		holder.likeCount.setOnClickListener(new onclick(position));
		holder.reviews_zan.setOnClickListener(new onclick(position));
		return convertView;
	}

	class ViewHolder {
		TextView reviewsTitle;
		CircleImageView smallHeader;
		TextView nickName;
		ImageView gender;
		TextView time;
		TextView likeCount;
		ImageView likeImg;
		TextView post_rating;
		RatingBar post_ratingBar1;
		ImageView reviews_zan;
	}

	/**
	 * Like-tap handler for one review; its position and id are fixed when the row is bound, and
	 * each instance owns its own runnable and handler.
	 */
	class onclick implements View.OnClickListener {
		private int position;
		//成功
		private static final int CLICK_OK = 0;
		//失败
		private static final int CLICK_ERR = 1;
		//取消赞
		private static final int CLICK_CANCEL = 2;
		private String id;

		private onclick(int pos) {
			this.position = pos;
			// The id is read at construction, so a later reorder of the list does not change which
			// review this instance likes.
			id = mListReviewsBean.get(position).getId();
		}

		@Override
		public void onClick(View v) {
			// 没联网
			if (!Util.isNetworkAvailable(mContext)) {
				// An offline tap only shows a toast and starts no request, leaving loadingFlag
				// untouched.
				Toast.makeText(mContext, "请检查网络连接！", Toast.LENGTH_SHORT).show(); 
			} else {
				// 没登陆
				if (userInfo.getString("uId", "-1").equals("-1")) {
					// With no stored uId (the default "-1"), the tap goes to FastLoginActivity
					// instead.
					Intent intent = new Intent();
					intent.setClass(mContext, FastLoginActivity.class);
					mContext.startActivity(intent);
				} else {
					// 已登录
					if (!loadingFlag) {
						// Set before the thread starts and cleared in the worker's finally block,
						// so repeat taps during a request are dropped.
						loadingFlag = true;
						clickZan();
					}
				}

			}
		}
		Runnable clickZanRunnable = new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("action", "clickZan");
				
				long time_stamp = Util.getTimeStamp();
				params.put("time_stamp", time_stamp + "");
				
				// uid is read again from preferences inside the worker; action, time_stamp, uid
				// and id go into params for GetEnc.getEnc with a fixed key, and its result is sent
				// as enc.
				String uid = userInfo.getString("uId", null); 
				params.put("uid", uid);
				
				params.put("id", id);
				
				String enc = GetEnc.getEnc(params, "ENC_SECRET_KEY");
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet getMethod = new HttpGet("http://movie-api.example/appAPI?action=clickZan&uid=" + uid + "&" +
						"id=" + id + "&" + "enc=" + enc + "&" + "time_stamp=" + time_stamp);
				// Prints the full request URL, enc included, to standard output.
				System.out.println("点赞http://movie-api.example/appAPI?action=clickZan&uid=" + uid + "&" +
						"id=" + id + "&" + "enc=" + enc + "&" + "time_stamp=" + time_stamp);
				try {
					HttpResponse httpResponse = httpClient.execute(getMethod);
					// Only a 200 response is parsed; other codes and any caught exception leave
					// the count unchanged.
					if(httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = httpResponse.getEntity();
						String result = EntityUtils.toString(entity, "utf-8");
						System.out.println("clickZan-result=" + result);
						JSONObject object = new JSONObject(result);
						String rs = object.getString("result");
						// The message carries no position, because the handler uses this
						// instance's own position field.
						Message msg = new Message();
						if (rs.equals("ok")) {
							String status = object.getString("status");
							if (status.equals("zan")) {
							   msg.what = CLICK_OK;
							} else if (status.equals("cancel")) {
								msg.what = CLICK_CANCEL;
							}
						} else if (rs.equals("err")) {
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
				} finally {
					// Runs on every path, so a later tap can start a request even after a failure.
					loadingFlag = false;
					httpClient.getConnectionManager().shutdown();
				}
			}
		};

		private void clickZan() {
			
			Thread t = new Thread(clickZanRunnable);
			t.start();
		}

		/**
		 * Created when this onclick is constructed inside getView, so it is bound to that thread's
		 * looper and handleMessage runs there.
		 */
		private Handler handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// 成功
				case CLICK_OK:
					// getLikeCount is an int here: a count of 4 becomes 5 on zan or 3 on cancel,
					// and then the list redraws; CLICK_ERR matches no case.
					int count = mListReviewsBean.get(position).getLikeCount();
					mListReviewsBean.get(position).setLikeCount(count + 1);
					ReviewsAdapter.this.notifyDataSetChanged();
					break;
				// 取消赞
				case CLICK_CANCEL:
					int counts = mListReviewsBean.get(position).getLikeCount();
					mListReviewsBean.get(position).setLikeCount(counts - 1);
					ReviewsAdapter.this.notifyDataSetChanged();
					break;
				}
			};
		};

	}

}
