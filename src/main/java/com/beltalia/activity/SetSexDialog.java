/*
 * Shows two gender choices, each with its own icon, and returns the chosen name. addData builds
 * the two SexBeans and picks which one is checked from genderInt; setAadpter runs addData on a
 * worker thread and binds the list on the UI thread. dealClick returns the chosen name under "inf"
 * with result code 30 and closes.
 */
package com.beltalia.activity;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltalia.adp.BaseListviewAdpter;
import com.beltalia.adp.ViewHolder;
import com.beltalia.bean.SexBean;
import com.beltalia.movie.R;

import java.util.ArrayList;
import java.util.List;

public class SetSexDialog extends BaseSetPhotoDialog {
	private List<SexBean> sexData;
	private int genderInt;

	@Override
	public void setAadpter() {
		new Thread() {
			public void run() {
				addData();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						lvContent
								.setAdapter(new BaseListviewAdpter<SexBean>(
										SetSexDialog.this, sexData,
										R.layout.dialog_item) {
									@Override
									public void convert(ViewHolder helper,
											SexBean item) {
										TextView tvItem = helper
												.getView(R.id.tv_name);
										tvItem.setText(item.getName());
										Drawable bp = item.getBp();
										ImageView iv = helper
												.getView(R.id.rb_photo1);
										iv.setPressed(false);
										if (item.isChecked()) {
											iv.setPressed(true);
										}
										// setCompoundDrawables draws nothing without bounds, so
										// they are set here from the icon's minimum size.
										bp.setBounds(0, 0,
												bp.getMinimumWidth(),
												bp.getMinimumHeight());
										tvItem.setCompoundDrawables(bp, null,
												null, null);
									}
								});

					}
				});

			};
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// -20 is the default when no extra is sent, and it means neither entry is checked.
		genderInt = this.getIntent().getIntExtra("genderInt", -20);
	}

	@Override
	public void addData() {
		setTitles("设置性别");
		sexData = new ArrayList<SexBean>();
		boolean genderMan = false;
		boolean genderWoman = false;
		// 1 checks the man entry; any other value, 0 or 2 alike, checks the woman entry.
		switch (genderInt) {
		case -20:
			break;
		case 1:
			genderMan = true;
			break;
		default:
			genderWoman = true;
			break;
		}
		sexData.add(new SexBean("男", getResources().getDrawable(
				R.drawable.radios_icon_19), genderMan));
		sexData.add(new SexBean("女", getResources().getDrawable(
				R.drawable.radios_icon_29), genderWoman));
	}

	@Override
	public void dealClick(int postion) {
		SexBean sexBean = sexData.get(postion);
		setResult(30, getIntent().putExtra("inf", sexBean.getName()));
		finish();
	}
}
