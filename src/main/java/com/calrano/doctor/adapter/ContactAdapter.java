/*
 * Adapts a contact list for a ListView with letter headers and section lookup. Each row shows its
 * header letter only where it differs from the previous row's, so each letter appears once per
 * group when equal headers sit next to each other. Sections are the character codes of the
 * uppercased first header letter, which getPositionForSection and getSectionForPosition convert to
 * and from list positions.
 */
package com.calrano.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calrano.doctor.R;
import com.calrano.doctor.db.User;

import java.util.List;

/**
 * 通讯录 adapter：每个首字母的第一行上方显示该字母；按首字母索引供 Sidebar 使用
 */
public class ContactAdapter extends ArrayAdapter<User> implements
		SectionIndexer {

	private int res;
	private LayoutInflater layoutInflater;

	public ContactAdapter(Context context, int resource, List<User> objects) {
		super(context, resource, objects);
		this.res = resource;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(res, parent, false);
		}
		TextView tvHeader = (TextView) convertView.findViewById(R.id.header);
		TextView tvName = (TextView) convertView.findViewById(R.id.name);

		User user = getItem(position);
		String header = user.getHeader();
		// 每个字母的第一个联系人显示字母
		if (!TextUtils.isEmpty(header)
				&& (position == 0 || !header.equals(getItem(position - 1)
						.getHeader()))) {
			// For headers A, A, B the letter shows on rows 0 and 2 only; row 0 always shows its
			// header when that header is nonempty.
			tvHeader.setText(header);
			tvHeader.setVisibility(View.VISIBLE);
		} else {
			tvHeader.setVisibility(View.GONE);
		}
		// 有备注显示备注，否则显示昵称
		if (!TextUtils.isEmpty(user.getBeizhu())) {
			tvName.setText(user.getBeizhu());
		} else if (!TextUtils.isEmpty(user.getNick())) {
			tvName.setText(user.getNick());
		} else {
			tvName.setText(user.getUsername());
		}
		return convertView;
	}

	/**
	 * section 为首字母（字符），返回该字母第一个联系人的位置，没有则 -1
	 */
	@Override
	public int getPositionForSection(int section) {
		// Scans from the top, so the first match is the earliest row. For section 'B' (66), a
		// header starting with "b" also matches because of the uppercase step.
		for (int i = 0; i < getCount(); i++) {
			String header = getItem(i).getHeader();
			if (!TextUtils.isEmpty(header)
					&& Character.toUpperCase(header.charAt(0)) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		String header = getItem(position).getHeader();
		// Rows with an empty header report section 0.
		return TextUtils.isEmpty(header) ? 0 : Character.toUpperCase(header
				.charAt(0));
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
