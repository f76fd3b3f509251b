/*
 * Shows a city picker with three parts: a header naming the current city from the "city" extra, a
 * back button that finishes with no result, and a list built from the cities string array. Tapping
 * a row returns RESULT_OK with that city's name in the "area" extra and closes the screen.
 */
package com.calrano.doctor.util.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrano.doctor.R;

/**
 * 城市选择：返回所选城市 "area"
 */
public class Activity01 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		String city = getIntent().getStringExtra("city");
		((TextView) findViewById(R.id.city_current)).setText(getString(R.string.city_current, city == null ? "" : city));
		findViewById(R.id.city_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final String[] cities = getResources().getStringArray(R.array.cities);
		ListView city_list = (ListView) findViewById(R.id.city_list);
		city_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter has no header rows, so position indexes cities directly; tapping row
				// 2 returns cities[2].
				setResult(RESULT_OK, new Intent().putExtra("area", cities[position]));
				finish();
			}
		});
	}
}
