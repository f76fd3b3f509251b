package com.calrano.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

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
		// Always prints the launcher; login runs only when -Daccount is set.
		Activity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.out.println("== " + launcher.getClass().getSimpleName() + "\n" + texts(launcher.getWindow().getDecorView()));
		String account = System.getProperty("account");
		if (account == null) {
			return;
		}
		Activity login = login(account, System.getProperty("password", ""));
		// A login that does not finish prints its toast and stops.
		if (!login.isFinishing()) {
			System.out.println("== " + ShadowToast.getTextOfLatestToast());
			return;
		}
		Intent next = shadowOf(login).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// waitFor runs the main looper for 3 seconds, so the home screen's background requests can
		// post their results.
		long end = System.currentTimeMillis() + 3000;
		waitFor(() -> System.currentTimeMillis() > end);
		System.out.println("== " + main.getClass().getSimpleName() + "\n" + texts(main.getWindow().getDecorView()));
		ViewPager ads = (ViewPager) main.findViewById(R.id.viewpager);
		System.out.println("(carousel: " + (ads.getAdapter() == null ? 0 : ads.getAdapter().getCount()) + " ad pictures)");
	}
}
