package com.beltalia.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.beltalia.activity.BuyTicketSelectCinema;
import com.beltalia.activity.CinemaRoutPlanActivity;
import com.beltalia.activity.CinemaSearchActivity;
import com.beltalia.activity.CinemaSelectFilmActivity;
import com.beltalia.activity.MainTabActivity;
import com.beltalia.activity.RoutelistActivity;
import com.beltalia.activity.SelectSeatBuyTicketActivity;
import com.beltalia.activity.SubmitOrderActivity;
import com.beltalia.bean.CinemaInfo;
import com.beltalia.bean.CinemaTicketInfo;
import com.beltalia.bean.FilmInfo;
import com.beltalia.seatchoose.view.SeatTableView;
import com.beltalia.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuyTicketTest {

	@Before
	public void city() {
		Host.app().getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("cityId", "1").commit();
	}

	@Test
	public void filmTabListsTheCitysMoviesAndOpensTheirCinemas() throws Exception {
		Host.app().getSharedPreferences("city", Context.MODE_PRIVATE).edit().clear().commit();
		MainTabActivity main = main();
		Dialog[] city = new Dialog[1];
		Host.idleUntil(() -> (city[0] = dialog("城市定位")) != null);
		city[0].findViewById(R.id.bt_confirm).performClick();
		ListView films = main.findViewById(R.id.film_lv);
		Host.idleUntil(() -> col(films, R.id.film_name).size() == 4);
		assertEquals(Arrays.asList("云端之城", "夏日回声", "深海信号", "纸飞机"), col(films, R.id.film_name));
		Host.bindLocation();
		click(films, 1);
		assertEquals("夏日回声", text(Host.next(BuyTicketSelectCinema.class), R.id.film_name));
	}

	@Test
	public void cinemasOfAFilmShowHotAddressAndDistanceAndTheSearchGetsTheShownOnes() throws Exception {
		BuyTicketSelectCinema a = cinemas(1);
		ListView list = a.findViewById(R.id.buy_ticket_select_cinema_list);
		assertEquals(Arrays.asList("长安街影城", "西单星光影院", "海淀巨幕影城"), col(list, R.id.cinema_name));
		assertEquals(Arrays.asList("98", "91", "86"), col(list, R.id.lowest_price));
		assertEquals("北京市西城区西单北大街120号", col(list, R.id.cinema_address).get(1));
		assertEquals(Arrays.asList("500m", "2.0km", "5.0km"), col(list, R.id.cinema_distance));
		assertEquals(Arrays.asList("西单星光影院"), district(a, 2, 1));
		a.findViewById(R.id.head_cinema_search).performClick();
		Intent search = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(CinemaSearchActivity.class.getName(), search.getComponent().getClassName());
		List<?> shown = (List<?>) search.getSerializableExtra("listCinemaInfo");
		assertEquals("西单星光影院", ((CinemaInfo) shown.get(0)).getCinemaName());
		assertEquals(1, shown.size());
	}

	@Test
	public void districtAllRestoresEveryCinema() throws Exception {
		BuyTicketSelectCinema a = cinemas(1);
		assertEquals(Arrays.asList("海淀巨幕影城"), district(a, 3, 1));
		assertEquals(3, district(a, 0, 3).size());
	}

	@Test
	public void aFilmWithNoCinemaInTheCityShowsNoData() throws Exception {
		BuyTicketSelectCinema a = cinemas(4);
		Host.idleUntil(() -> a.findViewById(R.id.tv_no_data).isShown());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.buy_ticket_select_cinema_list).getVisibility());
	}

	@Test
	public void reopeningAFilmWithin300sUsesTheCachedCinemas() throws Exception {
		cinemas(2);
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ListView list = cinemas(2).findViewById(R.id.buy_ticket_select_cinema_list);
		assertEquals(Arrays.asList("长安街影城", "西单星光影院"), col(list, R.id.cinema_name));
	}

	@Test
	public void cinemaTabListsDistancesAndBuyOpensTheCinemasShowings() throws Exception {
		MainTabActivity main = main();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		Host.idleUntil(() -> main.findViewById(R.id.cinema_lv) != null && col(main.findViewById(R.id.cinema_lv), R.id.cinema_name).size() == 3);
		ListView list = main.findViewById(R.id.cinema_lv);
		assertEquals(Arrays.asList("长安街影城", "西单星光影院", "海淀巨幕影城"), col(list, R.id.cinema_name));
		assertEquals(Arrays.asList("500m", "2.0km", "5.0km"), col(list, R.id.cinema_distance));
		list.getChildAt(2).findViewById(R.id.paytikit).performClick();
		assertEquals(3, Host.app().getSharedPreferences("cinemaConfig", 0).getInt("cinemaId", 0));
		CinemaSelectFilmActivity plans = Host.next(CinemaSelectFilmActivity.class);
		assertEquals("海淀巨幕影城", text(plans, R.id.cinema_select_name));
		assertEquals(Arrays.asList("深海信号", "云端之城", "纸飞机"), rows(plans, R.id.plan_movie_name, 3));
	}

	@Test
	public void searchNarrowsByNameAndOpensTheCinema() throws Exception {
		cinemas(1).findViewById(R.id.head_cinema_search).performClick();
		CinemaSearchActivity search = Host.next(CinemaSearchActivity.class);
		((TextView) search.findViewById(R.id.cinema_search_edit)).setText("影城");
		ListView list = search.findViewById(R.id.cinema_search_list);
		Host.idleUntil(() -> col(list, R.id.cinema_name).size() == 2);
		assertEquals(Arrays.asList("长安街影城", "海淀巨幕影城"), col(list, R.id.cinema_name));
		click(list, 1);
		assertEquals("海淀巨幕影城", text(Host.next(CinemaSelectFilmActivity.class), R.id.cinema_select_name));
	}

	@Test
	public void showingsOfTheFilmOpenSeatsAndTheAddressOpensTheRoute() throws Exception {
		CinemaSelectFilmActivity a = showings();
		assertEquals("长安街影城", text(a, R.id.cinema_select_name));
		assertEquals(Arrays.asList("1号厅", "2号厅"), rows(a, R.id.plan_hall_name, 2));
		assertEquals(Arrays.asList("35.0元", "35.0元"), rows(a, R.id.plan_price, 2));
		click(a.findViewById(R.id.cinema_select_plan_list), 1);
		Intent seat = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectSeatBuyTicketActivity.class.getName(), seat.getComponent().getClassName());
		assertEquals(Arrays.asList("云端之城", "长安街影城", rows(a, R.id.plan_feature_time, 2).get(1), "35.0", "2号厅"),
				Arrays.asList(seat.getStringExtra("movieName"), seat.getStringExtra("cinemaName"), seat.getStringExtra("featureTime"),
						seat.getStringExtra("price"), seat.getStringExtra("screenName")));
		assertEquals(102, seat.getLongExtra("planId", 0));
		a.findViewById(R.id.cinema_select_address).performClick();
		Intent route = shadowOf(a).getNextStartedActivity();
		assertEquals(CinemaRoutPlanActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("长安街影城", route.getStringExtra("cinemaName"));
		assertEquals(39.9087, route.getDoubleExtra("enLatitude", 0), 1e-3);
	}

	@Test
	public void seatsChosenBecomeAnOrderAndCanBeShared() throws Exception {
		Host.logIn("u951", "13555000951", "u951");
		SelectSeatBuyTicketActivity a = seats(1);
		assertEquals("13555000951", text(a, R.id.order_phone));
		List<JSONObject> free = free(102, 2, 1);
		tap(a, free.get(0));
		assertEquals(label(free.get(0)), text(a, R.id.seat1));
		assertEquals("35.0元", text(a, R.id.total_price));
		tap(a, free.get(1));
		assertEquals("70.0元", text(a, R.id.total_price));
		a.findViewById(R.id.cinema_film_share).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.startsWith("想去看电影:云端之城。影院：长安街影城场次："));
		a.findViewById(R.id.submit_order).performClick();
		SubmitOrderActivity order = Host.next(SubmitOrderActivity.class);
		assertEquals("座位【" + label(free.get(0)) + "," + label(free.get(1)) + "】", text(order, R.id.submit_seats));
		assertEquals("总金额【70.0】", text(order, R.id.submit_price));
		assertEquals("购票手机号【13555000951】", text(order, R.id.submit_phone));
		assertEquals(Arrays.asList("长安街影城", "云端之城", "2号厅"),
				Arrays.asList(text(order, R.id.submit_cinema_name), text(order, R.id.submit_movie_name), text(order, R.id.submit_hall_name)));
		api("order_cancel&orderId=" + ((CinemaTicketInfo) order.getIntent().getSerializableExtra("order")).getOrderId());
	}

	@Test
	public void seatMapFollowsSeatInfoAndTakesUpToFourSeats() throws Exception {
		SelectSeatBuyTicketActivity a = seats(0);
		tap(a, new JSONObject("{graphRow:4,graphCol:3}"));
		tap(a, new JSONObject("{graphRow:1,graphCol:7}"));
		assertEquals("", text(a, R.id.seat1));
		List<JSONObject> free = free(101, 5, 7);
		for (JSONObject seat : free) {
			tap(a, seat);
		}
		assertEquals("最多只能选4个座位！", Host.toast());
		assertEquals(Arrays.asList(label(free.get(0)), label(free.get(3)), "140.0元"), texts(a, R.id.seat1, R.id.seat4, R.id.total_price));
		assertTrue(label(free.get(0)).endsWith("排7座"));
		tap(a, free.get(1));
		assertEquals(Arrays.asList(label(free.get(0)), label(free.get(2)), label(free.get(3)), "", "105.0元"),
				texts(a, R.id.seat1, R.id.seat2, R.id.seat3, R.id.seat4, R.id.total_price));
	}

	@Test
	public void submitChecksPhoneAndSeatsAndASeatTakenMeanwhileReloadsTheMap() throws Exception {
		Host.logIn(null, null, null);
		SelectSeatBuyTicketActivity a = seats(1);
		TextView phone = a.findViewById(R.id.order_phone);
		assertEquals("", phone.getText().toString());
		assertEquals("请输入您的购票手机号码！", submit(a));
		phone.setText("1385550095");
		assertEquals("请输入11位合法的手机号码！", submit(a));
		phone.setText("13555000953");
		submit(a);
		assertEquals("请选择座位", Host.toast());
		JSONObject seat = free(102, 1, 1).get(0);
		tap(a, seat);
		String id = api("order_add&planId=102&getTicketPhone=13555000954&seatids=" + seat.getString("seatNo")).getJSONObject("order").getString("orderId");
		submit(a);
		Host.idleUntil(() -> "订单中含有座位被锁定，请重新选择座位！".equals(Host.toast()) && !ShadowDialog.getLatestDialog().isShowing());
		tap(a, seat);
		tap(a, seat);
		assertEquals(Arrays.asList("", ""), texts(a, R.id.seat1, R.id.total_price));
		api("order_cancel&orderId=" + id);
	}

	@Test
	public void cancellingTheOrderAnswers2WithItsIdAndFreesTheSeats() throws Exception {
		Host.logIn("u955", "13555000955", "u955");
		SelectSeatBuyTicketActivity a = seats(1);
		JSONObject seat = free(102, 1, 1).get(0);
		tap(a, seat);
		submit(a);
		SubmitOrderActivity order = Host.next(SubmitOrderActivity.class);
		assertEquals(1, state(seat));
		order.findViewById(R.id.submit_cancel).performClick();
		Host.idleUntil(order::isFinishing);
		assertEquals(2, shadowOf(order).getResultCode());
		assertEquals(((CinemaTicketInfo) order.getIntent().getSerializableExtra("order")).getOrderId(),
				shadowOf(order).getResultIntent().getStringExtra("orderId"));
		assertEquals(0, state(seat));
	}

	@Test
	public void routesListTheLinesAndThePickedOneShowsItsSteps() throws Exception {
		CinemaRoutPlanActivity a = route("北京");
		RoutelistActivity list = Host.next(RoutelistActivity.class);
		ListView lines = list.findViewById(R.id.route_list);
		Host.idleUntil(() -> lines.getChildCount() == 2);
		assertEquals(Arrays.asList("1路", "特2路"), col(lines, R.id.route_item_road));
		assertTrue(col(lines, R.id.route_item_distance).get(1).matches("约\\d+分钟  \\|  途经1站  \\|  步行550米"));
		click(lines, 1);
		assertEquals(1, shadowOf(list).getResultCode());
		shadowOf(a).receiveResult(list.getIntent(), 1, shadowOf(list).getResultIntent());
		Host.idleUntil(() -> text(a, R.id.rout_plan_steps).length() > 0);
		assertTrue(text(a, R.id.rout_plan_steps).matches("约\\d+分钟\n步行380米\n乘坐特2路，途经1站\n步行170米"));
	}

	@Test
	public void routesWithoutACityShowNone() throws Exception {
		route("");
		RoutelistActivity list = Host.next(RoutelistActivity.class);
		Host.idleUntil(() -> list.findViewById(R.id.tv_no_data).isShown());
		assertEquals("未找到公交路线", Host.toast());
	}

	private static CinemaRoutPlanActivity route(String city) {
		((MyApplication) Host.app()).cityName = city;
		CinemaSelectFilmActivity plans = showings();
		plans.findViewById(R.id.cinema_select_address).performClick();
		CinemaRoutPlanActivity a = Host.next(CinemaRoutPlanActivity.class);
		a.findViewById(R.id.rout_plan_bus).performClick();
		return a;
	}

	private static String submit(SelectSeatBuyTicketActivity a) {
		a.findViewById(R.id.submit_order).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		TextView content = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_content);
		if (content == null) {
			return null;
		}
		d.findViewById(R.id.bt_confirm).performClick();
		return content.getText().toString();
	}

	private static int state(JSONObject seat) throws Exception {
		JSONArray seats = api("seat_info&planId=102").getJSONArray("seats");
		for (int i = 0;; i++) {
			if (seats.getJSONObject(i).getString("seatNo").equals(seat.getString("seatNo"))) {
				return seats.getJSONObject(i).getInt("seatState");
			}
		}
	}

	private static BuyTicketSelectCinema cinemas(long movieId) {
		Host.bindLocation();
		FilmInfo film = new FilmInfo();
		film.setFilmName("云端之城");
		film.setMovvieId(movieId);
		BuyTicketSelectCinema a = Robolectric.buildActivity(BuyTicketSelectCinema.class,
				new Intent(Host.app(), BuyTicketSelectCinema.class).putExtra("filmFragmentData", film)).setup().get();
		ListView list = a.findViewById(R.id.buy_ticket_select_cinema_list);
		Host.idleUntil(() -> list.getChildCount() > 0 && !col(list, R.id.cinema_distance).contains("获取中")
				|| a.findViewById(R.id.tv_no_data).isShown());
		return a;
	}

	private static List<String> district(BuyTicketSelectCinema a, int row, int n) {
		a.findViewById(R.id.select_unpress_tv).performClick();
		ListView districts = shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.listView2);
		Host.idleUntil(() -> districts.getChildCount() == 4);
		assertEquals(Arrays.asList("全部", "东城区", "西城区", "海淀区"), col(districts, R.id.choose_item_tv));
		click(districts, row);
		ListView list = a.findViewById(R.id.buy_ticket_select_cinema_list);
		Host.idleUntil(() -> list.getChildCount() == n);
		return col(list, R.id.cinema_name);
	}

	private static CinemaSelectFilmActivity showings() {
		click(cinemas(1).findViewById(R.id.buy_ticket_select_cinema_list), 0);
		return Host.next(CinemaSelectFilmActivity.class);
	}

	private static SelectSeatBuyTicketActivity seats(int showing) {
		CinemaSelectFilmActivity a = showings();
		rows(a, R.id.plan_hall_name, 2);
		click(a.findViewById(R.id.cinema_select_plan_list), showing);
		SelectSeatBuyTicketActivity s = Host.next(SelectSeatBuyTicketActivity.class);
		Host.idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		return s;
	}

	/** The first n free seats of the plan from seat column minCol on, as seat_info answers now. */
	private static List<JSONObject> free(long planId, int n, int minCol) throws Exception {
		JSONArray seats = api("seat_info&planId=" + planId).getJSONArray("seats");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < seats.length() && out.size() < n; i++) {
			if (seats.getJSONObject(i).getInt("seatState") == 0 && seats.getJSONObject(i).getInt("seatCol") >= minCol) {
				out.add(seats.getJSONObject(i));
			}
		}
		return out;
	}

	private static String label(JSONObject seat) throws Exception {
		return seat.getString("seatRow") + "排" + seat.getString("seatCol") + "座";
	}

	/** Draws the map as the screen would and taps the middle of a seat where onDraw put it: three rows and 20 px down, panned. */
	private static void tap(SelectSeatBuyTicketActivity a, JSONObject seat) throws Exception {
		SeatTableView v = a.findViewById(R.id.seatviewcont);
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		float w = v.getSeatWidth(), x = v.mPosX + (seat.getInt("graphCol") - 0.5f) * w, y = v.mPosY + (seat.getInt("graphRow") + 2.5f) * w + 20;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
		Host.idleUntil(() -> true);
	}

	private static JSONObject api(String query) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1/appAPI?enc=t&time_stamp=1&action=" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** The tab screen once its update check has answered, so that no worker outlives the test. */
	private static MainTabActivity main() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Host.idleUntil(() -> dialog("发现新版本") != null);
		return main;
	}

	private static Dialog dialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = d.findViewById(R.id.tv_title);
			if (d.isShowing() && t != null && t.getText().toString().startsWith(title)) {
				return d;
			}
		}
		return null;
	}

	private static void click(ListView list, int row) {
		list.performItemClick(list.getChildAt(row), row, row);
	}

	private static List<String> texts(Activity a, int... ids) {
		List<String> out = new ArrayList<String>();
		for (int id : ids) {
			out.add(text(a, id));
		}
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> rows(CinemaSelectFilmActivity a, int id, int n) {
		ListView list = a.findViewById(R.id.cinema_select_plan_list);
		Host.idleUntil(() -> list.getChildCount() == n);
		return col(list, id);
	}

	/** The texts of view id in each shown row of list. */
	private static List<String> col(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return out;
	}
}
