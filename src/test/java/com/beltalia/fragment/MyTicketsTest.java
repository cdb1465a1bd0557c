/*
 * Robolectric tests of the my-tickets screen: a pending-only tab and an all-orders tab in a
 * ViewPager, opening orders, cancelling them from either tab, the paid-order detail, and the
 * status labels. Helpers create fresh users and pending orders through Host.api, log in, build the
 * activity, and wait until both fragments have either an adapter or a no-data message. rows
 * renders each adapter row into one comparable string. The static seat counter is shared by every
 * test, so each new order asks for seats not requested before.
 */
package com.beltalia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltalia.activity.MyCinemaTicketActivity;
import com.beltalia.activity.OrderDetailActivity;
import com.beltalia.activity.SubmitOrderActivity;
import com.beltalia.bean.CinemaTicketInfo;
import com.beltalia.movie.Host;
import com.beltalia.movie.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Runs under Robolectric, so activities and fragments are built on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTicketsTest {
	/**
	 * Next seat id to request, starting at 101. It is static, so it keeps rising across all tests
	 * in the run.
	 */
	private static int seat = 101;

	@Test
	public void myTicketsShowPendingAndAllOrdersWithTabsAndPagesInStep() throws Exception {
		// A fresh user with one two-seat pending order. The ids string also names u1, whose paid
		// order 100001 is expected among all orders.
		String me = fresh(), id = order(me, 2);
		MyCinemaTicketActivity a = open(me + ",u1");
		List<String> all = rows(a.getGrabFragmentDone()), wait = rows(a.getGrabFragmentWait());
		assertTrue(all.contains(id + " 海淀巨幕影城 待支付 数量：2张 总价：100.0元"));
		assertTrue(all.contains("100001 西单星光影院 购票成功 数量：2张 总价：90.0元"));
		assertTrue(wait.contains(id + " 海淀巨幕影城 待支付 数量：2张 总价：100.0元"));
		// The pending tab must hold only 待支付 rows, and fewer rows than all orders, since the paid
		// order is left out.
		assertTrue(wait.stream().allMatch(r -> r.contains(" 待支付 ")) && all.size() > wait.size());
		TextView pending = a.findViewById(R.id.tv_take_thing), done = a.findViewById(R.id.tv_take_people);
		ViewPager pager = a.findViewById(R.id.vp_main_fragment);
		assertEquals("待支付 全部订单", pending.getText() + " " + done.getText());
		// Tapping the all-orders tab must turn to page 1 and move the selection. Turning the pager
		// back must move the selection back, so tabs and pages stay in step both ways.
		done.performClick();
		assertTrue(pager.getCurrentItem() == 1 && done.isSelected() && !pending.isSelected());
		pager.setCurrentItem(0, true);
		assertTrue(pending.isSelected() && !done.isSelected());
	}

	@Test
	public void aUserWithoutOrdersSeesNoOrdersOnBothTabs() throws Exception {
		// A brand-new user has no orders, so both tabs must show 暂无订单 and an empty list.
		MyCinemaTicketActivity a = open(fresh());
		for (Fragment f : new Fragment[] { a.getGrabFragmentWait(), a.getGrabFragmentDone() }) {
			assertEquals(Collections.emptyList(), ids(f));
			assertEquals("暂无订单", noData(f));
		}
	}

	@Test
	public void cancellingAPendingOrderFromEitherTabRemovesItFromBoth() throws Exception {
		// Two single-seat pending orders. The first is cancelled from the pending tab and the
		// second from the all-orders tab.
		String me = fresh(), first = order(me, 1), second = order(me, 1);
		MyCinemaTicketActivity a = open(me);
		Fragment wait = a.getGrabFragmentWait(), done = a.getGrabFragmentDone();
		SubmitOrderActivity s = click(wait, first, SubmitOrderActivity.class);
		List<String> texts = new ArrayList<String>();
		Host.texts(s.getWindow().getDecorView(), texts);
		// The submit screen must show the cinema, movie, hall, phone, total and a cancel button.
		assertTrue(texts.containsAll(Arrays.asList("海淀巨幕影城", "纸飞机", "IMAX厅", "购票手机号【13555000606】", "总金额【50.0】", "取消订单")));
		cancel(a, s);
		// A cancel from the pending tab must leave only the second order on both tabs.
		assertEquals(Arrays.asList(second), ids(wait));
		assertEquals(Arrays.asList(second), ids(done));
		cancel(a, click(done, second, SubmitOrderActivity.class));
		assertEquals("暂无订单暂无订单", noData(wait) + noData(done));
		assertEquals(Collections.emptyList(), ids(wait));
		assertEquals(Collections.emptyList(), ids(done));
		// Reopening reloads the lists: nothing is pending, and both orders appear as 已取消. The rows
		// are sorted so their order does not matter.
		a = open(me);
		assertEquals("暂无订单", noData(a.getGrabFragmentWait()));
		assertEquals(Arrays.asList(first + " 海淀巨幕影城 已取消 数量：1张 总价：50.0元", second + " 海淀巨幕影城 已取消 数量：1张 总价：50.0元"),
				sorted(rows(a.getGrabFragmentDone())));
	}

	@Test
	public void cancellingAfterTheScreenIsRebuiltRemovesTheOrderFromBoth() throws Exception {
		String me = fresh(), id = order(me, 1);
		Host.logIn(me, "13555000606", me);
		// recreate tears down and rebuilds the activity. The cancel result must still reach both
		// of the rebuilt activity's tabs.
		MyCinemaTicketActivity a = Robolectric.buildActivity(MyCinemaTicketActivity.class).setup().recreate().get();
		assertTrue(Host.idleUntil(() -> loaded(a.getGrabFragmentWait()) && loaded(a.getGrabFragmentDone())));
		cancel(a, click(a.getGrabFragmentWait(), id, SubmitOrderActivity.class));
		assertEquals("暂无订单暂无订单", noData(a.getGrabFragmentWait()) + noData(a.getGrabFragmentDone()));
	}

	@Test
	public void aPaidOrderOpensItsDetailWithStatusImageAndTicketMessage() throws Exception {
		MyCinemaTicketActivity a = open(fresh() + ",u1");
		// Order 100001 is paid, so clicking it opens the detail screen instead of the submit
		// screen.
		OrderDetailActivity d = click(a.getGrabFragmentDone(), "100001", OrderDetailActivity.class);
		View content = d.findViewById(R.id.ll_content);
		// The content is shown only after its data has loaded, so the test waits for it.
		assertTrue(Host.idleUntil(content::isShown));
		List<String> texts = new ArrayList<String>();
		Host.texts(content, texts);
		// The screening is expected tomorrow at 20:10, so the date is derived from today.
		assertEquals(Arrays.asList("西单星光影院", "云端之城", LocalDate.now().plusDays(1) + " 20:10:00", "2张【5排6座,5排7座】",
				"购票手机号【13800138000】", "总金额【90.0】", "订单编号【100001】", "取票说明",
				"取票码：8837 2210，请于开场前凭取票码到影院自助取票机取票。"), texts);
		// The paid order, shown as 购票成功, must use the pay_status_04 image.
		assertEquals(R.drawable.pay_status_04,
				shadowOf(((ImageView) d.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void anUnknownOrderToastsServerError() throws Exception {
		// An order id unknown to the server must give the server-error toast and leave the content
		// hidden.
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class,
				new android.content.Intent().putExtra("orderId", "999999")).setup().get();
		assertTrue(Host.idleUntil(() -> "服务器异常！".equals(Host.toast())));
		assertFalse(d.findViewById(R.id.ll_content).isShown());
	}

	@Test
	public void getPostionFromIdRemovesThatOrderAndShowsNoOrdersWhenEmpty() throws Exception {
		// Three orders: the middle one is removed first, then the rest. The no-data message must
		// appear only once the list is empty.
		String me = fresh();
		order(me, 1);
		order(me, 1);
		order(me, 1);
		TicketDoneFragment done = (TicketDoneFragment) open(me).getGrabFragmentDone();
		List<String> ids = ids(done);
		done.getPostionFromId(ids.get(1));
		assertEquals(Arrays.asList(ids.get(0), ids.get(2)), ids(done));
		assertEquals("", noData(done));
		done.getPostionFromId(ids.get(2));
		done.getPostionFromId(ids.get(0));
		assertEquals("暂无订单", noData(done));
	}

	@Test
	public void statusLabelsAndThePendingOnlyFilter() throws Exception {
		String me = fresh();
		order(me, 1);
		Fragment done = open(me).getGrabFragmentDone();
		CinemaTicketInfo info = (CinemaTicketInfo) list(done).getAdapter().getItem(0);
		List<String> labels = new ArrayList<String>();
		List<Boolean> kept = new ArrayList<Boolean>();
		// States 1 to 5 are set in turn on the same item, and the row is rendered again each time.
		// The third space-separated field is the status label, which relies on the cinema name
		// having no spaces.
		for (int state = 1; state <= 5; state++) {
			info.setState(state);
			labels.add(rows(done).get(0).split(" ")[2]);
			// Only state 1 passes the pending tab's keep filter.
			kept.add(new TicketWaitPaymentFragment().keep(info));
		}
		assertEquals(Arrays.asList("待支付", "已取消", "已付款", "购票成功", "购票失败"), labels);
		assertEquals(Arrays.asList(true, false, false, false, false), kept);
	}

	private static String fresh() {
		// A unique user id from nanoTime, so tests never see each other's orders.
		return "t6" + System.nanoTime();
	}

	/** Test setup: a pending order on plan 109 straight through the server's order_add (the seat map needs touches). */
	private static String order(String uId, int n) throws Exception {
		while (true) {
			// Takes one or two consecutive seat ids. With seat at 101 and n = 2, the seats are
			// 101,102 and seat becomes 103.
			String seats = seat++ + (n > 1 ? "," + seat++ : "");
			JSONObject o = Host.api("order_add&planId=109&getTicketPhone=13555000606&uId=" + uId + "&seatids=" + seats
					+ "&chooseseats=" + seats);
			// Without an order in the reply, the loop tries again with the next seats, so it
			// returns only once an order exists.
			if (o.has("order")) {
				return o.getJSONObject("order").getString("orderId");
			}
		}
	}

	private static MyCinemaTicketActivity open(String ids) throws Exception {
		// The first comma-separated id is the logged-in user, and the whole string is passed on as
		// the third argument.
		Host.logIn(ids.split(",")[0], "13555000606", ids);
		MyCinemaTicketActivity a = Robolectric.buildActivity(MyCinemaTicketActivity.class).setup().get();
		assertTrue(Host.idleUntil(() -> loaded(a.getGrabFragmentWait()) && loaded(a.getGrabFragmentDone())));
		return a;
	}

	private static boolean loaded(Fragment f) {
		// Loaded means the view exists and either an adapter is set or a visible, non-empty
		// no-data text is shown.
		return f.getView() != null && (list(f).getAdapter() != null || !noData(f).isEmpty());
	}

	private static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.fragment_ticket_done_lv);
	}

	private static String noData(Fragment f) {
		TextView t = (TextView) f.getView().findViewById(R.id.tv_nodata);
		// Returns empty when the message is hidden, so an empty result means no message is shown.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	private static List<String> ids(Fragment f) {
		List<String> ids = new ArrayList<String>();
		// A fragment with no adapter yields an empty list.
		for (int i = 0; list(f).getAdapter() != null && i < list(f).getAdapter().getCount(); i++) {
			ids.add(((CinemaTicketInfo) list(f).getAdapter().getItem(i)).getOrderId());
		}
		return ids;
	}

	/** Each row as shown: orderId, cinema, status label, count and total. */
	private static List<String> rows(Fragment f) {
		List<String> rows = new ArrayList<String>();
		List<String> ids = ids(f);
		for (int i = 0; i < ids.size(); i++) {
			// Each row is rendered fresh with getView(i, null, ...), so it reflects the item's
			// current state, which the label test relies on.
			View row = list(f).getAdapter().getView(i, null, list(f));
			rows.add(ids.get(i) + " " + text(row, R.id.fragment_item_ticket_name) + " " + text(row, R.id.tv_status) + " "
					+ text(row, R.id.fragment_item_ticket_count) + " " + text(row, R.id.fragment_item_ticket_totle_price));
		}
		return rows;
	}

	private static List<String> sorted(List<String> l) {
		Collections.sort(l);
		return l;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T click(Fragment f, String orderId, Class<T> next) {
		ListView lv = list(f);
		int i = ids(f).indexOf(orderId);
		// Simulates a tap on row i, passing i as both position and id. Host.next then returns the
		// activity of the given type started by the tap.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		return Host.next(next);
	}

	private static void cancel(Activity tickets, SubmitOrderActivity s) {
		// Presses cancel and then waits for the submit screen to finish with the toast 订单已取消 and
		// result code 2.
		s.findViewById(R.id.submit_cancel).performClick();
		assertTrue(Host.idleUntil(s::isFinishing));
		assertEquals("订单已取消", Host.toast());
		assertEquals(2, shadowOf(s).getResultCode());
		// Delivers the result to the tickets activity by hand through the shadow. Code 2 is what
		// TicketWaitPaymentFragment.onActivityResult treats as a cancel, removing the order from
		// both tabs.
		shadowOf(tickets).receiveResult(s.getIntent(), 2, shadowOf(s).getResultIntent());
	}
}
