/*
 * Wires up a fixed array of tab views. Every click goes to the subclass's setOnClick. setState
 * marks only the tab at index as selected, and can also move a ViewPager to that index.
 */
package com.beltalia.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 标签切换：点击交给setOnClick，setState只选中一个标签并可切换ViewPager
 */
public abstract class SetTabState {
	private View[] tabs;

	public SetTabState(View[] tabs) {
		this.tabs = tabs;
		for (View tab : tabs) {
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setOnClick(v);
				}
			});
		}
	}

	public abstract void setOnClick(View view);

	/**
	 * An index outside the array deselects every tab. pager may be null to change only the tabs.
	 */
	public void setState(int index, ViewPager pager) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
		}
		if (pager != null) {
			pager.setCurrentItem(index);
		}
	}
}
