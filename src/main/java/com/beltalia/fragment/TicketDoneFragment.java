/*
 * Lists the user's ticket orders, which are fetched from a server on a background thread and shown
 * in a ListView. onResume calls initDate when the network is up. initDate starts hasPaidRunnable,
 * which signs a getHasPay request with GetEnc, parses each order into a CinemaTicketInfo that keep
 * accepts, and appends it to listCinemaTicketInfos. The runnable then posts a code to handler,
 * which builds or refreshes the adapter, shows the no-data text or shows an error toast. Tapping a
 * row opens payment or detail screens, and a returned orderId removes that order here and in the
 * waiting-payment fragment.
 */
package com.beltalia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltalia.activity.MyCinemaTicketActivity;
import com.beltalia.activity.OrderDetailActivity;
import com.beltalia.activity.SubmitOrderActivity;
import com.beltalia.adp.BaseListviewAdpter;
import com.beltalia.adp.ViewHolder;
import com.beltalia.bean.CinemaTicketInfo;
import com.beltalia.movie.R;
import com.beltalia.util.GetEnc;
import com.beltalia.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDoneFragment extends DevBaseFragment {
	
	private SharedPreferences userInfo;
	/**
	 * Message codes that hasPaidRunnable posts to handler; failures are posted as -1 instead.
	 */
	private static final int GET_HAS_PAY = 0;
	private static final int NO_ORDERS_GET_HAS_PAY = 1;
	private TextView tvNodata;
	private View view;
	private ListView mListView;
	/**
	 * Read from the "userInfo" preferences with an empty default, then sent both in the signed map
	 * and in the query string.
	 */
	private String ids;
	/**
	 * The adapter is built over this same list instance, so changes made by initDate and the
	 * worker appear after notifyDataSetChanged.
	 */
	private List<CinemaTicketInfo> listCinemaTicketInfos = new ArrayList<CinemaTicketInfo>();
	private BaseListviewAdpter<CinemaTicketInfo> adp;
	/**
	 * Stays true until a load ends in GET_HAS_PAY or NO_ORDERS_GET_HAS_PAY. A -1 leaves it true,
	 * so the next onResume tries again.
	 */
	private boolean flag = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated view is cached in the field, so later calls reuse the same list,
		// preferences and ids; the no-data text is still hidden and reset on every call.
		if(view==null){
			
			this.view  = inflater.inflate(R.layout.fragment_ticket_done, null);
			this.mListView = (ListView) view.findViewById(R.id.fragment_ticket_done_lv);
			this.userInfo = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			this.ids = userInfo.getString("ids", "");
		}
		
		tvNodata = (TextView) view.findViewById(R.id.tv_nodata);
		tvNodata.setVisibility(View.INVISIBLE);
		tvNodata.setText("暂无订单");
		return view;
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// position indexes listCinemaTicketInfos directly because the adapter is backed by that
		// list.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!Util.isNetworkAvailable(getActivity())){
					showToast("请检查网络连接！");
				}else{
					// State 1 is the one the adapter labels 待支付. Such orders go to
					// SubmitOrderActivity with the whole object as "order", and request code 2
					// brings a result back to onActivityResult.
					if(listCinemaTicketInfos.get(position).getState()==1){
						Intent intent = new Intent(getActivity(),SubmitOrderActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("order", listCinemaTicketInfos.get(position));
						intent.putExtras(bundle);
						startActivityForResult(intent, 2);
					}else{
						Intent intent = new Intent(getActivity(),OrderDetailActivity.class);
						// Appending "" turns the orderId into a String extra.
						intent.putExtra("orderId", listCinemaTicketInfos.get(position).getOrderId()+"");
						startActivity(intent);
					}
				}
				
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void initDate(){
		// The list is cleared before the worker starts, so it is empty until the new response has
		// been parsed.
		listCinemaTicketInfos.clear();
		showProgressDialog("请检查网络连接!");
		Thread t = new Thread(hasPaidRunnable);
		t.start();
	}
	
	
	private Runnable hasPaidRunnable = new Runnable() {
		
		@Override
		public void run() {

			// GetEnc computes enc from these three entries, so the query string below must send
			// the same action, ids and time_stamp values.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("action", "getHasPay");
			long time_stamp = Util.getTimeStamp();
			map.put("time_stamp", time_stamp);
			map.put("ids", ids);
			String enc = GetEnc.getEnc(map, "YOUR_APP_SECRET");

			HttpClient httpClient = new DefaultHttpClient();
			// Only the connect timeout is set, at 3000 ms. Exceeding it throws
			// ConnectTimeoutException, which is caught below.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 3000);

			HttpGet getMethod = new HttpGet("https://tickets.example/appAPI?"+"action=getHasPay&" + "ids="+ids+"&" + "enc=" + enc + "&" + "time_stamp=" + time_stamp);
			Log.i("login","https://tickets.example/appAPI?action=getHasPay");

			try {
				HttpResponse response = httpClient.execute(getMethod); // 发起GET请求
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = response.getEntity();
					String result = EntityUtils.toString(httpEntity, "utf-8");
					JSONObject json = new JSONObject(result);
					Message msg = new Message();
					// A result other than "ok" sends -1, as a failed request does.
					if(json.getString("result").equals("ok")){

						JSONArray jsonArray = json.getJSONArray("orders");
						if(jsonArray.length()!=0){
							for (int i = 0; i < jsonArray.length(); i++) {
								CinemaTicketInfo info = new CinemaTicketInfo();
								//订单金额
								String agio  = jsonArray.getJSONObject(i).getString("agio");
								info.setAgio(agio);
								String count  = jsonArray.getJSONObject(i).getString("count");
								info.setTicketCount(count);
								info.setState(Integer.parseInt(jsonArray.getJSONObject(i).getString("orderStatus")));
								// Every order holds a plan, which in turn holds cinema and movie
								// objects. A missing key throws JSONException, which is turned
								// into -1.
								JSONObject plan  = jsonArray.getJSONObject(i).getJSONObject("plan");
								JSONObject cinema = plan.getJSONObject("cinema");
								JSONObject movie = plan.getJSONObject("movie");
								
								String cinemaName  = cinema.getString("cinemaName");
								info.setCinemaName(cinemaName);
								String chooseseats  = jsonArray.getJSONObject(i).getString("chooseseats");
								info.setChooseSeats(chooseseats);
								String orderId  = jsonArray.getJSONObject(i).getString("orderId");
								info.setOrderId(orderId);
								String orderTime  = jsonArray.getJSONObject(i).getString("orderTime");
								info.setOrderTime(orderTime);
								//放映时间
								String playTime  = plan.getString("featureTime");
								info.setPlayTime(playTime);
								//放映厅
								String hallName  = plan.getString("hallName");
								info.setHallName(hallName);

								String mobile=jsonArray.getJSONObject(i).getString("mobile");
								info.setPhoneNum(mobile);
								
								String moiveName  = movie.getString("movieName");
								info.setMovieName(moiveName);
								// keep decides membership per order; subclasses override it to
								// filter this shared loading code.
								if(keep(info)) listCinemaTicketInfos.add(info);
							}
							msg.what = listCinemaTicketInfos.isEmpty() ? NO_ORDERS_GET_HAS_PAY : GET_HAS_PAY;
							handler.sendMessage(msg);
						}else{
							msg.what = NO_ORDERS_GET_HAS_PAY;
							handler.sendMessage(msg);
						}

					}else{
						handler.sendEmptyMessage(-1);
					}

				}else{
					handler.sendEmptyMessage(-1);
				}
			} catch (ClientProtocolException e) {
				// Each failure below sends -1: the toast shows and the dialog closes.
				Message msg = Message.obtain();
				msg.what = -1;
				handler.sendMessage(msg);
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				
				Message msg = Message.obtain();
				msg.what = -1;
				handler.sendMessage(msg);
				e.printStackTrace();
			}catch (IOException e) {
				handler.sendEmptyMessage(-1);
				e.printStackTrace();
			} catch (JSONException e) {
				handler.sendEmptyMessage(-1);
				e.printStackTrace();
			} finally {
				// Runs on success and on every caught failure, releasing the client's connections
				// after each request.
				httpClient.getConnectionManager().shutdown();
			}

		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_HAS_PAY:
				cancelProgressDialog();
				flag = false;
				// The first successful load creates the adapter and attaches it; later loads reuse
				// it and only notify.
				if(adp==null){
					adp = new BaseListviewAdpter<CinemaTicketInfo>(getActivity(), listCinemaTicketInfos, R.layout.fragment_mine_cinema_ticket_item2) {
						@Override
						public void convert(ViewHolder helper, CinemaTicketInfo item) {
							helper.setText(R.id.fragment_item_ticket_name, item.getCinemaName());
							helper.setText(R.id.fragment_item_ticket_count, "数量："+item.getTicketCount()+"张");
							helper.setText(R.id.fragment_item_ticket_totle_price, "总价："+item.getAgio()+"元");
							int status = item.getState();
							// Statuses 1 to 5 get fixed labels. Any other value leaves tv_status
							// as it was in the reused row view.
							switch (status) {
							case 1:
								helper.setText(R.id.tv_status, "待支付");
								break;
							case 2:
								helper.setText(R.id.tv_status, "已取消");	
								break;
							case 3:
								helper.setText(R.id.tv_status, "已付款");
								break;
							case 4:
								helper.setText(R.id.tv_status, "购票成功");
								break;
							case 5:
								helper.setText(R.id.tv_status, "购票失败");
								break;

							default:
								break;
							}
						}
					};
					mListView.setAdapter(adp);
				}else{
					adp.notifyDataSetChanged();				
				}
				break;
			case NO_ORDERS_GET_HAS_PAY:
				cancelProgressDialog();
				flag = false;
				// adp is still null if the very first load found no orders.
				if(adp!=null){
					adp.notifyDataSetChanged();	
				}
				tvNodata.setVisibility(View.VISIBLE);
				break;
			// flag is not cleared here, so a failed load is retried by the next onResume.
			case -1:
				cancelProgressDialog();
				showToast("连接异常");
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onResume() {
		super.onResume();
		if(Util.isNetworkAvailable(getActivity())){
			// Together, a null adapter and a true flag allow loading only until one load has
			// succeeded or returned no orders.
			if(adp==null&&flag==true){
				initDate();
			}
		}else{
			showToast("请检查网络连接");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by resultCode 2, not by requestCode. data must then carry an
		// "orderId" extra.
		switch (resultCode) {
		case 2:
			String orderId = data.getStringExtra("orderId");
			getPostionFromId(orderId);
			// The host must be a MyCinemaTicketActivity, whose waiting-payment fragment also drops
			// the same order.
			MyCinemaTicketActivity parent = (MyCinemaTicketActivity) getActivity();
			((TicketWaitPaymentFragment)parent.getGrabFragmentWait()).getPostionFromId(orderId);
			break;
		}
	}
	
	// Whether a loaded order belongs in this list; TicketWaitPaymentFragment keeps only unpaid ones.
	protected boolean keep(CinemaTicketInfo info){
		return true;
	}
	
	/**
	 * Finds the first row whose orderId matches by a linear scan and removes it. It then refreshes
	 * the adapter, so adp must already exist, and shows the no-data text once the list is empty.
	 */
	public void getPostionFromId(String orderId){
		int postion = 0;
		// A matching order stops the scan, so only its first occurrence is removed.
		for (int i = 0; i < listCinemaTicketInfos.size(); i++) {
			if(listCinemaTicketInfos.get(i).getOrderId().equals(orderId)){
				postion = i;
				break;
			}
		}
		listCinemaTicketInfos.remove(postion);
		adp.notifyDataSetChanged();
		if(listCinemaTicketInfos.size()<1){
			tvNodata.setVisibility(View.VISIBLE);
		}
	}

}
