/*
 * Creates a reminder for a named person at a chosen date and time, or, in view mode, shows an
 * existing one read-only. Touching the time field opens a date picker and then a time picker.
 * Together they build dateString and the field's text in "yyyy-MM-dd HH:mm" form. Saving requires
 * all three fields to be filled and posts them with the user's stored id to the server. Only when
 * the JSON reply has code "1" does it schedule a repeating alarm broadcast to MyReceiver and
 * finish with RESULT_OK. The alarm time is parsed from dateString, which only the pickers set.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctor.R;
import com.calrano.doctor.base.LocalUserInfo;
import com.calrano.doctor.receiver.MyReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 添加备忘
 * 
 */
public class AddBeiwangActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	private ImageView add_yuyue_back, yuyue_add_ok;
	private TextView add_yuyue_title;
	private EditText yuyue_name, yuyue_content, yuyue_time;
	private String time;// 预约时间
	private String name; // 预约人姓名
	private String content; // 备忘内容
	private String docid; // 用户id
	private Calendar calendar;
	private LinearLayout yuyue_add_progressbar;
	private HttpUtils http;
	/**
	 * True when the screen was opened to display an existing entry. It is read from the "isShow"
	 * extra and defaults to false.
	 */
	private boolean isShow;
	private int mYear, mMonth, mDay, mHour, mMinute;
	/**
	 * Holds the date written by the date picker, which the time picker then extends with " HH:mm".
	 * getAlarmTime parses this value rather than the field text.
	 */
	private String dateString;
	/**
	 * Both flags are reset on each touch. Each one stops its picker callback from applying a
	 * second time in the same round.
	 */
	private boolean isDateSelect = false, isTimeSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_beiwang);
		isShow = getIntent().getBooleanExtra("isShow", false);
		content = getIntent().getStringExtra("description");
		name = getIntent().getStringExtra("userName");
		time = getIntent().getStringExtra("timeStr");
		// The stored "fxid" value is sent to the server as the docid parameter.
		docid = LocalUserInfo.getInstance(this).getUserInfo("fxid");
		initView();

	}

	/**
	 * 
	 * <p>
	 * Description: 初始化视图，查看模式下只显示已有信息
	 * 
	 */
	private void initView() {
		calendar = Calendar.getInstance();
		yuyue_add_progressbar = (LinearLayout) findViewById(R.id.yuyue_add_progressbar);
		add_yuyue_title = (TextView) findViewById(R.id.add_yuyue_title);
		yuyue_time = (EditText) findViewById(R.id.yuyue_time);
		yuyue_time.setOnTouchListener(this);
		add_yuyue_back = (ImageView) findViewById(R.id.add_yuyue_back);
		add_yuyue_back.setOnClickListener(this);
		yuyue_add_ok = (ImageView) findViewById(R.id.yuyue_add_ok);
		yuyue_add_ok.setOnClickListener(this);
		yuyue_name = (EditText) findViewById(R.id.yuyue_name);
		yuyue_content = (EditText) findViewById(R.id.yuyue_content);
		// View mode fills the fields from the intent extras, disables editing and hides the save
		// button, so saveYuyue cannot be reached.
		if (isShow) {
			add_yuyue_title.setText("预约信息");
			yuyue_name.setText(name);
			yuyue_content.setText(content);
			yuyue_time.setText(time);
			yuyue_name.setEnabled(false);
			yuyue_content.setEnabled(false);
			yuyue_time.setEnabled(false);
			yuyue_add_ok.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_yuyue_back:
			finish();
			break;
		case R.id.yuyue_add_ok:
			saveYuyue();
			break;
		default:
			break;
		}

	}

	/**
	 * 
	 * <p>
	 * Description: 保存备忘并提交到服务器
	 * 
	 */
	private void saveYuyue() {
		// The trimmed values are stored back into the fields, and runTheAlarm later puts name into
		// the alarm intent.
		name = yuyue_name.getText().toString().trim();
		content = yuyue_content.getText().toString().trim();
		time = yuyue_time.getText().toString().trim();
		// If any field is empty, only a toast is shown and no request is sent.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(content)
				|| TextUtils.isEmpty(time)) {
			Toast.makeText(this, "输入的信息不完整。", Toast.LENGTH_SHORT).show();
			return;
		}

		// The progress bar stays visible until one of the two callbacks hides it.
		yuyue_add_progressbar.setVisibility(View.VISIBLE);
		http = new HttpUtils();
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("docid", docid);
		rp.addQueryStringParameter("yyUserName", name);
		rp.addQueryStringParameter("yyTime", time);
		rp.addQueryStringParameter("yyCode", "2");
		rp.addQueryStringParameter("yyDescription", content);
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/dhServer/yyp-addYy.do", rp, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				Toast.makeText(AddBeiwangActivity.this, "网络不给力，请检查网络。",
						Toast.LENGTH_SHORT).show();
				yuyue_add_progressbar.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				yuyue_add_progressbar.setVisibility(View.GONE);
				JSONObject json = JSONObject.parseObject(data.result);
				// A null parse result leaves the screen open with no message.
				if (json != null) {
					String code = json.getString("code");
					// Only code "1" schedules the alarm and closes the screen. Any other code
					// keeps the form open so the user can save again.
					if (TextUtils.equals("1", code)) {
						Toast.makeText(AddBeiwangActivity.this, "保存成功",
								Toast.LENGTH_SHORT).show();
						runTheAlarm();
						setResult(RESULT_OK, new Intent());
						finish();
					} else {
						Toast.makeText(AddBeiwangActivity.this,
								"保存失败，请重试。", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * 
	 * <p>
	 * Description:开启定时任务
	 */
	protected void runTheAlarm() {
		// The current millisecond time, truncated to int, gives each save its own request code,
		// and therefore its own PendingIntent. The same number is also passed as the "code" extra.
		int uniqueRequestCode = (int) System.currentTimeMillis();
		long alarmTime = getAlarmTime();
		Intent intent = new Intent(getApplicationContext(), MyReceiver.class);
		intent.putExtra("code",uniqueRequestCode+"");
		intent.putExtra("name",name);
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(),
				uniqueRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Clears any alarm already registered for this exact PendingIntent before scheduling it
		// again.
		am.cancel(pi);
		// RTC_WAKEUP uses wall-clock time and wakes the device. The interval is 23 × 60 × 60 ×
		// 1000 = 82,800,000 ms.
		am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime,
				23 * 60 * 60 * 1000, pi); // 时间间隔为23小时
	}

	/**
	 * <p>
	 * Description: 获取定时任务触发的时间
	 * 
	 */
	private long getAlarmTime() {
		// 指定格式化格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long timeInMillis = 0;
		// A parsed "yyyy-MM-dd HH:mm" value yields its epoch milliseconds minus 120,000. If
		// dateString lacks the time part, parse throws ParseException and 0 is returned.
		try {
			// 将字符串转换成Date类型
			Date date = sdf.parse(dateString);
			// 提前两分钟触发
			timeInMillis = date.getTime()-2*60*1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeInMillis;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the initial press opens the picker; move and up events are swallowed without
		// action.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isDateSelect = false;
			isTimeSelect = false;
			int inType = yuyue_time.getInputType();
			// Setting the input type to TYPE_NULL while the field handles the touch keeps the soft
			// keyboard closed. The original type is restored right after.
			yuyue_time.setInputType(InputType.TYPE_NULL);
			yuyue_time.onTouchEvent(event);
			yuyue_time.setInputType(inType);
			yuyue_time.setSelection(yuyue_time.getText().length());
			// The picker opens at the Calendar captured in initView, not at any previously chosen
			// date.
			DatePickerDialog dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int month, int day) {
							if (!isDateSelect) {
								mYear = year;
								mMonth = month;
								mDay = day;
								// The picker's month is zero-based, so index 2 becomes "03", and a
								// day of 5 becomes "05" through the zero padding.
								StringBuilder sbDate = new StringBuilder()
										.append(mYear)
										.append("-")
										.append((mMonth + 1) < 10 ? "0"
												+ (mMonth + 1) : (mMonth + 1))
										.append("-")
										.append(mDay < 10 ? "0" + mDay : mDay);
								yuyue_time.setText(sbDate);
								dateString = sbDate.toString();
								// Opening the time picker from inside the date callback forces the
								// date to be picked before the time.
								initTimePicker();
								isDateSelect = true;
							}
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}
		// Returning true consumes every touch on the field, so it never gets ordinary text
		// editing.
		return true;
	}

	/**
	 * <p>
	 * Description: 选择日期后弹出时间选择框
	 * 
	 */
	protected void initTimePicker() {
		// The final true selects 24-hour mode, so hours 0–23 match the HH pattern used in
		// getAlarmTime.
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				if (!isTimeSelect) {
					mHour = hour;
					mMinute = minute;
					StringBuilder sbTime = new StringBuilder().append(
							mHour < 10 ? "0" + mHour : mHour).append(":")
							.append(mMinute < 10 ? "0" + mMinute : mMinute);
					// For example, hour 9 and minute 5 append " 09:05" to the date, completing the
					// string that the alarm parse expects.
					dateString += (" " + sbTime);
					yuyue_time.setText(dateString);
					isTimeSelect = true;
				}
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				true).show();
	}
}
