package com.calrano.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrano.doctor.base.LocalUserInfo;
import com.calrano.doctor.util.CommonUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import dhserver.DhServer;

/** The app under Robolectric, talking to the dhServer stand-in through the JVM proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static DhServer server;

	@Before
	public void resetServer() {
		// The server is started once for the JVM, on http.proxyPort or 18080, and reset before
		// every test.
		if (server == null) {
			server = DhServer.start(Integer.getInteger("http.proxyPort", 18080));
		}
		server.reset();
	}

	/** Runs the steps with the dhServer stand-in unreachable: the proxy setting points at a closed port. */
	public static void offline(Runnable steps) {
		String port = System.getProperty("http.proxyPort");
		// Port 1 is taken as closed, so requests fail to connect. The finally puts the old port
		// back even when the steps throw.
		System.setProperty("http.proxyPort", "1");
		try {
			steps.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Runs the steps with the stand-in unreachable until they toast the message. */
	public static void failsWith(String message, Runnable steps) {
		// Reset first, so a toast from earlier steps cannot satisfy the wait.
		ShadowToast.reset();
		offline(() -> {
			steps.run();
			waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	/** Runs the main looper until the condition holds (background requests post their results to it). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each pass idles the main looper and then sleeps 20 ms; after 15 s the test fails.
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
		// INVISIBLE and GONE both cut off the whole subtree. Empty texts add no line.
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
		// nick is set to hxid.
		info.setUserInfo("nick", hxid);
		info.setUserInfo("usertype", usertype);
		info.setUserInfo("province", province);
		info.setUserInfo("city", city);
		info.setUserInfo("district", district);
	}

	/** Logs in through LoginActivity, the radio button by the account's form; returns once it finishes or toasts. */
	public static LoginActivity login(String account, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_usertel)).setText(account);
		((EditText) a.findViewById(R.id.et_password)).setText(password);
		((RadioButton) a.findViewById(CommonUtils.isMobileNO(account) ? R.id.rb_user : R.id.rb_doctor)).setChecked(true);
		// Reset, so only this attempt's toast ends the wait.
		ShadowToast.reset();
		a.findViewById(R.id.btn_login).performClick();
		waitFor(() -> a.isFinishing() || ShadowToast.getLatestToast() != null);
		return a;
	}

	/** Opens the screen that "from" started last, with its intent, after checking its class. */
	public static <T extends Activity> T open(Activity from, Class<T> cls) {
		// peek leaves the intent in place, so the class is checked before getNextStartedActivity
		// consumes it.
		Intent i = shadowOf(from).peekNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Starts the screen that an intent names, with its extras. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent next) throws ClassNotFoundException {
		return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
	}

	/** Hands the finished screen's result to the screen that started it. */
	public static void handBack(Activity caller, Activity callee) {
		waitFor(callee::isFinishing);
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** A call to the dhServer stand-in through the proxy setting, e.g. post(Constant.URL_Search_User + "?hxid=lier"). */
	public static JSONObject post(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod("POST");
			// A non-2xx status throws from getInputStream and comes out as UncheckedIOException.
			try (InputStream in = c.getInputStream()) {
				return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The value of an object's private field. */
	public static Object field(Object o, String name) {
		try {
			// getDeclaredField searches only the object's own class, not its superclasses.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The text of the screen's TextView with the id. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen's ListView with the id. */
	public static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Data rows of a list with header and footer views. */
	public static int rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Returns -1 when there is no adapter, so that case differs from an empty list.
		return a == null ? -1 : a.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The texts of the row at the list position (header included). */
	public static String row(ListView lv, int position) {
		return texts(lv.getAdapter().getView(position, null, lv));
	}

	/** Taps the row at the list position (header included). */
	public static void tap(ListView lv, int position) {
		// The row view is built anew from the adapter, not taken from the screen.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
	}

	/** Long-presses data row i of the list (below its one header row) and answers 是. */
	public static void delete(ListView list, int i) {
		// Position i + 1 skips the header row; the id passed is i and the view is null.
		list.getOnItemLongClickListener().onItemLongClick(list, null, i + 1, i);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Scrolls to the top, pulls the list down past its header and lets go. */
	public static void pull(ListView lv) {
		// The list must be at position 0 before the drag, or XListView ignores it.
		lv.scrollListBy(-100000);
		waitFor(() -> lv.getFirstVisiblePosition() == 0);
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A 400 px drag from y 0 must exceed the header's full height for the release to refresh.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400, 0));
	}

	/** Taps the "load more" footer. */
	public static void more(ListView lv) {
		// The footer is the adapter's last position, so load more must be enabled.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
	}
}
