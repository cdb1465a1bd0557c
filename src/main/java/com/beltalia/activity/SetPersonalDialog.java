/*
 * Offers four relationship-status choices in the shared list dialog and returns the chosen text.
 * setAadpter fills the data on a worker thread, then sets the adapter on the UI thread, drawing
 * pressed the entry equal to the "information" extra that onResume reads. dealClick sends the
 * picked string back under "inf" with result code 20 and closes.
 */
package com.beltalia.activity;

import android.widget.ImageView;

import com.beltalia.adp.BaseListviewAdpter;
import com.beltalia.adp.ViewHolder;
import com.beltalia.movie.R;

public class SetPersonalDialog extends BaseSetPhotoDialog {

	private String information;

	@Override
	public void addData() {
		setTitles("设置个人情况");
		data.add("单身");
		data.add("恋爱中");
		data.add("已婚");
		data.add("保密");
	}

	@Override
	public void setAadpter() {
		new Thread() {
			public void run() {

				addData();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						lvContent.setAdapter(new BaseListviewAdpter<String>(
								SetPersonalDialog.this, data, R.layout.dialog_item) {
							@Override
							public void convert(ViewHolder helper, String item) {
								helper.setText(R.id.tv_name, item);
								ImageView iv = helper.getView(R.id.rb_photo1);
								// The pressed state is reset before the match check so a recycled
								// row shows only the current choice.
								iv.setPressed(false);
								if (information != null
										&& information.equals(item)) {
									iv.setPressed(true);
								}
							}
						});

					}
				});

			};
		}.start();
	}

	@Override
	public void dealClick(int postion) {
		setResult(20, getIntent().putExtra("inf", data.get(postion)));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		information = this.getIntent().getStringExtra("information");
	}

}
