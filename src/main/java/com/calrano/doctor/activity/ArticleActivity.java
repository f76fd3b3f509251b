/*
 * Shows a paged list of article summaries loaded by HTTP POST, picked from the intent's "index"
 * and "flag" extras and the stored user type. onCreate sets flag, acate, FUrl and the title, then
 * obtainData makes the first request and builds the adapter. Pull-to-refresh and load-more go
 * through updateData, which resets or extends the same list the adapter holds. Taps open an
 * article, a web page or a clinic screen. The request builders, initAdapterData and onItemClick
 * all read section, flag and userType, so they must agree on which branch applies.
 */
package com.calrano.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctor.R;
import com.calrano.doctor.base.BaseActivity;
import com.calrano.doctor.base.Doctor;
import com.calrano.doctor.base.LocalUserInfo;
import com.calrano.doctor.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleActivity extends BaseActivity implements XListView.IXListViewListener,
View.OnClickListener,AdapterView.OnItemClickListener {
	
	private XListView mListView;
	private ArticleItemAdapter mAdapter;
	private List<Map<String,?>> list;
	private SimpleDateFormat format;
	private HttpUtils http;
	private LinearLayout layou_progressbar;
	private int pageSize = 10;
	private int pageNum = 1;
	private BitmapUtils bitmapUtils;
	private TextView title;
	private ImageView img_back;
	/**
	 * flag picks the list kind (1 to 4) and goes to ShowArticleActivity as "index"; acate is sent
	 * as the "acate" request parameter.
	 */
	private int category,flag,acate;
	private String FUrl,userType;
	private String section;//life health
	/**
	 * 0 marks a refresh that replaces the rows, 1 a load-more that appends them and may roll
	 * pageNum back.
	 */
	private int load_flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hea_article_list);
		// index and flag select the list, e.g. flag "life" with index 2 gives flag 3, acate 24 and
		// the "每日正能量" title.
		category = getIntent().getIntExtra("index", 0);
		section = getIntent().getStringExtra("flag");
		userType = LocalUserInfo.getInstance(this).getUserInfo("usertype");
		// initData must run before the switch below, because the switch writes to the title view
		// that initData looks up.
		initData();
		// section and userType must be non-null; equals is called on them directly, here and in every
		// later request and click.
		if(section.equals("health")){
			// Index 1 maps to flag 2 and acate 25; index 0 and any other value map to flag 1 and
			// acate 21.
			switch(category){
				case 0:
					flag = 1;
					acate = 21;
					FUrl = "http://203.0.113.10:8080/dhServer/get_ac_summary.do";
					title.setText("健康常识");
					break;
				case 1:
					flag = 2;
					acate = 25;
					FUrl = "http://203.0.113.10:8080/dhServer/get_ac_summary.do";
					title.setText("食疗养生");
					break;
				default:
					flag = 1;
					acate = 21;
					FUrl = "http://203.0.113.10:8080/dhServer/get_ac_summary.do";
					title.setText("健康常识");
					break;
			}
		}else{
			switch(category){
				case 0:
					flag = 1;
					// A "D" user gets category 1 news; anyone else keeps acate at 0 and FUrl unset
					// here, and obtainData later points a "life" user of type "U" at listNews.do.
					if(userType.equals("D")){
					acate = 1;
					FUrl = "http://203.0.113.10:8080/dhServer/get_ac_summary.do";
					title.setText("行业新闻");
					break;
					}
					title.setText("健康资讯");
					break;
				case 1:
					flag = 2;
					acate = 22;
					FUrl = "http://203.0.113.10:8080/dhServer/get_ac_summary.do";
					title.setText("开心一刻");
					break;
				case 2:
					flag = 3;
					acate = 24;
					FUrl = "http://203.0.113.10:8080/dhServer/get_ac_summary.do";
					title.setText("每日正能量");
					break;
				// Index 3 sets no acate; for this list obtainData sends atype, pageSize and
				// pageNum instead.
				case 3:
					flag = 4;
					title.setText("特别展示");
					FUrl = "http://203.0.113.10:8080/dhServer/searchArticleByCategory.do";
					break;
				// An unknown index keeps acate at 0 and sets no title.
				default:
					FUrl = "http://203.0.113.10:8080/dhServer/get_ac_summary.do";
					flag = 1;
			}
		}
		obtainData();
	}
	
	private void initData(){
		// The list exists before any request, so a failed first load still has an empty list to
		// give the adapter.
		list = new ArrayList<Map<String,?>>();
		bitmapUtils = new BitmapUtils(this);
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		mListView.setDivider(new ColorDrawable(Color.GRAY));
		mListView.setDividerHeight(1);
		mListView.setOnItemClickListener(this);
		layou_progressbar = (LinearLayout) findViewById(R.id.hea_a_list_progressbar);
		title  = (TextView) findViewById(R.id.hea_list_title);
		img_back = (ImageView) findViewById(R.id.hea_list_back);
		img_back.setOnClickListener(this);
		http = new HttpUtils();
		format = new SimpleDateFormat("yyyy-MM-dd");
	}
	
	/**
	 * Sends the first page request; only its callbacks create mAdapter and register the refresh
	 * listener.
	 */
	private void obtainData(){
		RequestParams rp = new RequestParams();
		if(section.equals("life") && flag == 4){
			if(userType.equals("D")){
				rp.addQueryStringParameter("atype", "D");
			}else{
				rp.addQueryStringParameter("atype", "U");
			}
			rp.addQueryStringParameter("pageSize",String.valueOf(pageSize));
			rp.addQueryStringParameter("pageNum",String.valueOf(pageNum));
		}else if(section.equals("life") && flag == 1 && userType.equals("U")){
			FUrl = "http://203.0.113.10:8080/dhServer/listNews.do";
		}else{
			rp.addQueryStringParameter("acate",String.valueOf(acate));
			rp.addQueryStringParameter("pageSize",String.valueOf(pageSize));
			rp.addQueryStringParameter("pageNum",String.valueOf(pageNum));
		}
		
		http.send(HttpRequest.HttpMethod.POST, FUrl,rp,new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the adapter is still built over the current list, which is empty on a
				// first load, so the user can pull to retry.
				mAdapter = new ArticleItemAdapter(ArticleActivity.this,list);
				mListView.setAdapter(mAdapter);
				mListView.setXListViewListener(ArticleActivity.this);
				layou_progressbar.setVisibility(View.GONE);
				Toast.makeText(ArticleActivity.this, "获取信息失败！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// The progress bar is shown only once loading progress is reported, and it is
				// hidden again on both success and failure.
				layou_progressbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONArray articles = JSON.parseArray(responseInfo.result);
				if(articles != null){
					// list is replaced by the parsed rows before the adapter is built, so the
					// adapter and list share one instance from here on; a null parse keeps the
					// empty list.
					list = initAdapterData(articles);
				}
				mAdapter = new ArticleItemAdapter(ArticleActivity.this,list);
				mListView.setAdapter(mAdapter);
				// The refresh listener is registered only together with the adapter, so pull
				// actions cannot call updateData while mAdapter is still null.
				mListView.setXListViewListener(ArticleActivity.this);	
				layou_progressbar.setVisibility(View.GONE);
			}
			
		});
	}
	
	/**
	 * Turns the JSON array into row maps whose keys match the item layout's view ids, with three
	 * shapes: flag-4 "life" rows read id, imgPath and link fields; "life" flag-1 "U" rows use
	 * imgPath as given; all others read aid and pic. A null array gives an empty list.
	 */
	private List<Map<String,?>> initAdapterData(JSONArray articles){
		List<Map<String,?>> result = new ArrayList<Map<String,?>>();
		if(articles != null){
			if(section.equals("life") && flag == 4){
					for(int i=0;i<articles.size();i++){
					JSONObject jo = articles.getJSONObject(i);
					Map<String,String> map = new HashMap<String,String>();
					map.put("hea_t_list__title",jo.getString("title"));
					map.put("hea_t_list_ltitle", jo.getString("summary"));
					// The flag-4 row keeps its server id under "aid", along with wlUrl, isWBLink
					// and menghao, which onItemClick reads to choose where a tap goes.
					map.put("aid",jo.getString("id"));
					map.put("wlUrl", jo.getString("wlUrl"));
					map.put("isWBLink", jo.getString("isWBLink"));
					map.put("menghao", jo.getString("menghao"));
					// A missing or empty image path is stored as "", which getView treats as no
					// image and hides.
					if(jo.getString("imgPath")==null || jo.getString("imgPath").equals("")){
						map.put("hea_t_list_image", "");
					}else{
						map.put("hea_t_list_image", "http://203.0.113.10:8080/dhServer/"+jo.getString("imgPath"));
					}
					result.add(map);
				}
				// This branch returns early; the others fall through to the shared return below.
				return result;
			}else if(section.equals("life") && flag == 1 && userType.equals("U")){
				for(int i=0;i<articles.size();i++){
					JSONObject jo = articles.getJSONObject(i);
					Map<String,String> map = new HashMap<String,String>();
					map.put("hea_t_list__title",jo.getString("title"));
					map.put("hea_t_list_ltitle", jo.getString("summary"));
					map.put("aid",jo.getString("id"));
					if(jo.getString("imgPath")==null || jo.getString("imgPath").equals("")){
						map.put("hea_t_list_image", "");
					}else{
						map.put("hea_t_list_image", jo.getString("imgPath"));
					}
					result.add(map);
				}
			}else{
				for(int i=0;i<articles.size();i++){
					JSONObject jo = articles.getJSONObject(i);
					Map<String,String> map = new HashMap<String,String>();
					map.put("hea_t_list__title",jo.getString("title"));
					map.put("hea_t_list_ltitle", jo.getString("summary"));
					map.put("aid",jo.getString("aid"));
					if(jo.getString("pic")==null || jo.getString("pic").equals("")){
						map.put("hea_t_list_image", "");
					}else{
						map.put("hea_t_list_image", "http://203.0.113.10/data/attachment/"+jo.getString("pic"));
					}
					result.add(map);
				}
			}
		}
		return result;
	}
	
	/**
	 * Adapts the list of row maps to health_list_item rows, reusing recycled views via ViewHolder.
	 */
	private class ArticleItemAdapter extends BaseAdapter {
		
		private Context mContext = null;
		private List<Map<String,?>> articles = null;
		
		public ArticleItemAdapter(Context context,List<Map<String,?>> data){
			articles = data;
			mContext = context;
		}
		
		public int getCount() {
			int count = 0;
			// A null list counts as zero rows.
			if(articles!=null){
				count = articles.size();
			}
			return count;
		}

		public Object getItem(int position) {
			Map<String,?> item = null;
			if(articles!=null){
				item = articles.get(position);
			}
			return item;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {	
			ViewHolder viewHolder = null;
			// Only a newly inflated row looks up its child views; a recycled row reads them back
			// from its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.health_list_item, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.hea_t_list__title);
				viewHolder.description = (TextView) convertView
						.findViewById(R.id.hea_t_list_ltitle);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.hea_t_list_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String,?> aitem = (Map<String, ?>) getItem(position);
			if(aitem != null){
				viewHolder.name.setText((String) aitem.get("hea_t_list__title"));
				viewHolder.description.setText((String) aitem.get("hea_t_list_ltitle"));
				String imageUrl = (String) aitem.get("hea_t_list_image");
				// Visibility is set in both branches because a recycled row may still show the
				// previous row's image.
				if(imageUrl != null && !imageUrl.equals("")){
					viewHolder.img.setVisibility(View.VISIBLE);
					bitmapUtils.display(viewHolder.img,imageUrl);
				}else{
					viewHolder.img.setVisibility(View.GONE);
				}
			}
			return convertView;
			
		}

	}
	
	/**
	 * Caches a row's image and two text views so that getView calls findViewById once per inflated
	 * row.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView description;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * A refresh starts again from page 1 with 10 rows, and load_flag 0 makes the success path
	 * replace the rows.
	 */
	@Override
	public void onRefresh() {
		pageSize = 10;
		pageNum = 1;
		load_flag = 0;
		updateData();
	}

	@Override
	public void onLoadMore() {
		// pageNum is stepped back only when a load-more fails, so it keeps counting up even when
		// a load-more returns no rows.
		pageNum ++;
		load_flag = 1;
		updateData();
	}

	/**
	 * Refetches with the current paging and merges the result into list without replacing the
	 * adapter.
	 */
	private void updateData(){
		RequestParams rp = new RequestParams();
		if(section.equals("life") && flag == 4){
			if(userType.equals("D")){
				rp.addQueryStringParameter("atype", "D");
			}else{
				rp.addQueryStringParameter("atype", "U");
			}
			rp.addQueryStringParameter("pageSize",String.valueOf(pageSize));
			rp.addQueryStringParameter("pageNum",String.valueOf(pageNum));
		}else if(section.equals("life") && flag == 1 && userType.equals("U")){
			FUrl = "http://203.0.113.10:8080/dhServer/listNews.do";
			mAdapter.notifyDataSetChanged();
			onLoad();
			return;
		}else{
			rp.addQueryStringParameter("acate",String.valueOf(acate));
			rp.addQueryStringParameter("pageSize",String.valueOf(pageSize));
			rp.addQueryStringParameter("pageNum",String.valueOf(pageNum));
		}
		
		http.send(HttpRequest.HttpMethod.POST, FUrl,rp,new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
				// Only a failed load-more undoes its page step; a refresh has already reset
				// pageNum to 1.
				if(load_flag == 1){
					pageNum --;
				}
				onLoad();
				Toast.makeText(ArticleActivity.this, "获取信息失败！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// initAdapterData turns a null parse into an empty list, so a refresh that gets no
				// array clears the rows.
				JSONArray articles = JSON.parseArray(responseInfo.result);
				if(load_flag == 0){
					// keep the list instance shared with the adapter
					list.clear();
					list.addAll(initAdapterData(articles));
				}else{
					list.addAll(initAdapterData(articles));
				}
				// The adapter holds this same list object, so a change notice is enough to show
				// the new rows.
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
			
		});
	}
	
	/**
	 * Stops both the refresh and the load-more indicators, whichever one started, and stamps the
	 * time of the update.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	@Override
	public void onClick(View v) {
		// Only the back image has this listener, so any click here closes the screen.
		finish();
	}

	/**
	 * Each branch reads list at position - 1, so tapped row 1 opens list index 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(section.equals("life") && flag == 4){
			Map<String,?> map = list.get(position-1);
			String wlUrl = (String) map.get("wlUrl");
			
			// isWBLink must hold an integer string, since parseInt gets no check first; 0 opens
			// the clinic, 1 the web link, 2 the article, and any other value does nothing.
			int isWBLink=Integer.parseInt((String) map.get("isWBLink"));
			String menghao=(String) map.get("menghao");
			switch (isWBLink) {
			case 0:
				
				// The row's menghao is sent to the clinic lookup, and only the first entry of the
				// response's "dianpuinfo" array is used.
				RequestParams rp = new RequestParams();
				rp.addQueryStringParameter("menghao", menghao);
				
				http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/dhServer/dianPuInfoMH.do", rp,new RequestCallBack<String>(){

					@Override
					public void onStart() {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						JSONObject jsonObject=JSON.parseObject(responseInfo.result);
						JSONArray array=jsonObject.getJSONArray("dianpuinfo");
						
						Doctor doc;
						if (array!=null && array.size()>0) {
							JSONObject jo=array.getJSONObject(0);
							doc=new Doctor();
							doc.setUid(jo.getString("uid"));
							doc.setLat(jo.getString("lat"));
							doc.setLon(jo.getString("lon"));
							doc.setUsericon(jo.getString("usericon"));
							doc.setIcon(jo.getString("icon"));

							// 医生真实姓名:realname
							doc.setRealname(jo.getString("realname"));
							// 店铺描述
							doc.setDpmiaoshu(jo.getString("dpmiaoshu"));
							// 店铺名称:dpname
							doc.setDpname(jo.getString("dpname"));
							// 店铺电话
							doc.setPhone(jo.getString("phone_"));
							// 店铺所在省
							doc.setProvince(jo.getString("province"));
							// 店铺所在地市
							doc.setCity(jo.getString("city"));
							// 店铺所在区县
							doc.setResidedist(jo.getString("residedist"));
							// 特色图片
							doc.setTeseImgs(jo.getString("imgs"));
							// 用户名
							doc.setUname(jo.getString("uname_"));
							// 店铺邮箱
							doc.setEmail(jo.getString("email"));
							// 店铺所在社区
							doc.setBirthcommunity(jo.getString("birthcommunity"));

							// The Doctor filled above goes as a Serializable extra under "doctor".
							Intent intent = new Intent(ArticleActivity.this,
									DianpuInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("doctor", doc);
							intent.putExtras(bundle);
							startActivity(intent);
							layou_progressbar.setVisibility(View.GONE);
						} else {
							layou_progressbar.setVisibility(View.GONE);
							Toast.makeText(ArticleActivity.this, "获取诊所信息失败！", Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						layou_progressbar.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						layou_progressbar.setVisibility(View.GONE);
						Toast.makeText(ArticleActivity.this, "获取诊所信息失败！", Toast.LENGTH_SHORT).show();
					}
				});
				break;
				case 1:
				Intent intent = new Intent(this,WebViewActivity.class);
				intent.putExtra("url", wlUrl);
				startActivity(intent);
				break;
				case 2:
				String aid = (String) map.get("aid");
				// Flag-4 and listNews rows hold the server id under "aid", so the fallback to "id"
				// applies only when that value is null.
				if(aid == null){
					aid = (String) map.get("id");
				}
				intent = new Intent(this,ShowArticleActivity.class);
				intent.putExtra("flag", section);
				intent.putExtra("aid", aid);
				intent.putExtra("index", flag);
				startActivity(intent);
				break;
			}
		}else{
			// Other lists always open ShowArticleActivity with the section, the row's aid and flag
			// as "index".
			Map<String,?> map = list.get(position-1);
			String aid = (String) map.get("aid");
			if(aid == null){
				aid = (String) map.get("id");
			}
			Intent intent = new Intent(this,ShowArticleActivity.class);
			intent.putExtra("flag", section);
			intent.putExtra("aid", aid);
			intent.putExtra("index", flag);
			startActivity(intent);
		}
	}
	
}
