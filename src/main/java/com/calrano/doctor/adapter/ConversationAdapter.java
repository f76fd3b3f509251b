/*
 * Presents chat conversations as one list, with pinned ones first and the rest after. Each row
 * shows the peer's contact note or nickname when the peer is in the app's contact map, and the raw
 * user name otherwise. It also shows the last message's text and its time. Both lists are stored
 * as passed, so changes made to them show up once the adapter is notified.
 */
package com.calrano.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrano.doctor.App;
import com.calrano.doctor.R;
import com.calrano.doctor.db.TopUser;
import com.calrano.doctor.db.User;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 会话列表 adapter：置顶的会话在前，其余在后
 */
public class ConversationAdapter extends BaseAdapter {

	private Context context;
	private List<EMConversation> normalList;
	private List<EMConversation> topList;

	public ConversationAdapter(Context context,
			List<EMConversation> normalList, List<EMConversation> topList,
			Map<String, TopUser> topMap) {
		this.context = context;
		this.normalList = normalList;
		this.topList = topList;
	}

	@Override
	public int getCount() {
		return topList.size() + normalList.size();
	}

	@Override
	public EMConversation getItem(int position) {
		// Positions below topList.size() index the pinned list and later ones shift down: with 2
		// pinned and 3 normal, position 3 maps to normalList index 1.
		if (position < topList.size()) {
			return topList.get(position);
		}
		return normalList.get(position - topList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_conversation, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.name);
		TextView tvMessage = (TextView) convertView.findViewById(R.id.message);
		TextView tvTime = (TextView) convertView.findViewById(R.id.time);

		EMConversation conversation = getItem(position);
		String username = conversation.getUserName();
		// 好友显示备注或昵称，否则显示环信ID
		String name = username;
		// Contacts are keyed by the conversation's user name; a name that is not found gives null
		// and keeps the user name as the label.
		User user = App.getInstance().getContactList().get(username);
		if (user != null) {
			if (!TextUtils.isEmpty(user.getBeizhu())) {
				name = user.getBeizhu();
			} else if (!TextUtils.isEmpty(user.getNick())) {
				name = user.getNick();
			}
		}
		tvName.setText(name);

		EMMessage lastMessage = conversation.getLastMessage();
		// Only text bodies give a preview; any other body type clears the field, so a recycled row
		// keeps no old text.
		if (lastMessage.getBody() instanceof TextMessageBody) {
			tvMessage.setText(((TextMessageBody) lastMessage.getBody())
					.getMessage());
		} else {
			tvMessage.setText("");
		}
		// A new formatter per row renders the millisecond timestamp as year-month-day hour:minute
		// in the default time zone.
		tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.format(new Date(lastMessage.getMsgTime())));
		return convertView;
	}
}
