/*
 * Lets a user create a new appointment or edit an existing one, chosen by the integer "flag"
 * extra, then posts it to the server and returns RESULT_OK to the caller on success. onCreate
 * reads the mode, initView binds and configures the views, and handleContent fills them from
 * intent extras; the confirm button then routes to submitData or editData. Touching the time field
 * opens a date dialog whose callback chains into a time dialog, building the time text through the
 * shared dateString field. Both send paths reject an empty description, send it URL-encoded, show
 * a progress bar while the request runs and finish only when the response code is "1".
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctor.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * Registers itself as click listener for the confirm and back images and as touch listener for the
 * time field, so one instance handles all user input.
 */
public class AddYuYueActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Last date and time chosen in the pickers; they are only used to build the displayed time
     * string.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    
	/**
	 * 修改或添加 0 表示添加，1表示编辑
	 */
	private int flag;
	private EditText pingjia_content;
	private RadioGroup mChoiceMode;
	private RadioGroup jindu_choice_mode;

	private LinearLayout add_pingjia_progressbar;
	private ImageView pingjia_add_ok;
	private ImageView add_pingjia_back;
	private TextView pingjia_title;
	private TextView add_pingjia_title;
	private HttpUtils httpUtils;
	/**
	 * Request values: content, type and time are read from the form just before sending, docid,
	 * ptid and uname are set only in add mode, and description, code and id only in edit mode.
	 */
	private String content;
	private String type;
	private String docid;
	private String ptid;
	private String uname;
	private RadioButton rt_on;
	private RadioButton rt_done;
	private String description;
	private String code;
	private String id;
	private LinearLayout time_selector;
	private EditText pingjia_time;
	private String yuyueTimeStr;

	/**
	 * Captured once in initView, so the pickers open on the date and time when the screen was
	 * created, not when the field is touched.
	 */
	private Calendar calendar;

	/**
	 * Holds the date part after the date dialog and the full date and time after the time dialog;
	 * initTimePicker appends to it, so onDateSet must set it first.
	 */
	private String dateString;

	private String time;

	/**
	 * Reset on each ACTION_DOWN so that within one touch only the first date callback and the
	 * first time callback change the field.
	 */
	private boolean isDateSelect = false;
	private boolean isTimeSelect = false;
	
	@ Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pingjia);
		// Becomes -1 when the extra is absent; handleContent then fills nothing, but onClick still
		// treats any non-zero flag as edit.
		flag = getIntent().getIntExtra("flag", -1);
		// initView must run first because handleContent writes into the views it binds.
		initView();
		handleContent();
	}

	private void handleContent() {
		switch (flag) {
        case 0:
            // Add mode hides the progress radio group, so every new appointment is sent with
            // yyCode 0.
            docid = getIntent().getStringExtra("docid");
            ptid = getIntent().getStringExtra("uid");
            uname = getIntent().getStringExtra("uname");
            jindu_choice_mode.setVisibility(View.GONE);
            break;

        case 1:
            jindu_choice_mode.setVisibility(View.VISIBLE);
            description = getIntent().getStringExtra("description");
            code = getIntent().getStringExtra("code");
            yuyueTimeStr = getIntent().getStringExtra("yuyueTimeStr");
            id = getIntent().getStringExtra("id");
            // The code extra must be a numeric string or parseInt throws; 0 checks the going
            // button and any other number the done button, matching how editData maps the
            // selection back to "0" or "1".
            if (Integer.parseInt(code) == 0) {
                rt_on.setChecked(true);
            }
            else {
                rt_done.setChecked(true);
            }
            pingjia_content.setText(description);
            pingjia_time.setText(yuyueTimeStr);
            break;
        }

	}

	private void initView() {
	    pingjia_content = (EditText) findViewById(R.id.pingjia_content);
	    // The choice_mode group is always hidden here; only jindu_choice_mode is used, and only in
	    // edit mode.
	    pingjia_content.setHint("");
	    mChoiceMode = (RadioGroup) findViewById(R.id.choice_mode);
	    mChoiceMode.setVisibility(View.GONE);
	    jindu_choice_mode = (RadioGroup) findViewById(R.id.jindu_choice_mode);
		add_pingjia_progressbar = (LinearLayout) findViewById(R.id.pingjia_add_progressbar);
		pingjia_add_ok = (ImageView) findViewById(R.id.pingjia_add_ok);
		add_pingjia_back = (ImageView) findViewById(R.id.add_pingjia_back);
		pingjia_title = (TextView) findViewById(R.id.pingjia_title);
		pingjia_title.setText("预约内容");
		add_pingjia_title = (TextView) findViewById(R.id.add_pingjia_title);
		add_pingjia_title.setText("添加描述");
		rt_on = (RadioButton) findViewById(R.id.jindu_going);
		rt_done = (RadioButton) findViewById(R.id.jindu_gone);
		time_selector = (LinearLayout) findViewById(R.id.time_selector);
		pingjia_time = (EditText) findViewById(R.id.pingjia_time);
		// Touch, not click, opens the date and time pickers; see onTouch.
		pingjia_time.setOnTouchListener(this);
		time_selector.setVisibility(View.VISIBLE);
		httpUtils = new HttpUtils();
		pingjia_add_ok.setOnClickListener(this);
		add_pingjia_back.setOnClickListener(this);
		
		calendar = Calendar.getInstance();
	}

	@ Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.add_pingjia_back:
            finish();
            break;

        // Any flag other than 0, including -1 from a missing extra, goes to editData.
        case R.id.pingjia_add_ok:
            if (flag == 0) {
                submitData();
            }
            else {
                editData();
            }
            break;

        default:
            break;
        }
	}

	private void editData() {
	    // Sends "0" only when the going button is checked; a done selection or no selection sends
	    // "1".
	    if (jindu_choice_mode.getCheckedRadioButtonId() == R.id.jindu_going) {
	        type = "0";
	    }
	    else {
	        type = "1";
	    }
	    content = pingjia_content.getText().toString();
	    time = pingjia_time.getText().toString();
	    // Only empty or whitespace-only descriptions are rejected; the time text is sent as typed
	    // or picked, even when empty.
	    if (content != null && !content.trim().equals("")) {
	        RequestParams params = new RequestParams();
	        params.addQueryStringParameter("yyId", id);
	        params.addQueryStringParameter("yyCode", type);
	        params.addQueryStringParameter("yyTime", time);
	        // Only the description is URL-encoded; if encoding threw, the request would still be
	        // sent, just without yyDescription.
	        try {
	            params.addQueryStringParameter("yyDescription", URLEncoder.encode(content, "UTF-8"));
	        }
	        catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	        // send returns at once; the callbacks below drive the progress bar and decide whether
	        // the activity closes.
	        httpUtils.send(HttpRequest.HttpMethod.POST,
	                       "http://203.0.113.10:8080/dhServer/yyp-editYy.do",
	                       params,
	                       new RequestCallBack<String>() {

	                           @ Override
	                           public void onStart() {
	                               add_pingjia_progressbar.setVisibility(View.VISIBLE);
	                           }

	                           @ Override
	                           public void onLoading(long total, long current, boolean isUploading) {

	                           }

	                           @ Override
	                           public void onSuccess(ResponseInfo<String> responseInfo) {

	                               // The response must be JSON with a string "code" where "1"
	                               // means success: the caller then gets RESULT_OK with extra
	                               // result=res and the activity closes, otherwise the server's
	                               // errorMsg is shown and the form stays open for another try.
	                               JSONObject jo = JSON.parseObject(responseInfo.result);
	                               String codeString = jo.getString("code");
	                               if (codeString != null && "1".equals(codeString)) {
	                                   Intent in = new Intent();
	                                   in.putExtra("result", "res");
	                                   setResult(RESULT_OK, in);
	                                   add_pingjia_progressbar.setVisibility(View.GONE);
	                                   Toast.makeText(AddYuYueActivity.this,
	                                                  "编辑成功！",
	                                                  Toast.LENGTH_LONG).show();
	                                   finish();
	                               }
	                               else {
	                                   String errorMsg = jo.getString("errorMsg");
	                                   Toast.makeText(AddYuYueActivity.this,
	                                                  errorMsg,
	                                                  Toast.LENGTH_LONG).show();
	                               }
	                               // Hides the progress bar on both branches above.
	                               add_pingjia_progressbar.setVisibility(View.GONE);
	                           }

	                           @ Override
	                           public void onFailure(HttpException error, String msg) {
	                               // A network or HTTP failure only shows a toast; the form stays
	                               // filled so the user can retry.
	                               Toast.makeText(AddYuYueActivity.this, "添加失败！", Toast.LENGTH_LONG).show();
	                               add_pingjia_progressbar.setVisibility(View.GONE);
	                           }
	                       });
	    }
	    else {
	        Toast.makeText(this, "内容不能为空！", Toast.LENGTH_LONG).show();
	    }
	}

	private void submitData() {
		content = pingjia_content.getText().toString();
		time = pingjia_time.getText().toString();
		if (content != null && !content.trim().equals("")) {
			RequestParams params = new RequestParams();
			// The docid field holds the doctor id and ptid holds the user id, as read from the
			// intent in handleContent.
			params.addQueryStringParameter("docid", docid);
			params.addQueryStringParameter("userid", ptid);
			// New appointments always start with code 0, the value handleContent shows as the
			// going state in edit mode.
			params.addQueryStringParameter("yyCode", "0");
			params.addQueryStringParameter("yyTime", time);
			try {
			    params.addQueryStringParameter("yyDescription", URLEncoder.encode(content, "UTF-8"));
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

			httpUtils.send(HttpRequest.HttpMethod.POST,
			               "http://203.0.113.10:8080/dhServer/yyp-addYy.do",
			               params,
			               new RequestCallBack<String>() {

				@Override
				public void onStart() {
					add_pingjia_progressbar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					// Same response contract as in editData: code "1" returns RESULT_OK and
					// closes, anything else shows errorMsg and keeps the form.
					JSONObject jo = JSON.parseObject(responseInfo.result);
					String codeString = jo.getString("code");
					if (codeString != null && "1".equals(codeString)) {
						Intent in = new Intent();
						in.putExtra("result", "res");
						setResult(RESULT_OK, in);
						add_pingjia_progressbar.setVisibility(View.GONE);
						Toast.makeText(AddYuYueActivity.this, "添加成功！", Toast.LENGTH_LONG).show();
						finish();
					} else {
						String errorMsg = jo.getString("errorMsg");
						Toast.makeText(AddYuYueActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					}
					add_pingjia_progressbar.setVisibility(View.GONE);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(AddYuYueActivity.this, "添加失败！", Toast.LENGTH_LONG).show();
					add_pingjia_progressbar.setVisibility(View.GONE);
				}
			});
		} else {
			Toast.makeText(this, "内容不能为空！", Toast.LENGTH_LONG).show();
		}
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only ACTION_DOWN opens a dialog; returning true for every action keeps the EditText from
        // handling move and up events itself, so the forwarded down event is its only native
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isDateSelect = false;
            isTimeSelect = false;
            // Forwarding the down event while the input type is TYPE_NULL lets the field take
            // focus and place the cursor without raising the soft keyboard; restoring the type
            // keeps the field editable by typing.
            int inType = pingjia_time.getInputType(); // backup the input type
            pingjia_time.setInputType(InputType.TYPE_NULL); // disable soft input
            pingjia_time.onTouchEvent(event); // call native handler
            pingjia_time.setInputType(inType); // restore input type
            pingjia_time.setSelection(pingjia_time.getText().length()); // 始终光标跟随在输入字符串的末尾
            // The dialog opens on the calendar captured in initView, whose month is 0-based like
            // the callback's.
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // Ignores repeat callbacks after the first within the same touch.
                    if (!isDateSelect) {
                        mYear = year;
                        mMonth = month;
                        mDay = day;
                        // Month is 0-based, so it is incremented before padding: month 2 and day 7
                        // yield Y-03-07, where Y is the year appended unpadded.
                        StringBuilder sb = new StringBuilder().append(mYear).append("-")
                                                              .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                                                              .append("-").append((mDay < 10) ? "0"
                                                                                                + mDay
                                                                                                   : mDay);
                        pingjia_time.setText(sb);

                        // Saved so the time callback can append to it.
                        dateString = sb.toString();

                        // Chained here so the time is always picked after the date; cancelling the
                        // time dialog leaves only the date in the field.
                        initTimePicker();
                        isDateSelect = true;
                    }
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
        return true;
    }

    // init time picker
    private void initTimePicker() {
        // Opened in 24-hour mode, so hour ranges 0 to 23.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                if (!isTimeSelect) {
                    mHour = hour;
                    mMinute = minute;

                    // Pads both parts to two digits: hour 9 and minute 5 become 09:05, so with the
                    // date above the field reads Y-03-07 09:05.
                    StringBuilder sbTime = new StringBuilder().append((mHour < 10) ? ("0" + mHour) : mHour)
                                                                  .append(":")
                                                                  .append((mMinute < 10) ? ("0" + mMinute)
                                                                                            : mMinute);

                    // Appends to dateString instead of rebuilding it, which is why onDateSet must
                    // set it first; the isTimeSelect guard keeps a second callback from appending
                    // the time twice.
                    dateString = new StringBuilder().append(dateString).append(" ")
                                                    .append(sbTime.toString()).toString();

                    pingjia_time.setText(dateString);
                    isTimeSelect = true;

                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }
}
