/*
 * Runs a phone-number quick-login screen: the user asks for a verification code, then submits the
 * number and code. Both requests run on their own background threads and report back to the main
 * thread as message codes on a Handler, which updates the views. Asking for a code also starts a
 * 60-second countdown thread that relabels the code button each second and re-enables it at zero,
 * or earlier when the code request fails, through the shared stop flag. A successful login saves
 * the returned customer profile to the "userInfo" preferences and opens MainTabActivity.
 */
package com.beltalia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalia.movie.R;
import com.beltalia.util.GetEnc;
import com.beltalia.util.SystemBarTintManager;
import com.beltalia.util.Util;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 描述：快速登录页面
 */
public class FastLoginActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Acts as the code button; its label and clickability are driven only by COUNT_TIME messages
	 * and the get-code click.
	 */
	private TextView getCodeBtn;
	private Button fastLoginBtn;
	private EditText pullNewMobile,pullCodeEdit;
	private ImageView titleBack;
	private TextView tvProtocol;
	
	/**
	 * Written on the main thread in onClick before a worker thread starts; Thread.start guarantees
	 * the runnables see these values.
	 */
	private String newMobile = "";
	private String pullCode = "";
	
	private View title;
	private TextView titleName;
	private ProgressDialog mProgressDialog;
	
	private static final int GETCODE_ERR=0;
	private static final int GETCODE_OK=1;
	private static final int COUNT_TIME=2;
	private static final int LOGIN_OK=3;
	private static final int LOGIN_ERR=4;
	
	private int count;
	
	/**
	 * Built during field initialization on the main thread, so it is bound to the main looper;
	 * worker threads reach the views only by sending messages here.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETCODE_ERR:
				// Tells the countdown thread to end early; that thread then sends a final zero
				// tick, which makes the code button usable again.
				stop = true;
				Toast.makeText(FastLoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
				
			case GETCODE_OK:
				Toast.makeText(FastLoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
				
			case COUNT_TIME:
				int count=msg.arg1;
				// For example, arg1 of 5 shows "(5)" before the retry label; at 0 the label is
				// replaced and the button becomes clickable again.
				getCodeBtn.setText("("+  count + ")"+"重新获取");
				if(count==0){
					getCodeBtn.setText("重获验证码");
					getCodeBtn.setClickable(true);
				}
				break;
				
			case LOGIN_OK:
				Toast.makeText(FastLoginActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
				String uId=msg.getData().getString("uId");
				String usernameB = msg.getData().getString("username");
				String displaynameB = msg.getData().getString("displayname");
				String mobileB = msg.getData().getString("mobile");
				String image = msg.getData().getString("image");
				// When the response had no info object, these keys were never put, so getInt
				// yields 0 and getString yields null, and those values are saved as they are.
				int genderInt = msg.getData().getInt("genderInt");
				String birthday = msg.getData().getString("birthday");
				String identity = msg.getData().getString("identity");
				String marriage = msg.getData().getString("marriage");
				String interest = msg.getData().getString("interest");
				
				SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("uId", uId);
				editor.putString("ids", msg.getData().getString("ids"));
				editor.putString("username", usernameB);
				editor.putString("displayname", displaynameB);
				editor.putString("mobile", mobileB);
				editor.putString("image", image);
				editor.putInt("genderInt", genderInt);
				editor.putString("birthday", birthday);
				editor.putString("identity", identity);
				editor.putString("marriage", marriage);
				editor.putString("interest", interest);
				// The login state is the mobile number with "1" appended, so a mobile of "m" is
				// stored as "m1".
				editor.putString("loginstate",mobileB+"1");
				// commit writes synchronously, so the profile is on disk before the next activity
				// starts.
				editor.commit();
				cancelProgressDialog();
				
				Intent intent = new Intent();
				intent.setClass(FastLoginActivity.this, MainTabActivity.class);
				// CLEAR_TOP finishes any activities above an existing MainTabActivity in the task,
				// so this login screen does not stay on the back stack beneath it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
				
			case LOGIN_ERR:
				Toast.makeText(FastLoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				cancelProgressDialog();
				break;

			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fast_login_layout);
		title = this.findViewById(R.id.register_title);
		
		
		titleName=(TextView) title.findViewById(R.id.register_title_tv);
		titleName.setText("快速登录");
		tvProtocol = (TextView) findViewById(R.id.tv_protocol);
		tvProtocol.setText(getClickableSpan());
		// A transparent highlight keeps a tap on the span from painting a background;
		// LinkMovementMethod is what delivers touches to the ClickableSpan.
		tvProtocol.setHighlightColor(Color.TRANSPARENT);
		tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
		
		// The translucent status flag exists only from API 19, so it is applied only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
			setTranslucentStatus(true);
			//状态栏透明
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(Color.parseColor("#c80702"));//通知栏所需颜色
		
		initUI();
	}

	private SpannableString getClickableSpan() {
		// The span indices below depend on this exact text; editing it means recomputing start.
		String temp="温馨提示：未注册虎啸影视账号的手机号，登录时将自动注册虎啸影视账号，且代表您已同意《虎啸影视用户协议 》";
		SpannableString spanableInfo = new SpannableString(temp);
		// the clickable part is the user agreement title at the end of the text
		int start = 41;
		// The span runs from start to the last character, so the agreement title must stay at the
		// end of the text.
		int end = spanableInfo.length();
		spanableInfo.setSpan(new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				// The agreement screen opens only when Util reports a network connection;
				// otherwise a toast is shown.
				if (!Util.isNetworkAvailable(FastLoginActivity.this)) {
					Toast.makeText(FastLoginActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(FastLoginActivity.this, ActivityProtocol.class);
					startActivity(intent);
				}
				
			}
		}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Colours the same range the click span covers.
		spanableInfo.setSpan(new ForegroundColorSpan(getResources()
		        .getColor(R.color.lick_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	/**
	 * Routes the back image, the code button and the login button to this activity's onClick.
	 */
	private void initUI(){
		fastLoginBtn = (Button)findViewById(R.id.fast_login_btn);
		getCodeBtn = (TextView)findViewById(R.id.get_code_btn);
		titleBack = (ImageView)findViewById(R.id.register_title_back_img);
		pullNewMobile = (EditText)findViewById(R.id.pull_new_mobile);
		pullCodeEdit = (EditText)findViewById(R.id.pull_code_edit);
		titleBack.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		fastLoginBtn.setOnClickListener(this);
		
	}
	
	public void dialogForWrongNumber(){
		Toast.makeText(FastLoginActivity.this, "请输入11位正确的手机号码", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code_btn:
			// The untrimmed text must be exactly 11 characters and pass Util.isMobileNum; the
			// stored number is trimmed afterwards. The countdown starts before the request so the
			// label changes at once, and disabling the button blocks a second request until the
			// countdown reaches zero.
			if(pullNewMobile.getText().toString().length()==11&&Util.isMobileNum(pullNewMobile.getText().toString())){
				newMobile = pullNewMobile.getText().toString().trim();
				countDown();
				getCodeOrLogin(getCodeRunnable);
				getCodeBtn.setClickable(false);
			} else if (pullNewMobile.getText().toString().trim().equals("")) {
				Toast.makeText(FastLoginActivity.this, "请输入手机号和验证码", Toast.LENGTH_SHORT).show();				
			} else{
				dialogForWrongNumber();
			}
			break;

		case R.id.fast_login_btn:
			// Both fields are trimmed and must be non-empty; the number check then runs on the
			// untrimmed text.
			pullCode = pullCodeEdit.getText().toString().trim();
			newMobile = pullNewMobile.getText().toString().trim();
			if(pullCode.equals("")||newMobile.equals("")){
				Toast.makeText(FastLoginActivity.this, "请输入手机号和验证码", Toast.LENGTH_SHORT).show();
			}else if(Util.isMobileNum(pullNewMobile.getText().toString())){
				getCodeOrLogin(loginRunnable);
				// The dialog cannot be cancelled by the user; only the LOGIN_OK or LOGIN_ERR
				// handler cases close it.
				showProgressDialog("正在登陆");
			}else{
				dialogForWrongNumber();
			}
			break;
			
		case R.id.register_title_back_img:
			finish();
			break;
			
		default:
			break;
		}
	}

	Runnable loginRunnable = new Runnable() {

		@SuppressLint("ShowToast")
		@Override
		public void run() {
			// The parameter map mirrors the query string and uses the same time_stamp variable, so
			// the enc value from GetEnc.getEnc is computed over exactly the values that are sent.
			HashMap<String,Object> myParams = new HashMap<String, Object>();
			String action = "login";
			myParams.put("action", action);
			long time_stamp = Util.getTimeStamp();
			myParams.put("time_stamp", time_stamp + "");
			myParams.put("username", newMobile);
			myParams.put("code", pullCode);
			
			String enc = GetEnc.getEnc(myParams, "API_SIGNING_KEY");
			HttpClient httpClient = new DefaultHttpClient();
			// Only the code is passed through Uri.encode; the username is inserted as it is.
			HttpGet getMethod = new HttpGet("https://api.movieapp.example/appAPI?action=login&username=" 
							+ newMobile +"&" 
							+ "code=" +Uri.encode(pullCode)+"&" 
							+ "enc=" +enc+ "&" 
							+ "time_stamp=" + time_stamp);
			try {
				HttpResponse httpResponse = httpClient.execute(getMethod);
				// Any status other than 200 becomes LOGIN_ERR without reading the body.
				if(httpResponse.getStatusLine().getStatusCode()==200){
					HttpEntity httpEntity = httpResponse.getEntity();
					String result = EntityUtils.toString(httpEntity, "utf-8");
					System.out.println("login-result="+result);
					JSONObject jsonObject = new JSONObject(result);
					String rs = jsonObject.getString("result");
					Message msg = new Message();
					if(rs.equals("ok")){
						msg.what=LOGIN_OK;
						JSONObject customerObj=jsonObject.getJSONObject("customer");
						Bundle b=new Bundle();
						b.putString("uId", customerObj.getString("_id"));
						// With "ids" present, the array is joined with commas and its quotes
						// removed, so ["a","b"] becomes a,b; otherwise the single _id is used.
						b.putString("ids", customerObj.has("ids") ? customerObj.getJSONArray("ids").join(",").replace("\"", "") : customerObj.getString("_id"));
						b.putString("username", customerObj.getString("username"));
						b.putString("displayname", customerObj.getString("displayName"));
						b.putString("mobile", customerObj.getString("mobile"));
						// A missing image is saved as an empty string rather than left out.
						if (customerObj.has("image")) {
							b.putString("image", customerObj.getString("image"));
						}else {
							b.putString("image","");
						}
						// The info object is optional, but once it is present, any missing inner
						// key throws JSONException, which ends in LOGIN_ERR.
						if(customerObj.has("info")){
							JSONObject infoJsonObject=customerObj.getJSONObject("info");
							b.putInt("genderInt", infoJsonObject.getInt("gender"));
							b.putString("birthday", infoJsonObject.getString("birth"));
							b.putString("identity", infoJsonObject.getString("identity"));
							b.putString("marriage", infoJsonObject.getString("marriage"));
							b.putString("interest", infoJsonObject.getString("interest"));
						}
						msg.setData(b);
		
					}else if(rs.equals("err")){
						String message = jsonObject.getString("message");
						msg.what=LOGIN_ERR;
						msg.obj = message;
					}
					FastLoginActivity.this.handler.sendMessage(msg);
				} else {
					handler.obtainMessage(LOGIN_ERR, "服务器异常").sendToTarget();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				handler.obtainMessage(LOGIN_ERR, "请检查网络连接").sendToTarget();
			} catch (ParseException e) {
				e.printStackTrace();
				handler.obtainMessage(LOGIN_ERR, "服务器异常").sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				handler.obtainMessage(LOGIN_ERR, "请检查网络连接").sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				handler.obtainMessage(LOGIN_ERR, "服务器异常").sendToTarget();
			} finally {
				// Each run creates its own client, and the finally block shuts it down on every
				// path, including errors.
				httpClient.getConnectionManager().shutdown();
			}
		}
		
	};
	
	 /**
	  * Same request pattern as login, with the createCode action and mobile parameter and no
	  * progress dialog; every failure becomes GETCODE_ERR, which also stops the countdown.
	  */
	 Runnable getCodeRunnable = new Runnable() {

			@Override
			public void run() {
				HashMap<String,Object> myParams = new HashMap<String, Object>();
				String action = "createCode";
				myParams.put("action", action);
				long time_stamp = Util.getTimeStamp();
				myParams.put("time_stamp", time_stamp + "");
				myParams.put("mobile", newMobile);

				String enc = GetEnc.getEnc(myParams, "API_SIGNING_KEY");

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet getMethod = new HttpGet("http://api.movieapp.example/appAPI?action=createCode&mobile=" 
										+ newMobile +"&" 
										+ "enc=" +enc+ "&" 
										+ "time_stamp=" + time_stamp); 
				System.out.println("http://api.movieapp.example/appAPI?action=createCode&mobile=" 
							+ newMobile +"&" 
							+ "enc=" +enc+ "&" 
							+ "time_stamp=" + time_stamp); 
				try {
					HttpResponse httpResponse = httpClient.execute(getMethod);
					System.out.println("code="+httpResponse.getStatusLine().getStatusCode());
					if(httpResponse.getStatusLine().getStatusCode()==200){
						HttpEntity httpEntity = httpResponse.getEntity();
						String result = EntityUtils.toString(httpEntity, "utf-8");
						System.out.println("fastLogin-createCode-result="+result);
						JSONObject jsonObject = new JSONObject(result);
						String rs = jsonObject.getString("result");
						Message msg=new Message();
						// In both cases the server's "msg" text is shown as the toast.
						if(rs.equals("ok")){
							msg.what=GETCODE_OK;
							msg.obj = jsonObject.getString("msg");
						}else if (rs.equals("err")) {
							msg.what=GETCODE_ERR;
							msg.obj = jsonObject.getString("msg");
						}
						FastLoginActivity.this.handler.sendMessage(msg);
					} else {
						handler.obtainMessage(GETCODE_ERR, "服务器异常").sendToTarget();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.obtainMessage(GETCODE_ERR, "请检查网络连接").sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					handler.obtainMessage(GETCODE_ERR, "请检查网络连接").sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(GETCODE_ERR, "服务器异常").sendToTarget();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		 
	 };
	 
	 /**
	  * Shows the image only while the field has text.
	  */
	 private void isEmpty(EditText editText,ImageView imageView){
		 if(TextUtils.isEmpty(editText.getText().toString())) {
			 imageView.setVisibility(View.INVISIBLE);
		 } else{
			 imageView.setVisibility(View.VISIBLE);
		 }
	 }
	 
	 /**
	  * Each call starts a new thread running the given request.
	  */
	 private void getCodeOrLogin(Runnable runnable){
		 Thread t=new Thread(runnable);
			t.start();
	 }
	 
	 private boolean stop=false;
	 public void countDown(){
		 	Thread t = new Thread(){
					public void run() {
						// Counts from 60 down to 0, giving 61 ticks one second apart; the last
						// tick, with 0, re-enables the button.
						for(int i=60;i>=0;i--){
							if(!stop){
								count=i;
								Message msg = FastLoginActivity.this.handler.obtainMessage();
								msg.what=COUNT_TIME;
								msg.arg1=i;
								FastLoginActivity.this.handler.sendMessage(msg);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}else{
								// Resets stop to false so the next countdown runs its full length,
								// then sends a zero tick to restore the button.
								stop=!stop;
								Message msg = FastLoginActivity.this.handler.obtainMessage();
								msg.what=COUNT_TIME;
								msg.arg1=0;
								FastLoginActivity.this.handler.sendMessage(msg);
								break;
							}
						}
					 }
				};
				t.start();
		 }
	 
	 /**
	  * Creates one non-cancellable dialog on first use and reuses it after that; a null or empty
	  * message falls back to a default loading text.
	  */
	 public void showProgressDialog(String msg) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setCancelable(false);
			}

			String message = msg;
			if (TextUtils.isEmpty(msg)) {
				message = "正在加载数据...";
			}

			mProgressDialog.setMessage(message);

			if (this != null) {
				mProgressDialog.show();
			}
		}
		
		/**
		 * Does nothing if the dialog was never created.
		 */
		public void cancelProgressDialog() {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
		}
}
