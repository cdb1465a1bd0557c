/*
 * Runs SettingsActivity and the About and FeedBack activities under Robolectric. The first test
 * checks the cache-size label before and after wiping a database file. The second checks the about
 * and feedback entries with and without a user, and the third checks the feedback list's layout
 * and sending. settings() builds a fresh activity for each check, text() reads a TextView by id,
 * and row() renders one list row and checks which side it sits on.
 */
package com.beltalia.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltalia.activity.AboutActivity;
import com.beltalia.activity.FastLoginActivity;
import com.beltalia.activity.FeedBackActivity;
import com.beltalia.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * setup() takes the activity through create, start and resume, so each call reads the cache
	 * state on disk at that moment; cacheLabelAndWipe relies on this by building a second activity
	 * after writing the file.
	 */
	private SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void cacheLabelAndWipe() throws Exception {
		// A relative path under the working directory; asserting it is absent first makes a
		// leftover from an earlier run fail here instead of inflating the size label.
		File dir = new File("data/data/com.beltalia.movie/databases");
		assertFalse(dir.exists());
		assertEquals("0KB", text(settings(), R.id.wipe_cache));
		try {
			dir.mkdirs();
			// The file holds 2048 zero bytes, for which the label is expected as "2.00KB", while
			// no file gives "0KB".
			Files.write(new File(dir, "user.db").toPath(), new byte[2048]);
			SettingsActivity settings = settings();
			assertEquals("2.00KB", text(settings, R.id.wipe_cache));
			settings.findViewById(R.id.wipe_cache_relativelayout).performClick();
			// getLatestDialog returns the dialog just opened by the click on the cache row, whose
			// text and confirm button are then checked.
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("确定要清除缓存吗？", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
			d.findViewById(R.id.bt_confirm).performClick();
			assertEquals("0KB", text(settings, R.id.wipe_cache));
			assertFalse(d.isShowing());
		} finally {
			new File(dir, "user.db").delete();
			// Deletes the folder, then each parent in turn, and stops at the first one that cannot
			// be deleted, such as a non-empty folder, or at the null parent of "data".
			for (File f = dir; f != null && f.delete(); f = f.getParentFile()) {
			}
		}
	}

	@Test
	public void aboutAndFeedbackEntries() throws Exception {
		// The first feedback click follows logIn with nulls and must give the login prompt; the
		// second follows logIn with a user and must open FeedBackActivity.
		Host.logIn(null, null, null);
		SettingsActivity settings = settings();
		settings.findViewById(R.id.about_relativelayout).performClick();
		AboutActivity about = Host.next(AboutActivity.class);
		assertEquals(settings.getString(R.string.app_name), text(about, R.id.about_name));
		assertEquals("版本号：1.0", text(about, R.id.about_version));
		settings.findViewById(R.id.feedback_relativelayout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您还没有登录，要去登录吗？", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		d.findViewById(R.id.bt_confirm).performClick();
		Host.next(FastLoginActivity.class);
		Host.logIn("u1", "13800138000", "u1");
		settings.findViewById(R.id.feedback_relativelayout).performClick();
		Host.next(FeedBackActivity.class);
	}

	private String row(ListView list, int i, int gravity) {
		// The row is built fresh from the adapter without a recycled view; masking with
		// HORIZONTAL_GRAVITY_MASK compares only LEFT or RIGHT, so vertical gravity bits on the row
		// don't break the check.
		LinearLayout row = (LinearLayout) list.getAdapter().getView(i, null, list);
		assertEquals(gravity, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		return ((TextView) row.findViewById(R.id.name_tv)).getText() + ":" + ((TextView) row.findViewById(R.id.content)).getText();
	}

	@Test
	public void feedbackShowsRepliesLeftAndMineRight() throws Exception {
		Host.logIn("u1", "13800138000", "u1");
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		ListView list = (ListView) feedback.findViewById(R.id.feedback_list);
		// The rows are read only after Host.idleUntil reports the condition true.
		assertTrue(Host.idleUntil(() -> list.getCount() >= 2));
		assertEquals("影迷小王:选座页面能不能放大一些？", row(list, 0, Gravity.RIGHT));
		assertEquals("客服:您好，选座页面支持双指缩放，感谢您的建议！", row(list, 1, Gravity.LEFT));
		int count = list.getCount();
		// With the content box still empty, the send must be refused with a toast; count is taken
		// beforehand so the later check expects exactly one new row.
		feedback.findViewById(R.id.feedback_send).performClick();
		assertEquals("请输入反馈内容", Host.toast());
		EditText content = (EditText) feedback.findViewById(R.id.feedback_content);
		// The nanoTime suffix makes the text unique, so the endsWith check on the row at index
		// count can only match this message.
		String mine = "希望增加夜场 " + System.nanoTime();
		content.setText(mine);
		feedback.findViewById(R.id.feedback_send).performClick();
		assertTrue(Host.idleUntil(() -> list.getCount() == count + 1));
		assertTrue(row(list, count, Gravity.RIGHT).endsWith(":" + mine));
		assertEquals("", content.getText().toString());
	}
}
