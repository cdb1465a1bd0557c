package com.beltalia.activity;

import android.annotation.TargetApi;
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
import android.widget.TextView;

import com.beltalia.fragment.TicketDoneFragment;
import com.beltalia.fragment.TicketWaitPaymentFragment;
import com.beltalia.movie.R;
import com.beltalia.util.SetTabState;
import com.beltalia.util.SystemBarTintManager;

/**
 * 我的电影票：待支付 and 全部订单 as two paged tabs kept in step through SetTabState.
 */
public class MyCinemaTicketActivity extends FragmentActivity {
	private SetTabState tabState;
	private View[] tab = new View[2];
	private Fragment[] grabFragment = new Fragment[2];
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_her_film);
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_color));
		((TextView) findViewById(R.id.my_cinema_ticket_name)).setText("我的电影票");
		findViewById(R.id.my_cinema_ticket_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		grabFragment[0] = new TicketWaitPaymentFragment();
		grabFragment[1] = new TicketDoneFragment();
		tab[0] = findViewById(R.id.tv_take_thing);
		tab[1] = findViewById(R.id.tv_take_people);
		((TextView) tab[0]).setText("待支付");
		((TextView) tab[1]).setText("全部订单");
		tab[0].setSelected(true);
		tabState = new SetTabState(tab) {
			@Override
			public void setOnClick(View view) {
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

	@TargetApi(19)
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
}
