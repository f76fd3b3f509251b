/*
 * Lists vaccines grouped by their vtyep value. One POST fetches all records, which are bucketed by
 * type and flattened into a single list where each type gets a gray header row followed by its
 * items. Header rows are disabled and ignore clicks, while an item click opens
 * VaccineDetaiActivity with the chosen record in the "item" extra. The adapter reads the shared
 * list field, so notifyDataSetChanged is called once the list is filled.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrano.doctor.R;
import com.calrano.doctor.base.Vaccine;
import com.calrano.doctor.util.Constant;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 疫苗列表：按类型分组
 */
public class VaccineActivity extends Activity {
	/**
	 * Holds the flattened rows, headers and items mixed. It is filled once when the reply arrives
	 * and stays empty until then, so the list starts out blank.
	 */
	private List<Vaccine> list = new ArrayList<Vaccine>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vaccine);
		final LinearLayout vaccine_progressbar = (LinearLayout) findViewById(R.id.vaccine_progressbar);
		findViewById(R.id.vaccine_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView vaccine_list = (ListView) findViewById(R.id.vaccine_list);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public boolean isEnabled(int position) {
				// Only item rows are enabled, so the ListView sends no clicks and draws no
				// selection for header rows.
				return list.get(position).type == Vaccine.ITEM;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused when given. The background is set on both branches, so
				// a row that last served as a header never keeps its gray.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_vaccine, parent, false);
				}
				TextView name = (TextView) convertView.findViewById(R.id.vaccine_item_name);
				Vaccine v = list.get(position);
				if (v.type == Vaccine.SECTION) {
					name.setText(v.getVtyep());
					convertView.setBackgroundColor(Color.LTGRAY);
				} else {
					name.setText(v.getVmname());
					convertView.setBackgroundColor(Color.TRANSPARENT);
				}
				return convertView;
			}
		};
		vaccine_list.setAdapter(adapter);
		vaccine_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Vaccine v = list.get(position);
				// The type check repeats the isEnabled rule, so a header row never starts the
				// detail screen.
				if (v.type == Vaccine.ITEM) {
					Intent intent = new Intent(VaccineActivity.this, VaccineDetaiActivity.class);
					intent.putExtra("item", v);
					startActivity(intent);
				}
			}
		});

		new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.URL_GET_DATA_YM, null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						vaccine_progressbar.setVisibility(View.GONE);
						JSONObject json = JSON.parseObject(responseInfo.result);
						// Yields null when the reply has no "data" field, which leads to the
						// no-information toast.
						List<Vaccine> vaccines = JSON.parseArray(json.getString("data"), Vaccine.class);
						if (vaccines == null) {
							Toast.makeText(VaccineActivity.this, "暂无疫苗信息！", Toast.LENGTH_LONG).show();
							return;
						}
						// 按疫苗类型分组
						Map<String, List<Vaccine>> groups = new LinkedHashMap<String, List<Vaccine>>();
						// The LinkedHashMap keeps types in the order each first appears: records
						// of types A, B, A give A:[1st, 3rd] and B:[2nd].
						for (Vaccine v : vaccines) {
							if (!groups.containsKey(v.getVtyep())) {
								groups.put(v.getVtyep(), new ArrayList<Vaccine>());
							}
							groups.get(v.getVtyep()).add(v);
						}
						// A new header row is emitted per type before its items, so the example
						// becomes header A, 1st, 3rd, header B, 2nd.
						for (Map.Entry<String, List<Vaccine>> group : groups.entrySet()) {
							Vaccine section = new Vaccine();
							section.setVtyep(group.getKey());
							section.type = Vaccine.SECTION;
							list.add(section);
							for (Vaccine v : group.getValue()) {
								v.type = Vaccine.ITEM;
								list.add(v);
							}
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						vaccine_progressbar.setVisibility(View.GONE);
						Toast.makeText(VaccineActivity.this, "获取疫苗信息失败！", Toast.LENGTH_LONG).show();
					}
				});
	}
}
