/*
 * Hosts two ticket fragments in a ViewPager under two tab views. A tab click goes to
 * SetTabState.setState with the pager, and a page swipe calls setState with null, so the tab and
 * the page follow each other both ways. The getters return the fragments the pager actually
 * attached, which the adapter keeps current.
 */
package com.beltalia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltalia.fragment.TicketDoneFragment;
import com.beltalia.fragment.TicketWaitPaymentFragment;
import com.beltalia.movie.R;
import com.beltalia.util.SetTabState;

/**
 * 我的电影票：待支付 and 全部订单 as two paged tabs kept in step through SetTabState.
 */
public class MyCinemaTicketActivity extends BaseActivity {
	private SetTabState tabState;
	/**
	 * Index 0 is the 待支付 tab and index 1 the 全部订单 tab, in the same order as the fragment array.
	 */
	private View[] tab = new View[2];
	private Fragment[] grabFragment = new Fragment[2];
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_her_film);
		// Uses this layout's own back view id instead of the default iv_back.
		initTitleBar(R.id.my_cinema_ticket_back_img);
		((TextView) findViewById(R.id.my_cinema_ticket_name)).setText("我的电影票");
		grabFragment[0] = new TicketWaitPaymentFragment();
		grabFragment[1] = new TicketDoneFragment();
		tab[0] = findViewById(R.id.tv_take_thing);
		tab[1] = findViewById(R.id.tv_take_people);
		((TextView) tab[0]).setText("待支付");
		((TextView) tab[1]).setText("全部订单");
		// The first tab starts selected because the pager opens on page 0.
		tab[0].setSelected(true);
		tabState = new SetTabState(tab) {
			@Override
			public void setOnClick(View view) {
				// Any view other than tab[0] maps to page 1.
				tabState.setState(view == tab[0] ? 0 : 1, mViewPager);
			}
		};
		mViewPager = (ViewPager) findViewById(R.id.vp_main_fragment);
		mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return grabFragment[position];
			}

			@Override
			public int getCount() {
				return grabFragment.length;
			}

			// A rebuilt screen gets back the fragments that the pager restored: those are the ones shown.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				return grabFragment[position] = (Fragment) super.instantiateItem(container, position);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				tabState.setState(index, null);
			}
		});
	}

	/**
	 * Index 0 holds TicketWaitPaymentFragment; index 1 holds TicketDoneFragment.
	 */
	public Fragment getGrabFragmentWait() {
		return grabFragment[0];
	}

	public Fragment getGrabFragmentDone() {
		return grabFragment[1];
	}
}
