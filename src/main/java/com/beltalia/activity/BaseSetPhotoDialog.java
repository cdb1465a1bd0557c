package com.beltalia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltalia.movie.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog-themed list picker. Subclasses fill data in addData, attach the adapter in setAadpter
 * and answer a row click in dealClick.
 */
public abstract class BaseSetPhotoDialog extends Activity {
	protected List<String> data = new ArrayList<String>();
	protected ListView lvContent;
	private TextView tvTitle;
	/**
	 * Guards setAadpter so that coming back to the dialog does not attach the adapter again.
	 */
	private boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_set_photo_dialog);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		lvContent = (ListView) findViewById(R.id.lv_content);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subclasses receive the raw list position.
				dealClick(position);
			}
		});
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs after the subclass's onResume has read its extras, and only once.
		if (!loaded) {
			loaded = true;
			setAadpter();
		}
	}

	/**
	 * May be called from a worker thread.
	 */
	public void setTitles(final String title) {
		// Views may only be changed on the UI thread. tvTitle is set in onCreate, so calls must
		// come after it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvTitle.setText(title);
			}
		});
	}

	public abstract void addData();

	public abstract void dealClick(int postion);

	public abstract void setAadpter();
}
