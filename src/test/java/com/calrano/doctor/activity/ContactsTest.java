/*
 * Robolectric tests that drive the contact screens end to end. A login helper signs an account in,
 * and each test then builds one activity, acts on its views and follows the intents it starts with
 * open and handBack. Which account logged in decides what the screens show: a doctor gets a
 * patient list with group send, a patient gets a doctor list without it. The tests also rely on
 * process-wide state that outlives a single test: the app's contact map, the chat manager's
 * conversations, and the contact manager's black list and pending requests. For that reason some
 * tests clear or restore this state before or after use.
 */
package com.calrano.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.calrano.doctor.App;
import com.calrano.doctor.AppTestCase;
import com.calrano.doctor.R;
import com.calrano.doctor.base.Doctor;
import com.calrano.doctor.base.LocalUserInfo;
import com.calrano.doctor.dao.UserDao;
import com.calrano.doctor.db.User;
import com.calrano.doctor.util.Constant;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.TextMessageBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Contacts, user info, signature and region, adding a friend. */
public class ContactsTest extends AppTestCase {

	/** Logs in through LoginActivity (user, contacts) and takes the home screen's intent off the queue. */
	private static void login(String account) {
		// The helper always passes the same password. LoginActivity finishes itself once login is
		// done, so waiting for isFinishing means the user and contacts are loaded before the
		// caller builds a screen.
		Activity a = login(account, "123456");
		waitFor(a::isFinishing);
		// Taking the home screen's intent off the queue keeps a later getNextStartedActivity or
		// open call in the test from picking it up instead of the intent it expects.
		shadowOf(a).getNextStartedActivity();
	}

	private static ListView contacts(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	@Test
	public void doctorSeesPatientsByLetterAndSendsAGroupMessage() {
		login("zhangyi");
		// Conversations from earlier tests would add to the map, so it is emptied to make the
		// count after the group send exactly three.
		EMChatManager.getInstance().getAllConversations().clear();
		MyDocOrUserActivity a = Robolectric.buildActivity(MyDocOrUserActivity.class).setup().get();
		assertEquals("我的患者", text(a, R.id.tv_title));
		// 孙 S, 王 W (shown by the remark 小明), 赵 Z; the doctor lier is left out
		assertEquals("联系人\nS\n孙小刚\nW\n小明\nZ\n赵小红\n3位联系人\n", texts(contacts(a)));

		View sidebar = a.findViewById(R.id.sidebar);
		// The touch lands at 25.5/27 of the sidebar's height, near its bottom. For a height of 540
		// that gives a y of 510. The list then selects position 3, the first row under Z, because
		// the header row counts as position 0.
		float zY = sidebar.getHeight() * 25.5f / 27;
		long t = SystemClock.uptimeMillis();
		// Only a down event is dispatched; the selection check shows that this alone moves the
		// list.
		sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, zY, 0));
		assertEquals(3, contacts(a).getSelectedItemPosition());

		a.findViewById(R.id.tv_multSend).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dlg.findViewById(R.id.ed_name)).setText("明天门诊停诊");
		// Confirming closes the dialog and sends one text message to each listed patient, so each
		// patient's phone number gets its own conversation.
		dlg.findViewById(R.id.btn_ok).performClick();
		assertFalse(dlg.isShowing());
		Map<String, EMConversation> all = EMChatManager.getInstance().getAllConversations();
		assertEquals(3, all.size());
		for (String p : new String[] { "13800000001", "13800000002", "13800000003" }) {
			// Each conversation holds exactly one message, which also shows that no patient was
			// sent the text twice.
			assertEquals(1, all.get(p).getMsgCount());
			assertEquals("明天门诊停诊", ((TextMessageBody) all.get(p).getLastMessage().getBody()).getMessage());
		}
	}

	@Test
	public void patientSeesDoctorsLessTheBlackList() {
		login("13800000002");
		// The contact manager hands back its live list, so the addition hides the doctor from the
		// screen built next. The finally block must empty the list again, or later tests would
		// lose that doctor too.
		List<String> black = EMContactManager.getInstance().getBlackListUsernames();
		black.add("lier");
		try {
			MyDocOrUserActivity a = Robolectric.buildActivity(MyDocOrUserActivity.class).setup().get();
			assertEquals("我的医生", text(a, R.id.tv_title));
			// Patients get no group-send button.
			assertEquals(View.GONE, a.findViewById(R.id.tv_multSend).getVisibility());
			// Only one doctor remains once the blacklisted one is filtered out.
			assertEquals("联系人\nZ\n张大夫\n1位联系人\n", texts(contacts(a)));
		} finally {
			black.clear();
		}
	}

	/** UserInfoActivity as the contact list opens it: a doctor looking at a patient. */
	@Test
	public void doctorViewsPatientRenamesAndOpensChatCasesAppointments() {
		login("zhangyi");
		MyDocOrUserActivity list = Robolectric.buildActivity(MyDocOrUserActivity.class).setup().get();
		// Position 0 is the header, so position 2 is the second contact, the patient whose details
		// are checked below.
		contacts(list).performItemClick(null, 2, 0);
		// a stale entry, refreshed from the stand-in and saved again
		User stale = new User();
		stale.setUsername("13800000001");
		// This User has only a username set, so the screen has to fetch the rest of the profile
		// from the server.
		App.getInstance().getContactList().put("13800000001", stale);
		new UserDao(list).saveContactList(new ArrayList<User>());
		UserInfoActivity info = open(list, UserInfoActivity.class);
		String shown = texts(info.getWindow().getDecorView());
		assertTrue(shown, shown.contains("王小明\n13800000001\n性别\n男\n"));
		assertTrue(shown, shown.contains("小明"));
		assertEquals(View.GONE, info.findViewById(R.id.tv_pjf).getVisibility());
		// The map holding a different object than the one put in shows that the refresh has
		// finished. Only then can the database read below see the saved profile.
		waitFor(() -> App.getInstance().getContactList().get("13800000001") != stale);
		User saved = new UserDao(info).getContactList().get("13800000001");
		assertEquals("王小明", saved.getNick());
		// The header is the letter the contact list groups this contact under.
		assertEquals("W", saved.getHeader());

		info.findViewById(R.id.ll_beizhu).performClick();
		UpdateBeiZhuActivity beizhu = open(info, UpdateBeiZhuActivity.class);
		((EditText) beizhu.findViewById(R.id.et_beizhu)).setText("王同学");
		beizhu.findViewById(R.id.beizhu_save).performClick();
		// handBack delivers the rename screen's result to the info screen, which then shows the
		// new remark.
		handBack(info, beizhu);
		assertEquals("王同学", text(info, R.id.tv_beizhu));
		// The contact map is updated asynchronously, so the test polls it rather than checking it
		// at once.
		waitFor(() -> "王同学".equals(App.getInstance().getContactList().get("13800000001").getBeizhu()));

		info.findViewById(R.id.btn_sendmsg).performClick();
		assertEquals("13800000001", open(info, ChatActivity.class).getIntent().getStringExtra("userId"));
		info.findViewById(R.id.btn_bingli).performClick();
		Intent cases = open(info, CasesActivity.class).getIntent();
		// The case history gets uid 3 and ptid 1, while the appointment screen below gets them the
		// other way round (uid 1, ptid 3) with flag 0.
		assertEquals("3", cases.getStringExtra("uid"));
		assertEquals("1", cases.getStringExtra("ptid"));
		info.findViewById(R.id.btn_yuyue).performClick();
		Intent yuyue = open(info, YuYueActivity.class).getIntent();
		assertEquals(0, yuyue.getIntExtra("flag", -1));
		assertEquals("1", yuyue.getStringExtra("uid"));
		assertEquals("3", yuyue.getStringExtra("ptid"));
	}

	@Test
	public void patientViewsDoctorRatingClinicAndReviews() {
		login("13800000001");
		MyDocOrUserActivity list = Robolectric.buildActivity(MyDocOrUserActivity.class).setup().get();
		contacts(list).performItemClick(null, 1, 0);
		// Peeking leaves the intent queued for open, and keeping a reference lets the test rebuild
		// the same screen later with different contact data.
		Intent fromList = shadowOf(list).peekNextStartedActivity();
		UserInfoActivity info = open(list, UserInfoActivity.class);
		// The rating view is hidden until the server's answer arrives, so the test waits for it to
		// become visible.
		waitFor(() -> info.findViewById(R.id.tv_pjf).getVisibility() == View.VISIBLE);
		assertEquals("67分", text(info, R.id.tv_pjf));
		// A patient cannot book from a doctor's profile.
		assertEquals(View.GONE, info.findViewById(R.id.btn_yuyue).getVisibility());

		info.findViewById(R.id.btn_sh_jieshao).performClick();
		// The clinic is looked up over the network before its screen starts, so the intent appears
		// only later.
		waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
		Doctor d = (Doctor) shadowOf(info).getNextStartedActivity().getSerializableExtra("doctor");
		assertEquals("张一儿科诊所", d.getDpname());

		info.findViewById(R.id.btn_bingli).performClick();
		Intent reviews = open(info, PingJiaActivity.class).getIntent();
		assertEquals("3", reviews.getStringExtra("uid"));
		assertEquals("1", reviews.getStringExtra("ptid"));

		// no longer a friend: the message button asks for friendship
		App.getInstance().getContactList().remove("zhangyi");
		// Because the contact was removed from the map before this setup, the rebuilt screen
		// treats the doctor as a stranger.
		UserInfoActivity stranger = Robolectric.buildActivity(UserInfoActivity.class, fromList).setup().get();
		stranger.findViewById(R.id.btn_sendmsg).performClick();
		assertEquals("zhangyi", open(stranger, AddFriendsFinalActivity.class).getIntent().getStringExtra("hxid"));
	}

	@Test
	public void signatureIsSavedLocallyAndOnTheServer() throws Exception {
		login("13800000001");
		UpdateSignActivity a = Robolectric.buildActivity(UpdateSignActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_sign)).setText("早睡早起");
		a.findViewById(R.id.tv_save).performClick();
		// Saving finishes the screen with RESULT_OK once the save completes.
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("早睡早起", LocalUserInfo.getInstance(a).getUserInfo("sign"));
		// Asking the server for the user checks that the signature was stored remotely, not only
		// in LocalUserInfo.
		assertEquals("早睡早起", post(Constant.URL_Search_User + "?hxid=13800000001").getJSONObject("user").getString("sign"));
	}

	@Test
	public void patientChangesRegionDoctorCannot() throws Exception {
		login("zhangyi");
		UpdatePCActivity doctor = Robolectric.buildActivity(UpdatePCActivity.class).setup().get();
		// A doctor's region screen hides the change button.
		assertEquals(View.GONE, doctor.findViewById(R.id.btn_changepc).getVisibility());

		// Logging in again within the same test switches to a patient account.
		login("13800000001");
		UpdatePCActivity a = Robolectric.buildActivity(UpdatePCActivity.class).setup().get();
		// The field shows province, city and district joined by single spaces.
		assertEquals("北京市 北京市 朝阳区", text(a, R.id.et_sign));
		a.findViewById(R.id.btn_changepc).performClick();
		ChangePCActivity change = open(a, ChangePCActivity.class);
		((EditText) change.findViewById(R.id.et_province)).setText("上海市");
		((EditText) change.findViewById(R.id.et_city)).setText("上海市");
		((EditText) change.findViewById(R.id.et_district)).setText("徐汇区");
		change.findViewById(R.id.changepc_save).performClick();
		// handBack returns the edited region to the screen, which updates its text and the local
		// store.
		handBack(a, change);
		assertEquals("上海市 上海市 徐汇区", text(a, R.id.et_sign));
		assertEquals("徐汇区", LocalUserInfo.getInstance(a).getUserInfo("district"));
		JSONObject user = post(Constant.URL_Search_User + "?hxid=13800000001").getJSONObject("user");
		// City and district are joined so that one comparison checks both server fields.
		assertEquals("上海市徐汇区", user.getString("city") + user.getString("district"));
	}

	@Test
	public void doctorSearchFindsAccountAndSendsFriendRequest() {
		login("13800000001");
		ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
		search.findViewById(R.id.btn_searchdoc).performClick();
		AddFriendsTwoActivity two = open(search, AddFriendsTwoActivity.class);
		EditText account = (EditText) two.findViewById(R.id.et_account);
		account.setText("nobody");
		two.findViewById(R.id.btn_search_user).performClick();
		// The search answers asynchronously, so the test waits until some toast exists.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		// An unknown account starts no profile screen.
		assertNull(shadowOf(two).peekNextStartedActivity());

		account.setText("lier");
		two.findViewById(R.id.btn_search_user).performClick();
		waitFor(() -> shadowOf(two).peekNextStartedActivity() != null);
		AddFriendsOneActivity one = open(two, AddFriendsOneActivity.class);
		assertEquals("李二", text(one, R.id.tv_name));
		assertEquals("添加到通讯录", text(one, R.id.btn_add));
		one.findViewById(R.id.btn_add).performClick();
		AddFriendsFinalActivity fin = open(one, AddFriendsFinalActivity.class);
		fin.findViewById(R.id.btn_send_request).performClick();
		assertTrue(fin.isFinishing());
		// Sending the request finishes the screen at once, and a toast confirms it.
		assertEquals("发送请求成功，等待对方验证", ShadowToast.getTextOfLatestToast());
		// The pending requests are read reflectively from the contact manager. Removing the entry
		// both checks the reason text and leaves the map empty for other tests.
		Map<?, ?> requests = (Map<?, ?>) field(EMContactManager.getInstance(), "requests");
		assertEquals("我是王小明", requests.remove("lier"));
	}
}
