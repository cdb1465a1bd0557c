/*
 * Hosts the app's four bottom tabs and, at startup, looks up the device's city so the user can
 * switch the stored city. onCreate tints the status bar, registers a location callback and starts
 * an update check, then builds the tabs. The callback trims the city name and passes it to
 * getCityId. getCityId queries the server on a background thread and stores the returned id and
 * name on MyApplication. When that id differs from the one saved in the "city" preferences, it
 * posts showNoticeDialog to the UI thread; confirming saves the values and refreshes the film tab,
 * found by its tag.
 */
package com.beltalia.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.beltalia.fragment.CinemaFragment;
import com.beltalia.fragment.CommunityFragment;
import com.beltalia.fragment.FilmFragment;
import com.beltalia.fragment.MineFragment;
import com.beltalia.movie.MyApplication;
import com.beltalia.movie.R;
import com.beltalia.service.BaiduLocationService;
import com.beltalia.service.UpdateManager;
import com.beltalia.util.GetEnc;
import com.beltalia.util.GetLocationUtil;
import com.beltalia.util.SystemBarTintManager;
import com.beltalia.util.Util;

import java.io.IOException;
import java.util.Date;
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
import org.json.JSONTokener;

public class MainTabActivity extends FragmentActivity {

	private FragmentTabHost tabHost;
	/**
	 * Tab tags and labels; index i lines up with fragmentClass and ImageId, and the first tag is
	 * also the key exit and showNoticeDialog use to look up the film fragment.
	 */
	private String[] Tag = new String[] {"电影", "影院", "社区", "我的"};
	private Class[] fragmentClass = new Class[] { FilmFragment.class,
			CinemaFragment.class, CommunityFragment.class,
			MineFragment.class};
	private int[] ImageId = new int[]{R.drawable.tab_film_backround, 
			R.drawable.tab_cinema_backround, R.drawable.tab_community_backround,
			R.drawable.tab_mine_backround};
	private LayoutInflater inflater;
	/**
	 * Static, so it is not tied to one instance; true only during the two-second window after the
	 * first back press.
	 */
	private static boolean isExit = false;
	/**
	 * Any message clears isExit; exit posts message 0 with a 2000 ms delay, so a press after that
	 * window shows the prompt again instead of exiting.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		};
	};
	/**
	 * Reused across getCityId calls and cleared right after each signature is computed, so it
	 * holds entries only between the puts and the clear.
	 */
	private HashMap<String, Object> params;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags are set before super.onCreate and setContentView; the translucent status
		// flag needs KitKat or later, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_color));

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		
		GetLocationUtil getLocation = new GetLocationUtil(){

			@Override
			public void getLocations(BDLocation location) {
				// Only a non-empty name ending in the suffix character is looked up, and the
				// suffix is cut off first: a 3-character name ending in it becomes its first 2
				// characters. A name without the suffix is ignored.
				if (location != null) {
					if (!TextUtils.isEmpty(location.getCity())) {
						String cityNameOfService = location.getCity();
						if (!cityNameOfService.equals("")
								&& cityNameOfService.endsWith("市")) {
							cityNameOfService = cityNameOfService.substring(0,
									cityNameOfService.length() - 1);
							getCityId(cityNameOfService);	
						} 
					}
				} 
			}
			
		};
		getLocation.setLocation(MainTabActivity.this);
		final MyApplication app = ((MyApplication)getApplication());
		// The update check uses the shared HttpClient from MyApplication, whereas getCityId
		// creates and shuts down its own client.
		UpdateManager manager = new UpdateManager(MainTabActivity.this, app.getHttpClient());
		manager.checkUpdate(false);
		
		// initView runs after setContentView because it looks up the tab host in the inflated
		// layout.
		initView();
	}
	
	private void initView(){
		inflater = LayoutInflater.from(this);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Each tab's fragment is placed in R.id.frameLayout by the support fragment manager.
		tabHost.setup(this, getSupportFragmentManager(), R.id.frameLayout);
		tabHost.setOnTabChangedListener(new MytabChangeListener());
		initTabHost();
	}

	private void initTabHost(){
		// The loop bound comes from fragmentClass, so Tag and ImageId must have at least as many
		// entries.
		int counts = fragmentClass.length;
		for (int i = 0; i < counts; i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(Tag[i]).setIndicator(getBottomView(i));
			// Only the fragment class is given, with null arguments; the tab host creates the
			// fragment instance itself.
			tabHost.addTab(tabSpec, fragmentClass[i],null);
			tabHost.setTag(i);
			// Each tab's widget child gets the shared tab background, replacing the default
			// indicator background.
			tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_backround);
		}
	}
	
	private View getBottomView(final int index){
		// Inflated with a null parent; the tab widget supplies the parent when the indicator is
		// added.
		View view = inflater.inflate(R.layout.bottom_button, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_tab);
		iv.setBackgroundResource(ImageId[index]);
		TextView tv = (TextView) view.findViewById(R.id.tv_tab);
		tv.setText(Tag[index]);
		return view;
	}
	
	private class MytabChangeListener implements TabHost.OnTabChangeListener{
		public void onTabChanged(String tabId) {
			
		}
	}
	
	@Override
	public void onBackPressed() {
		exit();
	}
	
	private void exit() {
		// First press arms the flag, shows the prompt and schedules the reset two seconds later.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出！", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// Second press inside the window stops the location service and saves the film tab's
			// list state, then finish and System.exit end the process.
			Intent locationService = new Intent(MainTabActivity.this,
					BaiduLocationService.class);
			stopService(locationService);
			FilmFragment ff = ((FilmFragment)this.getSupportFragmentManager().findFragmentByTag("电影"));
    		ff.saveListState();
			finish();
			System.exit(0);
			System.gc();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent status bit and leaves all other window flags as
			// they were.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	private void showNoticeDialog(String title, String Content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.updata_dialog, null);
		((TextView)view.findViewById(R.id.tv_title)).setText(title);
		((TextView)view.findViewById(R.id.tv_content)).setText(Content);
		builder.setView(view);
		final Dialog dialog = builder.create();
		// Touching outside does not dismiss the dialog, so the user must press one of the two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		Button btCancel = (Button) view.findViewById(R.id.bt_cancel);
		Button btConfirm = (Button) view.findViewById(R.id.bt_confirm);
		btCancel.setText("否");
		btConfirm.setText("是");
		btCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btConfirm.setOnClickListener(new View.OnClickListener() {
			
			// Persists the name and id that getCityId stored on MyApplication, so the next
			// comparison in getCityId finds them equal and does not prompt; the film tab then
			// reloads.
			public void onClick(View v) {
				dialog.dismiss();
				SharedPreferences cityPreferences = getSharedPreferences("city",
						MODE_PRIVATE);
				SharedPreferences.Editor e = cityPreferences.edit();
				e.putString("city", ((MyApplication) getApplication()).cityName);
				e.putString("cityId", ((MyApplication) getApplication()).cityId);
				e.commit();
				((FilmFragment) MainTabActivity.this
						.getSupportFragmentManager()
						.findFragmentByTag("电影")).refreshView();
			}
		});
		dialog.show();
	}
	
	private void getCityId(final String cityName) {
		new Thread(new Runnable() {
			
			public void run() {

				params = params == null ? new HashMap<String, Object>() : params;

				// Millisecond time stamp; the same value goes into the signed map and into the
				// query string.
				long time_stamp = new Date().getTime();
				params.put("action", "getCityIdByCityName");
				params.put("time_stamp", time_stamp + "");
				params.put("cityName", cityName);
				String enc = GetEnc.getEnc(params, "ENC_KEY_PLACEHOLDER");
				// Cleared so the next call starts from an empty map; the URL is built from the
				// local values.
				params.clear();
				HttpClient httpClient = new DefaultHttpClient();
				StringBuilder sb = new StringBuilder();
				sb.append("http://api.movie.example/appAPI?").append("action=").append("getCityIdByCityName")
						.append("&").append("enc=").append(enc).append("&")
						.append("time_stamp=").append(time_stamp).append("&")
						.append("cityName=").append(cityName);
				String requestUrl = sb.toString();
				HttpGet getMethod = new HttpGet(requestUrl);
				System.out.println("requestUrl============>" + requestUrl);
				try {
					HttpResponse httpResponse = httpClient.execute(getMethod);
					// Non-200 responses are dropped with no state change; only a 200 body is
					// parsed.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = httpResponse.getEntity();
						String result = EntityUtils.toString(entity, "utf-8");
						try {
							// Expects a top-level object whose data object holds cityName and
							// cityId; a missing key throws JSONException, and in that case nothing
							// is stored.
							JSONObject jsonObject = (JSONObject) new JSONTokener(
									result).nextValue();
							JSONObject data = jsonObject.getJSONObject("data");
							String cityNameFromBD = data.getString("cityName");
							String cityIdFromBD = data.getString("cityId");
							((MyApplication) getApplication()).cityId = cityIdFromBD;
							((MyApplication) getApplication()).cityName = cityNameFromBD;
							SharedPreferences cityPreferences;
							// Prompts only when the network is reachable and the returned id
							// differs from the saved one. The "-1" default means a first run with
							// nothing saved prompts, unless the server itself returns "-1".
							if (Util.isNetworkAvailable(MainTabActivity.this)) {
								String id  = ((MyApplication) getApplication()).cityId;
								if (id != null) {
									cityPreferences = getSharedPreferences(
											"city", MODE_PRIVATE);
									if (!id.equals(cityPreferences.getString("cityId", "-1"))) {
										// The dialog must be built on the UI thread, so it is
										// posted from this worker thread.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showNoticeDialog("城市定位",
														"检测到你目前的定位城市是"
																+ ((MyApplication) getApplication()).cityName
																+ ",您是否切换?");
											}
										});
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs on every outcome, including exceptions, because this client is created
					// per call.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
	
}
