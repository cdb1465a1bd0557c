/*
 * Runs the settings screen: a back row, an about page, an update check, a feedback entry and a
 * cache wipe, all routed through one onClick. On start and after each wipe it measures the app's
 * databases folder and shows the formatted size. Feedback opens only when a non-empty uId is
 * stored; otherwise a dialog offers the login screen. A result code of 1 from an activity started
 * for result shows a login-success toast.
 */
package com.beltalia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalia.movie.MyApplication;
import com.beltalia.movie.R;
import com.beltalia.service.UpdateManager;
import com.beltalia.util.DataCleanManager;
import com.beltalia.util.SystemBarTintManager;
import com.beltalia.util.Util;

import java.io.File;

public class SettingsActivity extends Activity implements View.OnClickListener{

	/**
	 * Each row is registered with this activity in initUI and told apart by view id in onClick.
	 */
	private RelativeLayout wipeCacheRelativeLayout,versionUpdateRelativeLayout,feedBackRelativeLayout,aboutRelativeLayout;
	private TextView wipeCache;
	private RelativeLayout titleBack;
	/**
	 * path and sizeStr are shared by onCreate and the wipe dialog, which both re-measure the same
	 * folder.
	 */
	String path;
	String sizeStr;
	private SharedPreferences s;
	private String uId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            setTranslucentStatus(true);
	            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        }		
		  /*****************设置沉浸式状态栏 颜色**********************/
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setStatusBarTintColor(Color.parseColor("#c80702"));
		initUI();
		
		
		// "uId" in this "userInfo" file decides whether the user counts as
		// logged in.
		s = getSharedPreferences("userInfo", MODE_PRIVATE);
		
		 // A formatted size equal to "0.0Byte(s)" is shown as 0KB; any other text is shown as
		 // returned.
		 path = "data/data/com.beltalia.movie/databases/";
		 sizeStr = getCache(path);
		if(sizeStr.equals("0.0Byte(s)")){
			wipeCache.setText("0KB");
			
		}else{
			wipeCache.setText(sizeStr);
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initUI() {
		wipeCache = (TextView) findViewById(R.id.wipe_cache);
		wipeCacheRelativeLayout = (RelativeLayout) findViewById(R.id.wipe_cache_relativelayout);
		versionUpdateRelativeLayout = (RelativeLayout) findViewById(R.id.version_update_relativelayout);
		feedBackRelativeLayout = (RelativeLayout) findViewById(R.id.feedback_relativelayout);
		aboutRelativeLayout = (RelativeLayout) findViewById(R.id.about_relativelayout);
		titleBack = (RelativeLayout) findViewById(R.id.settings_title_back);
		titleBack.setOnClickListener(this);
		aboutRelativeLayout.setOnClickListener(this);
		feedBackRelativeLayout.setOnClickListener(this);
		versionUpdateRelativeLayout.setOnClickListener(this);
		wipeCacheRelativeLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.settings_title_back:
			finish();
			break;
		case R.id.about_relativelayout:
			Intent intent = new Intent();
			intent.setClass(SettingsActivity.this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.version_update_relativelayout:
			// The checker reuses the HTTP client held by the application object.
			UpdateManager mgr = new UpdateManager(SettingsActivity.this, ((MyApplication) getApplication()).getHttpClient());
	        mgr.checkUpdate(true);
			break;
		case R.id.feedback_relativelayout:
			// Read on each click rather than once, so a login done after this screen opened is
			// seen.
			uId = s.getString("uId", null);
			if(uId==null||uId.equals("")){
				showDialog();
			}else{
				Intent intent1=new Intent();
				intent1.setClass(SettingsActivity.this, FeedBackActivity.class);
				startActivityForResult(intent1, 1);
			}
			break;
			
		case R.id.wipe_cache_relativelayout:
			dialogForWipeCache();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so result code 1 from any request shows the toast;
		// FeedBackActivity, with request code 1, is the only activity started for result here.
		switch(resultCode){
			case 1:
				Toast.makeText(SettingsActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				break;
		}
	}
	
		/**
		 * Sums the folder's size through Util.getFolderSize and formats it with
		 * Util.getFormatSize; both values are logged.
		 */
		private String getCache(String path){
			File file = new File(path);
			long folderSize = Util.getFolderSize(file);
			System.out.println("folderSize==========="+folderSize);
			String sizeStr = Util.getFormatSize(folderSize);
			System.out.println("sizeStr=============="+sizeStr);
			return sizeStr;
	}
	
	/**
	 * Asks before clearing the app's databases; confirm clears them, then re-measures and updates
	 * the size label, and either button closes the dialog.
	 */
	public void dialogForWipeCache(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
		View view = View.inflate(SettingsActivity.this, R.layout.wipe_cache_dialog, null);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		Button btnCancel = (Button) view.findViewById(R.id.bt_cancel);
		Button btnConfirm = (Button) view.findViewById(R.id.bt_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs before the re-measure so the label reflects what is left after clearing.
				DataCleanManager.cleanDatabases(SettingsActivity.this);
				 path = "data/data/com.beltalia.movie/databases/";
				 sizeStr = getCache(path);
				if(sizeStr.equals("0.0Byte(s)")){
					wipeCache.setText("0KB");
					
				}else{
					wipeCache.setText(sizeStr);
				}
				dialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
     * 设置状态栏全透明
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and keeps every other window flag; this
        // screen always passes true.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	/**
	 * Reuses the wipe-cache layout with its message replaced by a login prompt; confirm opens
	 * FastLoginActivity with plain startActivity, so no result comes back from it, and either
	 * button dismisses the dialog.
	 */
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
		View view = View.inflate(SettingsActivity.this, R.layout.wipe_cache_dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_content);
		tv.setText("您还没有登录，要去登录吗？");
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		Button btnCancel = (Button) view.findViewById(R.id.bt_cancel);
		Button btnConfirm = (Button) view.findViewById(R.id.bt_confirm);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingsActivity.this, FastLoginActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
}
