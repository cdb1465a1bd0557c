/*
 * Lets a user rate a movie and write a comment of up to 140 characters, submits both to a remote
 * API, and returns a result code to the calling activity. The movie id, name and poster path
 * arrive as intent extras in onCreate. The rating listener and the text watcher keep the fields
 * sco and contentStr current. onClick checks those fields, then starts a background thread running
 * publishCommentRunnable, which reads the same fields plus the stored user profile, builds a
 * signed GET URL and hands it to WrapRequest. The request callbacks close the progress dialog and
 * may finish the activity with a result code.
 */
package com.beltalia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalia.db.UserSQLiteOpenHelper;
import com.beltalia.movie.R;
import com.beltalia.network.WrapRequest;
import com.beltalia.util.GetEnc;
import com.beltalia.util.SystemBarTintManager;
import com.beltalia.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PostingActivity extends Activity implements OnClickListener{

	private RelativeLayout titleBack;
	private TextView contentCount,releaseTv,score;
	private EditText contentEt;
	private RatingBar scoreRate;
	private long movieId;
	private String movieName,imagePath,contentStr;
	/**
	 * Raw rating from the bar; it is doubled both for the on-screen score and for the value sent
	 * to the server.
	 */
	private float sco;
	private UserSQLiteOpenHelper helper; 
	/**
	 * Created on the first showProgressDialog call and reused after that.
	 */
	public ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posting_layout);
		Intent intent = getIntent();
		// Falls back to 0 when the caller passed no movie id.
		movieId = intent.getLongExtra("movieId", 0);
		movieName = intent.getStringExtra("movieName");
		imagePath=intent.getStringExtra("pathVerticalS");
		initUI();
		// On KitKat and later the translucent status flag is set through the helper and then added
		// again directly; the tint below is applied on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(Color.parseColor("#c80702"));
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Only the translucent-status bit is set or cleared, so the window's other flags keep
		// their values.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	private void initUI(){
		helper = new UserSQLiteOpenHelper(this);
		contentCount = (TextView) findViewById(R.id.posting_content_count);
		releaseTv = (TextView) findViewById(R.id.posting_release_tv);
		contentEt = (EditText) findViewById(R.id.posting_content);
		scoreRate = (RatingBar) findViewById(R.id.film_rate);
		score = (TextView) findViewById(R.id.rate_score);
		titleBack = (RelativeLayout) findViewById(R.id.posting_title_back);
	
		titleBack.setOnClickListener(this);
		releaseTv.setOnClickListener(this);

		scoreRate.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// The score text shows twice the bar value, so a rating of 3.5 displays as "7.0分".
				scoreRate.setRating(rating);
				sco = scoreRate.getRating();
				score.setText((2.0F * sco)+"分");
			}
		});
		
		contentEt.addTextChangedListener(new TextWatcher() {
			int editStart;  
	        int editEnd;  
	        CharSequence temp;  
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s; 
				contentStr = contentEt.getText().toString();
				// The counter only updates while the text is at most 140 characters long; longer
				// text is trimmed in afterTextChanged, and that trim fires this method again with
				// the shorter text.
				if (temp.length() < 140 || temp.length() == 140) {
					contentCount.setText(contentStr.length()+"/140");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Calling setText re-enters this watcher, but the trimmed text has exactly 140
				// characters, so the second pass does not trim again. For example, pasting 150
				// characters keeps the first 140.
				if (contentStr.length() > 140){
					Toast.makeText(PostingActivity.this, "您输入的字数已经超过限制了呐!", Toast.LENGTH_SHORT).show();
					contentEt.setText(temp.subSequence(0, 140));
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.posting_title_back:
			// Result code 0 tells the caller that nothing was posted.
			setResult(0);
			finish();
			break;
		case R.id.posting_release_tv:
			// Trimming makes a comment of only whitespace count as empty. The checks run in order:
			// too long, then both rating and text missing, then each one missing alone.
			contentStr = contentEt.getText().toString().trim();
			if (contentStr.length() > 140) {
				Toast.makeText(this, "您输入的字数已经大于140了呐", Toast.LENGTH_SHORT).show();
			}else if (scoreRate.getRating() == 0 && contentStr.length() == 0) {
				Toast.makeText(this, "您还没有进行评分和评论操作呐！", Toast.LENGTH_SHORT).show();
			}else if(scoreRate.getRating() == 0){
				Toast.makeText(this, "您还没有评分呐！", Toast.LENGTH_SHORT).show();
			}else if (contentStr.length() == 0) {
				Toast.makeText(this, "您还没有评论呐！", Toast.LENGTH_SHORT).show();
			}else {
				// The dialog is shown before the thread starts and is closed only by the request
				// callbacks.
				if (Util.isNetworkAvailable(this)) {
					showProgressDialog("正在提交评论，请耐心等待!");
					Thread publishCommentThread = new Thread(publishCommentRunnable);
					publishCommentThread.start();
				} else {
					Toast.makeText(this, "请检查网络连接！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
	
	
	Runnable publishCommentRunnable = new Runnable() {
		
		@SuppressLint("ShowToast")
		@Override
		public void run() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("action", "publishComment");
			long time_stamp = Util.getTimeStamp();
			params.put("time_stamp", time_stamp + "");
			// Sent as a whole number on the doubled scale, so 3.5 becomes 7.
			int scor = (int)(sco*2);
			params.put("score", scor);
			params.put("pathVerticalS", imagePath);
			params.put("text", contentStr);
			params.put("movieId", movieId);
			params.put("movieName", movieName);
			// Any profile value that was never stored is sent as an empty string.
			SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			String uId = sp.getString("uId", "");
			String ids = sp.getString("ids", "");
			String displayName = sp.getString("displayname", "");
			String image = sp.getString("image", "");
			params.put("uId", uId);
			params.put("ids", ids);
			params.put("displayName", displayName);
			params.put("image", image);
			// enc is computed over the whole map, including action and time_stamp, so the URL
			// below must carry the same values; any parameter change has to be made in both
			// places.
			String enc = GetEnc.getEnc(params, "ENC_SECRET_PLACEHOLDER");
			String url;
			try {
				// Text values are URL-encoded as UTF-8, while numbers are appended as they are.
				// String.valueOf turns a null poster path into the text "null" before encoding.
				url = "http://api.example/appAPI?action=" + "publishComment"
						+ "&score=" + scor
						+"&pathVerticalS="+URLEncoder.encode(String.valueOf(imagePath),"utf-8")
						+"&text="+URLEncoder.encode(contentStr,"utf-8")
						+"&movieId="+movieId
						+"&movieName="+URLEncoder.encode(movieName,"utf-8")
						+ "&uId=" + URLEncoder.encode(uId,"utf-8") + "&ids=" + URLEncoder.encode(ids,"utf-8") + "&displayName="
						+URLEncoder.encode(displayName,"utf-8") + "&image=" + URLEncoder.encode(image,"utf-8")
						+ "&enc=" + enc 
						+ "&time_stamp=" + time_stamp;
			// Only the constructor is called here; the outcome arrives through onSuccess or
			// onError.
			new WrapRequest(url, PostingActivity.this.getApplicationContext()) {
				
				@Override
				public void onSuccess(String response) {
					Intent intent = new Intent();
					try {
						JSONObject json = new JSONObject(response);	
						String rs = json.getString("result");
						// "ok" finishes with result code 1. "err" finishes with result code 3 and
						// passes the server message as the errMsg extra.
						if (rs.equals("ok")) {
							cancelProgressDialog();
							setResult(1);
							finish();
						}else if (rs.equals("err")) {
							cancelProgressDialog();
							intent.putExtra("errMsg", json.getString("message"));
							setResult(3,intent);
							finish();
						}else {
							// Any other result value goes to onError, which only closes the dialog
							// and leaves the screen open.
							onError(rs);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A response that is not valid JSON is handled the same way as an unknown
						// result.
						onError(null);
					}
						
				}
				
				@Override
				public void onError(String Error) {
					cancelProgressDialog();
				}
			};
			} catch (UnsupportedEncodingException e) {
				
			}
		}
		
	};
	
	
	
	/***
	 * 从本地数据库读取用户头像
	 * 
	 * @param displaynameStr
	 */
	public Bitmap getHeader(String displaynameStr) {
		Bitmap bitmap = null;
		System.out.println("111111111"+displaynameStr);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("user", new String[] { "header" },
				"displayname=?", new String[] { displaynameStr },
				null, null, null);
		// Decodes the header blob of the first matching row whose blob is not null. It returns
		// null when no row matches or every matching blob is null.
		while (cursor.moveToNext()) {
			if (cursor.getBlob(cursor.getColumnIndex("header")) != null) {
				byte[] img = cursor.getBlob(cursor.getColumnIndex("header"));
				bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
				break;
			}
		}
		cursor.close();
		// The cursor and the database are both closed on each call.
		db.close();
		return bitmap;
	}
	
	public void showProgressDialog(String msg) {
		// Because the dialog cannot be cancelled, only cancelProgressDialog dismisses it.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			// 设置ProgressDialog 不可取消
			mProgressDialog.setCancelable(false);
		}
		String msgStr = "";
		// A null or empty message falls back to a default loading text.
		if (TextUtils.isEmpty(msg)) {
			msgStr = "正在加载数据...";
		} else {
			msgStr = msg;
		}
		// 设置ProgressDialog 提示信息
		mProgressDialog.setMessage(msgStr);
		// 让ProgressDialog显示
		mProgressDialog.show();
	}

	public void cancelProgressDialog() {
		// Does nothing if no dialog has been shown yet.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}
}
