/*
 * Shows a fixed list of health topics, built from string and drawable resources, and opens a
 * detail screen when a row is tapped. initData builds one map per row. A SimpleAdapter copies each
 * map's values into the row layout's views, and onListItemClick picks the target activity from the
 * tapped row's position.
 */
package com.calrano.doctor.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.calrano.doctor.R;
import com.calrano.doctor.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康页面
 * 
 */
public class HealthActivity extends ListActivity {
	private ViewPagerAdapter vpAdapter;
	private ViewPager vp;
	private ListView listview;
	private SimpleAdapter adapter;
	/**
	 * Holds the row maps built by initData; the adapter reads each row's values by the keys in the
	 * from array.
	 */
	private List<Map<String, ?>> list;
	private boolean hidden;
	private LinearLayout frg_health_progressbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_health);
		// 初始化数据
		list = initData();
		// 创建一个SimpleAdapter
		String[] from = { "hea_image_knowledge", "hea_t_title", "hea_t_ltitle" };
		// from and to are parallel arrays: the value stored under from[i] is bound to the view
		// with id to[i]. For example, "hea_t_title" fills R.id.hea_t_title.
		int[] to = { R.id.hea_image_knowledge, R.id.hea_t_title,
				R.id.hea_t_ltitle };
		adapter = new SimpleAdapter(getApplicationContext(), list,
				R.layout.fragment_health_item, from, to);
		setListAdapter(adapter);

	}

	// ViewPager初始化
	private void initViewPager() {

	}

	private void initTopAdv() {

	}

	/**
	 * Builds three rows in display order. Each row uses the same icon and a title and subtitle
	 * string pair from resources.
	 */
	private List<Map<String, ?>> initData() {
		List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("hea_image_knowledge", R.drawable.self_item_labreport_icon);
		map.put("hea_t_title", getResources().getString(R.string.hea_t_changshi));
		map.put("hea_t_ltitle",
				getResources().getString(R.string.hea_t_changshi_content));
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("hea_image_knowledge", R.drawable.self_item_labreport_icon);
		map1.put("hea_t_title", getResources().getString(R.string.hea_t_shiliao));
		map1.put("hea_t_ltitle",
				getResources().getString(R.string.hea_t_shiliao_content));
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("hea_image_knowledge", R.drawable.self_item_labreport_icon);
		map2.put("hea_t_title", getResources().getString(R.string.hea_t_yimiao));
		map2.put("hea_t_ltitle",
				getResources().getString(R.string.hea_t_yimiao_content));
		list.add(map);
		list.add(map1);
		list.add(map2);

		return list;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Position 2, the third row, opens VaccineActivity instead of an article.
		if (position == 2) {
			Intent intent = new Intent();
			intent.setClass(HealthActivity.this, VaccineActivity.class);
			startActivity(intent);
		} else if (position==3) {
			Intent intent = new Intent();
			intent.setClass(HealthActivity.this, StepCounterActivity.class);
			startActivity(intent);
		} else {
			// ArticleActivity receives the row position as "index" and the "health" flag, which
			// together say which article to show. For example, tapping the first row sends index
			// 0.
			Intent intent = new Intent();
			intent.setClass(HealthActivity.this, ArticleActivity.class);
			intent.putExtra("index", position);
			intent.putExtra("flag", "health");
			startActivity(intent);
		}

	}

	private void startPlay() {

	}

	// 返回键
	public void back(View view) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
