/*
 * Shows a paged list of help requests fetched from the server, filtered by a specialty id and by a
 * region scope taken from the launching intent. The user can view attached images full-screen,
 * open the poster's profile, open an entry, add one, and (for non-doctor users only) long-press an
 * entry to delete it. initViews builds one shared RequestParams and initData sends the first POST.
 * Pull-to-refresh and load-more go through onRefresh and onLoadMore, which set pageNum and
 * load_flag before updateData rewrites the pageNum parameter and sends the request again.
 * Responses become maps in initAdapterData, held in list and drawn by CasesItemAdapter. An image
 * tap swaps the list container for the pager, and Back swaps it back.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctor.R;
import com.calrano.doctor.base.LocalUserInfo;
import com.calrano.doctor.util.LoadDataFromServer;
import com.calrano.doctor.view.HackyViewPager;
import com.calrano.doctor.view.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.senab.photoview.PhotoView;

/**
 * 
 * @Description: 求助列表界面
 * 
 */
public class ForHelpActivity extends Activity implements AdapterView.OnItemClickListener,XListView.IXListViewListener,View.OnClickListener, AdapterView.OnItemLongClickListener{
	private XListView forhelp_xlistview;
	private LinearLayout forhelp_list_progressbar, forhelp_list_Linear;
	private ImageView forhelp_list_back, forhelp_add;
	private TextView forhelp_title;
	private ProgressBar progressBar;
	private CasesItemAdapter mAdapter;
	private BitmapUtils bitmapUtils;
	private HackyViewPager forhelp_viewpager;
	/**
	 * Page size sent with every list request; it is written into rp only once, in initViews.
	 */
	private int pageSize = 10;
	/**
	 * One-based page index. onLoadMore increments it, onRefresh resets it to 1, and a failed
	 * load-more decrements it so the next attempt asks for the same page again.
	 */
	private int pageNum = 1;
	private  int load_flag ;//加载方式 ：0 为刷新 ，1 为load;
	/**
	 * qu_url is picked in initViews from the user type: doctors and other users have separate list
	 * endpoints.
	 */
	private String uid,district, utype, qu_url;
	/**
	 * flag selects the region scope (0 province and city, 1 province only, 2 everywhere). kid is
	 * sent as the zhuanke parameter.
	 */
	private int flag,kid;
	private String kname;
	private String localProvince, localCity;
	/**
	 * Rows backing the adapter. The adapter holds this same object, so appending to it and calling
	 * notifyDataSetChanged updates the screen. A refresh replaces both the list and the adapter.
	 */
	private List<Map<String, ?>> list;
	private HttpUtils httpUtils;
	/**
	 * Shared by initData and every later updateData; only its pageNum entry is changed after it is
	 * built.
	 */
	private RequestParams rp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forhelp);
		initViews();
		initData();
		
	}

	private void initViews() {
		forhelp_list_progressbar = (LinearLayout)findViewById(R.id.forhelp_list_progressbar);
		forhelp_list_back = (ImageView)findViewById(R.id.forhelp_list_back);
		forhelp_xlistview = (XListView)findViewById(R.id.forhelp_xlistview);
		forhelp_title = (TextView)findViewById(R.id.forhelp_title);
		forhelp_add = (ImageView)findViewById(R.id.forhelp_add);
		forhelp_viewpager = (HackyViewPager) findViewById(R.id.forhelp_view_pager);
		forhelp_list_Linear = (LinearLayout) findViewById(R.id.forhelp_list_Linear);
		
		list = new ArrayList<Map<String,?>>();
		bitmapUtils = new BitmapUtils(this);
		httpUtils = new HttpUtils();
		forhelp_xlistview.setPullLoadEnable(true);
		forhelp_xlistview.setOnItemClickListener(this);
		
		forhelp_list_back.setOnClickListener(this);
		forhelp_add.setOnClickListener(this);
		
		// A missing flag or kid extra defaults to 0, so the list is scoped to the local province
		// and city.
		flag = getIntent().getIntExtra("flag", 0);
		kid = getIntent().getIntExtra("kid", 0);
		kname = getIntent().getStringExtra("kname");
		uid = LocalUserInfo.getInstance(ForHelpActivity.this).getUserInfo("fxid");
		localProvince = LocalUserInfo.getInstance(ForHelpActivity.this).getUserInfo("province");
		localCity = LocalUserInfo.getInstance(ForHelpActivity.this).getUserInfo("city");
		district = LocalUserInfo.getInstance(ForHelpActivity.this).getUserInfo("district");
		utype = LocalUserInfo.getInstance(this).getUserInfo("usertype");//usertype为D表示是医生。
		
		rp = new RequestParams();
		// Doctors get no add button, no long-press delete and no uid parameter. Any other user
		// type, including an empty one, takes the else branch.
		if(!TextUtils.isEmpty(utype) && utype.equals("D")){
			forhelp_add.setVisibility(View.GONE);
			qu_url = "http://203.0.113.10:8080/dhServer/qiuzhu-listQiuzhuForDoc.do" ;
			rp.addQueryStringParameter("zhuanke", kid+"");
			rp.addQueryStringParameter("pageSize", pageSize+"");
			rp.addQueryStringParameter("pageNum", pageNum+"");
		}
		else{
			forhelp_add.setVisibility(View.VISIBLE);
			qu_url ="http://203.0.113.10:8080/dhServer/qiuzhu-listQiuzhuForUser.do" ;
			rp.addQueryStringParameter("uid", uid);//要参数：当前用户的xid,
			rp.addQueryStringParameter("zhuanke", kid+"");
			rp.addQueryStringParameter("pageSize", pageSize+"");
			rp.addQueryStringParameter("pageNum", pageNum+"");
			forhelp_xlistview.setOnItemLongClickListener(this);
		}
		try {
			switch (flag) {
					case 0:
						// Province and city are URL-encoded as UTF-8 before being added. The
						// literal "ALL" in the other cases is sent unencoded.
						rp.addQueryStringParameter("province", URLEncoder.encode(localProvince, "utf-8"));
						rp.addQueryStringParameter("city", URLEncoder.encode(localCity, "utf-8"));
						forhelp_title.setText(localProvince+" "+localCity+"-"+kname);
						break;
					case 1:
						rp.addQueryStringParameter("province", URLEncoder.encode(localProvince, "utf-8"));
						rp.addQueryStringParameter("city", "ALL");
						forhelp_title.setText(localProvince+"-"+kname);
						break;
					// Scope 2 leaves the title as it is in the layout.
					case 2:
						rp.addQueryStringParameter("province", "ALL");
						rp.addQueryStringParameter("city", "ALL");
						break;

				default:
					break;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 初次加载，显示数据
	 */
	private void initData() {
		// First load. The XListView listener is attached only in these callbacks, so
		// pull-to-refresh and load-more cannot start before this request finishes.
		httpUtils.send(HttpRequest.HttpMethod.POST, qu_url, rp, new RequestCallBack<String>() {
			@Override
			public void onStart() {}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonString = responseInfo.result;//返回一个JSON串	
				JSONObject jsonObject = JSON.parseObject(jsonString);
				JSONArray cases = jsonObject.getJSONArray("qlist");
				// Without a qlist array, list stays the empty list created in initViews and an
				// empty adapter is shown.
				if(cases!=null){
					list = initAdapterData(cases);
				}
				mAdapter = new CasesItemAdapter(ForHelpActivity.this, list);
		        forhelp_xlistview.setAdapter(mAdapter);
		        forhelp_xlistview.setXListViewListener(ForHelpActivity.this);
		        forhelp_list_progressbar.setVisibility(View.GONE);
				onLoad();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Even on failure an adapter and the listener are installed, so the user can still
				// pull to retry.
				mAdapter = new CasesItemAdapter(ForHelpActivity.this, list);
				forhelp_xlistview.setAdapter(mAdapter);
				forhelp_xlistview.setXListViewListener(ForHelpActivity.this);
				forhelp_list_progressbar.setVisibility(View.GONE);
				Toast.makeText(ForHelpActivity.this, "获取信息失败！", Toast.LENGTH_LONG).show();
			}
			
		});
	}
	
	/**
	 * 更新数据
	 */
	private void updateData() {
		// Finds the pageNum entry in rp's query parameters, removes it and appends a replacement.
		// Refresh mode always writes "1"; load mode writes the current pageNum. If no pageNum
		// entry exists, nothing is added.
		BasicNameValuePair bValuePair = null;
		int index = -1;
		List<NameValuePair> parm = rp.getQueryStringParams();
		if(load_flag == 0){
			for(int i=0; i<parm.size(); i++){
				NameValuePair param = parm.get(i);
				if(param.getName().equals("pageNum")){
					index = i;
					bValuePair = new BasicNameValuePair("pageNum", "1");
				}
			}
			if(index != -1){
				parm.remove(index);
			}
			if(bValuePair != null){
				parm.add(bValuePair);
			}
		}else{
			for(int i=0; i<parm.size(); i++){
				NameValuePair param = parm.get(i);
				if(param.getName().equals("pageNum")){
					index = i;
					bValuePair = new BasicNameValuePair("pageNum", pageNum+"");
				}
			}
			if(index != -1){
				parm.remove(index);
			}
			if(bValuePair != null){
				parm.add(bValuePair);
			}
		}
		// load_flag is captured here so the callback acts on the mode of this request even if
		// another refresh or load-more changes the field meanwhile.
		final int loadFlag = load_flag;
		
		httpUtils.send(HttpRequest.HttpMethod.POST, qu_url, rp, new RequestCallBack<String>() {
			@Override
			public void onStart() {}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonString = responseInfo.result;//返回一个JSON串				
				JSONObject jsonObject = JSON.parseObject(jsonString);
				JSONArray cases = jsonObject.getJSONArray("qlist");
				// Refresh mode builds a fresh list and adapter. Load mode appends the new page to
				// the existing list.
				if(loadFlag == 0){
					list = initAdapterData(cases);
					mAdapter = new CasesItemAdapter(ForHelpActivity.this, list);
					forhelp_xlistview.setAdapter(mAdapter);
				}else{
					list.addAll(initAdapterData(cases));
				}
				// In refresh mode this also runs on the adapter just created, which is harmless.
				mAdapter.notifyDataSetChanged();
				onLoad();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Example: two load-mores raise pageNum from 1 to 3. If page 3 fails, pageNum
				// drops back to 2, so the next load-more requests page 3 again.
				if(loadFlag == 1){
					pageNum--;
				}
				onLoad();
				Toast.makeText(ForHelpActivity.this, "获取信息失败！", Toast.LENGTH_LONG).show();
			}
			
		});
		
	}
	

	/**
	 * Copies the fields the rows need into one map per entry; each value is read with getString.
	 * The imgs key is added only when the array exists and is non-empty, so getView can test it
	 * for null. A null array gives an empty list.
	 */
	private List<Map<String, ?>> initAdapterData(JSONArray cases) {
		List<Map<String, ?>> list = new ArrayList<Map<String,?>>();
		if(cases!=null){
			for(int i = 0; i < cases.size(); i++){
				JSONObject caseObject = cases.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("bname", caseObject.getString("bname"));
				map.put("content", caseObject.getString("content"));
				map.put("createTimeStr", caseObject.getString("createTimeStr"));
				map.put("phone", caseObject.getString("phone"));
				map.put("id", caseObject.getString("id"));
				map.put("userPhoto", caseObject.getString("userPhoto"));
				map.put("uname", caseObject.getString("uname"));
				JSONArray imgs = caseObject.getJSONArray("imgs");
				if(imgs !=null && imgs.size()>0)
					map.put("imgs", imgs);
				list.add(map);
			}
		}
		return list;
	}
	

	@Override
	public void onLoadMore() {
		// Increments before sending, so the request carries the next page number.
		pageNum++;
		load_flag = 1;
		updateData();
		
	}

	private void onLoad(){
		forhelp_xlistview.stopRefresh();
		forhelp_xlistview.stopLoadMore();
		forhelp_xlistview.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	@Override
	public void onRefresh() {
		// Resets paging to the first page; updateData then overwrites the sent pageNum with "1".
		pageSize = 10;
		pageNum = 1;
		load_flag = 0;
		updateData();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.forhelp_list_back:
				finish();
				break;
			case R.id.forhelp_add:
				Intent add_cases = new Intent(ForHelpActivity.this, AddQuestionActivity.class);
				// Request code 0. onActivityResult refreshes the list when the add screen returns
				// RESULT_OK.
				startActivityForResult(add_cases, 0);
				break;
			default:
				break;
		}
	}
	/**
	 * Per-row view lookups, stored as the row's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder{
	    public TextView name,time,uname;//基本信息
	    public TextView description;//事例内容
	    public ImageView img1,img2,img3,img4;//事例相关图片
	    public ImageView userImg;//发布该事例的医生头像
	}
	/**
	 * Renders the list maps as rows of name, shortened time, content, poster name, avatar and up
	 * to four image thumbnails.
	 */
	private class CasesItemAdapter extends BaseAdapter {

		private Context mContext = null;
		private List<Map<String, ?>> cases = null;
		 
	    public CasesItemAdapter(Context mContext, List<Map<String, ?>> cases) {
	        this.cases = cases;
	        this.mContext = mContext;
	    }
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			int cout = 0;
			if(cases!=null){
				cout = cases.size();
			}
			return cout;
		}

		@Override
		public Object getItem(int position) {
			Map<String, ?> item = null;
			if(cases!=null){
				item = cases.get(position);
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; nothing here depends on stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
	        // A new row is inflated only when there is no recycled view; otherwise the cached
	        // holder is reused.
	        if (convertView == null) {
	            viewHolder=new ViewHolder();
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.help_list_item, null);
	            viewHolder.name=(TextView) convertView.findViewById(R.id.cases_item_bname);
	            viewHolder.time=(TextView) convertView.findViewById(R.id.cases_item_utime);
	            viewHolder.uname=(TextView) convertView.findViewById(R.id.cases_item_uname);
	            viewHolder.description=(TextView) convertView.findViewById(R.id.cases_item_content);
	            viewHolder.img1=(ImageView) convertView.findViewById(R.id.case_item_img1);
	            viewHolder.img2=(ImageView) convertView.findViewById(R.id.case_item_img2);
	            viewHolder.img3=(ImageView) convertView.findViewById(R.id.case_item_img3);
	            viewHolder.img4=(ImageView) convertView.findViewById(R.id.case_item_img4);
	            viewHolder.userImg = (ImageView) convertView.findViewById(R.id.help_user_img);
	            convertView.setTag(viewHolder);
	        }else{
	            viewHolder = (ViewHolder)convertView.getTag();
	        }
	        
	        // Recycled rows may still show images from an earlier entry, so all four slots are
	        // hidden before this row's data is applied.
	        viewHolder.img1.setVisibility(View.GONE);
			viewHolder.img2.setVisibility(View.GONE);
			viewHolder.img3.setVisibility(View.GONE);
			viewHolder.img4.setVisibility(View.GONE);
	        Map<String, ?> map = (Map<String, ?>) getItem(position);
	        if(map != null){
	        	viewHolder.name.setText((String)map.get("bname"));
		        String htime = (String)map.get("createTimeStr");
		        // Drops the last three characters of the time string. Example: a 19-character
		        // value is shown as its first 16 characters.
		        viewHolder.time.setText(htime.substring(0,htime.length()-3));
		        viewHolder.description.setText((String)map.get("content"));
		        viewHolder.uname.setText((String)map.get("uname"));
		        String userPhoto = (String)map.get("userPhoto");
		        // An empty or missing photo name falls back to a default avatar file on the same
		        // server path.
		        if(userPhoto!=null && !userPhoto.equals("")){
		        	bitmapUtils.display(viewHolder.userImg, "http://203.0.113.10:8080/dhServer/photos/"+userPhoto);
		        }else{
		        	bitmapUtils.display(viewHolder.userImg, "http://203.0.113.10:8080/dhServer/photos/default_useravatar.png");
		        }
		        // The entry's phone value is passed as the user id for the profile lookup.
		        viewHolder.userImg.setOnClickListener(new UserPhotoOnclickListener((String)map.get("phone")));
		        JSONArray casesImages = (JSONArray) map.get("imgs");
		        // INVISIBLE rather than GONE keeps all four slots taking space, so one or two
		        // thumbnails keep their place instead of stretching across the row.
		        if(casesImages !=null && casesImages.size()>0){
		        	viewHolder.img1.setVisibility(View.INVISIBLE);
					viewHolder.img2.setVisibility(View.INVISIBLE);
					viewHolder.img3.setVisibility(View.INVISIBLE);
					viewHolder.img4.setVisibility(View.INVISIBLE);
			        int num = casesImages.size();
			        // Each case loads, wires and shows exactly as many slots as there are images,
			        // and each click listener gets its slot index into the full array.
			        switch (num) {
					case 1:		
						bitmapUtils.display(viewHolder.img1, "http://203.0.113.10:8080/dhServer/"+casesImages.getJSONObject(0).get("imgPath"));
						viewHolder.img1.setVisibility(View.VISIBLE);
						viewHolder.img1.setOnClickListener(new ImgOnclickListener(0,casesImages));
						break;
					case 2:
						bitmapUtils.display(viewHolder.img1, "http://203.0.113.10:8080/dhServer/"+casesImages.getJSONObject(0).get("imgPath"));
						bitmapUtils.display(viewHolder.img2, "http://203.0.113.10:8080/dhServer/"+casesImages.getJSONObject(1).get("imgPath"));
						viewHolder.img1.setOnClickListener(new ImgOnclickListener(0,casesImages));
						viewHolder.img2.setOnClickListener(new ImgOnclickListener(1,casesImages));
						viewHolder.img1.setVisibility(View.VISIBLE);
						viewHolder.img2.setVisibility(View.VISIBLE);
						break;
					case 3:
						bitmapUtils.display(viewHolder.img1, "http://203.0.113.10:8080/dhServer/"+casesImages.getJSONObject(0).get("imgPath"));
						bitmapUtils.display(viewHolder.img2, "http://203.0.113.10:8080/dhServer/"+casesImages.getJSONObject(1).get("imgPath"));
						bitmapUtils.display(viewHolder.img3, "http://203.0.113.10:8080/dhServer/"+casesImages.getJSONObject(2).get("imgPath"));
						viewHolder.img1.setOnClickListener(new ImgOnclickListener(0,casesImages));
						viewHolder.img2.setOnClickListener(new ImgOnclickListener(1,casesImages));
						viewHolder.img3.setOnClickListener(new ImgOnclickListener(2,casesImages));
						viewHolder.img1.setVisibility(View.VISIBLE);
						viewHolder.img2.setVisibility(View.VISIBLE);
						viewHolder.img3.setVisibility(View.VISIBLE);
						break;

					// Reached only for four or more images, since zero never gets here. The first
					// four are shown; the viewer still pages through all of them.
					default:
						bitmapUtils.display(viewHolder.img1, "http://203.0.113.10:8080/dhServer/"+casesImages.getJSONObject(0).get("imgPath"));
						bitmapUtils.display(viewHolder.img2, "http://203.0.113.10:8080/dhServer/"+casesImages.getJSONObject(1).get("imgPath"));
						bitmapUtils.display(viewHolder.img3, "http://203.0.113.10:8080/dhServer/"+casesImages.getJSONObject(2).get("imgPath"));
						bitmapUtils.display(viewHolder.img4, "http://203.0.113.10:8080/dhServer/"+casesImages.getJSONObject(3).get("imgPath"));
						viewHolder.img1.setOnClickListener(new ImgOnclickListener(0,casesImages));
						viewHolder.img2.setOnClickListener(new ImgOnclickListener(1,casesImages));
						viewHolder.img3.setOnClickListener(new ImgOnclickListener(2,casesImages));
						viewHolder.img4.setOnClickListener(new ImgOnclickListener(3,casesImages));
						viewHolder.img1.setVisibility(View.VISIBLE);
						viewHolder.img2.setVisibility(View.VISIBLE);
						viewHolder.img3.setVisibility(View.VISIBLE);
						viewHolder.img4.setVisibility(View.VISIBLE);
						break;
					}
		        }
	        }
			return convertView;
		}

	}

	

	
	/**
	 * Looks up the poster by id on the server and opens the add-friend screen with the returned
	 * profile fields.
	 */
	private class  UserPhotoOnclickListener implements View.OnClickListener{
		private String uhxid ;
		public  UserPhotoOnclickListener(String uhxid){
			this.uhxid = uhxid;
		}

		@Override
		public void onClick(View v) {
			// The spinner dialog is dismissed on every path through the callback, including a
			// parse error.
			final ProgressDialog dialog = new ProgressDialog(ForHelpActivity.this);
			dialog.setMessage("正在查找联系人...");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			dialog.show();
			Map<String, String> map = new HashMap<String, String>();
			map.put("hxid", uhxid);
			LoadDataFromServer task = new LoadDataFromServer(ForHelpActivity.this, "http://203.0.113.10:8080/dhServer/searchUser.do", map);
			task.getData(new LoadDataFromServer.DataCallBack() {
				@Override
				public void onDataCallBack(JSONObject data) {
					try {
						dialog.dismiss();
						// Result codes: 1 opens the profile, 2 means no such user, 3 a server
						// query error, and any other value a busy message.
						int code = data.getInteger("code");
						if(code == 1){
							JSONObject json=data.getJSONObject("user");
							String nick = json.getString("nick");
							String avatar = json.getString("avatar");
							String sex = json.getString("sex");
							String usertype = json.getString("usertype");
							String hxid = json.getString("hxid");
							String born = json.getString("bornStr");
							String region = json.getString("region");
							String sign = json.getString("sign");
							String beizhu = json.getString("beizhu");
							Intent intent = new Intent();
							intent.putExtra("hxid", hxid);
							intent.putExtra("beizhu", beizhu);
							intent.putExtra("avatar", avatar);
							intent.putExtra("nick", nick);
							intent.putExtra("born", born);
							intent.putExtra("sex", sex);
							intent.putExtra("region", region);
							intent.putExtra("sign", sign);
							intent.putExtra("usertype", usertype);
							// Every profile field from the response is passed as an intent extra
							// to AddFriendsOneActivity.
							intent.setClass(ForHelpActivity.this, AddFriendsOneActivity.class);
							startActivity(intent);
						}else if(code == 2){
							Toast.makeText(ForHelpActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
						}else if(code == 3){
							Toast.makeText(ForHelpActivity.this, "服务器查询错误...", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(ForHelpActivity.this, "服务器繁忙请重试...", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						dialog.dismiss();
						Toast.makeText(ForHelpActivity.this, "数据解析错误...", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			});
		}
	}
	/**
	 * Opens the full-screen viewer on one entry's images, starting at the tapped thumbnail.
	 */
	private class ImgOnclickListener implements View.OnClickListener{
		private int currIndex;
		private JSONArray casesImages;
	
		public ImgOnclickListener(int index,JSONArray casesImages) {
			this.currIndex = index;
			this.casesImages = casesImages;
		}

		@Override
		public void onClick(View v) {
			List<String> imgPathsList = new ArrayList<String>();
			// Builds URLs for every image in the entry, not only the four thumbnails, so paging
			// can reach them all.
			for(int i = 0; i < casesImages.size(); i++){
				imgPathsList.add("http://203.0.113.10:8080/dhServer/"+casesImages.getJSONObject(i).get("imgPath"));
			}
			SamplePagerAdapter adapter = new SamplePagerAdapter(currIndex,imgPathsList);
			forhelp_viewpager.setAdapter(adapter);
			// Shows the tapped image first. Example: tapping the third thumbnail passes index 2
			// and opens on the third URL.
			forhelp_viewpager.setCurrentItem(currIndex);
			// Hiding the list and showing the pager is the state onKeyDown checks to decide
			// whether Back closes the viewer or the activity.
			forhelp_list_Linear.setVisibility(View.GONE);
			forhelp_viewpager.setVisibility(View.VISIBLE);
		}
	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The view position is one ahead of the list index, so position 1 maps to list index 0.
		// The map is passed as a Serializable extra.
		HashMap<String, String> map = (HashMap<String, String>)list.get(position-1);
		Intent editAcIntent = new Intent(ForHelpActivity.this,AddQuestionActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("map", map);
		editAcIntent.putExtras(bundle);
		// Opens AddQuestionActivity with this entry's map and the isShow flag set to true.
		editAcIntent.putExtra("isShow", true);
		startActivity(editAcIntent);		
	}
	/**
	 * One PhotoView page per image URL, created and removed as the ViewPager asks.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		private int position;
		private List<String> ipathStrings;
		

		public SamplePagerAdapter(int index,List<String> ipathStrings) {
			this.position = index;
			this.ipathStrings = ipathStrings;
		}
		
		@Override
		public int getCount() {
			return ipathStrings.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
		    PhotoView photoView = new PhotoView(container.getContext());
		    bitmapUtils.display(photoView, ipathStrings.get(position));
		    // Pages fill the pager; the page view itself is returned as the key object.
		    container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key is the page view, so it can be removed directly.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the view itself as the key.
			return view == object;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press is handled; key repeats from holding the button are ignored
		// here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			int pagerVisibility = forhelp_viewpager.getVisibility();
			int listVisibility = forhelp_list_Linear.getVisibility();
			// While the viewer is open, Back returns to the list instead of leaving the activity.
			// The event is consumed either way.
			if(pagerVisibility == View.VISIBLE && listVisibility == View.GONE){
				forhelp_list_Linear.setVisibility(View.VISIBLE);
				forhelp_viewpager.setVisibility(View.GONE);
			}else{
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK triggers a full refresh from page 1; the request code is not checked.
		if(resultCode == RESULT_OK){
			onRefresh();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// Same one-position offset as onItemClick. The entry's id is sent to the server as qid.
		HashMap<String, String> map = (HashMap<String, String>)list.get(position-1);
		final String cidString = map.get("id");
		new AlertDialog.Builder(ForHelpActivity.this).setTitle("确认").setMessage("确定要删除吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//参数：qid:求助信息的id号
						RequestParams rp = new RequestParams();
						rp.addQueryStringParameter("qid", cidString);
						httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/dhServer/qiuzhu-deleteQz.do", rp, new RequestCallBack<String>() {
							@Override
							public void onStart() {
								// The progress overlay stays up from the start of the delete
								// request until it succeeds or fails.
								forhelp_list_progressbar.setVisibility(View.VISIBLE);
							}
							@Override
							public void onLoading(long total, long current, boolean isUploading) {}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// After a successful delete the list reloads from page 1.
								onRefresh();
								forhelp_list_progressbar.setVisibility(View.GONE);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								forhelp_list_progressbar.setVisibility(View.GONE);
								Toast.makeText(ForHelpActivity.this, "删除失败！", Toast.LENGTH_LONG).show();
							}
							
						});
					}
				}).setNegativeButton("否", null)
				.show();
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
}
