/*
 * Drives the appointment screen, the memo screen and memo alarms through Robolectric, checking
 * list rows, form checks, toasts and scheduled alarms. Helpers open a screen with intent extras
 * and wait for its row count, fill the add form with real touches and dialog clicks, and return
 * the form's outcome to the list screen with handBack. Paging tests first post extra rows so that
 * a first page of 10 and a load-more to 11 can both be seen. The alarm test follows one memo alarm
 * from scheduling through two firings, one answered with each dialog button.
 */
package com.calrano.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.calrano.doctor.App;
import com.calrano.doctor.AppTestCase;
import com.calrano.doctor.R;
import com.calrano.doctor.receiver.MyReceiver;
import com.calrano.doctor.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

/** Appointments, memos and reminders. */
public class AppointmentsTest extends AppTestCase {

	/** Touches the time field and sets 2030-05-06 09:05 in the date, then the time picker. */
	private static void pickTime(EditText field) {
		// A MotionEvent needs a down time and an event time, and uptimeMillis supplies a current
		// value for both.
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is dispatched; the cast on the next line expects the latest dialog to
		// be the date picker opened by this touch.
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so 4 selects May, which gives the 05 in the
		// asserted text.
		date.updateDate(2030, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the date click, so the time picker exists
		// before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The field joins date and time as yyyy-MM-dd HH:mm with zero padding, so hour 9 and
		// minute 5 show as 09:05.
		assertEquals("2030-05-06 09:05", field.getText().toString());
	}

	/**
	 * Loading is asynchronous, so the helper returns only after the list reaches the expected
	 * number of data rows; callers can then read rows at once.
	 */
	private static YuYueActivity yuyue(Intent intent, int rows) {
		YuYueActivity a = Robolectric.buildActivity(YuYueActivity.class, intent).setup().get();
		waitFor(() -> rows(list(a, R.id.pingjia_xlistview)) == rows);
		return a;
	}

	/** 新增预约 of 复查血常规 at 2030-05-06 09:05, handed back to the list. */
	private static void addAppointment(YuYueActivity a) {
		// The add button starts AddYuYueActivity, and open returns that started screen.
		a.findViewById(R.id.pingjia_add).performClick();
		AddYuYueActivity add = open(a, AddYuYueActivity.class);
		pickTime((EditText) add.findViewById(R.id.pingjia_time));
		((EditText) add.findViewById(R.id.pingjia_content)).setText("复查血常规");
		// handBack returns the form's outcome to the list screen; the later waits for a new row
		// depend on it.
		add.findViewById(R.id.pingjia_add_ok).performClick();
		handBack(a, add);
	}

	@Test
	public void doctorAddsEditsAndDeletesPatientAppointments() {
		// a patient with none: 暂无记录 gives way to the first one added
		YuYueActivity none = yuyue(new Intent().putExtra("uid", "1").putExtra("ptid", "4")
				.putExtra("uname", "张一").putExtra("flag", 0), 0);
		// With no appointments the hint view is visible. After the first add it is gone and the
		// list is shown.
		assertEquals(View.VISIBLE, none.findViewById(R.id.tishi_info).getVisibility());
		addAppointment(none);
		ListView first = list(none, R.id.pingjia_xlistview);
		waitFor(() -> rows(first) == 1);
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.tishi_info).getVisibility());
		// A row's text is each visible text followed by a newline: name, status, content, time.
		// The name comes from the ptid, not from the uname extra.
		assertEquals("赵小红\n进行中...\n复查血常规\n2030-05-06 09:05\n", row(first, 1));

		// Patient 3 already has two appointments: one done and one in progress.
		YuYueActivity a = yuyue(new Intent().putExtra("uid", "1").putExtra("ptid", "3")
				.putExtra("uname", "张一").putExtra("flag", 0), 2);
		ListView list = list(a, R.id.pingjia_xlistview);
		assertEquals("王小明\n已完成\n首次就诊\n2024-02-10 09:00\n", row(list, 1));
		assertEquals("王小明\n进行中...\n周一上午复诊\n2024-04-01 09:00\n", row(list, 2));

		addAppointment(a);
		waitFor(() -> rows(list) == 3);
		// The newly added appointment takes position 1, ahead of both existing rows.
		assertEquals("王小明\n进行中...\n复查血常规\n2030-05-06 09:05\n", row(list, 1));

		// Item position 1 is the first data row because position 0 is the header. Clicking it
		// opens the edit form for the new appointment.
		list.performItemClick(null, 1, 0);
		AddYuYueActivity edit = open(a, AddYuYueActivity.class);
		// The edit form opens with the status of the row it came from, which here is in progress.
		assertTrue(((RadioButton) edit.findViewById(R.id.jindu_going)).isChecked());
		((RadioButton) edit.findViewById(R.id.jindu_gone)).setChecked(true);
		((EditText) edit.findViewById(R.id.pingjia_content)).setText("血常规正常");
		edit.findViewById(R.id.pingjia_add_ok).performClick();
		handBack(a, edit);
		// The edit keeps the time and changes the status and content in place, at the same row.
		waitFor(() -> row(list, 1).equals("王小明\n已完成\n血常规正常\n2030-05-06 09:05\n"));

		// delete takes a zero-based data index. Index 0 removes the new appointment, so the oldest
		// original row moves up to position 1.
		delete(list, 0);
		waitFor(() -> rows(list) == 2 && row(list, 1).contains("首次就诊"));
	}

	/** Adds n appointments (code 0) or memos (code 2) of doctor 1 for patient 3 to the stand-in. */
	private static void addRows(int n, int code) {
		for (int i = 0; i < n; i++) {
			// The space between date and time is URL-encoded as %20. Each post adds one row for
			// doctor 1 and patient 3.
			post(Constant.URL_ADD_YUYUE + "?docid=1&userid=3&yyCode=" + code + "&yyTime=2030-05-06%2009:05&yyUserName=a&yyDescription=b");
		}
	}

	/** A load-more and a pull that fail leave the list of 11 paging on: more shows all, a pull the first 10. */
	private static void pagesAfterFailures(ListView list, String message) {
		// A failed load-more must not advance the page, so the next load-more still takes the list
		// from 10 to 11 rows.
		failsWith(message, () -> more(list));
		more(list);
		waitFor(() -> rows(list) == 11);
		failsWith(message, () -> pull(list));
		// A pull reloads only the first page, so 11 rows drop back to a page of 10.
		pull(list);
		waitFor(() -> rows(list) == 10);
	}

	@Test
	public void appointmentListPagesAfterFailedRequests() {
		// Nine added plus the two existing appointments of patient 3 make 11, so the first page
		// shows 10 and one is left for load-more.
		addRows(9, 0);
		YuYueActivity a = yuyue(new Intent().putExtra("uid", "1").putExtra("ptid", "3")
				.putExtra("uname", "张一").putExtra("flag", 0), 10);
		pagesAfterFailures(list(a, R.id.pingjia_xlistview), "获取信息失败！");
	}

	@Test
	public void myAppointmentsForDoctorAndPatient() {
		// flag 1 lists the logged-in user's own appointments instead of one patient's. For a
		// doctor the add button is relabelled and opens the memo screen.
		loginAs("zhangyi", "1", "D", "北京市", "北京市", "朝阳区");
		YuYueActivity doctor = yuyue(new Intent().putExtra("flag", 1), 2);
		assertTrue(row(list(doctor, R.id.pingjia_xlistview), 2).contains("周一上午复诊"));
		assertEquals("其他预约", text(doctor, R.id.pingjia_add));
		doctor.findViewById(R.id.pingjia_add).performClick();
		open(doctor, DoctorBeiwangActivity.class);

		loginAs("13800000002", "4", "U", "上海市", "上海市", "浦东新区");
		// A patient sees their own single appointment, and the add button is hidden.
		YuYueActivity patient = yuyue(new Intent().putExtra("flag", 1), 1);
		assertTrue(row(list(patient, R.id.pingjia_xlistview), 1).contains("测量血压"));
		assertEquals(View.GONE, patient.findViewById(R.id.pingjia_add).getVisibility());
	}

	/**
	 * Memos belong to the logged-in doctor, so the helper logs in before building the screen.
	 */
	private static DoctorBeiwangActivity memos(int rows) {
		loginAs("zhangyi", "1", "D", "北京市", "北京市", "朝阳区");
		DoctorBeiwangActivity a = Robolectric.buildActivity(DoctorBeiwangActivity.class).setup().get();
		waitFor(() -> rows(list(a, R.id.bw_xlistview)) == rows);
		return a;
	}

	private static void fire(ShadowAlarmManager am, ShadowAlarmManager.ScheduledAlarm alarm) {
		am.fireAlarm(alarm);
		// The reminder dialog appears only after the fired broadcast has been handled, hence the
		// wait.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void memoListPagesAfterFailedRequests() {
		// Ten memos plus the one existing memo make 11, which is one more than a page.
		addRows(10, 2);
		loginAs("zhangyi", "1", "D", "北京市", "北京市", "朝阳区");
		// A one-element array lets the lambda hand out the activity it builds inside failsWith.
		DoctorBeiwangActivity[] a = new DoctorBeiwangActivity[1];
		failsWith("网络不给力，请检查网络。", () -> a[0] = Robolectric.buildActivity(DoctorBeiwangActivity.class).setup().get());
		// after a failed first load a pull shows the memos
		ListView list = list(a[0], R.id.bw_xlistview);
		// After the failed first load the list is empty, and a pull loads the first page of 10.
		pull(list);
		waitFor(() -> rows(list) == 10);
		pagesAfterFailures(list, "网络不给力，请检查网络。");
	}

	@Test
	public void memoSavedWithAlarmThatRemindsUntilAcknowledged() throws Exception {
		DoctorBeiwangActivity a = memos(1);
		a.findViewById(R.id.bw_add).performClick();
		AddBeiwangActivity add = open(a, AddBeiwangActivity.class);
		((EditText) add.findViewById(R.id.yuyue_name)).setText("李四");
		((EditText) add.findViewById(R.id.yuyue_content)).setText("复诊提醒");
		pickTime((EditText) add.findViewById(R.id.yuyue_time));
		add.findViewById(R.id.yuyue_add_ok).performClick();
		handBack(a, add);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		ListView list = list(a, R.id.bw_xlistview);
		waitFor(() -> rows(list) == 2);
		assertEquals("李四\n复诊提醒\n2030-05-06 09:05\n", row(list, 1));

		// Saving a memo also schedules a repeating alarm, which is read here through the shadow
		// AlarmManager.
		ShadowAlarmManager am = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
		// The alarm fires two minutes before the picked time, so 09:05 becomes 09:03. The expected
		// time is parsed in the JVM's default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-05-06 09:03").getTime(), alarm.triggerAtTime);
		// The repeat interval is 23 hours in milliseconds: 23 × 3600 × 1000 = 82,800,000.
		assertEquals(23 * 3600 * 1000L, alarm.interval);
		// The alarm's PendingIntent targets MyReceiver. Its code extra is the key that App uses
		// for this alarm's status.
		Intent sent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MyReceiver.class.getName(), sent.getComponent().getClassName());
		String code = sent.getStringExtra("code");

		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// One firing shows the reminder dialog, posts one notification and marks the alarm's
		// status as on.
		fire(am, alarm);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("顾客-李四的预约时间快到了。", shadowOf(dlg).getMessage().toString());
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertTrue(App.getInstance().getStatusForAlarm(code));
		// The negative button clears the notification and the status, but the alarm stays
		// scheduled, because the next peek still finds it.
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertFalse(App.getInstance().getStatusForAlarm(code));

		// Resetting the dialog shadow stops the next wait from seeing the dialog that was already
		// dismissed.
		ShadowAlertDialog.reset();
		fire(am, am.peekNextScheduledAlarm());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the second firing the positive button cancels the alarm, leaving nothing
		// scheduled.
		assertTrue(am.getScheduledAlarms().isEmpty());
	}

	@Test
	public void memoIsViewedAndDeleted() {
		DoctorBeiwangActivity a = memos(1);
		ListView list = list(a, R.id.bw_xlistview);
		// Opening an existing memo shows it read-only: a different title, disabled content and a
		// hidden OK button.
		list.performItemClick(null, 1, 0);
		AddBeiwangActivity view = open(a, AddBeiwangActivity.class);
		assertEquals("预约信息", text(view, R.id.add_yuyue_title));
		assertEquals("科室会议", text(view, R.id.yuyue_name));
		assertFalse(view.findViewById(R.id.yuyue_content).isEnabled());
		assertEquals(View.GONE, view.findViewById(R.id.yuyue_add_ok).getVisibility());
		// Index 0 removes the only memo, leaving an empty list.
		delete(list, 0);
		waitFor(() -> rows(list) == 0);
	}

	@Test
	public void memoNeedsNameContentAndTime() {
		DoctorBeiwangActivity a = memos(1);
		a.findViewById(R.id.bw_add).performClick();
		AddBeiwangActivity add = open(a, AddBeiwangActivity.class);
		// Each case leaves one of the three fields empty. The content " " is whitespace only, so
		// it must also count as empty.
		String[][] missing = { { "", "复诊提醒", "2030-05-06 09:05" }, { "李四", " ", "2030-05-06 09:05" }, { "李四", "复诊提醒", "" } };
		for (String[] m : missing) {
			((EditText) add.findViewById(R.id.yuyue_name)).setText(m[0]);
			((EditText) add.findViewById(R.id.yuyue_content)).setText(m[1]);
			((EditText) add.findViewById(R.id.yuyue_time)).setText(m[2]);
			add.findViewById(R.id.yuyue_add_ok).performClick();
			assertEquals("输入的信息不完整。", ShadowToast.getTextOfLatestToast());
			// The progress bar staying gone shows that no request was started for incomplete
			// input.
			assertEquals(View.GONE, add.findViewById(R.id.yuyue_add_progressbar).getVisibility());
		}
		// A refused save keeps the form open.
		assertFalse(add.isFinishing());
	}
}
