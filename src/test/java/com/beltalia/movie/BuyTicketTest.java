/*
 * Robolectric tests of the ticket-buying path: the film list, a film's cinemas with distance,
 * district filter and search, the cinema tab, showings, seat selection on the seat map, order
 * submit and cancel, and the bus route. It also unit-tests Util's distance, coordinate and
 * multiply helpers, distance sorting and ACache expiry. @Before stores city id 1 so screens find a
 * city. The helpers chain: cinemas opens a film's cinema list, showings opens its first cinema,
 * and seats opens a showing. list and col wait for a row count and join one column with "|". free
 * reads plan seats through Host.api, and tap turns a seat's graph position into screen
 * coordinates.
 */
package com.beltalia.movie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.view.*;
import android.widget.*;

import com.beltalia.activity.*;
import com.beltalia.bean.*;
import com.beltalia.seatchoose.view.SeatTableView;
import com.beltalia.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class BuyTicketTest {
	/**
	 * Expected cinema names in nearest-first order, shared by the film and cinema-tab lists.
	 */
	private static final String CINEMAS = "长安街影城|西单星光影院|海淀巨幕影城";

	@Before
	public void city() {
		Host.app().getSharedPreferences("city", 0).edit().putString("cityId", "1").commit();
	}

	@Test
	public void filmTabListsTheCitysMovies() {
		// Clearing the city makes the main screen raise the 城市定位 dialog, which must be confirmed
		// before films load.
		Host.app().getSharedPreferences("city", 0).edit().clear().commit();
		MainTabActivity main = main();
		Host.idleUntil(() -> dialog("城市定位") != null);
		dialog("城市定位").findViewById(R.id.bt_confirm).performClick();
		ListView films = list(main, R.id.film_lv, 4);
		assertEquals("云端之城|夏日回声|深海信号|纸飞机", col(films, R.id.film_name));
		Host.bindLocation();
		click(films, 1);
		assertEquals("夏日回声", text(Host.next(BuyTicketSelectCinema.class), R.id.film_name));
	}

	@Test
	public void cinemasOfAFilmWithDistancesAndDistricts() {
		BuyTicketSelectCinema a = cinemas(1);
		ListView list = a.findViewById(R.id.buy_ticket_select_cinema_list);
		assertEquals(CINEMAS, col(list, R.id.cinema_name));
		// The lowest price per cinema, in the same row order as the names.
		assertEquals("98|91|86", col(list, R.id.lowest_price));
		assertTrue(col(list, R.id.cinema_address).contains("|北京市西城区西单北大街120号|"));
		assertEquals("500m|2.0km|5.0km", col(list, R.id.cinema_distance));
		// Row 2 of the district popup (西城区) leaves one cinema.
		assertEquals("西单星光影院", district(a, 2, 1));
		a.findViewById(R.id.head_cinema_search).performClick();
		// The search screen then lists only that cinema.
		assertEquals("西单星光影院", col(list(Host.next(CinemaSearchActivity.class), R.id.cinema_search_list, 1), R.id.cinema_name));
		// Row 0 (全部) brings back all three.
		assertEquals(CINEMAS, district(a, 0, 3));
	}

	@Test
	public void noCinemaShowsNoDataAndReopeningUsesTheCache() {
		// Movie 4 has no cinemas, so the no-data view replaces the list.
		BuyTicketSelectCinema a = cinemas(4);
		assertTrue(a.findViewById(R.id.tv_no_data).isShown() && !a.findViewById(R.id.buy_ticket_select_cinema_list).isShown());
		// Opening movie 2 once fills the cache; with the network then removed, reopening still
		// lists its two cinemas.
		cinemas(2);
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("长安街影城|西单星光影院", col(cinemas(2).findViewById(R.id.buy_ticket_select_cinema_list), R.id.cinema_name));
	}

	@Test
	public void cinemaTabBuyOpensTheShowings() {
		MainTabActivity main = main();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ListView list = list(main, R.id.cinema_lv, 3);
		assertEquals(CINEMAS, col(list, R.id.cinema_name));
		assertEquals("500m|2.0km|5.0km", col(list, R.id.cinema_distance));
		// Taps the buy button on row 2, the third cinema.
		list.getChildAt(2).findViewById(R.id.paytikit).performClick();
		CinemaSelectFilmActivity plans = Host.next(CinemaSelectFilmActivity.class);
		assertEquals("海淀巨幕影城", text(plans, R.id.cinema_select_name));
		assertEquals("深海信号|云端之城|纸飞机", col(list(plans, R.id.cinema_select_plan_list, 3), R.id.plan_movie_name));
	}

	@Test
	public void searchNarrowsByName() {
		cinemas(1).findViewById(R.id.head_cinema_search).performClick();
		CinemaSearchActivity search = Host.next(CinemaSearchActivity.class);
		((TextView) search.findViewById(R.id.cinema_search_edit)).setText("影城");
		ListView list = list(search, R.id.cinema_search_list, 2);
		assertEquals("长安街影城|海淀巨幕影城", col(list, R.id.cinema_name));
		click(list, 1);
		assertEquals("海淀巨幕影城", text(Host.next(CinemaSelectFilmActivity.class), R.id.cinema_select_name));
	}

	@Test
	public void showingsOpenSeatsAndTheRoute() {
		CinemaSelectFilmActivity a = showings();
		ListView list = list(a, R.id.cinema_select_plan_list, 2);
		assertEquals("长安街影城", text(a, R.id.cinema_select_name));
		assertEquals("1号厅|2号厅", col(list, R.id.plan_hall_name));
		click(list, 1);
		// The intent is read from the shadow rather than through Host.next, so its extras can be
		// checked without needing the next screen.
		Intent seat = shadowOf(a).getNextStartedActivity();
		// The tapped row is the last one, so its feature time ends the column.
		assertTrue(col(list, R.id.plan_feature_time).endsWith("|" + seat.getStringExtra("featureTime")));
		assertEquals("云端之城|长安街影城|35.0|2号厅", String.join("|", seat.getStringExtra("movieName"),
				seat.getStringExtra("cinemaName"), seat.getStringExtra("price"), seat.getStringExtra("screenName")));
		// The second showing is plan 102, the plan whose seats free(102, …) reads below.
		assertEquals(102, seat.getLongExtra("planId", 0));
		a.findViewById(R.id.cinema_select_address).performClick();
		assertEquals("长安街影城", text(Host.next(CinemaRoutPlanActivity.class), R.id.rout_plan_cinema_name));
	}

	@Test
	public void seatsBecomeAnOrderAndShare() throws Exception {
		// The order phone comes from this logged-in user's mobile.
		Host.logIn("u951", "13555000951", "u951");
		SelectSeatBuyTicketActivity a = seats(1);
		List<JSONObject> free = free(102, 1);
		tap(a, free.get(0));
		// One seat costs 35.0.
		assertEquals(label(free.get(0)) + "|35.0元", text(a, R.id.seat1, R.id.total_price));
		// Two seats give 2 × 35.0 = 70.0.
		tap(a, free.get(1));
		assertEquals("70.0元", text(a, R.id.total_price));
		a.findViewById(R.id.cinema_film_share).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.startsWith("想去看电影:云端之城。影院：长安街影城场次："));
		submit(a);
		SubmitOrderActivity order = Host.next(SubmitOrderActivity.class);
		assertEquals("长安街影城|云端之城|2号厅|座位【" + label(free.get(0)) + "," + label(free.get(1)) + "】|购票手机号【13555000951】|总金额【70.0】",
				text(order, R.id.submit_cinema_name, R.id.submit_movie_name, R.id.submit_hall_name, R.id.submit_seats, R.id.submit_phone, R.id.submit_price));
		// Cancels the created order so its seats are free for other tests.
		Host.api("order_cancel&orderId=" + ((CinemaTicketInfo) order.getIntent().getSerializableExtra("order")).getOrderId());
	}

	@Test
	public void seatMapFromSeatInfoTakesUpToFour() throws Exception {
		SelectSeatBuyTicketActivity a = seats(0);
		// Taps at these two graph positions select nothing, so seat1 stays empty.
		tap(a, new JSONObject("{graphRow:4,graphCol:3}"));
		tap(a, new JSONObject("{graphRow:1,graphCol:7}"));
		assertEquals("", text(a, R.id.seat1));
		// Five free seats from column 7 onward; the fifth tap is refused with the four-seat toast.
		List<JSONObject> free = free(101, 7).subList(0, 5);
		for (JSONObject seat : free) {
			tap(a, seat);
		}
		assertEquals("最多只能选4个座位！", Host.toast());
		// Four seats give 4 × 35.0 = 140.0.
		assertEquals(label(free.get(0)) + "|" + label(free.get(3)) + "|140.0元", text(a, R.id.seat1, R.id.seat4, R.id.total_price));
		// Deselecting the second seat moves the later ones up, leaving seat4 empty and 3 × 35.0 =
		// 105.0.
		tap(a, free.get(1));
		assertEquals(label(free.get(0)) + "|" + label(free.get(2)) + "|" + label(free.get(3)) + "||105.0元",
				text(a, R.id.seat1, R.id.seat2, R.id.seat3, R.id.seat4, R.id.total_price));
	}

	@Test
	public void aDragLeftOrUpTakesNoSeat() throws Exception {
		SelectSeatBuyTicketActivity a = seats(0);
		JSONObject seat = free(101, 7).get(0);
		tap(a, seat);
		// The first tap selected the seat; gestures that move 3 px left, then 3 px up, must not
		// count as taps, so the seat stays selected.
		tap(a, seat, -3, 0);
		assertEquals(label(seat), text(a, R.id.seat1));
		tap(a, seat, 0, -3);
		assertEquals(label(seat), text(a, R.id.seat1));
	}

	@Test
	public void aSeatMapBuiltInCodeDrawsItsSeats() {
		// A one-seat map set up in code: state "0", a width of 20 and a second draw pass.
		SeatTableView v = new SeatTableView(Host.app());
		Seat seat = new Seat();
		seat.setSeatState("0");
		v.setSeatTable(new Seat[][] { { seat } });
		v.setRowSize(1);
		v.setColumnSize(1);
		v.setDefWidth(20);
		v.setSecondDraw(true);
		Bitmap b = Bitmap.createBitmap(20, 100, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// The shadow bitmap's description logs each draw call, so the seat_sale image must appear
		// at this size and position.
		assertTrue(shadowOf(b).getDescription().contains("drawable/seat_sale scaled to 20 x 20 with filter true at (0,80)"));
	}

	@Test
	public void submitChecksAndASeatTakenMeanwhile() throws Exception {
		SelectSeatBuyTicketActivity a = seats(1);
		TextView phone = a.findViewById(R.id.order_phone);
		// No user is logged in here, so the phone field starts empty.
		assertEquals("请输入您的购票手机号码！", submit(a));
		phone.setText("1385550095");
		assertEquals("请输入11位合法的手机号码！", submit(a));
		phone.setText("13555000953");
		submit(a);
		// With a valid phone but no seat, the error appears as a toast rather than in the dialog.
		assertEquals("请选择座位", Host.toast());
		JSONObject seat = free(102, 1).get(0);
		tap(a, seat);
		// Another order takes the same seat through the API, so the submit below fails with the
		// locked-seat message.
		String id = Host.api("order_add&planId=102&getTicketPhone=13555000954&seatids=" + seat.getString("seatNo")).getJSONObject("order").getString("orderId");
		submit(a);
		Host.idleUntil(() -> "订单中含有座位被锁定，请重新选择座位！".equals(Host.toast()) && !ShadowDialog.getLatestDialog().isShowing());
		tap(a, seat);
		tap(a, seat);
		// After two more taps on that seat, no seat is listed and the total is empty.
		assertEquals("|", text(a, R.id.seat1, R.id.total_price));
		// Cancels the competing order to free the seat again.
		Host.api("order_cancel&orderId=" + id);
	}

	@Test
	public void cancelAnswers2AndFreesTheSeat() throws Exception {
		Host.logIn("u955", "13555000955", "u955");
		SelectSeatBuyTicketActivity a = seats(1);
		JSONObject seat = free(102, 1).get(0);
		tap(a, seat);
		submit(a);
		SubmitOrderActivity order = Host.next(SubmitOrderActivity.class);
		// Once the order exists, the seat is no longer free.
		assertTrue(!free(102, 1).toString().contains(seat.toString()));
		order.findViewById(R.id.submit_cancel).performClick();
		Host.idleUntil(order::isFinishing);
		// Cancelling returns result code 2 with the order id, and the seat becomes free again.
		assertEquals(2, shadowOf(order).getResultCode());
		assertEquals(((CinemaTicketInfo) order.getIntent().getSerializableExtra("order")).getOrderId(),
				shadowOf(order).getResultIntent().getStringExtra("orderId"));
		assertTrue(free(102, 1).toString().contains(seat.toString()));
	}

	@Test
	public void routesStepsAndNoCity() {
		((MyApplication) Host.app()).cityName = "北京";
		showings().findViewById(R.id.cinema_select_address).performClick();
		CinemaRoutPlanActivity a = Host.next(CinemaRoutPlanActivity.class);
		a.findViewById(R.id.rout_plan_bus).performClick();
		RoutelistActivity list = Host.next(RoutelistActivity.class);
		ListView lines = list(list, R.id.route_list, 2);
		assertEquals("1路|特2路", col(lines, R.id.route_item_road));
		assertTrue(col(lines, R.id.route_item_distance).matches(".*\\|约\\d+分钟  \\|  途经1站  \\|  步行550米"));
		click(lines, 1);
		// Clicking a route sets result 1; the result is handed to the route-plan screen by hand
		// through receiveResult.
		assertEquals(1, shadowOf(list).getResultCode());
		shadowOf(a).receiveResult(list.getIntent(), 1, shadowOf(list).getResultIntent());
		Host.idleUntil(() -> text(a, R.id.rout_plan_steps).length() > 0);
		assertTrue(text(a, R.id.rout_plan_steps).matches("约\\d+分钟\n步行380米\n乘坐特2路，途经1站\n步行170米"));
		((MyApplication) Host.app()).cityName = "";
		a.findViewById(R.id.rout_plan_bus).performClick();
		RoutelistActivity none = Host.next(RoutelistActivity.class);
		Host.idleUntil(() -> none.findViewById(R.id.tv_no_data).isShown());
		assertEquals("未找到公交路线", Host.toast());
	}

	@Test
	public void distanceBaiduAndMul() {
		// The same point is used throughout; each case moves one coordinate.
		double lng = 116.3975, lat = 39.9087;
		// A latitude change of 0.001° gives 111m; 0.01° of longitude at this latitude gives 854m.
		assertEquals("111m", Util.getDistanceDes(lng, lat, lng, 39.9097));
		assertEquals("854m", Util.getDistanceDes(lng, lat, 116.4075, lat));
		// Distances from 1 km up switch to km with one decimal, e.g. 12.3km.
		assertEquals("1.0km", Util.getDistanceDes(lng, lat, lng, 39.91768));
		assertEquals("12.3km", Util.getDistanceDes(lng, lat, lng, 40.0192));
		assertEquals(39.91504, Util.transBaidu(39.908692, 116.397477).latitude, 1e-4);
		assertEquals(116.40385, Util.transBaidu(39.908692, 116.397477).longitude, 1e-4);
		assertEquals(105.0, Util.mul("35.0", "3"), 0);
		// The delta is 0, so 0.1 × 3 must come out as exactly 0.3, which plain double
		// multiplication does not give (0.30000000000000004).
		assertEquals(0.3, Util.mul("0.1", "3"), 0);
	}

	@Test
	public void nearestFirst() {
		List<CinemaInfo> cinemas = new ArrayList<CinemaInfo>();
		// Three cinemas on the same longitude, so only latitude sets their distance.
		for (String lat : new String[] { "39.95", "39.9088", "39.92" }) {
			CinemaInfo c = new CinemaInfo();
			c.setLatitude(lat);
			c.setLongtitude("116.3975");
			cinemas.add(c);
		}
		// Distances are filled from the bound location, and the comparator then puts the nearest
		// first.
		Util.setDistancs(cinemas, Host.bindLocation());
		Collections.sort(cinemas, new UtilCinemaSortDistance());
		assertEquals("39.9088", cinemas.get(0).getLatitude());
		assertEquals("39.95", cinemas.get(2).getLatitude());
	}

	@Test
	public void cacheExpires() throws Exception {
		ACache cache = ACache.get(Host.app());
		// Stored with a one-second lifetime; after the 1.1 s sleep the read returns null.
		cache.put("short", "a", 1);
		assertEquals("a", cache.getAsString("short"));
		Thread.sleep(1100);
		assertNull(cache.getAsString("short"));
	}

	/**
	 * Opens the cinema list for a movie id with a bound location. It waits until the rows no
	 * longer show the 获取中 distance placeholder, or until the no-data view is shown.
	 */
	private static BuyTicketSelectCinema cinemas(long movieId) {
		Host.bindLocation();
		FilmInfo film = new FilmInfo();
		film.setMovvieId(movieId);
		BuyTicketSelectCinema a = Robolectric.buildActivity(BuyTicketSelectCinema.class,
				new Intent(Host.app(), BuyTicketSelectCinema.class).putExtra("filmFragmentData", film)).setup().get();
		ListView list = a.findViewById(R.id.buy_ticket_select_cinema_list);
		Host.idleUntil(() -> list.getChildCount() > 0 && !col(list, R.id.cinema_distance).contains("获取中")
				|| a.findViewById(R.id.tv_no_data).isShown());
		return a;
	}

	/**
	 * Opens the district popup, checks its four options, picks a row, and returns the cinemas once
	 * exactly n remain.
	 */
	private static String district(BuyTicketSelectCinema a, int row, int n) {
		a.findViewById(R.id.select_unpress_tv).performClick();
		ListView districts = list(shadowOf(Host.app()).getLatestPopupWindow().getContentView(), R.id.listView2, 4);
		assertEquals("全部|东城区|西城区|海淀区", col(districts, R.id.choose_item_tv));
		click(districts, row);
		return col(list(a, R.id.buy_ticket_select_cinema_list, n), R.id.cinema_name);
	}

	private static CinemaSelectFilmActivity showings() {
		click(cinemas(1).findViewById(R.id.buy_ticket_select_cinema_list), 0);
		return Host.next(CinemaSelectFilmActivity.class);
	}

	/**
	 * Waits for the loading dialog to close so the seat map has its data before any tap.
	 */
	private static SelectSeatBuyTicketActivity seats(int showing) {
		click(list(showings(), R.id.cinema_select_plan_list, 2), showing);
		SelectSeatBuyTicketActivity s = Host.next(SelectSeatBuyTicketActivity.class);
		Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return s;
	}

	/** Submits; the text of the latest message dialog. */
	private static String submit(SelectSeatBuyTicketActivity a) {
		a.findViewById(R.id.submit_order).performClick();
		TextView t = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_content);
		return t == null ? null : t.getText().toString();
	}

	/**
	 * Free seats of a plan (seatState 0) from column minCol onward, in API order.
	 */
	private static List<JSONObject> free(long planId, int minCol) throws Exception {
		JSONArray seats = Host.api("seat_info&planId=" + planId).getJSONArray("seats");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < seats.length(); i++) {
			JSONObject o = seats.getJSONObject(i);
			if (o.getInt("seatState") == 0 && o.getInt("seatCol") >= minCol) {
				out.add(o);
			}
		}
		return out;
	}

	/**
	 * Formats a seat the way the screen shows it, e.g. 3排5座.
	 */
	private static String label(JSONObject seat) throws Exception {
		return seat.getString("seatRow") + "排" + seat.getString("seatCol") + "座";
	}

	/** Draws the map, taps a seat's middle where onDraw puts it (3 rows + 20 px down, panned), or drags from there by d. */
	private static void tap(SelectSeatBuyTicketActivity a, JSONObject seat, float... d) throws Exception {
		SeatTableView v = a.findViewById(R.id.seatviewcont);
		// Drawing first sets the seat width and pan offsets used below.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		// graphCol is 1-based, so the middle of a column is (col − 0.5) widths from the pan. For
		// example, with a width of 20 and no pan, graphCol 3 gives x = 50 and graphRow 4 gives y =
		// 6.5 × 20 + 20 = 150.
		float w = v.getSeatWidth(), x = v.mPosX + (seat.getInt("graphCol") - 0.5f) * w, y = v.mPosY + (seat.getInt("graphRow") + 2.5f) * w + 20;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		if (d.length > 0) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x += d[0], y += d[1], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Lets queued work run so the selection and prices update before the assertions.
		Host.idleUntil(() -> true);
	}

	/** Once the update check answered: no worker outlives the test. */
	private static MainTabActivity main() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Host.idleUntil(() -> dialog("发现新版本") != null);
		return main;
	}

	/**
	 * Returns the first dialog that is showing and whose title starts with the given text, or
	 * null.
	 */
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
		// Uses the child at that index, so only rows that have been laid out can be clicked.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/**
	 * Joins the texts with "|"; empty views give empty parts, e.g. "|" for two empty views.
	 */
	private static String text(Activity a, int... ids) {
		StringJoiner out = new StringJoiner("|");
		for (int id : ids) {
			out.add(((TextView) a.findViewById(id)).getText());
		}
		return out.toString();
	}

	private static ListView list(Object root, int id, int n) {
		// Takes an activity or a bare view, such as the popup content, as the search root.
		View v = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
		// The result of idleUntil is not checked, so a wrong row count shows up in the caller's
		// assertions.
		Host.idleUntil(() -> v.findViewById(id) != null && ((ListView) v.findViewById(id)).getChildCount() == n);
		return v.findViewById(id);
	}

	private static String col(ListView list, int id) {
		StringJoiner out = new StringJoiner("|");
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(((TextView) list.getChildAt(i).findViewById(id)).getText());
		}
		return out.toString();
	}
}
