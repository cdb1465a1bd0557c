package com.beltalia.movie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltalia.manager.LoginManager;
import com.beltalia.service.BaiduLocationService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves to the tests and the start (SPEC §1): it builds what the app starts,
 * binds the location service, fires due alarms and idles the main looper while workers and Volley run.
 */
public final class Host {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until done holds, for at most ten seconds; false when it never did. */
	public static boolean idleUntil(BooleanSupplier done) {
		// This uses wall time, not looper time, because workers and Volley run on real threads.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The sleep gives background threads time to post their callbacks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Builds the next activity that the app started, waiting for it, and checks that it is of the given class. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent[] intent = new Intent[1];
		// Reading an intent consumes it, so each call sees the next start.
		idleUntil(() -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null);
		if (intent[0] == null || !type.getName().equals(intent[0].getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent[0]);
		}
		// The activity is built from the app's own intent, so its extras arrive.
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}

	/** Creates every service that the app started since the last call. */
	@SuppressWarnings("unchecked")
	public static void startServices() throws ClassNotFoundException {
		Intent intent;
		// Each started service is taken off the queue once, so a second call creates only new
		// ones.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<android.app.Service> type = (Class<android.app.Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
	}

	/** Creates BaiduLocationService for screens that bind it, and fires its first alarm. */
	public static BaiduLocationService bindLocation() {
		BaiduLocationService service = Robolectric.buildService(BaiduLocationService.class).create().get();
		// bindService calls for this component are then connected to this instance's binder.
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), BaiduLocationService.class), service.onBind(null));
		fireDueAlarms();
		// The city is only known after the fired alarm has produced a fix.
		idleUntil(() -> service.getCityName() != null);
		return service;
	}

	public static void fireDueAlarms() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Only alarms that are due by now fire. Later ones stay scheduled.
			if (alarm.triggerAtTime <= SystemClock.elapsedRealtime()) {
				alarms.fireAlarm(alarm);
			}
		}
	}

	/** Logs in as the app's login screen leaves it (prefs userInfo), or out with a null uId. */
	public static void logIn(String uId, String mobile, String ids) throws Exception {
		// Clearing first stops an earlier test's keys from remaining. A null uId leaves the
		// preferences empty, which means logged out.
		SharedPreferences.Editor e = app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear();
		if (uId != null) {
			e.putString("uId", uId).putString("mobile", mobile).putString("username", mobile)
					.putString("displayname", mobile).putString("ids", ids);
		}
		e.commit();
		// LoginManager keeps the preferences of the first application it saw; each test has a new one.
		Field login = LoginManager.class.getDeclaredField("login");
		login.setAccessible(true);
		login.set(null, null);
	}

	/** The last code that the server stand-in's SMS gateway sent to mobile. */
	public static String sms(String mobile) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1/sms?mobile=" + mobile).openStream()) {
			return new String(in.readAllBytes(), "UTF-8").trim();
		}
	}

	/** A request straight to the server stand-in, for a test's own setup and checks. */
	public static JSONObject api(String query) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1/appAPI?enc=t&time_stamp=1&action=" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the shown TextViews (buttons included) under view. */
	public static void texts(View view, List<String> out) {
		// Hidden views are skipped together with their children, so only what is on screen counts.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are skipped so that joined output has no blank fields.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
