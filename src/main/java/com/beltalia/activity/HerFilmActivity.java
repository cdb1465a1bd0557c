/*
 * Hosts two fragments as swipeable pages under a titled header with a tinted status bar. laodData
 * builds both fragments, binds the two tab views to pages 0 and 1 through SetTabState, and keeps
 * tabs and pager in step both ways: a tab tap moves the pager and a swipe marks the matching tab.
 * The fragments live in grabFragment, which the adapter reads and two public getters return.
 */
package com.beltalia.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltalia.fragment.HerFilmFragment;
import com.beltalia.fragment.HerSeenFilmFragment;
import com.beltalia.movie.R;
import com.beltalia.util.SetTabState;
import com.beltalia.util.SystemBarTintManager;

public class HerFilmActivity extends FragmentActivity {
	public int height;
	private ImageView ivTitle;
	private SetTabState tabState;
	/**
	 * tab[i] and grabFragment[i] share an index, so index i is both a tab and a pager page.
	 */
	private View[] tab = new View[2];
	private Fragment[] grabFragment = new Fragment[2];
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_her_film);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(Color.parseColor("#c80702"));
		TextView view = (TextView) this.findViewById(R.id.my_cinema_ticket_name);
		view.setText("Ta的电影");
		View tabs = findViewById(R.id.rl_title_tab);
		height = tabs.getHeight();
		ivTitle = (ImageView) findViewById(R.id.my_cinema_ticket_back_img);
		ivTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HerFilmActivity.this.finish();
			}
		});
		laodData();
	}

	/**
	 * Returns the HerSeenFilmFragment on page 0; null until onCreate has run laodData.
	 */
	public Fragment getGrabFragmentWait() {
		return grabFragment[0];
	}

	public Fragment getGrabFragmentDone() {
		return grabFragment[1];
	}

	private void laodData() {
		// Both fragments exist before the adapter is set, so getItem never returns null.
		grabFragment[0] = new HerSeenFilmFragment();
		grabFragment[1] = new HerFilmFragment();
		tab[0] = (View) findViewById(R.id.tv_take_thing);
		tab[1] = (View) findViewById(R.id.tv_take_people);

		tab[0].setSelected(true);
		// 设置标签的点击事件
		tabState = new SetTabState(tab) {
			// Tab taps pass the pager so setState switches the page; onPageSelected passes null
			// because the pager has already moved.
			@SuppressWarnings("deprecation")
			@Override
			public void setOnClick(View view) {
				switch (view.getId()) {
				case R.id.tv_take_thing:
					tabState.setState(0, mViewPager);
					break;
				case R.id.tv_take_people:
					tabState.setState(1, mViewPager);
					break;
				}
			}
		};
		// 滑动的viewpager;
		mViewPager = (ViewPager) findViewById(R.id.vp_main_fragment);
		mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
		// 设置viewpager切换的监听事件
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				tabState.setState(index, null);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// With herFilmFlag false or absent the pager stays on page 0, matching the tab selected
		// above.
		boolean herFilmFlag = getIntent()
				.getBooleanExtra("herFilmFlag", false);
		if (herFilmFlag) {
			mViewPager.setCurrentItem(2);
		}
	}

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS in the window attributes; it is called only behind
	 * the KitKat check in onCreate.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	class ViewPagerAdapter extends FragmentStatePagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return grabFragment[position];
		}

		@Override
		public int getCount() {
			// The page count follows the array length, so adding a page means growing both tab and
			// grabFragment.
			return grabFragment.length;
		}
	}
}
