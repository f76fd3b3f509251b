/*
 * Shows a paged list of reviews fetched from searchPj.do for the id passed in as the "ptid" extra,
 * and lets the user add or delete reviews. initData asks for page 1 and only then attaches the
 * adapter and the pull listener. After that, onRefresh and onLoadMore drive updateData, which
 * either replaces the list or appends the next page. The shared fields pageNum, pageSize and
 * load_flag must be set before updateData runs, because it reads them when it builds the request.
 * A confirmed delete in onItemLongClick and a RESULT_OK from the add screen both end in onRefresh,
 * which reloads from page 1.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.calrano.doctor.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//医生的客户评价的详情页面
public class PingJiaActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
	
	private TextView pingjia_title,pingjia_add;
	private ImageView pingjia_back;
	private XListView pingjia_xlistview;
	private PingjiaItemAdapter mAdapter;
	/**
	 * Rows shown by the adapter; each map holds id, pjType, cname, content and createTimeStr. The
	 * reference is replaced on page-1 loads, so the adapter must be rebuilt whenever it changes.
	 */
	private List<Map<String, ?>> list;
	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;

	/**
	 * pageNum counts from 1; onLoadMore raises it before requesting, and a failed load-more lowers
	 * it back.
	 */
	private int pageSize = 10;
	private int pageNum = 1;
	/**
	 * docid holds the "ptid" extra and is sent to the server as uid; ptid holds the "uid" extra
	 * and, with uname, is only passed on to the add screen.
	 */
	private String docid,ptid,uname;
	private int load_flag;  //0:刷新  1:加载更多 
	
	private LinearLayout pingjia_progressbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingjia);
		docid = getIntent().getStringExtra("ptid");
		ptid = getIntent().getStringExtra("uid");
		uname =  getIntent().getStringExtra("uname");
		initViews();
		initData();
	}
	private void initViews() {
		pingjia_progressbar = (LinearLayout) this.findViewById(R.id.pingjia_progressbar);
		pingjia_back = (ImageView) findViewById(R.id.pingjia_back);
		pingjia_xlistview = (XListView) findViewById(R.id.pingjia_xlistview);
		pingjia_title = (TextView) findViewById(R.id.pingjia_title);
		pingjia_add = (TextView) findViewById(R.id.pingjia_add);
		list = new ArrayList<Map<String, ?>>();
		bitmapUtils = new BitmapUtils(this);
		httpUtils = new HttpUtils();
		// Turns on the footer that triggers onLoadMore; the listener that receives it is attached
		// only after the first response arrives.
		pingjia_xlistview.setPullLoadEnable(true);	
		pingjia_xlistview.setOnItemClickListener(this);	
		// Drawable alpha runs from 0 to 255, so 50 leaves the overlay background mostly
		// transparent.
		pingjia_progressbar.getBackground().setAlpha(50);
		pingjia_back.setOnClickListener(this);
		pingjia_add.setOnClickListener(this);
	}
	
	private void initData() {
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("uid", docid);
		rp.addQueryStringParameter("pageSize", pageSize+"");
		rp.addQueryStringParameter("pageNum", pageNum+"");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/dhServer/searchPj.do", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A missing "rows" array keeps list as the empty list from initViews, so
						// the adapter is still set and simply shows nothing.
						JSONArray cases = JSON.parseObject(responseInfo.result).getJSONArray("rows");
						if (cases != null) {
							list = initAdapterData(cases);
						}
						mAdapter = new PingjiaItemAdapter(PingJiaActivity.this,list);
						pingjia_xlistview.setAdapter(mAdapter);
						// Registering here rather than in initViews means refresh and load-more
						// cannot fire before the first request has finished.
						pingjia_xlistview.setXListViewListener(PingJiaActivity.this);
						pingjia_progressbar.setVisibility(View.GONE);
						onLoad();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the adapter still gets the current, empty list and the
						// listener, so the user can pull to retry.
						mAdapter = new PingjiaItemAdapter(PingJiaActivity.this,list);
						pingjia_xlistview.setAdapter(mAdapter);
						pingjia_xlistview.setXListViewListener(PingJiaActivity.this);
						pingjia_progressbar.setVisibility(View.GONE);
						Toast.makeText(PingJiaActivity.this, "获取信息失败！", Toast.LENGTH_LONG).show();
					}
				});

	}
	
	/**
	 * Turns each JSON row into a map of string values; a key absent from a row is stored as null.
	 * A null array yields an empty list.
	 */
	private List<Map<String, ?>> initAdapterData(JSONArray cases) {
		List<Map<String, ?>> result = new ArrayList<Map<String, ?>>();
		if (cases != null) {
			for (int i = 0; i < cases.size(); i++) {
				JSONObject jo = cases.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", jo.getString("id"));
				map.put("pjType", jo.getString("pjType"));
				map.put("cname", jo.getString("cname"));
				map.put("content", jo.getString("content"));
				map.put("createTimeStr", jo.getString("createTimeStr"));
				result.add(map);
			}
		}
		return result;
	}
	
	private void updateData() {
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("uid",docid);
		rp.addQueryStringParameter("pageSize", pageSize+"");
		rp.addQueryStringParameter("pageNum", pageNum+"");
		// Copied into a final local so this response is handled in the mode it was sent with, even
		// if another refresh or load-more changes load_flag before it returns.
		final int loadFlag = load_flag;
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/dhServer/searchPj.do", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONArray cases = JSON.parseObject(responseInfo.result).getJSONArray("rows");
						// A refresh replaces both list and adapter; a load-more appends into the
						// same list the current adapter already holds, e.g. two pages of 10 give
						// 20 rows.
						if (loadFlag == 0) {
							list = initAdapterData(cases);
							mAdapter = new PingjiaItemAdapter(
									PingJiaActivity.this, list);
							pingjia_xlistview.setAdapter(mAdapter);
						} else {
							list.addAll(initAdapterData(cases));
						}
						mAdapter.notifyDataSetChanged();
						onLoad();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Undoes the increment from onLoadMore so the next attempt asks for the
						// same page; e.g. pageNum falls from 2 back to 1, and the retry requests 2
						// again.
						if (loadFlag == 1) {
							pageNum--;
						}
						onLoad();
						Toast.makeText(PingJiaActivity.this, "获取信息失败！", Toast.LENGTH_LONG).show();
					}
				});
	}
	
	
	@Override
	public void onLoadMore() {
		pageNum = pageNum + 1;
		load_flag = 1;
		updateData();
	}

	/**
	 * Ends whichever indicator is showing and stamps the refresh time in yyyy-MM-dd HH:mm:ss form.
	 */
	private void onLoad() {
		pingjia_xlistview.stopRefresh();
		pingjia_xlistview.stopLoadMore();
		pingjia_xlistview.setRefreshTime(new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(new Date(System
				.currentTimeMillis())));
	}

	@Override
	public void onRefresh() {
		// Back to the first page of 10 rows; load_flag 0 makes updateData replace the list rather
		// than append to it.
		pageSize = 10;
		pageNum = 1;
		load_flag = 0;
		updateData();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The pressed position is one more than the row's index in list, so position 1 reads
		// list.get(0).
		final String cidString = (String) list
				.get(position - 1).get("id");
		// Only "yes" sends deleteCase.do with the row id as "ids"; "no" has a null listener and
		// just dismisses. A successful delete reloads page 1, and a failure shows a toast.
		new AlertDialog.Builder(this).setTitle("确认").setMessage("确定要删除吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RequestParams rp = new RequestParams();
						rp.addQueryStringParameter("ids",cidString);
						httpUtils.send(HttpRequest.HttpMethod.POST,
										"http://203.0.113.10:8080/dhServer/deleteCase.do", rp,
										new RequestCallBack<String>() {

											@Override
											public void onStart() {
												pingjia_progressbar.setVisibility(View.VISIBLE);

											}

											@Override
											public void onLoading(long total,
													long current,
													boolean isUploading) {

											}

											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												// 刷新数据
												onRefresh();
												pingjia_progressbar.setVisibility(View.GONE);
											}

											@Override
											public void onFailure(
													HttpException error,
													String msg) {
												pingjia_progressbar.setVisibility(View.GONE);
												Toast.makeText(PingJiaActivity.this, "删除失败！", Toast.LENGTH_LONG).show();
											}
										});
					}
				}).setNegativeButton("否", null).show();
		// Returning true marks the long press as consumed.
		return true;
	}
	
	private class PingjiaItemAdapter extends BaseAdapter {
		private Context mContext = null;
		/**
		 * Holds the very list it was given, so rows appended to it in updateData appear after
		 * notifyDataSetChanged.
		 */
		private List<Map<String, ?>> cases = null;
		public PingjiaItemAdapter(Context context, List<Map<String, ?>> data) {
			cases = data;
			mContext = context;
		}
		@Override
		public int getCount() {
			int count = 0;
			if (cases != null) {
				count = cases.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Map<String, ?> item = null;
			if (cases != null) {
				item = cases.get(position);
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A row view is inflated only when none is recycled, and its child views are cached in
			// a ViewHolder stored as the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.pingjia_list_item, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.pingjia_item_uname);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.pingjia_item_utime);
				viewHolder.description = (TextView) convertView
						.findViewById(R.id.pingjia_item_content);
				viewHolder.type = (TextView)convertView
						.findViewById(R.id.pingjia_item_type);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			@SuppressWarnings("unchecked")
			Map<String, ?> aitem = (Map<String, ?>) getItem(position);
			viewHolder.name.setText((String) aitem.get("cname"));
			viewHolder.time.setText((String) aitem.get("createTimeStr"));
			viewHolder.description.setText((String) aitem.get("content"));
			// pjType is parsed as an integer; only 1 shows the positive label in light green, and
			// any other number shows the negative label in salmon.
			if(Integer.parseInt((String) aitem.get("pjType"))==1){
				viewHolder.type.setText("好评");
				viewHolder.type.setTextColor(Color.parseColor("#90EE90"));
			}else{
				viewHolder.type.setText("差评");
				viewHolder.type.setTextColor(Color.parseColor("#FA8072"));
			}
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView name, time, description, type;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pingjia_back:
			finish();
			break;
		// Opens the add screen with request code 0, passing docid as "docid", ptid as "uid", and
		// uname.
		case R.id.pingjia_add:
    		Intent addCases = new Intent(this,AddPingJiaActivity.class);
    		addCases.putExtra("docid", docid);
    		addCases.putExtra("uid", ptid);
    		addCases.putExtra("uname", uname);
    		startActivityForResult(addCases,0);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK reloads the list, whatever the request code.
		if(resultCode == RESULT_OK){
			onRefresh();
		}
	}
}
