/*
 * Screen for resetting a password with a phone number and a six-digit SMS code. onClick reads all
 * four fields on every click, then clears a field, requests a code, or validates and submits the
 * reset. Both network calls run on background threads that sign their parameters with
 * GetEnc.getEnc and report back through one Handler on the UI thread. Requesting a code also
 * starts a countdown thread that posts COUNT_TIME ticks to the same Handler, which updates the
 * get-code text and later makes it clickable again. A successful reset closes the activity.
 */
package com.beltalia.activity;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalia.movie.R;
import com.beltalia.util.GetEnc;
import com.beltalia.util.SystemBarTintManager;
import com.beltalia.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity  implements View.OnClickListener {
	
	/**
	 * Values for msg.what, set by the two runnables and countDown and switched on in handler.
	 */
	private static final int UPDATE_OK = 0;
	private static final int UPDATE_ERR = 1;
	private static final int GETCODE_OK = 2;
	private static final int GETCODE_ERR = 3;
	private static final int COUNT_TIME = 4;
	
	private ImageView delPhone; // 删除手机号码
	private ImageView delNewPwd; // 删除新密码
	private ImageView delNewPwdAgain; // 删除再次输入的新密码
	private EditText etPhone; // 输入手机号码
	private EditText etPassword; // 输入新密码
	private EditText etPasswordAgain; // 再次输入密码
	private EditText etCode; // 输入验证码
	private TextView tvGetCode; // 获取验证码
	private Button reset_btn1;
	private RelativeLayout titleBack;
	
	
	/**
	 * Snapshots of the inputs, taken at the start of every onClick; the worker runnables read
	 * these fields rather than the EditTexts, so they use the values from the most recent click.
	 */
	private String mobilenumber;
	private String retpassword;
	private String confirmpassword;
	private String code;
	
	/**
	 * Written by the countdown thread on each tick.
	 */
	private int count;  // 验证码倒计时
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		// The translucent flag needs KitKat or later; the tint manager then colours the area
		// behind the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(getResources().getColor(
				R.color.white_transparent));
		initUI();
	}
	
	private void initUI() {
		
		delPhone = (ImageView) findViewById(R.id.delete_new_phone_number);
		delNewPwd = (ImageView) findViewById(R.id.delete_new_pwd1);
		delNewPwdAgain = (ImageView) findViewById(R.id.delete_new_pwd_again1);
		etPhone = (EditText) findViewById(R.id.pull_new_phone_number1);
		etPassword = (EditText) findViewById(R.id.pull_new_pwd1);
		etPasswordAgain = (EditText) findViewById(R.id.pull_new_pwd_again1);
		etCode = (EditText) findViewById(R.id.pull_verification_code1);
		tvGetCode = (TextView) findViewById(R.id.get_verification_code1);
		reset_btn1 = (Button) findViewById(R.id.reset_btn1);
		
		tvGetCode.setOnClickListener(this);
		reset_btn1.setOnClickListener(this);
		
		delPhone.setOnClickListener(this);
		delNewPwd.setOnClickListener(this);
		delNewPwdAgain.setOnClickListener(this);
	}
	
	/**
	 * 
	 * Description:弹出错误界面
	 */

	public void dialogForWrongNumber() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请输入11位正确的手机号码");
		builder.setPositiveButton("确定", null);
		builder.show();
	}
	
	public void onClick(View v) {
		// Read before the switch, so even a clear-button click refreshes the snapshot fields.
		mobilenumber = etPhone.getText().toString().trim();
		retpassword = etPassword.getText().toString().trim();
		confirmpassword = etPasswordAgain.getText().toString().trim();
		code = etCode.getText().toString().trim();
		switch (v.getId()) {
		case R.id.delete_new_phone_number:
			etPhone.setText("");
			break;
		case R.id.delete_new_pwd1:
			etPassword.setText("");
			break;
		case R.id.delete_new_pwd_again1:
			etPasswordAgain.setText("");
			break;
		case R.id.get_verification_code1:
			// Needs exactly 11 characters and Util.isMobileNum. The countdown starts and the text
			// is made unclickable before the server answers, so a failed request still waits out
			// the countdown.
			if (mobilenumber.length() == 11 && Util.isMobileNum(mobilenumber)) {
				countDown();
				new Thread(getCodeRunnable).start();
				tvGetCode.setClickable(false);
			} else if(TextUtils.isEmpty(mobilenumber)){
				showToast("手机号码为空");
			} else {
				showToast("请输入正确的手机号");
			}
			break;
		case R.id.reset_btn1:
			// Example: matching 8-character passwords and a 6-character code reach updatePwd, and
			// the later checks show no toast; those checks toast only for an empty field or a
			// short code.
			if (mobilenumber.trim().equals("")) {
				Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
			} else if(mobilenumber.length() == 11 && Util.isMobileNum(mobilenumber)){
				if (!retpassword.trim().equals("") && !confirmpassword.trim().equals("")) {
					if (!retpassword.equals(confirmpassword)) {
						Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT)
						.show();
					} else if (retpassword.length() >= 6 && retpassword.length() <= 16 && confirmpassword.length() >= 6 && confirmpassword.length() <= 16) {
						if (!code.equals("") && code.length() == 6) {
							updatePwd();
						}
					} else {
						Toast.makeText(this, "请输入6到9位密码", Toast.LENGTH_SHORT)
						.show();
					}
				}
				if (retpassword.trim().equals("")) {
					Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				} else if (confirmpassword.trim().equals("")) {
					Toast.makeText(this, "请再次输入密码！", Toast.LENGTH_SHORT).show();
				} else if(code.equals("") || code.trim().length() < 6) {
					Toast.makeText(this, "验证码为空或不够六位！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请输入正确的手机号",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}
	
	private void updatePwd() {
		Thread t = new Thread(updatePwdRunnable);
		t.start();
	}
	
	Runnable updatePwdRunnable = new Runnable() {
		
		public void run() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			HttpClient httpClient = new DefaultHttpClient();
			long time_stamp = Util.getTimeStamp();
			params.put("action", "updatePwd");
			params.put("time_stamp", time_stamp+"");
			params.put("mobile", mobilenumber);
			params.put("password", retpassword);
			params.put("code",code);
			// The signature is computed over the raw password, while the query string carries the
			// URL-encoded form.
			String enc = GetEnc.getEnc(params, "ENC_KEY_PLACEHOLDER");
			// 密码可能含有 URL 特殊字符，需编码后再拼接
			String encodedPassword;
			try {
				encodedPassword = URLEncoder.encode(retpassword, "utf-8");
			} catch (UnsupportedEncodingException e) {
				// If utf-8 were unsupported, the password would be sent unencoded.
				encodedPassword = retpassword;
			}
			HttpGet getMethod = new HttpGet("https://api.movie.example/appAPI?action=updatePwd&mobile=" + mobilenumber + "&password=" + encodedPassword + "&enc=" + enc+ "&time_stamp=" + time_stamp + "&code=" + Uri.encode(code));
			System.out.println("https://api.movie.example/appAPI?action=updatePwd&mobile=" + mobilenumber + "&" + "enc=" + enc + "&"+"time_stamp="+time_stamp+"&code=" + code);
			try {
				HttpResponse httpResponse = httpClient.execute(getMethod);
				System.out.println("code="+httpResponse.getStatusLine().getStatusCode());
				// A non-200 status becomes UPDATE_ERR with the server-error text.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					System.out.println("updatePwd-result=" + result);
					JSONObject object = new JSONObject(result);
					String rs = object.getString("result");
					Message msg = new Message();
					if (rs.equals("ok")) {
						msg.what = UPDATE_OK;
					} else if (rs.equals("err")) {
						msg.what = UPDATE_ERR;
						msg.obj = object.getString("message");
					}
					handler.sendMessage(msg);
				} else {
					// Network failures and unparseable bodies each map to UPDATE_ERR with a
					// message, so the handler gets exactly one reply per attempt.
					handler.obtainMessage(UPDATE_ERR, "服务器异常").sendToTarget();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				handler.obtainMessage(UPDATE_ERR, "请检查网络连接").sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				handler.obtainMessage(UPDATE_ERR, "请检查网络连接").sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				handler.obtainMessage(UPDATE_ERR, "服务器异常").sendToTarget();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	};
	
	  /**
	   * 获取验证码子线程
	   */

	Runnable getCodeRunnable = new Runnable() {

		// Same signing and reply scheme as updatePwdRunnable, but with the createCode action and
		// only the mobile number. Both ok and err replies carry the server's msg text to display.
		public void run() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("action", "createCode");
			long time_stamp = Util.getTimeStamp();
			params.put("time_stamp", time_stamp + "");
			params.put("mobile", mobilenumber);
			String enc = GetEnc.getEnc(params, "ENC_KEY_PLACEHOLDER");
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet getMethod = new HttpGet("http://api.movie.example/appAPI?action=createCode&mobile=" + mobilenumber + "&" + "enc=" + enc + "&"+ "time_stamp=" + time_stamp);
			System.out.println("http://api.movie.example/appAPI?action=createCode&mobile=" + mobilenumber + "&" + "enc=" + enc + "&"+ "time_stamp=" + time_stamp);
			try {
				HttpResponse httpResponse = httpClient.execute(getMethod);
				System.out.println("code="+httpResponse.getStatusLine().getStatusCode());
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					System.out.println("fastLogin-createCode-result=" + result);
					JSONObject object = new JSONObject(result);
					String rs = object.getString("result");
					Message msg = new Message();
					if (rs.equals("ok")) {
						msg.what = GETCODE_OK;
						msg.obj = object.getString("msg");
					} else if (rs.equals("err")) {
						msg.what = GETCODE_ERR;
						msg.obj = object.getString("msg");
					}
					handler.sendMessage(msg);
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
	  * Created on the UI thread while the activity is constructed, so every view update from the
	  * worker threads happens here.
	  */
	 private Handler handler = new Handler() {
			
	    	@Override
	    	public void handleMessage(android.os.Message msg) {
	  
	    		switch (msg.what) {
	    			case UPDATE_OK:
	    				Toast.makeText(ModifyPasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
	    				finish();
	    				break;
	    				
	    			// GETCODE_OK falls through, so the server's success text is shown as a toast
	    			// just like the errors.
	    			case GETCODE_OK:
	    			case GETCODE_ERR:
	    			case UPDATE_ERR:
	    	    		String err = (String) msg.obj; 
	    	    		Toast.makeText(ModifyPasswordActivity.this, err, Toast.LENGTH_SHORT).show();
	    	    		break;

	    	    	case COUNT_TIME:
	    	    		// arg1 holds the seconds left; at 0 the label is reset and the get-code
	    	    		// text becomes clickable again.
	    	    		int secondsLeft = msg.arg1;
	    	    		tvGetCode.setText("(" + secondsLeft + ")" + "重新获取");
	    	    		if (secondsLeft==0) {
	    	    			tvGetCode.setText("重获验证码");
	    	    			tvGetCode.setClickable(true);
						}
	    	    		break;
				}
	    	}
		};
		
		/**
		 * The View parameter matches the signature Android requires for onClick handlers declared
		 * in a layout.
		 */
		public void backs(View v) {
			finish();
		}
	
	/**
	 * Posts 61 ticks, from 60 down to 0, one second apart, so the label counts down for about a
	 * minute after a code request.
	 */
	public int countDown() {
		Thread t = new Thread() {
			public void run() {
				for (int i = 60; i >= 0; i--) {
					count = i;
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
			}
		};
		t.start();
		return count;
		
	}
}
