/*
 * Lists the current user's contacts, filtered by user type: a doctor (usertype "D") sees patients
 * and may send one message to all of them, while other users see their doctors. getContactList
 * rebuilds contactList from the app's contact map. It drops two special entries and blacklisted
 * names, keeps mobile-number keys for doctors or non-mobile keys otherwise, and sorts by the first
 * letter of each header. The list has a header and a footer, so row positions are offset by one.
 * The bulk-send dialog calls multiSend once for each contact currently in contactList.
 */
package com.calrano.doctor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.calrano.doctor.App;
import com.calrano.doctor.R;
import com.calrano.doctor.adapter.ContactAdapter;
import com.calrano.doctor.base.LocalUserInfo;
import com.calrano.doctor.db.User;
import com.calrano.doctor.util.CommonUtils;
import com.calrano.doctor.view.Sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyDocOrUserActivity extends Activity {

	private String myAvatar, myNick;
	private TextView tv_multSend;
	private TextView tv_title;
	private ListView listView;
	private LayoutInflater infalter;
	private ContactAdapter adapter;

	private List<User> contactList;
	private TextView tv_total;

	private Sidebar sidebar;

	/**
	 * Read once in onCreate, before the first getContactList call, because the filter consults it;
	 * refresh does not reload it.
	 */
	private List<String> blackList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		infalter = LayoutInflater.from(this);
		View view = infalter.inflate(R.layout.activity_mydocoruser, null);
		setContentView(view);

		myAvatar = LocalUserInfo.getInstance(this).getUserInfo("avatar");
		myNick = LocalUserInfo.getInstance(this).getUserInfo("nick");

		tv_multSend = (TextView) view.findViewById(R.id.tv_multSend);
		tv_title = (TextView) view.findViewById(R.id.tv_title);

		// Type "D" titles the screen as patients and shows the bulk-send action; any other type
		// titles it as doctors and hides that action.
		if (LocalUserInfo.getInstance(MyDocOrUserActivity.this)
				.getUserInfo("usertype").equals("D")) {
			tv_title.setText("我的患者");
			tv_multSend.setVisibility(View.VISIBLE);
		} else {
			tv_title.setText("我的医生");
			tv_multSend.setVisibility(View.GONE);
		}

		tv_multSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//创建对话框
				final AlertDialog dlg = new AlertDialog.Builder(
						MyDocOrUserActivity.this).create();
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.multy_alertdialog);
				dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				Button ok = (Button) window.findViewById(R.id.btn_ok);
				final EditText ed_name = (EditText) window
						.findViewById(R.id.ed_name);
				ok.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("ShowToast")
					@Override
					public void onClick(View v) {
						String content = ed_name.getText().toString().trim();
						// Blank or space-only text does nothing and leaves the dialog open.
						// Otherwise one message goes to each listed contact and the dialog closes.
						if (!TextUtils.isEmpty(content)) {
							for (User u : contactList) {
								multiSend(u.getUsername(), content);
							}
							dlg.cancel();
							return;
						}
					}
				});
				Button cancel = (Button) window.findViewById(R.id.btn_cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
					}
				});
			}
		});

		listView = (ListView) view.findViewById(R.id.list);
		View headView = infalter.inflate(R.layout.item_contact_list_header_mine,
				null);

		// The header takes position 0 and the footer takes the position after the last contact;
		// the click handler relies on this layout.
		listView.addHeaderView(headView);
		View footerView = infalter.inflate(R.layout.item_contact_list_footer,
				null);

		listView.addFooterView(footerView);

		tv_total = (TextView) footerView.findViewById(R.id.tv_total);

		// 获取设置的黑名单
		blackList = EMContactManager.getInstance().getBlackListUsernames();
		// 获取联系人列表
		contactList = new ArrayList<User>();

		/** 获取通讯录 */
		getContactList();

		// By this point the blacklist is loaded and contactList has been filled by getContactList,
		// so the adapter and the footer count see the filtered, sorted list.
		sidebar = (Sidebar) view.findViewById(R.id.sidebar);
		sidebar.setListView(listView);
		adapter = new ContactAdapter(this, R.layout.item_contact_list,
				contactList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With 3 contacts, position 0 is the header, positions 1 to 3 are contacts 0 to 2,
				// and position 4 is the footer. Clicks on the header or footer are ignored.
				if (position == 0 || position == contactList.size() + 1) {
					return;
				}

				// 进入用户详情页面
				User user = contactList.get(position - 1); // -1
															// 因为添加了一个头

				String username = user.getUsername();
				startActivity(new Intent(MyDocOrUserActivity.this,
						UserInfoActivity.class)
						.putExtra("hxid", username)
						.putExtra("uid", user.getFxid())
						.putExtra("nick", user.getNick())
						.putExtra("beizhu", user.getBeizhu())
						.putExtra("avatar", user.getAvatar())
						.putExtra("usertype", user.getUsertype())
						.putExtra("sex", user.getSex())
						.putExtra("born", user.getBorn())
						.putExtra("region", user.getRegion()));
			}

		});
		// The footer shows the count of contacts after filtering.
		tv_total.setText(String.valueOf(contactList.size()) + "位联系人");
	}

	/**
	 * 刷新界面
	 */
	public void refresh() {
		// The rebuild and the adapter notification are posted to the UI thread, so refresh may be
		// called from another thread.
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					getContactList();
					adapter.notifyDataSetChanged();
					tv_total.setText(String.valueOf(contactList.size()) + "位联系人");
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取联系人列表，并过滤掉黑名单和排序
	 */
	private void getContactList() {
		// The list is cleared and refilled in place rather than replaced, so the same object stays
		// in use across refreshes.
		contactList.clear();
		// 获取本地好友列表
		Map<String, User> users = App.getInstance().getContactList();
		Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<String, User> entry = iterator.next();
			String key = entry.getKey();
			// These two keys are special entries in the contact map, not real users, so they are
			// always skipped.
			if (!entry.getKey().equals("item_new_friends")
					&& !entry.getKey().equals("item_groups")
			) {
				// 过滤黑名单
				if (!blackList.contains(entry.getKey())) {
					// Doctors keep only keys that CommonUtils.isMobileNO accepts; everyone else
					// keeps only keys it rejects.
					if (LocalUserInfo.getInstance(MyDocOrUserActivity.this)
							.getUserInfo("usertype").equals("D")) {
						// 为医生时，加入患者信息
						if (CommonUtils.isMobileNO(key)) {
							contactList.add(entry.getValue());
						}
					} else {
						// 否则加入相应的医生信息
						if (!CommonUtils.isMobileNO(key)) {
							contactList.add(entry.getValue());
						}
					}
				}
			}
		}

		// 对list进行排序
		Collections.sort(contactList, new PinyinComparator() {
		});

	}

	/**
	 * Orders users by the upper-cased first character of their header. A user with an empty or
	 * whitespace-only header sorts before one with a header, and two empty headers compare as
	 * equal.
	 */
	@SuppressLint("DefaultLocale")
	public class PinyinComparator implements Comparator<User> {

		@SuppressLint("DefaultLocale")
		public int compare(User o1, User o2) {

			int flag = 0;

			String py1 = o1.getHeader();

			String py2 = o2.getHeader();

			// When exactly one header is blank, the blank one comes first: a blank py1 gives -1,
			// and a blank py2 gives 1.
			if (isEmpty(py1) || isEmpty(py2)) {
				if (isEmpty(py1) && isEmpty(py2)) {

				} else {
					if (isEmpty(py1)) {

						flag = -1;

					} else if (isEmpty(py2)) {

						flag = 1;

					}
				}

			} else {
				String str1 = "";

				String str2 = "";

				try {

					// Only the first character is compared. For example, headers "an" and "Ab"
					// both become "A" and compare as equal.
					str1 = o1.getHeader().toUpperCase().substring(0, 1);

					str2 = o2.getHeader().toUpperCase().substring(0, 1);

				} catch (Exception e) {
					System.out.println("某个str为\" \" 空");
				}
				flag = str1.compareTo(str2);
			}
			return flag;
		}

		private boolean isEmpty(String str) {
			return "".equals(str.trim());
		}

	}

	public void back(View v) {
		finish();
	}

	/**
	 * 群发消息
	 */
	private void multiSend(String touser, String content) {
		// 获取到与聊天人的会话对象。参数username为聊天人的userid或者groupid，后文中的username皆是如此
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(touser);
		// 创建一条文本消息
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// 设置消息body
		TextMessageBody txtBody = new TextMessageBody(content);
		// Builds a plain text message addressed to touser. The sender's avatar and nick are
		// attached as attributes so the receiver can show them.
		message.addBody(txtBody);
		// 设置接收人
		message.setReceipt(touser);
		message.setAttribute("useravatar", myAvatar);
		message.setAttribute("usernick", myNick);
		// 把消息加入到此会话对象中
		conversation.addMessage(message);
		try {
			// 发送消息
			EMChatManager.getInstance().sendMessage(message);
		} catch (EaseMobException e) {
			e.printStackTrace();
			// A send failure shows a toast for this contact only; the caller's loop carries on
			// with the next contact.
			Toast.makeText(this, "发送失败！", Toast.LENGTH_SHORT).show();
		}
	}

}
