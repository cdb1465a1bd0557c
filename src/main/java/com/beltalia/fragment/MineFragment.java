/*
 * Shows the user's entry screens and switches them with the login state. onCreateView ties each
 * entry view to the activity at the same index in screens, so the two arrays must keep the same
 * length and order. onResume runs again each time the screen returns; it reads LoginManager and
 * sets the name, which entries are visible and the password label.
 */
package com.beltalia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltalia.activity.FastLoginActivity;
import com.beltalia.activity.ModifyPasswordActivity;
import com.beltalia.activity.MyCinemaTicketActivity;
import com.beltalia.activity.MyPostsActivity;
import com.beltalia.activity.RegisterActivity;
import com.beltalia.activity.SettingsActivity;
import com.beltalia.manager.LoginManager;
import com.beltalia.movie.R;

public class MineFragment extends DevBaseFragment {

	// The first two entries show only when logged out, the next two only when logged in.
	private int[] entries = new int[] { R.id.mine_login, R.id.mine_register,
			R.id.mine_ticket, R.id.mine_posts, R.id.mine_password, R.id.mine_settings };
	private Class<?>[] screens = new Class<?>[] { FastLoginActivity.class,
			RegisterActivity.class, MyCinemaTicketActivity.class, MyPostsActivity.class,
			ModifyPasswordActivity.class, SettingsActivity.class };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		for (int i = 0; i < entries.length; i++) {
			final Class<?> screen = screens[i];
			view.findViewById(entries[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), screen));
				}
			});
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean login = LoginManager.getLoginManager(getActivity()).isLogin();
		TextView name = (TextView) getView().findViewById(R.id.mine_name);
		// A logged-in user with no saved displayname sees an empty name.
		name.setText(login ? getActivity().getSharedPreferences("userInfo",
				Context.MODE_PRIVATE).getString("displayname", "") : "未登录");
		// For example, i = 1 while logged in gives true == false, so the register entry is GONE.
		// Entries 4 and 5 are not touched here, so their visibility stays as the layout sets it.
		for (int i = 0; i < 4; i++) {
			getView().findViewById(entries[i]).setVisibility(
					login == (i > 1) ? View.VISIBLE : View.GONE);
		}
		((TextView) getView().findViewById(R.id.mine_password)).setText(login ? "修改密码" : "找回密码");
	}
}
