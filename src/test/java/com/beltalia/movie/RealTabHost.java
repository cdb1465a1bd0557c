package com.beltalia.movie;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code, as on a device: Robolectric's default TabHost shadow adds the tab buttons to the
 * TabHost itself instead of its TabWidget, which MainTabActivity then finds empty. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * An empty shadow, so TabSpec's own indicator and content code runs too, and the tab buttons
	 * it builds go into the TabWidget.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
