package com.calrano.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioButton;

import com.calrano.doctor.util.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: the dhServer stand-in and the app under Robolectric. Opens the launcher and, when
 * -Daccount and -Dpassword are given, logs in and shows the home screen. Prints what each screen shows.
 */
public class AppStart extends AppTestCase {
	@Test
	public void start() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.out.println("== " + login.getClass().getSimpleName() + "\n" + texts(login.getWindow().getDecorView()));
		String account = System.getProperty("account");
		if (account == null) {
			return;
		}
		((EditText) login.findViewById(R.id.et_usertel)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
		((RadioButton) login.findViewById(CommonUtils.isMobileNO(account) ? R.id.rb_user : R.id.rb_doctor)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		if (!login.isFinishing()) {
			System.out.println("== " + ShadowToast.getTextOfLatestToast());
			return;
		}
		Intent next = shadowOf(login).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		long end = System.currentTimeMillis() + 3000;
		waitFor(() -> System.currentTimeMillis() > end);
		System.out.println("== " + main.getClass().getSimpleName() + "\n" + texts(main.getWindow().getDecorView()));
		ViewPager ads = (ViewPager) main.findViewById(R.id.viewpager);
		System.out.println("(carousel: " + (ads.getAdapter() == null ? 0 : ads.getAdapter().getCount()) + " ad pictures)");
	}
}
