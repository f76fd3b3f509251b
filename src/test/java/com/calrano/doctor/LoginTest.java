/*
 * Robolectric tests against the DhServer that AppTestCase starts, and resets before each test.
 * They check login results for a mobile-number account and a doctor account, the find-password
 * form, and the toasts shown when the server port is unreachable. They also cover opening a push
 * message and what screens show with no one logged in. Each test drives activities directly and
 * uses waitFor to run the main looper until background requests have posted their results.
 * Expected names, counts and toasts follow the server's seed data.
 */
package com.calrano.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.calrano.doctor.activity.ActivityOpenMsg;
import com.calrano.doctor.activity.FindPasswdActivity;
import com.calrano.doctor.base.LocalUserInfo;
import com.calrano.doctor.dao.UserDao;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Log in, find password, push message; LocalUserInfo's "" default, LoadDataFromServer's failure path. */
public class LoginTest extends AppTestCase {

	@Test
	public void patientAndDoctorLogIn() {
		// A mobile-number account makes login check the patient radio button; success finishes the
		// screen and starts MainActivity.
		LoginActivity a = login("13800000001", "123456");
		assertTrue(a.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		LocalUserInfo info = LocalUserInfo.getInstance(a);
		assertEquals("3 王小明 U 北京市 北京市 朝阳区", info.getUserInfo("fxid") + " " + info.getUserInfo("nick") + " "
				+ info.getUserInfo("usertype") + " " + info.getUserInfo("province") + " " + info.getUserInfo("city")
				+ " " + info.getUserInfo("district"));
		// The patient's contacts, both in memory and in UserDao, hold just the one doctor.
		assertEquals("[zhangyi]", App.getInstance().getContactList().keySet().toString());
		assertEquals("张一", new UserDao(a).getContactList().get("zhangyi").getNick());

		// A non-mobile account checks the doctor button, and the same LocalUserInfo instance now
		// returns the doctor's fields.
		a = login("zhangyi", "123456");
		assertTrue(a.isFinishing());
		assertEquals("zhangyi 1 D 儿科医生，二十年经验", info.getUserInfo("hxid") + " " + info.getUserInfo("fxid") + " "
				+ info.getUserInfo("usertype") + " " + info.getUserInfo("sign"));
		assertEquals(4, App.getInstance().getContactList().size());
		// The doctor's contacts carry the remark set for the patient, read back through UserDao.
		assertEquals("小明", new UserDao(a).getContactList().get("13800000001").getBeizhu());
	}

	@Test
	public void wrongPasswordStaysAndLinkOpensFindPasswd() {
		LoginActivity a = login("zhangyi", "654321");
		assertFalse(a.isFinishing());
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// After a failed login hxid was never written, so it reads as "".
		assertEquals("", LocalUserInfo.getInstance(a).getUserInfo("hxid"));
		a.findViewById(R.id.tv_wjmm).performClick();
		assertEquals(FindPasswdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void findPasswd() {
		FindPasswdActivity a = Robolectric.buildActivity(FindPasswdActivity.class).setup().get();
		EditText hxid = a.findViewById(R.id.et_hxid), mail = a.findViewById(R.id.et_usermail);
		// The button is enabled only when both fields are non-empty; clearing hxid at the end
		// disables it again.
		assertFalse(a.findViewById(R.id.btn_findpass).isEnabled());
		hxid.setText("zhangyi");
		assertFalse(a.findViewById(R.id.btn_findpass).isEnabled());
		mail.setText("wrong@example.com");
		assertTrue(a.findViewById(R.id.btn_findpass).isEnabled());
		a.findViewById(R.id.btn_findpass).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// A mismatched email only toasts, and the screen stays open.
		assertEquals("账号或邮箱错误...", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		mail.setText("zhangyi@example.com");
		a.findViewById(R.id.btn_findpass).performClick();
		waitFor(a::isFinishing);
		assertEquals("找回成功,请查看邮箱获取密码！", ShadowToast.getTextOfLatestToast());
		hxid.setText("");
		assertFalse(a.findViewById(R.id.btn_findpass).isEnabled());
	}

	@Test
	public void serverUnreachableTakesTheFailureBranch() {
		// offline points the proxy at port 1 so requests cannot connect, then restores the port.
		// Find-password shows its server-check toast, while login shows the same toast as a wrong
		// password.
		offline(() -> {
			FindPasswdActivity f = Robolectric.buildActivity(FindPasswdActivity.class).setup().get();
			((EditText) f.findViewById(R.id.et_hxid)).setText("zhangyi");
			((EditText) f.findViewById(R.id.et_usermail)).setText("zhangyi@example.com");
			f.findViewById(R.id.btn_findpass).performClick();
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("服务端验证不通过...", ShadowToast.getTextOfLatestToast());
			assertFalse(f.isFinishing());

			LoginActivity a = login("zhangyi", "123456");
			assertFalse(a.isFinishing());
			assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		});
	}

	@Test
	public void pushMessageOpensMainWhenLoggedIn() {
		// App.umessage is static, so it is set to null at the end to keep it away from other
		// tests.
		App.umessage = new UMessage();
		App.umessage.title = "就诊提醒";
		App.umessage.text = "明天上午九点复诊";
		loginAs("13800000001", "3", "U", "北京市", "北京市", "朝阳区");
		ActivityOpenMsg a = Robolectric.buildActivity(ActivityOpenMsg.class).setup().get();
		assertEquals("就诊提醒\n明天上午九点复诊\n", texts(a.findViewById(R.id.title).getRootView()));
		// With a user logged in, back finishes and opens MainActivity; with no one logged in it
		// opens LoginActivity, as checked below.
		a.back(null);
		assertTrue(a.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		App.umessage = null;
	}

	@Test
	public void unsetKeysReadEmpty() {
		// nobody logged in: every key reads "", the home screen treats the user as a patient of no area
		assertEquals("", LocalUserInfo.getInstance(Robolectric.setupActivity(Activity.class)).getUserInfo("usertype"));
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		assertTrue(texts(main.findViewById(R.id.fragment_container)).contains("我的医生"));
		ViewPager vp = main.findViewById(R.id.viewpager);
		// The carousel's adapter is set only after a background request, hence the wait.
		waitFor(() -> vp.getAdapter() != null);
		assertEquals(2, vp.getAdapter().getCount()); // the ads for all areas only
		c.destroy(); // stops the carousel

		ActivityOpenMsg msg = Robolectric.buildActivity(ActivityOpenMsg.class).setup().get();
		msg.back(null);
		Intent next = shadowOf(msg).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
