/*
 * Gathers search criteria and hands them back to the calling activity as a result. The two text
 * fields, the area label in tv_diqu and the rating order in hporder go out as the "bm", "zk",
 * "area" and "hporder" extras with RESULT_OK. Tapping et_ys or btn_searchdoc instead opens
 * AddFriendsTwoActivity and closes this screen without setting a result. The area and rating
 * choices come from dialogs that share one alertdialog layout. Each choice writes its label into a
 * TextView, and search() later reads that view.
 */
package com.calrano.doctor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrano.doctor.R;

public class ActivitySearch extends Activity {
	private RelativeLayout rlhp, rldiqu;

	private EditText et_bm, et_zk, et_ys;

	private TextView tv_hp, tv_diqu;
	private Button btn_search, btn_searchdoc;
	/**
	 * Starts as "desc", so a search returns an order even if the rating dialog was never opened.
	 */
	private String hporder = "desc";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		rlhp = (RelativeLayout) findViewById(R.id.rlhp);
		rldiqu = (RelativeLayout) findViewById(R.id.rldiqu);
		et_bm = (EditText) findViewById(R.id.et_bm);
		et_zk = (EditText) findViewById(R.id.et_zk);
		tv_hp = (TextView) findViewById(R.id.tv_hp);
		tv_diqu = (TextView) findViewById(R.id.tv_diqu);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_searchdoc = (Button) findViewById(R.id.btn_searchdoc);
		
		et_ys = (EditText) findViewById(R.id.et_ys);
		// The edit field behaves as a button. A click leaves this screen for the doctor search
		// screen rather than accepting typed text.
		et_ys.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActivitySearch.this,
						AddFriendsTwoActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// A separate MyListener is created for each view. They are interchangeable because each
		// one dispatches only on the clicked view's id.
		rlhp.setOnClickListener(new MyListener());
		rldiqu.setOnClickListener(new MyListener());
		btn_search.setOnClickListener(new MyListener());
		btn_searchdoc.setOnClickListener(new MyListener());
	}

	/**
	 * Routes clicks from the two rows and two buttons by view id. Ids without a case are ignored.
	 */
	class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.rlhp:
				showPJDialog();
				break;
			case R.id.rldiqu:
				showDIQUDialog();
				break;

			case R.id.btn_search:
				search();
				break;
			case R.id.btn_searchdoc:
				searchDoc();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * The text is sent untrimmed. "area" is whatever label tv_diqu currently shows: the layout's
	 * initial text, or the last option picked in the area dialog.
	 */
	private void search() {
		String bm = et_bm.getText().toString();
		String zk = et_zk.getText().toString();
		String area = tv_diqu.getText().toString();

		Intent it = new Intent();
		it.putExtra("bm", bm);
		it.putExtra("zk", zk);
		it.putExtra("area", area);
		it.putExtra("hporder", hporder);

		setResult(RESULT_OK, it);
		finish();
	}

	private void searchDoc() {
		Intent intent = new Intent();
		intent.setClass(ActivitySearch.this, AddFriendsTwoActivity.class);
		startActivity(intent);
		finish();
	}

	private void showDIQUDialog() {
		// The dialog is shown before its window's content is replaced, so the custom layout takes
		// over a window the dialog has already built.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		LinearLayout ll_title = (LinearLayout) window.findViewById(R.id.ll_title);
		// The shared layout's title row is switched on explicitly here.
		ll_title.setVisibility(View.VISIBLE);

		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText("搜索范围");
		TextView tv_bendiqu = (TextView) window.findViewById(R.id.tv_content1);
		tv_bendiqu.setText("本地区");
		tv_bendiqu.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {

				// The option's display label itself becomes the area value that search() returns.
				tv_diqu.setText("本地区");
				dlg.cancel();
			}
		});

		TextView tv_bensheng = (TextView) window.findViewById(R.id.tv_content2);
		tv_bensheng.setText("本省");
		tv_bensheng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				tv_diqu.setText("本省");
				dlg.cancel();
			}
		});

		// The third option row is turned on only here, because the area dialog offers three
		// choices.
		LinearLayout llcontent3 = (LinearLayout) window
				.findViewById(R.id.ll_content3);
		llcontent3.setVisibility(View.VISIBLE);
		TextView tv_quanguo = (TextView) window.findViewById(R.id.tv_content3);
		tv_quanguo.setText("全国");
		tv_quanguo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				tv_diqu.setText("全国");
				dlg.cancel();
			}
		});
	}

	/**
	 * Builds the rating-order dialog from the same layout as the area dialog.
	 */
	private void showPJDialog() {

		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		LinearLayout ll_title = (LinearLayout) window.findViewById(R.id.ll_title);
		ll_title.setVisibility(View.VISIBLE);

		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText("评价");
		TextView tv_hpdesc = (TextView) window.findViewById(R.id.tv_content1);
		tv_hpdesc.setText("好评从高到低");
		tv_hpdesc.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {

				// The label and hporder are set together, so the shown order and the returned
				// order agree.
				tv_hp.setText("好评从高到低");
				hporder = "desc";
				dlg.cancel();
			}
		});

	}

	public void back(View view) {
		finish();
	}
}
