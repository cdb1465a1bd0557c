/*
 * Offers four identity choices in the shared list dialog and returns the chosen text. setAadpter
 * fills the data on a worker thread, then sets the adapter on the UI thread, where the entry equal
 * to the "information" extra read in onResume is drawn pressed. dealClick sends the picked string
 * back under "inf" with result code 40 and closes.
 */
package com.beltalia.activity;

import android.widget.ImageView;

import com.beltalia.adp.BaseListviewAdpter;
import com.beltalia.adp.ViewHolder;
import com.beltalia.movie.R;

public class SetIdenDialog extends BaseSetPhotoDialog {

	private String information;

	@Override
	public void addData() {
		setTitles("设置身份");
		data.add("学生");
		data.add("在职");
		data.add("自由职业");
		data.add("其他");
	}

	@Override
	public void dealClick(int postion) {
		setResult(40, getIntent().putExtra("inf",data.get(postion)));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		information = this.getIntent().getStringExtra("information");
	}

	@Override
	public void setAadpter() {
		new Thread() {
			public void run() {

				addData();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						lvContent.setAdapter(new BaseListviewAdpter<String>(SetIdenDialog.this,data,
								R.layout.dialog_item) {
							@Override
							public void convert(ViewHolder helper, String item) {
								helper.setText(R.id.tv_name, item);
								ImageView iv = helper.getView(R.id.rb_photo1);
								// Cleared first because list rows are reused, so a row never keeps
								// an old mark.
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

}
