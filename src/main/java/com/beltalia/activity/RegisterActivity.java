/*
 * Runs phone-number registration: the user asks for an SMS code, enters a password twice and the
 * code, and the screen checks the code with the server, then registers. Click handlers check input
 * on the UI thread and start worker threads; each worker reports back by sending a message to the
 * shared handler, which updates the UI. A code check that succeeds makes the handler start the
 * register request, so the order is always check, then register. A separate countdown thread
 * re-enables the get-code button after about a minute, or sooner when an error sets the stop
 * field.
 */
package com.beltalia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalia.movie.R;
import com.beltalia.network.WrapRequest;
import com.beltalia.util.GetEnc;
import com.beltalia.util.SystemBarTintManager;
import com.beltalia.util.Util;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	private static final int CREATEREGISTERCODE_OK = 0;
	private static final int CREATEREGISTERCODE_ERR = 1;
	private static final int REGISTER_OK = 2;
	private static final int REGISTER_ERR = 3;
	private static final int CHECK_OK = 4;
	private static final int CHECK_ERR = 5;
	/**
	 * Countdown ticks use their own code so that the handler can tell them apart from request
	 * results 0 to 5.
	 */
	private static final int COUNT_TIME = 10;
	/**
	 * Assigned only when registration succeeds, where the returned customer fields are saved.
	 */
	private SharedPreferences sp;
	private ImageView imgButton;
	private TextView getCodeBtn;
	/**
	 * Set by click handlers on the UI thread just before a worker thread starts. The runnables
	 * read this field, firstPass and code when they build the request URL, so a later click
	 * overwrites what the next request sends.
	 */
	private String phoneNumberStr;
	private EditText editpassPre;
	private EditText editpassConfirm;
	private EditText etCode;
	private String firstPass;
	private CheckBox cbProtocol;
	private EditText pullPhoneNumber;
	private Button registerBtn;
	private ImageView mRegisterTitleBack;
	private String code;
	/**
	 * While true, get-code clicks are refused with the agreement toast. The image button flips
	 * this value on each tap.
	 */
	private boolean flag = false;

	/**
	 * Set by error results to end the running countdown early. If no countdown is running, it
	 * stays set until the next countDown reads it on its first pass.
	 */
	private boolean stop = false;
	

	/**
	 * Created while the activity is constructed on the main thread, so every message, including
	 * those sent from worker threads, is handled on the UI thread where views and toasts may be
	 * touched.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CREATEREGISTERCODE_OK:
					Toast.makeText(RegisterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();				
				break;
			case CREATEREGISTERCODE_ERR:
					// Setting stop makes the countdown send a final tick of 0, which restores the
					// button so the user can ask for a new code.
					Toast.makeText(RegisterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					stop = true;
				break;
			case REGISTER_OK:
				//保存个人信息
				String usernameB = msg.getData().getString("username");
				String displaynameB = msg.getData().getString("displayname");
				String mobileB = msg.getData().getString("mobile");
				String uId = msg.getData().getString("uId");
				
				// The profile is saved under the "userInfo" preferences, and commit writes it
				// synchronously before the success dialog appears.
				sp = getSharedPreferences("userInfo", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("username", usernameB);
				editor.putString("displayname", displaynameB);
				editor.putString("mobile", mobileB);
				editor.putString("uId", uId);
				editor.putString("ids", msg.getData().getString("ids"));
				editor.putString("image", msg.getData().getString("image"));
				editor.commit();
				dialogForsuccess();
				break;
			case REGISTER_ERR:
				Toast.makeText(RegisterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				stop = true;
				break;
			case CHECK_ERR:
				Toast.makeText(RegisterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			// A good code check chains straight into registration on a new thread, which is why
			// registerRunnable is never started from a click.
			case CHECK_OK:
				Thread t = new Thread(registerRunnable);
				t.start();
				break;
			case COUNT_TIME:
				//显示
				int secondsLeft = msg.arg1;
				// For a tick with arg1 = 42 the button reads "(42)重新获取". Tick 0 is then
				// overwritten below.
				getCodeBtn.setText("("+secondsLeft+")重新获取");
				// Only the final tick makes the button clickable again. The get-code click handler
				// disabled it.
				if(secondsLeft==0){
					getCodeBtn.setText("重获验证码");
					getCodeBtn.setClickable(true);
				}
				break;
			default:
				break;
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan mode shifts the window so that the focused field stays visible above the soft
		// keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.register_layout);
		init();
	}
	
	private void init() {
		// The translucent status flag needs KitKat or later. The tint manager then colours the
		// area behind the status bar.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(Color.parseColor("#c80702"));
		editpassPre = (EditText)findViewById(R.id.login_password_et);
		editpassConfirm = (EditText)findViewById(R.id.regin_agine);
		etCode = (EditText) findViewById(R.id.reg_check);
		cbProtocol = (CheckBox) findViewById(R.id.cb_protocol);
		registerBtn = (Button)findViewById(R.id.register_btn);
		// Checks run in a fixed order, phone number, then password length, then matching
		// passwords, and only then does checkCode go further. Each failure shows a toast and
		// stops.
		registerBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v){
				phoneNumberStr=pullPhoneNumber.getText().toString().trim();
				if(!Util.isMobileNum(phoneNumberStr)){
					dialogForWrongNumber();
				}else {
					firstPass=editpassPre.getText().toString().trim();
					// The length is counted in bytes of the platform default charset, so "abc123"
					// (6 bytes) passes and a 10-byte ASCII password fails. Any character that
					// takes several bytes counts several times.
					byte []bpass =firstPass.getBytes() ;
					String surePasswordStr=editpassConfirm.getText().toString().trim();
					//密码长度6-9
					if(bpass.length<6||bpass.length>9){
						dialogForWrongPasswordLength();
					}else {
						if (firstPass.equals(surePasswordStr)) {
							code = etCode.getText().toString().trim();
							checkCode();
						}else {
							dialogForPasswordMismatch();
						}
					}
				}
			}
		});
		getCodeBtn = (TextView)findViewById(R.id.get_code);
		// Requesting a code needs a network connection, a valid number and flag false. The
		// countdown and the request thread then start together.
		getCodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneNumberStr= pullPhoneNumber.getText().toString().trim();//获取输入的手机号码字符串

				if(!Util.isNetworkAvailable(RegisterActivity.this)){
					Toast.makeText(RegisterActivity.this, "请检查网络连接！", Toast.LENGTH_SHORT).show();
				}else if(!Util.isMobileNum(phoneNumberStr)){
					dialogForWrongNumber();
				}else if(!flag){
					//开始注册码倒计时
					countDown();
					//去请求服务器获验证码
					new Thread(getRegisterCodeRunnable).start();
					// The button stays unclickable until a COUNT_TIME tick of 0 arrives.
					getCodeBtn.setClickable(false);
				}else{
					dialogForAgreement();
				}
			}
		});

		imgButton = (ImageView) findViewById(R.id.imgButton);
		// Tapping swaps the background and flips flag. An unselected image means flag is true, so
		// code requests are refused.
		imgButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!flag){
					imgButton.setBackgroundResource(R.drawable.ic_choose_unselect);
					flag = true;
				}else{
					imgButton.setBackgroundResource(R.drawable.ic_checkbox_photo_selected);
					flag = false;
				}
			}
		});
		// The listeners above read this field, yet it is assigned here. That works because clicks
		// can only arrive after init returns.
		pullPhoneNumber = (EditText)findViewById(R.id.pull_phone_number);
		mRegisterTitleBack = (ImageView) findViewById(R.id.register_title_back_img);
		mRegisterTitleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Sends ticks 60 down to 0, one second apart, which makes 61 ticks and about a minute in all.
	 * The stop field is checked before each tick.
	 */
	public void countDown(){
		Thread t = new Thread(){
			public void run() {
				for(int i=60;i>=0;i--){
					if(stop){
						// The field is cleared here so that the next countdown is not cut short by
						// the same request.
						stop = false;
						Message msg = handler.obtainMessage();
						msg.what = COUNT_TIME;
						msg.arg1 = 0;
						handler.sendMessage(msg);
						break;
					}
					Message msg = handler.obtainMessage();
					msg.what = COUNT_TIME;
					msg.arg1 = i;
					handler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		};
		t.start();
	}
	
	
	Runnable getRegisterCodeRunnable = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("action", "createCode");
			// The same time_stamp goes into the map given to GetEnc and into the query string, so
			// that the enc value matches the parameters the server receives.
			long time_stamp = Util.getTimeStamp();
			params.put("time_stamp", time_stamp+"");
			params.put("mobile", phoneNumberStr);
			String enc = GetEnc.getEnc(params, "YOUR_APP_KEY");
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet getMethod = new HttpGet("http://movie-api.example/appAPI?action=createCode&mobile="
					+phoneNumberStr+"&enc="+enc+"&time_stamp="+time_stamp);
			System.out.println("http://movie-api.example/appAPI?action=createCode&mobile="
					+phoneNumberStr+"&"+"enc="+enc+"&"+"time_stamp="+time_stamp);
			
			try {
				HttpResponse httpResponse = httpClient.execute(getMethod);
				System.out.println("code="+httpResponse.getStatusLine().getStatusCode());
				// Only status 200 is parsed. Any other status is reported as a server error, and
				// this request reads its text from the "msg" key.
				if(httpResponse.getStatusLine().getStatusCode()==200){
					String result = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
					System.out.println("register-createCode-result="+result);
					JSONObject object = new JSONObject(result);
					String rs = object.getString("result");
					Message msg = new Message();
					if(rs.equals("ok")){
						msg.what = CREATEREGISTERCODE_OK;
						msg.obj = object.getString("msg");
					}else if(rs.equals("err")){
						msg.what = CREATEREGISTERCODE_ERR;
						msg.obj = object.getString("msg");
					}
					handler.sendMessage(msg);
				} else {
					handler.obtainMessage(CREATEREGISTERCODE_ERR, "服务器异常").sendToTarget();
				}
			} catch (ClientProtocolException e) {
				// ClientProtocolException extends IOException, so it has to be caught first. Both
				// show the same network message.
				e.printStackTrace();
				handler.obtainMessage(CREATEREGISTERCODE_ERR, "请检查网络连接").sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				handler.obtainMessage(CREATEREGISTERCODE_ERR, "请检查网络连接").sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				handler.obtainMessage(CREATEREGISTERCODE_ERR, "服务器异常").sendToTarget();
			} finally {
				// Runs on every path, including exceptions, so that the client's connections are
				// released.
				httpClient.getConnectionManager().shutdown();
			}
		}
	};

	/**
	 * Sends the mobile number and password, with an enc value computed as for the other requests.
	 * The result is handled in the WrapRequest callbacks instead of a blocking HTTP call.
	 */
	Runnable registerRunnable = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("action", "register");
			long time_stamp = Util.getTimeStamp();
			params.put("time_stamp", time_stamp+"");
			params.put("mobile", phoneNumberStr);
			params.put("password", firstPass);
			String enc = GetEnc.getEnc(params, "YOUR_APP_KEY");
			
			// The log line masks the password, but the real request carries it, encoded by
			// Uri.encode so that characters such as & or = do not break the query.
			Log.i("login", "注册:https://movie-api.example/appAPI?action=register&mobile="
					+phoneNumberStr+"&password=***"+"&enc="+enc+"&time_stamp="+time_stamp);
			new WrapRequest("https://movie-api.example/appAPI?action=register&mobile="
					+phoneNumberStr+"&password="+Uri.encode(firstPass)+"&enc="+enc+"&time_stamp="+time_stamp,getApplicationContext()){
				@SuppressWarnings("deprecation")
				@Override
				public void onSuccess(String response) {
					Log.i("login", response+"注册:");
					try {
						JSONObject object = new JSONObject(response);
						String rs = object.getString("result");
						Message msg = new Message();
						if(rs.equals("ok")){
							msg.what = REGISTER_OK;
							JSONObject customer = object.getJSONObject("customer");
							Bundle b = new Bundle();
							b.putString("username", customer.getString("username"));
							b.putString("displayname", customer.getString("displayName"));
							b.putString("mobile", customer.getString("mobile"));
							b.putString("uId", customer.getString("_id"));
							// For an ids array ["a","b"], join gives "a","b" with the quotes, and
							// removing them leaves a,b. Without ids, the customer's _id is stored
							// on its own.
							b.putString("ids", customer.has("ids") ? customer.getJSONArray("ids").join(",").replace("\"", "") : customer.getString("_id"));
							b.putString("image", customer.getString("image"));
							msg.setData(b);
						}else if(rs.equals("err")){
							// Register errors carry their text under "message", not the "msg" key
							// used by createCode.
							String message = object.getString("message");
							msg.what = REGISTER_ERR;
							msg.obj = message;
						}
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.obtainMessage(REGISTER_ERR, "服务器异常").sendToTarget();
					}
				}
				@Override
				public void onError(String Error) {
					// Shows a toast directly and sends no handler message, so stop is not set and
					// a running countdown goes on.
					Toast.makeText(RegisterActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
					
				}
			};
		}
	};

	/**
	 * Asks the server whether the entered code is valid for this number. "ok" leads the handler to
	 * start registration, and "err" shows the server's "message" text.
	 */
	Runnable checkCodeRunnable = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("action", "checkCode");
			long time_stamp = Util.getTimeStamp();
			params.put("time_stamp", time_stamp+"");
			params.put("mobile", phoneNumberStr);
			params.put("code", code);
			String enc = GetEnc.getEnc(params, "YOUR_APP_KEY");

			HttpClient httpClient = new DefaultHttpClient();
			// The code is encoded in the request, while the printed line shows it raw.
			HttpGet getMethod = new HttpGet("https://movie-api.example/appAPI?action=checkCode&mobile="
					+phoneNumberStr+"&code="+Uri.encode(code)+"&enc="+enc+"&time_stamp="+time_stamp);
			System.out.println("https://movie-api.example/appAPI?action=checkCode&mobile="
					+phoneNumberStr+"&"+"code="+code+"&"+"enc="+enc+"&"+"time_stamp="+time_stamp);
			
			try {
				HttpResponse httpResponse = httpClient.execute(getMethod);
				System.out.println("code="+httpResponse.getStatusLine().getStatusCode());
				if(httpResponse.getStatusLine().getStatusCode()==200){
					String result = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
					System.out.println("checkCode-result="+result);
					JSONObject object = new JSONObject(result);
					String rs = object.getString("result");
					Message msg = new Message();
					if(rs.equals("ok")){
						msg.what = CHECK_OK;
					}else if(rs.equals("err")){
						msg.what = CHECK_ERR;
						msg.obj = object.getString("message");
					}
					handler.sendMessage(msg);
				} else {
					handler.obtainMessage(CHECK_ERR, "服务器异常").sendToTarget();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				handler.obtainMessage(CHECK_ERR, "请检查网络连接").sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				handler.obtainMessage(CHECK_ERR, "请检查网络连接").sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				handler.obtainMessage(CHECK_ERR, "服务器异常").sendToTarget();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	};
	/**
	 * Like the other dialogFor helpers except dialogForsuccess, this shows a short toast, not a
	 * dialog.
	 */
	public void dialogForWrongCodes(){
		Toast.makeText(RegisterActivity.this, "验证码为空！", Toast.LENGTH_SHORT).show();
	}
	public void dialogForPasswordMismatch(){
		Toast.makeText(RegisterActivity.this, "您两次输入的密码不一致哦！", Toast.LENGTH_SHORT).show();
	}
	public void dialogForWrongPasswordLength(){
		Toast.makeText(RegisterActivity.this, "密码长度要设为6-16位哦！", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Reuses the wipe_cache_dialog layout with its cancel button hidden, so confirm is the only
	 * button.
	 */
	public void dialogForsuccess(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.wipe_cache_dialog, null);
		final TextView content = (TextView) view.findViewById(R.id.tv_content);
		Button btnCancel = (Button) view.findViewById(R.id.bt_cancel);
		btnCancel.setVisibility(View.GONE);
		content.setText("恭喜您注册成功，现在可以开始买票啦！");
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		Button btnConfirm = (Button)view.findViewById(R.id.bt_confirm);
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, MainTabActivity.class);
				// CLEAR_TOP closes the activities above an existing MainTabActivity in the task,
				// which takes this register screen off the stack if the main tab screen sits below
				// it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		// Touches outside do not dismiss the dialog, so the user reaches the main screen through
		// confirm.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void dialogForAgreement() {
		Toast.makeText(RegisterActivity.this, "您必须同意虎啸影视用户协议才能进行下一步操作！", Toast.LENGTH_SHORT).show();
	}

	public void dialogForWrongNumber() {
		Toast.makeText(RegisterActivity.this, "请输入11位合法的手机号码！", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The gates are an empty code, then the unchecked protocol box, then no network. The server
	 * check starts only when all three pass.
	 */
	private void checkCode() {
		if(TextUtils.isEmpty(code)){
			dialogForWrongCodes();
		}else {
			if (!cbProtocol.isChecked()) {
				Toast.makeText(this, "请先同意用户协议", Toast.LENGTH_SHORT).show();
			} else {
				if(!Util.isNetworkAvailable(RegisterActivity.this)){
					Toast.makeText(RegisterActivity.this,"请检查网络连接！", Toast.LENGTH_SHORT).show();
				}else {
					Thread t = new Thread(checkCodeRunnable);
					t.start();
				}
			}
		}
	}
	
	/**
	 * Sets or clears only the translucent-status bit and keeps the other window flags. init calls
	 * it only on KitKat or later.
	 */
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
	 * Opens the protocol screen only when a network is available and otherwise shows a toast. The
	 * view argument is not read.
	 */
	public void getProtocol(View view){
		if(!Util.isNetworkAvailable(this)){
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent(this,ActivityProtocol.class);
			startActivity(intent);
		}
	}
	
}
