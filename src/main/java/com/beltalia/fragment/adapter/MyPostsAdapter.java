/*
 * Binds a list of MyPostsInfo entries to rows that show the movie name, text, time, like count and
 * an optional score with a star bar, and lets the user toggle a like on a row. Tapping a row's
 * like area sends a user who is not logged in to FastLoginActivity. Otherwise clickZan runs a
 * signed HTTP GET on a new thread. The worker sends handler a Message carrying the row position,
 * and handler adjusts that post's like count string and refreshes the list. loadingFlag, shared by
 * all rows, stops a second request from starting until the first one finishes.
 */
package com.beltalia.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltalia.activity.FastLoginActivity;
import com.beltalia.bean.MyPostsInfo;
import com.beltalia.manager.LoginManager;
import com.beltalia.movie.R;
import com.beltalia.util.GetEnc;
import com.beltalia.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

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
 * 我的帖子适配器
 * @ClassName: MyPostsAdapter
 *
 */
public class MyPostsAdapter extends BaseAdapter {

	/**
	 * Backing list, assigned directly rather than copied; handler edits its entries in place, so
	 * the caller's list sees the changed like counts.
	 */
	private List<MyPostsInfo> myPosts = null;
	private Context context;
	//成功
	private static final int CLICK_OK = 0;
	//失败
	private static final int CLICK_ERR = 1;
	//取消赞
	private static final int CLICK_CANCEL = 2;
	
	/**
	 * The context is used to inflate rows, to reach LoginManager and to start the login activity.
	 */
	public MyPostsAdapter(List<MyPostsInfo> myPosts, Context context) {
		this.myPosts = myPosts;
		this.context = context;
	}

	@Override
	public int getCount() {
		return myPosts.size();
	}

	@Override
	public Object getItem(int position) {
		return myPosts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A layout is inflated and its child views cached in a ViewHolder tag only when
		// convertView is null; a recycled view reuses its holder, so every field below must be set
		// again on each call.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.my_posts_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.text = (TextView) convertView.findViewById(R.id.content);
			holder.like = (TextView) convertView.findViewById(R.id.praise_count);
			holder.rt =  (RatingBar) convertView.findViewById(R.id.film_rating);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.viewPraise = convertView.findViewById(R.id.rl_click_praise);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A fresh listener is set on every bind so a recycled row's like area acts on the current
		// position, not the one the row was first built for.
		holder.viewPraise.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
                if(!LoginManager.getLoginManager(context.getApplicationContext()).isLogin()) {
                    Intent intent = new Intent();
                    intent.setClass(context, FastLoginActivity.class);
                    context.startActivity(intent);
                } else {
                    // loadingFlag is cleared only in the worker's finally block, so taps on any
                    // row are ignored while a request is pending.
                    if(!loadingFlag) {
                        loadingFlag = true;
                        clickZan(position);
                    }
                    
                }
                
            }
        });
		
		holder.name.setText(myPosts.get(position).getMovieName());
		holder.text.setText(myPosts.get(position).getText());
		holder.time.setText(myPosts.get(position).getCreatedAt());
		holder.like.setText("赞(" + myPosts.get(position).getLike() +")");
		String score = myPosts.get(position).getScore();
		// Both views are made visible first because a recycled row may have hidden them for an
		// earlier post that had no score.
		holder.score.setVisibility(View.VISIBLE);
		holder.rt.setVisibility(View.VISIBLE);
		if (score != null) {
			holder.score.setText(myPosts.get(position).getScore() + "分");
			// The score string is halved for the star bar, so "7" shows 3.5 stars next to the text
			// "7分".
			holder.rt.setRating(Float.parseFloat(score)/2);
		} else {
			holder.score.setVisibility(View.GONE);
			holder.rt.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView time;
		TextView text;
		TextView like;
		RatingBar rt;
		TextView score;
		View viewPraise;
	}
    private boolean loadingFlag = false;
    /**
     * Reads the post id on the calling thread, then builds and performs the request on a new
     * Thread, since Android does not allow network calls on the UI thread.
     */
    private void clickZan(int postion) {
        final String id = myPosts.get(postion).getId();
        
        Runnable clickZanRunnable = new Runnable() {
            
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("action", "clickZan");
                
                // The query carries the same action, time_stamp, uid and id that go into params;
                // GetEnc.getEnc is given that map and a fixed key string, and its result is sent
                // as enc.
                long time_stamp = Util.getTimeStamp();
                params.put("time_stamp", time_stamp + "");
                
                String uid = LoginManager.getLoginManager(context.getApplicationContext()).getUid();
                params.put("uid", uid);
                params.put("id", id);
                
                String enc = GetEnc.getEnc(params, "ENC_SECRET_KEY");
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet getMethod = new HttpGet("http://movie-api.example/appAPI?action=clickZan&uid=" + uid + "&" +
                        "id=" + id + "&" + "enc=" + enc + "&" + "time_stamp=" + time_stamp);
                try {
                    HttpResponse httpResponse = httpClient.execute(getMethod);
                    // A response other than 200 sends no message, so the count stays as it was;
                    // loadingFlag is still reset in finally.
                    if(httpResponse.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = httpResponse.getEntity();
                        String result = EntityUtils.toString(entity, "utf-8");
                        JSONObject object = new JSONObject(result);
                        String rs = object.getString("result");
                        Message msg = new Message();
                        // The row index travels in arg1 so the handler knows which post to update.
                        msg.arg1 = postion;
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
                    // Runs on every path, so the next tap can get through whatever the outcome;
                    // shutting the connection manager releases this one-off client.
                    loadingFlag = false;
                    httpClient.getConnectionManager().shutdown();
                }
            }
        };
        Thread t = new Thread(clickZanRunnable);
        t.start();
    }
    class OnClick implements View.OnClickListener {
    	String name;
    	String text;
    	@Override
    	public void onClick(View v) {
    		// Reads the row index from the clicked view's tag as a decimal string and copies that
    		// post's name and text into the fields.
    		int index = Integer.parseInt(v.getTag().toString());
    		name = myPosts.get(index).getMovieName();
    		text = myPosts.get(index).getText();
    		
    	}
    	
    }
    /**
     * Created while the adapter is constructed, so it is bound to that thread's looper, and the
     * list edits and notifyDataSetChanged calls below run there.
     */
    private Handler handler = new Handler() {
        private int pos;
        public void handleMessage(android.os.Message msg) {
            pos = msg.arg1;
            switch (msg.what) {
                //成功
                case CLICK_OK:
                    // The like count is stored as a string: "12" is parsed, incremented and stored
                    // back as "13", and then the list redraws.
                    int count = Integer.parseInt(myPosts.get(pos).getLike());
                    myPosts.get(pos).setLike((count + 1) + "");
                	MyPostsAdapter.this.notifyDataSetChanged();
                    break;
                //取消赞
                case CLICK_CANCEL:
                	 // Status cancel undoes a like, so "13" becomes "12"; CLICK_ERR matches no
                	 // case and changes nothing.
                	 int counts = Integer.parseInt(myPosts.get(pos).getLike());
                	 myPosts.get(pos).setLike((counts - 1) + "");
                	 MyPostsAdapter.this.notifyDataSetChanged();
                     break;
            }
    	};
    };
}
