/*
 * One-to-one text chat with the user whose id arrives as the userId extra. The conversation comes
 * from EMChatManager, and the adapter reads the messages field directly, so sendText only has to
 * reload that field and notify the adapter. Each row shows the message text, the sender's nick
 * attribute and the time. sendText stores this user's nick and avatar on each outgoing message for
 * the other side to read.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrano.doctor.R;
import com.calrano.doctor.base.LocalUserInfo;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 单聊：会话消息列表和文本发送
 */
public class ChatActivity extends Activity {
	private String toChatUsername;
	private EMConversation conversation;
	private List<EMMessage> messages;
	private BaseAdapter adapter;
	private ListView chat_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		// Used for the title; a null or empty nick falls back to the user id.
		String userNick = getIntent().getStringExtra("userNick");
		((TextView) findViewById(R.id.chat_title)).setText(userNick == null || userNick.equals("") ? toChatUsername : userNick);
		findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		messages = conversation.getAllMessages();
		chat_list = (ListView) findViewById(R.id.chat_list);
		adapter = new BaseAdapter() {
			// One formatter serves the whole adapter, and message times print to the minute in
			// year-month-day order.
			private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			@Override
			public int getCount() {
				return messages.size();
			}

			@Override
			public Object getItem(int position) {
				return messages.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
				}
				// Every message is cast to a text body, so the list assumes the conversation holds
				// only text messages; the nick attribute defaults to empty.
				EMMessage message = messages.get(position);
				((TextView) convertView.findViewById(android.R.id.text1))
						.setText(((TextMessageBody) message.getBody()).getMessage());
				((TextView) convertView.findViewById(android.R.id.text2))
						.setText(message.getStringAttribute("usernick", "") + "  " + format.format(new Date(message.getMsgTime())));
				return convertView;
			}
		};
		chat_list.setAdapter(adapter);
		// Scrolls to the newest message, which is last in the list.
		chat_list.setSelection(messages.size() - 1);

		final EditText et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The raw text is sent untrimmed; only an all-blank message is skipped.
				String content = et_sendmessage.getText().toString();
				if (content.trim().equals("")) {
					return;
				}
				sendText(content);
				et_sendmessage.setText("");
			}
		});
	}

	/**
	 * 发送文本消息
	 */
	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		message.setAttribute("useravatar", LocalUserInfo.getInstance(this).getUserInfo("avatar"));
		message.setAttribute("usernick", LocalUserInfo.getInstance(this).getUserInfo("nick"));
		// The message is added to the local conversation before sending, so it appears in the list
		// even if sendMessage throws.
		conversation.addMessage(message);
		try {
			EMChatManager.getInstance().sendMessage(message);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		// Reloading the field picks up the new message, and the list then scrolls to it.
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		chat_list.setSelection(messages.size() - 1);
	}
}
