/*
 * Shows a list of doctors received in the "doctors" intent extra and returns the tapped doctor's
 * coordinates to the caller. A row tap puts that doctor's "lat" and "lon" strings into a result
 * intent, sets RESULT_OK and closes the screen.
 */
package com.calrano.doctor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calrano.doctor.R;
import com.calrano.doctor.adapter.DPListAdapter;
import com.calrano.doctor.base.Doctor;

import java.util.List;

public class ActivityDPList extends Activity {
	private ListView listview;
	private DPListAdapter mAdapter;
	private List<Doctor> doctors;
	@SuppressLint("SdCardPath")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dplist);

		listview = (ListView) findViewById(R.id.dplist);
		// The unchecked cast expects the caller to have put a serializable List of Doctor under
		// "doctors".
		doctors = (List<Doctor>) getIntent().getSerializableExtra("doctors");
		mAdapter = new DPListAdapter(this, doctors);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The same list backs the adapter, so the row position indexes straight into it.
				Doctor d = doctors.get(position);
				String lat = d.getLat();
				String lon = d.getLon();

				Intent it = new Intent();
				it.putExtra("lat", lat);
				it.putExtra("lon", lon);
				
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}

	/**
	 * Closes without calling setResult, so the caller receives the default canceled result.
	 */
	public void back(View view) {
		finish();
	}

}
