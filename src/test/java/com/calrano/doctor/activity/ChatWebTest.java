/*
 * Tests the chat screen and the conversation tab, the in-app web page's back navigation, and the
 * weather page's city. The chat manager is static and shared, so its conversations are cleared
 * first and one message is sent before the screen opens to give it history. messages removes each
 * sender and timestamp line so that only message bodies are compared. The WebView shadow has no
 * engine, so the test pushes history entries itself before checking that back walks them and then
 * finishes.
 */
package com.calrano.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.calrano.doctor.AppTestCase;
import com.calrano.doctor.MainActivity;
import com.calrano.doctor.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

/** Chat, web page and weather. */
public class ChatWebTest extends AppTestCase {

	private static String messages(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The regex removes any line made of a non-space token, spaces, and a date starting
			// with four digits and a dash. That is the sender and time line, so only message
			// bodies remain.
			s.append(texts(list.getAdapter().getView(i, null, list)).replaceAll("\\S* +\\d{4}-.*\\n", ""));
		}
		return s.toString();
	}

	private static void back(WebViewActivity a) {
		// A full key press, down then up, is sent as the framework would deliver it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void chatSendsATextThatTheConversationsTabShows() throws Exception {
		// Conversations live in a shared singleton, so messages left by other tests would change
		// the counts.
		EMChatManager.getInstance().getAllConversations().clear();
		loginAs("zhangyi", "1", "D", "北京市", "北京市", "朝阳区");
		// A message sent before the chat opens must appear as history.
		EMMessage earlier = EMMessage.createSendMessage(EMMessage.Type.TXT);
		earlier.addBody(new TextMessageBody("请按时吃药"));
		earlier.setReceipt("13800000001");
		EMChatManager.getInstance().sendMessage(earlier);

		// as UserInfoActivity opens it for a friend
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("userId", "13800000001").putExtra("userNick", "小明").putExtra("usertype", "U");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		ListView list = chat.findViewById(R.id.chat_list);
		// The title shows the userNick extra.
		assertTrue(texts(chat.getWindow().getDecorView()).startsWith("小明\n"));
		assertEquals("请按时吃药\n", messages(list));
		EditText et = chat.findViewById(R.id.et_sendmessage);
		et.setText("好的，谢谢医生");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("请按时吃药\n好的，谢谢医生\n", messages(list));
		// The sender line starts with the logged-in nick followed by two spaces.
		assertTrue(row(list, 1).startsWith("好的，谢谢医生\nzhangyi  ")); // the sender's nick
		// Sending clears the input box.
		assertEquals("", et.getText().toString());

		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.tab_chat).performClick();
		// The tab's list is created lazily and its adapter is set asynchronously, so the test
		// waits for both.
		waitFor(() -> main.findViewById(R.id.list) != null && ((ListView) main.findViewById(R.id.list)).getAdapter() != null);
		ListView convs = main.findViewById(R.id.list);
		assertEquals(1, convs.getAdapter().getCount());
		assertTrue(texts(convs.getAdapter().getView(0, null, convs)).contains("好的，谢谢医生"));
		// Destroying the activity stops the carousels, which would otherwise keep running after
		// the test.
		c.destroy(); // stops the carousels
	}

	@Test
	public void webPageGoesBackInItsHistoryAndWeatherShowsTheCity() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url",
				"http://www.example.com/health");
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView web = a.findViewById(R.id.url_webview);
		assertEquals("http://www.example.com/health", shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView has no engine: the test commits each loaded page to the history
		shadowOf(web).pushEntryToHistory("http://www.example.com/health");
		// Links are handled by the page's own WebViewClient, which loads them in the same WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/health/2");
		assertEquals("http://www.example.com/health/2", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory("http://www.example.com/health/2");
		back(a);
		// Back goes to the previous history entry while there is one. The second back, with none
		// left, finishes the screen.
		assertEquals("http://www.example.com/health", web.getUrl());
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());

		loginAs("13800000002", "4", "U", "上海市", "上海市", "浦东新区");
		// The weather page's URL ends with the encoded city of the logged-in user followed by the
		// weather keyword.
		WeatherScreen w = Robolectric.buildActivity(WeatherScreen.class).setup().get();
		assertTrue(shadowOf((WebView) w.findViewById(R.id.weather_webview)).getLastLoadedUrl()
				.endsWith(URLEncoder.encode("上海市天气", "UTF-8")));
	}
}
