/*
 * Starts the Splash screen and checks that it finishes and opens MainTabActivity, that the
 * application's cityName begins with 北京, and that the tab widget shows four tabs labelled 电影, 影院,
 * 社区 and 我的, in that order.
 */
package com.beltalia.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;
import android.widget.TabWidget;

import com.beltalia.activity.MainTabActivity;
import com.beltalia.activity.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashHandsTheFixsCityOnAndOpensTheFourTabs() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Host.startServices();
		MainTabActivity main = Host.next(MainTabActivity.class);
		assertTrue(splash.isFinishing());
		assertTrue(((MyApplication) main.getApplication()).cityName.startsWith("北京"));
		TabWidget tabs = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
		List<String> names = new ArrayList<String>();
		// Host.texts is given each tab view together with the shared list names, which is then
		// compared as a whole in tab order.
		for (int i = 0; i < tabs.getTabCount(); i++) {
			Host.texts(tabs.getChildTabViewAt(i), names);
		}
		assertEquals(Arrays.asList("电影", "影院", "社区", "我的"), names);
	}
}
