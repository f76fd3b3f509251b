/*
 * Shows a grid of twelve clinic departments and a three-way scope selector, then opens a follow-up
 * screen for the department the user taps. onCreate looks up the views and reads the stored user
 * type, builds the grid rows from three parallel arrays, and only then wires the listeners,
 * because the grid adapter must exist before it is attached. Tapping a scope tile records it in
 * flag. Tapping a grid cell sends flag, the department's kid and its name to the next activity,
 * which is chosen by user type.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.calrano.doctor.R;
import com.calrano.doctor.base.LocalUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YiNanActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener  {
	private RelativeLayout id_local;
	private RelativeLayout id_local_province;
	private RelativeLayout id_local_nation;
	/**
	 * Selected scope: 0 for id_local, 1 for id_local_province, 2 for id_local_nation. It starts at
	 * 0, matching the green background that initViews gives id_local.
	 */
	private int flag = 0;
	private GridView gridview;              
	private ImageView yinan_back; 
	private List<Map<String, Object>> list;
	private SimpleAdapter saImageItems;
	private String localProvince;
	private String localCity;
	private String utype;
	
	/**
	 * imgs, textStrings and ids are parallel arrays: entry i of each describes grid cell i, so all
	 * three must keep the same length and order.
	 */
	private int[] imgs;
	private String[] textStrings;
	private int[] ids;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_yinan);
		initViews();
		initData();
		initListener();
	}
	private void initListener() {
		id_local.setOnClickListener(this);
		id_local_province.setOnClickListener(this);
		id_local_nation.setOnClickListener(this);
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(this);
		yinan_back.setOnClickListener(this);
	}
	private void initViews() {
		id_local = (RelativeLayout) findViewById(R.id.id_local);
		id_local_province = (RelativeLayout) findViewById(R.id.id_local_province);
		id_local_nation = (RelativeLayout) findViewById(R.id.id_local_nation);
		gridview = (GridView) findViewById(R.id.yinan_gridview); 
		id_local.setBackgroundColor(Color.parseColor("#93cf7c"));
		yinan_back = (ImageView) findViewById(R.id.yinan_back);
		// The user type decides in onItemClick which activity a department opens.
		utype = LocalUserInfo.getInstance(this).getUserInfo("usertype");
		localProvince = LocalUserInfo.getInstance(this).getUserInfo("province");
		localCity = LocalUserInfo.getInstance(this).getUserInfo("city");
	}
	
	private void initData() {
		list = new ArrayList<Map<String, Object>>();
	     
		imgs = new int[]{
				R.drawable.clinic_02_color_icon, R.drawable.clinic_21_color_icon, R.drawable.clinic_03_color_icon,
				R.drawable.clinic_09_color_icon, R.drawable.clinic_14_color_icon, R.drawable.clinic_13_color_icon, 
				R.drawable.clinic_15_color_icon, R.drawable.clinic_07_color_icon, R.drawable.clinic_08_color_icon, 
				R.drawable.clinic_04_color_icon, R.drawable.clinic_11_color_icon, R.drawable.clinic_17_color_icon,
				};
	
		textStrings = new String[]{
				  "儿科", "妇产科", "内科", "普外科", "耳鼻喉", "口腔", "眼科", "骨科", "男科.肛肠科", "皮肤.性病", "肿瘤", "心脑血管"
		};
		
		// Department id sent as kid for the cell at the same index. For example, position 0 (儿科)
		// sends 3 and position 3 (普外科) sends 0.
		ids = new int[]{
				3, 2, 1, 0, 4, 5, 11, 9, 10, 6, 8, 7
		};
		
		// The loop runs over imgs.length, so a shorter textStrings or ids array throws
		// ArrayIndexOutOfBoundsException here.
		for (int i = 0; i < imgs.length; i++) {
			Map<String, Object> item=new HashMap<String,Object>();   
			item.put("ItemImage", imgs[i]);//添加图像资源的ID   
			item.put("ItemText", textStrings[i]);//按序号做ItemText   
			item.put("kid", ids[i]);
			list.add(item);    
		}
		//生成适配器的ImageItem 与动态数组的元素相对应    
		saImageItems = new SimpleAdapter(this, 
									    list,
									    R.layout.yinan_classify_item,    
									    new String[] {"ItemText", "ItemImage"},   
									    new int[] {R.id.ItemText, R.id.ItemImage});
	}
	public void onDestroy() {  
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// All three tiles are reset to white first, so exactly one stays highlighted after a scope
		// tap. The back button also clears them before finishing.
		id_local.setBackgroundColor(Color.parseColor("#ffffff"));
		id_local_province.setBackgroundColor(Color.parseColor("#ffffff"));
		id_local_nation.setBackgroundColor(Color.parseColor("#ffffff"));
		switch (v.getId()) {
		case R.id.yinan_back:
			finish();
			break;
		case R.id.id_local:
			id_local.setBackgroundColor(Color.parseColor("#93cf7c"));
			flag = 0;
			break;
		case R.id.id_local_province:
			id_local_province.setBackgroundColor(Color.parseColor("#93cf7c"));
			flag = 1;
			break;
		case R.id.id_local_nation:
			id_local_nation.setBackgroundColor(Color.parseColor("#93cf7c"));
			flag = 2;
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		// A user type of "D" opens ForHelpActivity; an empty, missing or any other type opens
		// AddQuestionActivity.
		if (!TextUtils.isEmpty(utype) && utype.equals("D") ) {
		    intent = new Intent(YiNanActivity.this, ForHelpActivity.class);
		} else {
		    intent = new Intent(YiNanActivity.this, AddQuestionActivity.class);
		}
		intent.putExtra("flag", flag);
		intent.putExtra("kid", (Integer)list.get(position).get("kid"));
		// The name comes from textStrings by position, while kid comes from the grid row map, so
		// both rely on the arrays staying aligned.
		intent.putExtra("kname", textStrings[position]);
		startActivity(intent);
	}
}
