/*
 * Receives the full cinema list as a serialized extra and copies it into a second list that backs
 * the adapter. On every text change, that second list is rebuilt from the cinemas whose name
 * contains the trimmed input. The click handler reads from the shown list, so a row position maps
 * to what is on screen.
 */
package com.beltalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.beltalia.adp.BaseListviewAdpter;
import com.beltalia.adp.ViewHolder;
import com.beltalia.bean.CinemaInfo;
import com.beltalia.movie.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters the cinemas it was given by name while the user types; a row opens the cinema's showings.
 */
public class CinemaSearchActivity extends BaseActivity {
	private List<CinemaInfo> cinemaAll;
	/**
	 * Backs the adapter; cleared and refilled in place so the adapter keeps the same list
	 * reference.
	 */
	private List<CinemaInfo> cinemaShown = new ArrayList<CinemaInfo>();
	private BaseListviewAdpter<CinemaInfo> adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cinema_search);
		initTitleBar();
		cinemaAll = (List<CinemaInfo>) getIntent().getSerializableExtra("listCinemaInfo");
		cinemaShown.addAll(cinemaAll);
		adapter = new BaseListviewAdpter<CinemaInfo>(this, cinemaShown, R.layout.cinema_item_layout) {
			@Override
			public void convert(ViewHolder helper, CinemaInfo item) {
				helper.setText(R.id.cinema_name, item.getCinemaName());
				helper.setText(R.id.lowest_price, item.getHot());
				helper.setText(R.id.cinema_address, item.getCinemaAddress());
			}
		};
		ListView lvCinema = (ListView) findViewById(R.id.cinema_search_list);
		lvCinema.setAdapter(adapter);
		lvCinema.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CinemaSearchActivity.this, CinemaSelectFilmActivity.class);
				// The CinemaInfo goes as a Serializable extra under cinemaData, the key
				// CinemaSelectFilmActivity reads.
				intent.putExtra("cinemaData", cinemaShown.get(position));
				startActivity(intent);
			}
		});
		((EditText) findViewById(R.id.cinema_search_edit)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty or all-space key matches every name, since contains("") is true, which
				// brings back the full list.
				String key = s.toString().trim();
				cinemaShown.clear();
				for (CinemaInfo cinema : cinemaAll) {
					if (cinema.getCinemaName().contains(key)) {
						cinemaShown.add(cinema);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
