/*
 * Shows a list of public-transit routes between two points and lets the user pick one. onCreate
 * reads the start and end coordinates and the city from the launching intent, builds two plan
 * nodes and starts an asynchronous transit search with this activity as listener.
 * onGetTransitRouteResult turns each returned route into a RouteBean holding a duration, station
 * and walking summary plus a chain of line names, and binds them to the ListView. Tapping a row
 * sends the row position back with the same coordinates and city, then closes the screen.
 */
package com.beltalia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusLineSearch;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep.TransitRouteStepType;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.beltalia.adp.BaseListviewAdpter;
import com.beltalia.adp.ViewHolder;
import com.beltalia.bean.RouteBean;
import com.beltalia.movie.R;
import com.beltalia.util.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutelistActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnGetRoutePlanResultListener{
	BusLineSearch busline;
	// 浏览路线节点相关
	private  RoutePlanSearch mSearch = null;
	private	ListView route_list;	
	/**
	 * Filled from the latest successful transit result; beans are appended to list in this same
	 * order, so a row position matches the index of its route here.
	 */
	private List<TransitRouteLine> listR;
	private List<RouteBean> list;
	/**
	 * Built in onCreate from the intent coordinates, each falling back to 0 when its extra is
	 * missing, and passed to the transit search as start and end.
	 */
	private PlanNode stNode = null;
	private PlanNode enNode = null;
	private BaseListviewAdpter<RouteBean> adp;
	private ImageView cinema_map_back;
	private double latitude;
	private double longitude;
	private double enLatitude;
	private double enLongitude;
	private String city  ;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_list);
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            setTranslucentStatus(true);
	            getWindow().addFlags(
	                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        }
	        /***************** 设置沉浸式状态栏 颜色 **********************/
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setStatusBarTintColor(Color.parseColor("#c80702"));
		list = new ArrayList<RouteBean>();
		route_list = (ListView) findViewById(R.id.route_list);
		cinema_map_back=(ImageView) findViewById(R.id.cinema_map_back);
		cinema_map_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Releases the route search before leaving by the back button.
				mSearch.destroy();
				finish();
			}
		});
		 route_list.setOnItemClickListener(this);
		 latitude=this.getIntent().getDoubleExtra("latitude", 0);
		 longitude=this.getIntent().getDoubleExtra("longitude", 0);
		 enLatitude=this.getIntent().getDoubleExtra("enLatitude", 0);
		 enLongitude=this.getIntent().getDoubleExtra("enLongitude", 0);
		 // getStringExtra gives null when no city extra was sent, and that value goes to the
		 // search unchanged.
		 city=this.getIntent().getStringExtra("city");
		 stNode = PlanNode.withLocation(new LatLng(latitude,longitude));
		 enNode = PlanNode.withLocation(new LatLng(enLatitude,enLongitude));
        
        /*********浏览路线节点*************/
        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
			mSearch.transitSearch((new TransitRoutePlanOption())
					.from(stNode).city(city).to(enNode));
		
		
		
	}

	/**
	 * Returns result code 1 with the tapped position and the unchanged coordinates and city, so
	 * the caller receives them in onActivityResult.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
		Intent back=new Intent(this,CinemaRoutPlanActivity.class);
		Bundle b=new Bundle();
		b.putInt("position", i);
	 b.putString("city", city);
	 b.putDouble("enLatitude", enLatitude);
	 b.putDouble("enLongitude", enLongitude);
	 b.putDouble("latitude", latitude);
	 b.putDouble("longitude", longitude);
	 back.putExtras(b);
		System.out.println("i============"+i);
		this.setResult(1, back);
		finish();
		
		
	}


	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		// A null result or any error shows a toast and the empty-state view, and no list is built.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "未找到公交路线", Toast.LENGTH_SHORT).show();
			findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			listR=result.getRouteLines();
				int len=listR.size();
				TransitRouteLine tr;
				for (int i = 0; i <len; i++) {
					tr=listR.get(i);
					RouteBean mRouteBean= new RouteBean();
					List<TransitRouteLine.TransitStep> listrs = tr.getAllStep();
					// stepDist sums walking distances; staNum sums stations passed on subway and
					// bus steps across the whole route.
					int stepDist = 0;
					int staNum=0;
					String swName="", busName="",allPr="";
					String descri = "";
					StringBuilder lineDescri =  new StringBuilder();
			       
					int length=listrs.size();
					for (int j = 0; j < length; j++) {
						TransitRouteLine.TransitStep tstep = listrs.get(j);
						VehicleInfo vehicleInfo=tstep.getVehicleInfo();//获取乘坐交通工具信息
						
						// Walking steps add only distance; subway and bus steps that carry vehicle
						// info add their station count and set swName or busName to that step's
						// line title.
						if (tstep.getStepType()==TransitRouteStepType.WAKLING) {
						stepDist+=tstep.getDistance();
						}else{
							if(tstep.getStepType()==TransitRouteStepType.SUBWAY){
								//地铁
								if(vehicleInfo!=null){
									staNum = staNum + vehicleInfo.getPassStationNum();
									swName=vehicleInfo.getTitle();
									if(vehicleInfo.getTotalPrice()!=0){
											allPr = "￥"+vehicleInfo.getTotalPrice();
									}
									System.out.println("**************1"+vehicleInfo.getTotalPrice());
								}
							}else{
								if(tstep.getStepType()==TransitRouteStepType.BUSLINE){
									//大巴
									if(vehicleInfo!=null){
										staNum=staNum+vehicleInfo.getPassStationNum();	
										busName=vehicleInfo.getTitle();
										System.out.println("**************2"+vehicleInfo.getTotalPrice());
									}
									
								}
							}
						}
						// Duration is taken in seconds and shown in minutes: 4500 s gives 75
						// minutes and 约1小时15分钟, while 3600 s gives 60, which is not over 60, so
						// 约60分钟. The text is rebuilt on each step, so what is left after the loop
						// holds the route's final totals.
						int times=tr.getDuration()/60;
						if (times>60) {
							descri = "约"+(times/60)+"小时"+(times%60)+"分钟";
						}else{
							descri = "约"+(times)+"分钟";
						}
						// With 12 stations and 800 m walked this appends "  |  途经12站  |  步行800米".
						descri += "  |  途经"+staNum+"站  |  步行"
								+stepDist+"米";
						// The first name found starts the line text. Later names are added after
						// an arrow only if the text does not already hold them as a line. swName and
						// busName keep their last value across steps, so the contains check stops
						// repeats.
						if((lineDescri.toString()).equals("")){
							// If both names are already set on this first pass, they are joined
							// with no arrow between them.
							if(!swName.equals("")){
								lineDescri.append(swName);
							}
							if(!busName.equals("")){
								lineDescri.append(busName);
							}
							
						}else{
							if(!swName.equals("")){
								// The text is split at arrows and compared by whole segment: with
								// "1号线→10路", the name "10路" is not added again, but "10" would be.
								if(!Arrays.asList(lineDescri.toString().split("→")).contains(swName)){
								lineDescri.append("→");
								lineDescri.append(swName);}
							}
							if(!busName.equals("")){
								if(!Arrays.asList(lineDescri.toString().split("→")).contains(busName)){
								lineDescri.append("→");
								lineDescri.append(busName);}
							}
						}
					}
					mRouteBean.setDistance(descri);
					mRouteBean.setRoad(lineDescri.toString());
					list.add(mRouteBean);
					
				}
				// The adapter is built once after every route is converted; convert fills the road
				// and summary text views of each row.
				adp=new BaseListviewAdpter<RouteBean>(RoutelistActivity.this, list,
						R.layout.route_item_map) {
					@Override
					public void convert(ViewHolder helper, RouteBean item) {
						helper.setText(R.id.route_item_road, item
								.getRoad());
						helper.setText(R.id.route_item_distance, item
								.getDistance());
						
					}
				};
				route_list.setAdapter(adp);
				mSearch.destroy();
				try {
				// If no routes were added, a toast says no data was found.
				if(list.isEmpty()){
					Toast.makeText(this, "没有获取到数据", Toast.LENGTH_SHORT).show();
				}
				} catch (Exception e) {
				e.printStackTrace();
				}
		}
		
		
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
		
	}
	
	@Override
	protected void onDestroy() {
		mSearch.destroy();
		super.onDestroy();
	}

}
