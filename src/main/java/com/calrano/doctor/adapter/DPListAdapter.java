/*
 * Binds a list of Doctor objects to list rows. getCount and getItem read the list held since
 * construction and treat a null list as empty. getView inflates dplist_item only when no recycled
 * row is offered, and caches its two TextViews in a ViewHolder stored as the row's tag. It then
 * fills the name and a description capped at 30 characters.
 */
package com.calrano.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrano.doctor.R;
import com.calrano.doctor.base.Doctor;

import java.util.List;

/*==================================
 * function:对点的显示adapter
 *==================================*/
public class DPListAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<Doctor> doctors = null;

	// 构造函数
	public DPListAdapter(Context context, List<Doctor> data) {
		this.doctors = data;
		this.mContext = context;
	}


	@Override
	public int getCount() {
		if (doctors != null) {
			return doctors.size();
		}
		return 0;
	}


	@Override
	public Object getItem(int position) {
		if (doctors != null) {
			return doctors.get(position);
		}
		return null;
	}


	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an id names a slot rather than a particular doctor
		// and shifts if the list changes.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.dplist_item, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.info_name);
			viewHolder.miaoshu = (TextView) convertView
					.findViewById(R.id.info_distance);

			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries the ViewHolder set when it was first inflated, so its
			// children are not looked up again.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Doctor aitem = (Doctor) getItem(position);
		viewHolder.name.setText(aitem.getDpname());
		String ms = aitem.getDpmiaoshu();
		// 描述过长时截断为30个字符
		if (ms != null && !ms.equals("") && ms.length() > 30) {
			// A 45-character description becomes its first 30 characters plus "...", 33 in all;
			// one of exactly 30 characters is shown unchanged.
			ms = ms.substring(0, 30) + "...";
		}
		viewHolder.miaoshu.setText(ms);
		return convertView;
	}


	// viewHolder存储器
	public final class ViewHolder {
		public TextView name;
		public TextView miaoshu;
	}

}
