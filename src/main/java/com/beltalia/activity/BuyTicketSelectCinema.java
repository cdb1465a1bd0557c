/*
 * Shows the cinemas that play one film in the user's saved city, lets the user narrow them by
 * district, and opens the next screen for a chosen cinema. onCreate binds a location service,
 * builds the list adapter, and then either parses a cached server reply or fetches one on a worker
 * thread. parseCinemaInf fills cinemaInfoAll and the district names, then posts REQUEST_DATA_OK so
 * the main-thread handler copies the chosen district into cinemaInfo, the list the adapter
 * displays. The location fix and the server data can arrive in either order, so the flags
 * firstLocation and refresh let whichever comes second compute distances and sort cinemaInfoAll.
 * The district popup writes its choice to record and posts the same message to filter again.
 */
package com.beltalia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.model.LatLng;
import com.beltalia.adp.BaseListviewAdpter;
import com.beltalia.adp.ViewHolder;
import com.beltalia.bean.CinemaInfo;
import com.beltalia.bean.FilmInfo;
import com.beltalia.movie.R;
import com.beltalia.service.BaiduLocationService;
import com.beltalia.util.ACache;
import com.beltalia.util.GetEnc;
import com.beltalia.util.SystemBarTintManager;
import com.beltalia.util.Util;
import com.beltalia.util.UtilCinemaSortDistance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyTicketSelectCinema extends Activity{

    private FilmInfo filmData;
    private ListView listview;
    /**
     * Backing list of cinemaAdapters, holding the cinemas of the current district;
     * getDistrctCinema refills it in place, and the search screen receives it too.
     */
    private List<CinemaInfo> cinemaInfo = new ArrayList<CinemaInfo>();
    /**
     * Every cinema parsed from the server reply, in server order until a valid location fix lets
     * it be sorted by distance.
     */
    private List<CinemaInfo> cinemaInfoAll = new ArrayList<CinemaInfo>();
    private BaseListviewAdpter<CinemaInfo> cinemaAdapters;
    private ProgressDialog mProgressDialog;
    private long movieId;
    private String movieName;
    private ServiceConnection conn;
    private ACache cacheSelectCinema;
    private TextView filmName;
    private ImageView select_unpress_tv;
    private ImageView imageViewback;//返回键
    // 按区域
    private String[] district = new String[] { "按区域" };
    private int displayWidth;
    private int displayHeight;
    /**
     * Selectable district names; after each parse it starts with 全部, which means no filter,
     * followed by the server's names in order.
     */
    private ArrayList<String> districts = new ArrayList<String>();
    private SharedPreferences cityConfigure;
    private String cityId;
    private PopupWindow popupWindow;
    private BaiduLocationService locationBaidu;
    /**
     * Prefix of the cache key; onCreate appends cityId and movieId, e.g. cityId "10" and movieId
     * 42 give "cache1042", so each city and film pair is cached separately.
     */
    private String cacheSelectParth = "cache";
    private BaseListviewAdpter<String> myDistrictAdp;
    private ImageView head_cinema_search = null;
    /**
     * Currently chosen district; 全部 matches every cinema in getDistrctCinema, and the matching
     * popup entry is drawn red.
     */
    private String record = "全部";
    /**
     * Set once the location service is bound; parseCinemaInf reads it to decide whether it can
     * sort by distance itself.
     */
    private AtomicBoolean firstLocation = new AtomicBoolean(false);
    /**
     * Set once server data has been parsed; read when the service connects to decide whether that
     * late fix should re-sort the list.
     */
    private AtomicBoolean refresh = new AtomicBoolean(false);
    private static final int ERR = 0;
    private static final int REQUEST_DATA_OK = 5;
    /**
     * Created on the main thread, so both messages are handled there; worker-thread code only
     * posts ERR or REQUEST_DATA_OK and never touches views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case ERR:
                // Every failure ends here with a toast and a closed loading dialog; the list keeps
                // whatever it showed before.
                Toast.makeText(BuyTicketSelectCinema.this, "访问数据异常！", Toast.LENGTH_SHORT).show();
                cancelProgressDialog();
                break;
            case REQUEST_DATA_OK://下一步的流程
                    // Rebuilds cinemaInfo from cinemaInfoAll for record and refreshes the district
                    // popup; this one path serves both a finished parse and a district tap.
                    getDistrctCinema();
                    myDistrictAdp.notifyDataSetChanged();
                    cancelProgressDialog();
                    //如果没有符合条件的电影院，显示提示页面
                    if (cinemaInfo.size() < 1) {
                        findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
                        listview.setVisibility(View.INVISIBLE);
                    }
                    else{
                        findViewById(R.id.tv_no_data).setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                        cinemaAdapters.notifyDataSetChanged();
                    }
                break;
            default:
                break;
            }
        };
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_ticket_select_cinema);
        // 当前缓存一份
        cacheSelectCinema = ACache.get(this);
        // 添加百度的绑定
        Intent locationService = new Intent(this, BaiduLocationService.class);
        // Bound with BIND_AUTO_CREATE below and unbound in onDestroy.
        conn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // From here on locationBaidu is non-null, so the next bind of each row computes a
                // distance instead of showing 获取中.
                locationBaidu = ((BaiduLocationService.LocationBinder) service).getService();
                // 第一次定位后获取的结果
                firstLocation.set(true);
                // 服务器数据已到达时，按定位结果重新计算距离并排序
                if (refresh.get()) {
                    // 定位结果无效时不刷新
                    if(locationBaidu.getLat()>900){
                        return;
                    }
                    Log.i("cinemaFragment", "回调");
                     Util.setDistancs(cinemaInfoAll, locationBaidu);
                    // setDistancs runs with this fix before the sort, the same order
                    // parseCinemaInf uses when the fix came first.
                    Collections.sort(cinemaInfoAll,
                    new UtilCinemaSortDistance());

                    // cinemaInfo is the list the adapter holds, so it is refilled in place for the
                    // chosen district rather than replaced.
                    getDistrctCinema();
                    cinemaAdapters.notifyDataSetChanged();
                }
            }
        };

        // 绑定百度
        bindService(locationService, conn, Context.BIND_AUTO_CREATE);

        ShareSDK.initSDK(this);
        // 注入adpater
        cinemaAdapters = new BaseListviewAdpter<CinemaInfo>(this,
            cinemaInfo, R.layout.cinema_item_layout) {

            @Override
            public void convert(ViewHolder helper, final CinemaInfo item) {
                helper.setText(R.id.cinema_name, item.getCinemaName());
                // 设置优惠
                View prefrential = helper.getView(R.id.preferential);
                if (item.isPreferential()) {
                    prefrential.setVisibility(View.VISIBLE);
                } else {
                    prefrential.setVisibility(View.GONE);
                }

                // 设置选座
                TextView sel_seat = (TextView) helper
                        .getView(R.id.select_seat);
                if (item.isSeat()) {
                    sel_seat.setVisibility(View.VISIBLE);
                } else {
                    sel_seat.setVisibility(View.GONE);
                }

                // 设置imax
                TextView imax = (TextView) helper.getView(R.id.imax_hall);
                if (item.isImax()) {
                    imax.setVisibility(View.VISIBLE);
                } else {
                    imax.setVisibility(View.GONE);
                }

                // 设置团购
                TextView groupPur = (TextView) helper.getView(R.id.group_pur);
                if (item.isGroupPurchase()) {
                    groupPur.setVisibility(View.VISIBLE);
                } else {
                    groupPur.setVisibility(View.GONE);
                }

                // 设置最低价格
                helper.setText(R.id.lowest_price, item.getHot());
                // 设置地址
                helper.setText(R.id.cinema_address, item.getCinemaAddress());
                // 设置距离
                if (BuyTicketSelectCinema.this.locationBaidu == null) {
                    helper.setText(R.id.cinema_distance, "获取中");
                } else {
                    if(locationBaidu.getLat()>900){
                        helper.setText(R.id.cinema_distance, "获取中");
                        return;
                    }
                    // 当前定位数据不为空(距离设置)
                    helper.setText(
                        R.id.cinema_distance,
                        Util.getDistanceDes(
                            BuyTicketSelectCinema.this.locationBaidu
                                    .getLng(),
                            BuyTicketSelectCinema.this.locationBaidu
                                    .getLat(), Double
                                    .parseDouble(item.getLongtitude()),
                            Double.parseDouble(item.getLatitude())));
                }
            }
        };

        // The caller must supply a FilmInfo under filmFragmentData; its name and id drive the
        // title, the cache key and the request.
        filmData = (FilmInfo) this.getIntent().getSerializableExtra("filmFragmentData");

        
        movieName = filmData.getFilmName();
        movieId = filmData.getMovvieId();
        cityConfigure = BuyTicketSelectCinema.this.getSharedPreferences("city", Context.MODE_PRIVATE);
        // cityId is null if the city preference was never saved; string concatenation then puts
        // the text null into the cache key and the URL.
        cityId = cityConfigure.getString("cityId", null);

        cacheSelectParth = cacheSelectParth + cityId + movieId;
        // initUI runs before setAdapter because initUI is what finds listview.
        initUI();
        listview.setAdapter(cinemaAdapters);
        // A cached reply skips the network; parseCinemaInf then runs on the main thread and still
        // reports through the handler, just as the worker path does.
        String cacheResult = cacheSelectCinema.getAsString(cacheSelectParth);
        if (cacheResult != null) {
            parseCinemaInf(cacheResult);
        } else {
            loadCinema();
        }
        // 窗体初始化
        initPopupWindow();
        // The translucent status bar is applied only from KitKat on; the tint manager then colors
        // the bar red.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(Color.parseColor("#c80702"));
    }

    /**
     * 设置透明状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // OR sets the translucent flag and AND with its complement clears it, leaving the other
        // window flags unchanged.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    
    /**
     * Fetches the cinema list for movieId and cityId on a new thread; the dialog shown here is
     * closed by the handler on success and on error.
     */
    private void loadCinema() {
        // Without a network it returns with only a toast, so no dialog is left open.
        if (!Util.isNetworkAvailable(this)) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            showProgressDialog("正在加载数据,请耐心等待!");
            // 1、影院
            new Thread(new Runnable() {
                

                @Override
                public void run() {
                    // The same values go into the params map signed by GetEnc and into the URL,
                    // and the timestamp is taken once, so the signed and sent values are
                    // identical.
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("action", "cinemaOnMovie");
                    params.put("movieId", movieId);
                    params.put("cityId", cityId);
                    long time_stamp = Util.getTimeStamp();
                    params.put("time_stamp", time_stamp + "");
                    String enc = GetEnc.getEnc(params, "ENC_KEY_PLACEHOLDER");
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet getMethod = new HttpGet(
                        "http://api.ticket-service.example/appAPI?"
                                + "action=cinemaOnMovie" + "&cityId="
                                + cityId + "&movieId=" + movieId + "&enc="
                                + enc + "&time_stamp=" + time_stamp);

                    System.out.println("http://api.ticket-service.example/appAPI?"
                            + "action=cinemaOnMovie" + "&cityId="
                            + cityId + "&movieId=" + movieId + "&enc="
                            + enc + "&time_stamp=" + time_stamp);
                    try {
                        HttpResponse httpResponse = httpClient
                                .execute(getMethod);
                        System.out.println("应答码="
                                + httpResponse.getStatusLine()
                                        .getStatusCode());
                        // Only a 200 reply is read; any other status, and any exception, including
                        // JSON errors in the result check, ends as ERR.
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            String result = EntityUtils.toString(
                                httpResponse.getEntity(), "utf-8");
                            Log.i("BuyTicketSelectCinema", result+"区域");
                            // 缓存放进去
                            if (new JSONObject(result).getString("result").equals("ok")) {
                                cacheSelectCinema.put(cacheSelectParth,
                                    result,300);
                            }
                            // 解析请求的数据
                            parseCinemaInf(result);
                        } else {
                            handler.sendEmptyMessage(ERR);
                        }

                    } catch (Exception e) {
                        Message msg = Message.obtain();
                        msg.what = ERR;
                        handler.sendMessage(msg);
                    } finally {
                        // Shutting down the connection manager in finally releases the client's
                        // connections on every path.
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }).start();
        }
    }

    // 解析服务器给予的影院信息
    public void parseCinemaInf(final String result) {
        try {
            JSONObject object = new JSONObject(result);
            if (object.getString("result").equals("ok")) {
                JSONObject data = object.getJSONObject("data");
                JSONArray district = data.getJSONArray("district");
                JSONArray cinemas = data.getJSONArray("cinemas");
                // districts is reset with 全部 first, so the no-filter entry stays at the top of the
                // popup.
                districts.clear();
                districts.add("全部");
                for (int j = 0; j < cinemas.length(); j++) {
                    CinemaInfo cinema = new CinemaInfo();
                    JSONObject cinemasInfo = cinemas.getJSONObject(j);
                    cinema.setCinemaId(Integer.parseInt(cinemasInfo.getString("cinemaId")));
                    cinema.setCinemaName(cinemasInfo.getString("cinemaName"));
                    cinema.setCinemaAddress(cinemasInfo.getString("cinemaAddress"));
                    cinema.setHot(cinemasInfo.getString("hot"));
                    // This value is overwritten a few lines down by districtName, which is the
                    // field getDistrctCinema matches on.
                    cinema.setDistrictName(cinemasInfo.getString("cinemaAddress"));
                    String latitude = cinemasInfo.getString("latitude");
                    String longtitude = cinemasInfo.getString("longitude");
                    // Raw coordinates pass through Util.transBaidu and are stored as strings; the
                    // adapter and the distance code parse these converted values back.
                    LatLng latlng = Util.transBaidu(Double.parseDouble(latitude),Double.parseDouble(longtitude));
                    cinema.setLatitude(latlng.latitude + "");
                    cinema.setLongtitude(latlng.longitude + "");
                    cinema.setDistrictName(cinemasInfo.getString("districtName"));
                    cinemaInfoAll.add(cinema);
                }
                // refresh is set before the location check, so a service that connects after this
                // point re-sorts the list.
                refresh.set(true);
                // If a valid fix already exists, the sort happens here; otherwise
                // onServiceConnected does it when it connects with refresh set.
                if (firstLocation.get() && locationBaidu.getLat() <= 900) {
                    // 第一次定位有数据
                    Util.setDistancs(cinemaInfoAll, locationBaidu);
                    Collections.sort(cinemaInfoAll,new UtilCinemaSortDistance());
                }
                for (int i = 0; i < district.length(); i++) {
                   String dis = district.getString(i);
                    districts.add(dis);
                }
                // Posting instead of touching the adapter keeps list changes on the main thread,
                // since this may run on the worker thread.
                Message msg = Message.obtain();
                msg.what = REQUEST_DATA_OK;
                handler.sendMessage(msg);
            } else {
                // 数据异常
                Message msg = Message.obtain();
                msg.what = ERR;
                handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            // Malformed JSON is reported the same way as a server error.
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = ERR;
            handler.sendMessage(msg);
        }
    }

    /**
     * 初始化popupwindow
     */
    private void initPopupWindow() {
        // 创建View
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The popup holds two lists: listView1 with the single label and listView2 with the
        // districts.
        View contentView = layoutInflater.inflate(
            R.layout.view_region, null);
        // 区域listview1
        ListView listView1 = (ListView) contentView
                .findViewById(R.id.listView1);
        // 区域listview2
        ListView listView2 = (ListView) contentView
                .findViewById(R.id.listView2);

        // 设置弹出的窗口
        popupWindow = new PopupWindow(contentView);
        popupWindow.setFocusable(true);

        // 区域
        listView1.setAdapter(new ArrayAdapter(BuyTicketSelectCinema.this,R.layout.choose_item,R.id.choose_item_tv, district));

        // listView2的区域数据适配器，当前选中的区域标红
        myDistrictAdp = new BaseListviewAdpter<String>(this, districts, R.layout.choose_item) {
            @Override
            public void convert(ViewHolder helper, String item) {
                TextView tv = (TextView) helper.getView(R.id.choose_item_tv);
                tv.setTextColor(Color.parseColor("#000000"));
                if (item.equals(record)) {
                    tv.setTextColor(Color.parseColor("#c80702"));
                }
                tv.setText(item);
            }
        };
        listView2.setAdapter(myDistrictAdp);

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a district stores it in record and reuses REQUEST_DATA_OK, which filters
                // cinemaInfo again and repaints the popup so the new choice turns red.
                record = districts.get(position);
                Log.i("BuyTicketSelectCinema", record);
                Message msg = Message.obtain();
                msg.what = REQUEST_DATA_OK;
                handler.sendMessage(msg);

                popupWindow.dismiss();
            }
        });

        // 设置宽度
        popupWindow.setWidth(displayWidth);
        // 设置高度
        popupWindow.setHeight(displayHeight);
        // 设置popupwindow的背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_bg));
        // 点击窗口外部可关闭
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Finds the views, wires the clicks and measures the display; it must run before
     * initPopupWindow and before listview is used.
     */
    private void initUI() {
        select_unpress_tv = (ImageView) findViewById(R.id.select_unpress_tv);
        head_cinema_search = (ImageView) findViewById(R.id.head_cinema_search);
        
        head_cinema_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent j = new Intent();
                j.setClass(BuyTicketSelectCinema.this, CinemaSearchActivity.class);
                // Passes the current filtered list, cast to Serializable, so the search works over
                // the cinemas of the chosen district.
                j.putExtra("listCinemaInfo", (Serializable) cinemaInfo);
                startActivity(j);
            }
        });
        // 获取winwows高度和宽度
        displayWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        // Sixty percent of the display height, e.g. a 1920-pixel display gives 1152; this becomes
        // the popup height.
        displayHeight = (int) (this.getWindowManager().getDefaultDisplay().getHeight() * 0.6);

        filmName = (TextView) findViewById(R.id.film_name);
        filmName.setText(movieName);
        select_unpress_tv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The popup opens anchored below the filter icon.
                popupWindow.showAsDropDown(select_unpress_tv);
            }
        });
        
        imageViewback = (ImageView) findViewById(R.id.head_back_img);
        imageViewback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //清空弹出窗口数据，（回到首页弹出区域显示“上一次内容”）
                districts=null;
                BuyTicketSelectCinema.this.finish();
            }
        });

        listview = (ListView) findViewById(R.id.buy_ticket_select_cinema_list);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows shift adapter positions, so they are subtracted before indexing
                // cinemaInfo; with one header, a tap at position 3 selects index 2.
                position = position - listview.getHeaderViewsCount();
                Intent intent = new Intent(BuyTicketSelectCinema.this,CinemaSelectFilmActivity.class);
                Bundle bundle = new Bundle();
                // The next screen receives the film, the chosen cinema and filmOnPlayingFlag set
                // to true; both bundles merge into the same intent extras.
                bundle.putSerializable("filmData", filmData);
                intent.putExtras(bundle);
                Bundle bundleCinema = new Bundle();
                bundleCinema.putSerializable("cinemaData", cinemaInfo.get(position));
                intent.putExtras(bundleCinema)
                    .putExtra("filmOnPlayingFlag", true);
                startActivity(intent);
            }
        });
    }

    public void showProgressDialog(String msg) {
        // Created once and reused; it is not cancelable, so it stays up until cancelProgressDialog
        // runs.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }

        // A null or empty message falls back to a default text.
        if (TextUtils.isEmpty(msg)) {
            msg = "正在加载数据...";
        }

        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void cancelProgressDialog() {
        // The null check covers runs where the dialog was never created, such as a start from the
        // cache.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 判断网络是否可用
        if (!Util.isNetworkAvailable(this)) {
            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
        } else {

            if (listview == null) {
                loadCinema();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate before the activity goes away.
        unbindService(conn);
        super.onDestroy();
    }

    
    /**
     * Clears and refills cinemaInfo in place instead of replacing it, because the adapter keeps
     * that reference; order follows cinemaInfoAll, so a distance sort carries into the filtered
     * list.
     */
    public void getDistrctCinema() {
        cinemaInfo.clear();
        // 全部 copies every cinema; any other name keeps only the cinemas whose districtName equals
        // it exactly, and an empty result makes the handler show the no-data view.
        if (record.equals("全部")) {// 全部
            cinemaInfo.addAll(cinemaInfoAll);
        } else { // 选择全部之外的其他区域，根据区域查询，显示对应区域的数据
            for (int i = 0; i < cinemaInfoAll.size(); i++) {
                if (cinemaInfoAll.get(i).getDistrictName().equals(record)) {
                    cinemaInfo.add(cinemaInfoAll.get(i));
                }
            }
        }
    }
}
