/*
 * Hosts the bottom tabs and the profile panel, switching content by hiding and showing fragments
 * in one container. changeTab maps a tab index to a slot in the fragments array. Slots 3 and 4
 * hold no fragment, so the me tab shows only the meView panel. The panel's nick and signature are
 * refreshed from LocalUserInfo on every resume. The static activityInstance lets other code reach
 * the running screen.
 */
package com.calrano.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.calrano.doctor.activity.LiuYanActivity;
import com.calrano.doctor.activity.UpdatePCActivity;
import com.calrano.doctor.activity.UpdateSignActivity;
import com.calrano.doctor.base.LocalUserInfo;
import com.calrano.doctor.fragment.FragmentCoversation;
import com.calrano.doctor.fragment.FragmentHome;
import com.calrano.doctor.fragment.FragmentLife;
import com.calrano.doctor.fragment.FragmentMap;
import com.calrano.doctor.util.Constant;

/**
 * 主界面：首页、消息、附近、我
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	public static MainActivity activityInstance;
	// 账号在别处登录
	public boolean isConflict = false;
	// 账号被移除
	private boolean isCurrentAccountRemoved = false;

	private Fragment[] fragments;
	private Fragment currentFragment;
	private TextView tv_title, tv_nick, tv_sign;
	private View meView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activityInstance = this;
		tv_title = (TextView) findViewById(R.id.main_title);
		tv_nick = (TextView) findViewById(R.id.me_nick);
		tv_sign = (TextView) findViewById(R.id.me_sign);
		meView = findViewById(R.id.main_me);
		// Array slots match tab indexes: 0 home, 1 messages, 2 nearby, 5 life; 3 and 4 are null.
		fragments = new Fragment[] { new FragmentHome(), new FragmentCoversation(), new FragmentMap(), null, null,
				new FragmentLife() };
		for (int id : new int[] { R.id.tab_home, R.id.tab_chat, R.id.tab_map, R.id.tab_me, R.id.me_sign_row,
				R.id.me_pc_row, R.id.me_liuyan_row }) {
			findViewById(id).setOnClickListener(this);
		}
		changeTab(0, "首页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		tv_nick.setText(LocalUserInfo.getInstance(this).getUserInfo("nick"));
		tv_sign.setText(LocalUserInfo.getInstance(this).getUserInfo("sign"));
	}

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	/**
	 * 切换页面：0 首页，1 消息，2 附近，3 我，5 生活，6 高级搜索（附近的搜索）
	 */
	public void changeTab(int index, String title) {
		// The advanced-search index shares the nearby fragment, so it is remapped to slot 2 before
		// the array lookup.
		if (index == Constant.HOME_6) {
			index = 2;
		}
		tv_title.setText(title);
		meView.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		// The previous fragment is hidden, not removed, so each fragment keeps its state across
		// tab switches. After the me tab, currentFragment is null and nothing needs hiding.
		if (currentFragment != null) {
			trx.hide(currentFragment);
		}
		// Once remapped, the index must lie between 0 and 5.
		currentFragment = fragments[index];
		if (currentFragment != null) {
			// A fragment is added only the first time it is shown; later switches just show it
			// again.
			if (!currentFragment.isAdded()) {
				trx.add(R.id.fragment_container, currentFragment);
			}
			trx.show(currentFragment);
		}
		trx.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_home:
			changeTab(0, "首页");
			break;
		case R.id.tab_chat:
			changeTab(1, "消息");
			break;
		case R.id.tab_map:
			changeTab(2, "附近");
			break;
		case R.id.tab_me:
			changeTab(3, "我");
			break;
		case R.id.me_sign_row:
			startActivity(new Intent(this, UpdateSignActivity.class));
			break;
		case R.id.me_pc_row:
			startActivity(new Intent(this, UpdatePCActivity.class));
			break;
		case R.id.me_liuyan_row:
			startActivity(new Intent(this, LiuYanActivity.class));
			break;
		}
	}
}
