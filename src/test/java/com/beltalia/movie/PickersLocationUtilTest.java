/*
 * Checks three single-choice pickers, the location service with its alarm, and the size helpers
 * and tab state helper of the util package. pick is the shared driver for the pickers: it builds
 * one with an Integer or String extra, checks its title and which row is marked, taps a row, and
 * checks the result code and the "inf" text that come back. The location test relies on
 * Host.bindLocation having registered the service's binder, so that a later bindService connects
 * to the same instance.
 */
package com.beltalia.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beltalia.activity.SetIdenDialog;
import com.beltalia.activity.SetPersonalDialog;
import com.beltalia.activity.SetSexDialog;
import com.beltalia.service.BaiduLocationService;
import com.beltalia.util.SetTabState;
import com.beltalia.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickersLocationUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void pick(Class<? extends Activity> type, String extra, Object value, String title, int pressed, int row,
			int code, String inf) {
		Intent in = new Intent(Host.app(), type);
		// The extra is put as an Integer or as a String, matching what each picker reads.
		Activity a = Robolectric.buildActivity(type, value instanceof Integer ? in.putExtra(extra, (Integer) value)
				: in.putExtra(extra, (String) value)).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_content);
		assertTrue(Host.idleUntil(() -> lv.getAdapter() != null));
		assertEquals(title, ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		for (int i = 0; i < lv.getCount(); i++) {
			// Rows are built fresh from the adapter, so the pressed mark comes from the given
			// value and not from a tap; only the row at index pressed may have it.
			assertEquals(i == pressed, lv.getAdapter().getView(i, null, lv).findViewById(R.id.rb_photo1).isPressed());
		}
		// Tapping a row must finish the picker at once with its own result code and the chosen
		// text under "inf".
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		assertTrue(a.isFinishing());
		assertEquals(code, shadowOf(a).getResultCode());
		assertEquals(inf, shadowOf(a).getResultIntent().getStringExtra("inf"));
	}

	@Test
	public void pickersMarkTheGivenValueAndReturnTheChosenOne() {
		// Gender 1 marks row 0, and tapping row 1 returns code 30 with 女.
		pick(SetSexDialog.class, "genderInt", 1, "设置性别", 0, 1, 30, "女");
		pick(SetIdenDialog.class, "information", "在职", "设置身份", 1, 2, 40, "自由职业");
		pick(SetPersonalDialog.class, "information", "已婚", "设置个人情况", 2, 3, 20, "保密");
	}

	@Test
	public void locationServiceBoundGivesTheFixAndCancelsItsAlarmWhenDestroyed() {
		BaiduLocationService service = Host.bindLocation();
		BaiduLocationService[] bound = new BaiduLocationService[1];
		Host.app().bindService(new Intent(Host.app(), BaiduLocationService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound[0] = ((BaiduLocationService.LocationBinder) binder).getService();
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The second binding must receive the same service instance through its LocationBinder.
		assertTrue(Host.idleUntil(() -> bound[0] == service));
		// These values are only set because bindLocation fired the first alarm and waited for a
		// city name.
		assertEquals(39.9087, service.getLat(), 1e-9);
		assertEquals(116.3975, service.getLng(), 1e-9);
		assertEquals("北京市", service.getCityName());
		assertEquals("北京市东城区东长安街", service.getAddres());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
		// One alarm stays scheduled while the service runs, and onDestroy removes it.
		assertEquals(1, alarms.getScheduledAlarms().size());
		service.onDestroy();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void formatSizeAndFolderSize() throws Exception {
		// Below 1024 bytes the size is shown in bytes with one decimal; from 1024 up two decimals:
		// 1536 = 1.5 × 1024, 2359296 = 2.25 × 1024², and 3 << 30 is 3 GB.
		assertEquals("0.0Byte(s)", Util.getFormatSize(0));
		assertEquals("1023.0Byte(s)", Util.getFormatSize(1023));
		assertEquals("1.00KB", Util.getFormatSize(1024));
		assertEquals("1.50KB", Util.getFormatSize(1536));
		assertEquals("2.25MB", Util.getFormatSize(2359296));
		assertEquals("3.00GB", Util.getFormatSize(3L << 30));
		File dir = tmp.newFolder();
		Files.write(new File(dir, "a").toPath(), new byte[100]);
		assertTrue(new File(dir, "sub").mkdir());
		Files.write(new File(dir, "sub/b").toPath(), new byte[50]);
		// The size counts files in subfolders too, 100 + 50 = 150, and a missing folder gives 0.
		assertEquals(150, Util.getFolderSize(dir));
		assertEquals(0, Util.getFolderSize(new File(dir, "missing")));
	}

	@Test
	public void setTabStateSelectsOneTabAndMovesThePager() {
		View[] tabs = { new View(Host.app()), new View(Host.app()) };
		List<View> clicked = new ArrayList<View>();
		SetTabState state = new SetTabState(tabs) {
			public void setOnClick(View view) {
				clicked.add(view);
			}
		};
		// The tabs passed to the constructor get click listeners that call setOnClick with the
		// tapped view.
		tabs[1].performClick();
		assertEquals(Arrays.asList(tabs[1]), clicked);
		ViewPager pager = new ViewPager(Host.app());
		// The adapter only needs to give two pages; no page views are needed to move between them.
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return 2;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				return position;
			}

			public boolean isViewFromObject(View view, Object object) {
				return false;
			}
		});
		// setState selects only the given tab and moves the pager to the same index.
		state.setState(1, pager);
		assertEquals(Arrays.asList(false, true), Arrays.asList(tabs[0].isSelected(), tabs[1].isSelected()));
		assertEquals(1, pager.getCurrentItem());
		// A null pager changes only the selection, so the pager stays on page 1.
		state.setState(0, null);
		assertEquals(Arrays.asList(true, false), Arrays.asList(tabs[0].isSelected(), tabs[1].isSelected()));
		assertEquals(1, pager.getCurrentItem());
	}
}
