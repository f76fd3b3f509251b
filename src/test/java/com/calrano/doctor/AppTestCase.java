package com.calrano.doctor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrano.doctor.base.LocalUserInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import dhserver.DhServer;

/** The app under Robolectric, talking to the dhServer stand-in through the JVM proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static DhServer server;

	@Before
	public void resetServer() {
		if (server == null) {
			server = DhServer.start(Integer.getInteger("http.proxyPort", 18080));
		}
		server.reset();
	}

	/** Runs the main looper until the condition holds (background requests post their results to it). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The texts of the visible views under root, one per line. */
	public static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Keeps a seed user as logged in, the way LoginActivity does. */
	public static void loginAs(String hxid, String fxid, String usertype, String province, String city, String district) {
		LocalUserInfo info = LocalUserInfo.getInstance(RuntimeEnvironment.getApplication());
		info.setUserInfo("hxid", hxid);
		info.setUserInfo("fxid", fxid);
		info.setUserInfo("nick", hxid);
		info.setUserInfo("usertype", usertype);
		info.setUserInfo("province", province);
		info.setUserInfo("city", city);
		info.setUserInfo("district", district);
	}
}
