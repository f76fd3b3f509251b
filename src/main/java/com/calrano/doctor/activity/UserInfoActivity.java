/*
 * Shows another user's profile, built mostly from the launching Intent's extras, and offers
 * actions that depend on both the viewed user's type and the local user's type read from
 * LocalUserInfo. onCreate fills the views and calls refresh(), which fetches the friend record,
 * saves it through UserDao and puts it into App's contact list. For a viewed user whose type is
 * not "U", onCreate also fetches the rating through searchUser. The note editor is started with
 * request code 1, and onActivityResult shows the returned note and refreshes again. The buttons
 * lead to chat or add-friend, cases or rating, booking, and a clinic page that getDPinfo loads.
 */
package com.calrano.doctor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.easemob.util.HanziToPinyin;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctor.App;
import com.calrano.doctor.R;
import com.calrano.doctor.base.Doctor;
import com.calrano.doctor.base.LocalUserInfo;
import com.calrano.doctor.dao.UserDao;
import com.calrano.doctor.db.LoadUserAvatar;
import com.calrano.doctor.db.LoadUserAvatar.ImageDownloadedCallBack;
import com.calrano.doctor.db.User;
import com.calrano.doctor.util.LoadDataFromServer;
import com.calrano.doctor.util.LoadDataFromServer.DataCallBack;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles clicks for btn_bingli and btn_yuyue only; the other views get anonymous listeners in
 * onCreate.
 */
public class UserInfoActivity extends Activity implements OnClickListener{
	
	/**
	 * uid is the viewed user's id from the Intent; uname stays null until a refresh() reply with
	 * code 1 sets it, and the cases screen is given whatever value it holds at click time.
	 */
	String uid,uname;
	String age;
	/**
	 * Set only once in onCreate, from App's contact list at that moment; a later refresh() that
	 * adds the contact does not update it.
	 */
	boolean is_friend=false;//标记此人是否是好友
    String usertype;
	String region;
	/**
	 * menghao and fhxid both hold the "hxid" extra: fhxid keys the friend lookups and the note and
	 * chat screens, and menghao is sent to the clinic query; localUserType and localFxid describe
	 * the signed-in user.
	 */
	String born, localUserType, localFxid, fhxid, mhxid,menghao;
	/**
	 * Spinner for getDPinfo's request; every outcome of that request cancels it.
	 */
	private ProgressDialog myDialog;  
	private HttpUtils httpUtils;//各种请求类
	private Button btn_bingli,btn_sh_jieshao;//病例按钮
	TextView tv_beizhu,liaotian_tishi;
	private TextView tv_pjf;
	private TextView tv_pjftop;
	private LoadUserAvatar avatarLoader;//加载图像使用
	private Button btn_yuyue; //预约按钮
	
	@SuppressLint("SdCardPath")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		// The loader is given a fixed external-storage directory, which is why the SdCardPath lint
		// warning is suppressed on onCreate.
		avatarLoader = new LoadUserAvatar(this, "/sdcard/ysb/");
		Button btn_sendmsg=(Button) findViewById(R.id.btn_sendmsg);
		
		btn_bingli = (Button) findViewById(R.id.btn_bingli);
		btn_yuyue=(Button)findViewById(R.id.btn_yuyue);
		httpUtils = new HttpUtils();		
		myDialog = new ProgressDialog(this);
	    myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);    
	    myDialog.setMessage("数据加载中，请稍后...");
	    myDialog.setIcon(R.drawable.ic_launcher);
	    myDialog.setIndeterminate(false);
	    
	    btn_sh_jieshao=(Button)findViewById(R.id.btn_sh_jieshao);
	    
		RelativeLayout rlage=(RelativeLayout)findViewById(R.id.rl_age);
		ImageView iv_avatar=(ImageView) findViewById(R.id.iv_avatar);
		ImageView iv_sex=(ImageView) findViewById(R.id.iv_sex);
		TextView tv_sex=(TextView) findViewById(R.id.tv_sex);
		TextView tv_name=(TextView) findViewById(R.id.tv_name);
		TextView tv_age=(TextView) findViewById(R.id.tv_age);
		tv_pjf=(TextView) findViewById(R.id.tv_pjf);
		tv_pjftop=(TextView) findViewById(R.id.tv_pjftop);
		RelativeLayout layout=(RelativeLayout) findViewById(R.id.rl_name);

		final LinearLayout ll_beizhu=(LinearLayout) findViewById(R.id.ll_beizhu);
		TextView tv_region=(TextView) findViewById(R.id.tv_region);
		tv_beizhu=(TextView) findViewById(R.id.tv_beizhu);
		liaotian_tishi=(TextView) findViewById(R.id.liaotian_tishi);
		// nick, avatar and sex feed the header only when all three and hxid are non-null (see the
		// check below); otherwise the name, sex, hxid and avatar keep their layout defaults.
		final String nick=getIntent().getStringExtra("nick");
		final String avatar=getIntent().getStringExtra("avatar");
		final String beizhu=getIntent().getStringExtra("beizhu");
		usertype = getIntent().getStringExtra("usertype");
		region = getIntent().getStringExtra("region");
		born = getIntent().getStringExtra("born");//出生日期
		localUserType = LocalUserInfo.getInstance(this).getUserInfo("usertype");
		uid = getIntent().getStringExtra("uid");
		menghao = getIntent().getStringExtra("hxid");
		final String sex = getIntent().getStringExtra("sex");
		fhxid = getIntent().getStringExtra("hxid");//对方环信号
		mhxid = LocalUserInfo.getInstance(this).getUserInfo("hxid");
		localFxid = LocalUserInfo.getInstance(this).getUserInfo("fxid");

		//普通用户显示年龄，其他用户显示诊所介绍和评分
		if(usertype.equals("U")){
			

			// Age is the current calendar year minus the first four characters of born parsed as
			// an integer, so born must begin with a four-digit year; the rest of the date is not
			// used.
			if (born != null && !born.equals("")) {
				Calendar mCalendar = Calendar.getInstance();
				int cuyear = mCalendar.get(Calendar.YEAR);

				int borny = Integer.parseInt(born.substring(0, 4));
				age = String.valueOf(cuyear - borny);
				tv_age.setText(age);			

			}
		}else{
			// Users not of type "U" hide the age row, show the clinic button and chat hint, and
			// load their rating instead.
			rlage.setVisibility(View.GONE);	
			btn_sh_jieshao.setVisibility(View.VISIBLE);
			liaotian_tishi.setVisibility(View.VISIBLE);
			// onCreate already runs on the main thread, so runOnUiThread executes searchUser at
			// once rather than posting it.
			runOnUiThread(new Runnable(){
				public void run() {
					searchUser(fhxid);
				}
			});
		}
		
		btn_sh_jieshao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDPinfo();
				
			}
		});

		tv_region.setText(region);
		TextView tv_hxid = (TextView)findViewById(R.id.tv_hxid);
		if(nick!=null&&avatar!=null&&sex!=null&&fhxid!=null){
			tv_name.setText(nick);
			// "1" shows the male icon and label, "2" the female ones; any other value hides the
			// icon and leaves tv_sex as the layout sets it.
			if(sex.equals("1"))
			{
				iv_sex.setImageResource(R.drawable.ic_sex_male);
				tv_sex.setText("男");
			}
			else if(sex.equals("2"))
			{
				iv_sex.setImageResource(R.drawable.ic_sex_female);
				tv_sex.setText("女");
			}
			else iv_sex.setVisibility(View.GONE);
			tv_hxid.setText(fhxid);
			// Friendship is judged only by whether the hxid is a key in App's in-memory contact
			// list.
			if(App.getInstance().getContactList().containsKey(fhxid)){
				is_friend=true;
				btn_sendmsg.setText("发消息");
			}
			// An empty avatar name skips loading, and the image view keeps its layout image.
			if(!avatar.equals("")){
				showUserAvatar(iv_avatar, avatar);
			}
		
		}
		
		tv_beizhu.setText(beizhu);
		/**
		 * 病例/评价按钮点击事件
		 */
		btn_bingli.setOnClickListener(this);

		/**
		 * 备注点击事件
		 */
		ll_beizhu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 routes the result to the case in onActivityResult that shows the
				// returned note and calls refresh().
				Intent intent = new Intent();
				intent.putExtra("fhxid", fhxid);
				intent.putExtra("beizhu", tv_beizhu.getText().toString());
				intent.setClass(UserInfoActivity.this, UpdateBeiZhuActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		
		/**
		 * 发起聊天
		 */
		btn_sendmsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Friends open the chat, with the shown note text as the display nick; anyone else
				// goes to the add-friend screen with their hxid.
				if(is_friend){
					Intent intent = new Intent();
					intent.putExtra("userId", fhxid);
					intent.putExtra("userNick", tv_beizhu.getText().toString());
					intent.putExtra("usertype", usertype);
					intent.setClass(UserInfoActivity.this, ChatActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("hxid",fhxid);
					intent.setClass(UserInfoActivity.this, AddFriendsFinalActivity.class);
					startActivity(intent);
				}
			}
		});

		// Re-reads the friend record into local storage and the contact list; the reply updates no
		// view here except uname.
		refresh();//更新好友信息

		//病人查看医生时可评价，医生查看病人时可看病例

		if (usertype.equals("D") && localUserType.equals("U")) {
			btn_bingli.setText("评价");
		} else if (usertype.equals("U") && localUserType.equals("D")) {
			btn_bingli.setText("病例");
		} else {
			btn_bingli.setVisibility(View.GONE);
		}

		//医生可以预约非医生用户
		if(!usertype.equals("D")&&localUserType.equals("D")){
			btn_yuyue.setText("预约");
			btn_yuyue.setVisibility(View.VISIBLE);
		}else{
			btn_yuyue.setVisibility(View.GONE);
		}

		btn_yuyue.setOnClickListener(this);
	}
	
	/**
	 * 加载对方的基本信息
	 */
	private void searchUser(String hxid){
		// Sends the hxid to searchUser.do; on code 1 the rating from the reply's "user" object is
		// shown with its unit suffix and both rating views become visible, while any other code
		// leaves them hidden. A JSONException is only printed.
		Map<String, String> map = new HashMap<String, String>();
		map.put("hxid", hxid);
		LoadDataFromServer task = new LoadDataFromServer(this,
				"http://203.0.113.5:8080/dhServer/searchUser.do", map);
		task.getData(new DataCallBack() {	
			@Override
			public void onDataCallBack(JSONObject data) {
				try {
					int code = data.getInteger("code");
					if (code == 1) {
						String pjf = data.getJSONObject("user").getString("pjf");
						tv_pjf.setText(pjf+"分");
						tv_pjf.setVisibility(View.VISIBLE);
						tv_pjftop.setVisibility(View.VISIBLE);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Method to display avatar image in ImageView
	 */
	private void showUserAvatar(ImageView iamgeView, String avatar) {
		// The full URL is the photos path plus the avatar file name; it is stored as the view's
		// tag so the download callback can tell whether the view still wants this image.
		final String url_avatar = "http://203.0.113.5:8080/dhServer/photos/" + avatar;
		iamgeView.setTag(url_avatar);

		if (url_avatar != null && !url_avatar.equals("")) {
			Bitmap bitmap = avatarLoader.loadImage(iamgeView, url_avatar,
					new ImageDownloadedCallBack() {
						public void onImageDownloaded(ImageView imageView,
								Bitmap bitmap) {
							// This compares by reference: the tag must be this exact String
							// object, so a result arriving after another call has replaced the tag
							// is dropped.
							if (imageView.getTag() == url_avatar)
								imageView.setImageBitmap(bitmap);
						}
					});
			// A non-null return means the image was available at once and is shown now; otherwise
			// only the callback above sets it.
			if (bitmap != null)
				iamgeView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Has the single-View signature Android requires for a layout onClick handler.
	 */
	public void back(View view) {
		finish();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK results are handled. For request code 1, the returned note replaces the
		// shown one and refresh() re-reads the friend record from the server.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			case 1:
				tv_beizhu.setText(data.getStringExtra("beizhu"));
				refresh();
				break;

			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Sets the contact's header: empty for the "item_new_friends" entry, "#" when the nick, or the
	 * username if the nick is empty, starts with a digit after trimming, and otherwise the
	 * upper-cased first pinyin letter of its first character. For example, a nick of "  7up" trims
	 * to "7up" and gets "#". The chosen name must be non-null and non-empty after trimming.
	 */
	@SuppressLint("DefaultLocale") 
	public static void setUserHearder(String username, User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}

		headerName = headerName.trim();

		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			// Converts only the first character with HanziToPinyin and keeps the first letter of
			// the first token's target.
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
			// Lower-casing makes the a–z check case-insensitive; any other first letter, such as a
			// symbol, falls back to "#".
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	private void refresh() {
		// Asks searchUserFriend.do for the viewed user as seen by the local user, using fhxid plus
		// the local hxid. On code 1 it builds a User from the reply, sets its header, saves it
		// with UserDao and puts it into App's contact list under the hxid.
		Map<String, String> map = new HashMap<String, String>();
		map.put("fhxid", fhxid);
		map.put("hxid", LocalUserInfo.getInstance(this).getUserInfo("hxid"));
		LoadDataFromServer task = new LoadDataFromServer(this,
				"http://203.0.113.5:8080/dhServer/searchUserFriend.do", map);
		task.getData(new DataCallBack() {
			
			@Override
			public void onDataCallBack(JSONObject data) {
				try {
					int code = data.getInteger("code");

					if (code == 1) {
						JSONObject json = data.getJSONObject("user");
						String hxid = json.getString("hxid");
						String id = json.getString("id");
						uname=json.getString("nick");
						String avatar = json.getString("avatar");
						String sex = json.getString("sex");
						String region = json.getString("region");
						String sign = json.getString("sign");
						String tel = json.getString("tel");
						String beizhu=json.getString("beizhu");
						String usertype=json.getString("usertype");
						// The birth date is read from the "bornStr" field of the reply.
						String born=json.getString("bornStr");
						User user = new User();
						user.setFxid(id);
						user.setUsername(hxid);
						user.setBeizhu(beizhu);
						user.setNick(uname);
						user.setRegion(region);
						user.setSex(sex);
						user.setTel(tel);
						user.setSign(sign);
						user.setAvatar(avatar);
						user.setUsertype(usertype);
						user.setBorn(born);
						// The header is computed before saving so that the stored and cached
						// contact carry it.
						setUserHearder(hxid, user);

						UserDao dao = new UserDao(UserInfoActivity.this);
						dao.saveContact(user);
						App.getInstance().getContactList().put(hxid, user);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_bingli:
			Button btnButton = (Button)v;
			// The label decides the target. "病例" (cases) opens CasesActivity with the viewed user
			// as uid and the local user as ptid. Otherwise the rating screen gets the ids the
			// other way round, plus the local nick.
			if(((String) btnButton.getText()).equals("病例")){
				//如果Button显示病例就跳转到病例单
				Intent intent = new Intent(this, CasesActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("ptid", localFxid);
				intent.putExtra("uname",uname);
				startActivity(intent);
			}else{
				//如果显示评价就跳转到评价界面
				Intent intent = new Intent(this, PingJiaActivity.class);
				intent.putExtra("uid", localFxid);
				intent.putExtra("ptid", uid);
				intent.putExtra("uname",LocalUserInfo.getInstance(this).getUserInfo("nick"));
				startActivity(intent);
			}			
			break;
		case R.id.btn_yuyue:
			// Booking passes the local user as uid, the viewed user as ptid, flag 0, and the local
			// nick.
			Intent intent=new Intent(this,YuYueActivity.class);
			intent.putExtra("uid", localFxid);
			intent.putExtra("ptid", uid);
			intent.putExtra("flag", 0);
			intent.putExtra("uname",LocalUserInfo.getInstance(this).getUserInfo("nick"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts menghao to dianPuInfoMH.do. If the "dianpuinfo" array has an element, it copies the
	 * first one into a Doctor and opens DianpuInfoActivity with it as a serializable extra; an
	 * empty or absent array shows a toast instead.
	 */
	private void getDPinfo() {

		RequestParams rp1 = new RequestParams();
		rp1.addQueryStringParameter("menghao",menghao);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.5:8080/dhServer/dianPuInfoMH.do", rp1,
				new RequestCallBack<String>() {	
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// The spinner appears from onLoading, called as response data arrives,
						// rather than from onStart; repeated show() calls on a showing dialog keep
						// it up.
						myDialog.show();
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						JSONArray dpList =  JSON.parseObject(responseInfo.result).getJSONArray("dianpuinfo");
						
						// Only the first element is used; further entries are ignored.
						if (dpList != null && dpList.size() != 0) {

							JSONObject dp = dpList.getJSONObject(0);

							Doctor doc = new Doctor();
							doc.setUid(dp.getString("uid"));//店铺ID
							doc.setLat(dp.getString("lat"));
							doc.setLon(dp.getString("lon"));

							doc.setUsericon(dp.getString("usericon"));//店铺icon
							doc.setIcon(dp.getString("icon"));
							doc.setRealname(dp.getString("realname"));
							doc.setDpmiaoshu(dp.getString("dpmiaoshu"));
							doc.setDpname(dp.getString("dpname"));
							// Phone and user name come from keys with a trailing underscore,
							// "phone_" and "uname_".
							doc.setPhone(dp.getString("phone_"));
							doc.setProvince(dp.getString("province"));
							doc.setCity(dp.getString("city"));
							doc.setResidedist(dp.getString("residedist"));

							doc.setTeseImgs(dp.getString("imgs"));
							doc.setUname(dp.getString("uname_"));			
							doc.setEmail(dp.getString("email"));
							doc.setBirthcommunity(dp.getString("birthcommunity"));

							Intent intent1 = new Intent(UserInfoActivity.this, DianpuInfoActivity.class);
							intent1.putExtra("flag", "mainPage");//表示是首页传来
							
							Bundle bundle = new Bundle();
							bundle.putSerializable("doctor", doc);//添加要传递的值
							intent1.putExtras(bundle);
							startActivity(intent1);
							myDialog.cancel();
						} else {
							myDialog.cancel();
							Toast.makeText(UserInfoActivity.this, "暂无诊所信息！", Toast.LENGTH_SHORT)
							.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request only dismisses the spinner; no message is shown.
						myDialog.cancel();
					}

				});
	}

}
