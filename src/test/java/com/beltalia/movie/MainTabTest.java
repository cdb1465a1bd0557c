/*
 * Runs MainTabActivity through the city dialog, each tab's content, the double back press that
 * exits, the update dialog and the mine tab's entries for logged-out and logged-in users. start
 * builds the activity and keeps its controller and instance in fields, which the other helpers
 * use. dialog and update are static and take the screen they work on, so the update check can run
 * from both the main screen and the settings screen.
 */
package com.beltalia.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.beltalia.activity.FastLoginActivity;
import com.beltalia.activity.MainTabActivity;
import com.beltalia.activity.ModifyPasswordActivity;
import com.beltalia.activity.MyCinemaTicketActivity;
import com.beltalia.activity.MyPostsActivity;
import com.beltalia.activity.RegisterActivity;
import com.beltalia.activity.SettingsActivity;
import com.beltalia.service.BaiduLocationService;
import com.beltalia.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
	/**
	 * The controller is kept so that a test can pause and resume the same activity after the login
	 * changes.
	 */
	private ActivityController<MainTabActivity> controller;
	private MainTabActivity main;

	private SharedPreferences city() {
		return Host.app().getSharedPreferences("city", Context.MODE_PRIVATE);
	}

	private void start() {
		controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		main = controller.get();
	}

	/**
	 * Scans every shown dialog and keeps the last showing one whose title starts with the given
	 * text; gives null if none appears within the idle limit.
	 */
	static Dialog dialog(String title) {
		Dialog[] found = new Dialog[1];
		Host.idleUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				TextView t = (TextView) d.findViewById(R.id.tv_title);
				if (d.isShowing() && t != null && t.getText().toString().startsWith(title)) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private boolean shows(int tab, String text) {
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(tab).performClick();
		return Host.idleUntil(() -> {
			List<String> texts = new ArrayList<String>();
			Host.texts(main.findViewById(R.id.frameLayout), texts);
			return String.join("|", texts).contains(text);
		});
	}

	static void update(Activity from, int entry) {
		// An entry of 0 means the dialog is expected without any click, as when it shows at start.
		if (entry != 0) {
			from.findViewById(entry).performClick();
		}
		Dialog d = dialog("发现新版本 1.1");
		assertTrue(((TextView) d.findViewById(R.id.tv_content)).getText().toString().startsWith("1.1 版本更新"));
		d.findViewById(R.id.bt_confirm).performClick();
		// Confirming opens the download URL with ACTION_VIEW and closes the dialog.
		Intent view = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://api.example/download/movie.apk", view.getDataString());
		assertFalse(d.isShowing());
	}

	@Test
	public void yesSwitchesTheCityAndEachTabShowsItsContent() {
		start();
		Dialog d = dialog("城市定位");
		assertEquals("检测到你目前的定位城市是北京,您是否切换?", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		d.findViewById(R.id.bt_confirm).performClick();
		assertEquals("北京", city().getString("city", null));
		assertEquals("1", city().getString("cityId", null));
		assertTrue(shows(0, "云端之城"));
		assertTrue(shows(1, "长安街影城"));
		assertTrue(shows(2, "1280人想看"));
		assertTrue(shows(3, "未登录"));
	}

	private boolean back() {
		try {
			// A normal return means the app did not exit; an exit shows up as the
			// SecurityException thrown by the security manager that the test installs.
			main.onBackPressed();
			return false;
		} catch (SecurityException e) {
			return "exit 0".equals(e.getMessage());
		}
	}

	@Test
	public void noKeepsTheCityAndBackTwiceExits() {
		// A stored city of 上海 with id 2 must survive the cancel answer.
		city().edit().putString("city", "上海").putString("cityId", "2").commit();
		start();
		dialog("城市定位").findViewById(R.id.bt_cancel).performClick();
		assertEquals("2", city().getString("cityId", null));
		assertTrue(shows(0, "迷雾侦探社"));
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// checkPermission is left empty, so only exits are blocked and the manager can be put
			// back afterwards.
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			assertFalse(back());
			assertEquals("再按一次退出！", Host.toast());
			// Idling for 2100 ms lets the double-press window pass, so the next press counts as a
			// first press again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			assertFalse(back());
			assertFalse(main.isFinishing());
			// The third press falls within the window and exits with status 0.
			assertTrue(back());
		} finally {
			// Restores the earlier manager even when an assertion fails, so later tests can exit
			// normally.
			System.setSecurityManager(old);
		}
		// After the exit the activity finishes, the location service is stopped and the film list
		// is found in the cache under "film2".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(main.isFinishing());
		assertEquals(BaiduLocationService.class.getName(),
				shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(ACache.get(main).getAsString("film2").contains("迷雾侦探社"));
	}

	@Test
	public void updateDialogAtStartAndFromSettings() {
		start();
		update(main, 0);
		// The mine tab must be open before its settings entry can be clicked.
		shows(3, "设置");
		main.findViewById(R.id.mine_settings).performClick();
		update(Host.next(SettingsActivity.class), R.id.version_update_relativelayout);
	}

	private void opens(int entry, Class<?> screen) {
		main.findViewById(entry).performClick();
		assertEquals(screen.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mineTabEntriesLoggedOutAndIn() throws Exception {
		Host.logIn(null, null, null);
		start();
		assertTrue(shows(3, "未登录"));
		assertFalse(main.findViewById(R.id.mine_ticket).isShown());
		opens(R.id.mine_login, FastLoginActivity.class);
		opens(R.id.mine_register, RegisterActivity.class);
		opens(R.id.mine_password, ModifyPasswordActivity.class);
		opens(R.id.mine_settings, SettingsActivity.class);
		Host.logIn("u1", "13800138000", "u1");
		// Pausing and resuming makes the mine tab show the login written just before.
		controller.pause().resume();
		assertTrue(shows(3, "13800138000"));
		assertTrue(shows(3, "修改密码"));
		assertFalse(main.findViewById(R.id.mine_login).isShown());
		opens(R.id.mine_ticket, MyCinemaTicketActivity.class);
		opens(R.id.mine_posts, MyPostsActivity.class);
	}
}
