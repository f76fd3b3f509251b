/*
 * Lists the doctor's entries, fetched from the server a page at a time, and lets the user add,
 * open or delete them with a long press. initData loads the first page once and builds the adapter
 * over the activity's list. After that, pull-to-refresh and load-more go through updateData, which
 * changes that same list in place and notifies the adapter. pageNum and load_flag are shared
 * between the XListView callbacks and the response handlers, and they decide whether a page
 * replaces the list or extends it. Returning from a child screen with RESULT_OK, or a successful
 * delete, reloads from page one.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctor.R;
import com.calrano.doctor.base.LocalUserInfo;
import com.calrano.doctor.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生备忘录主界面：添加备忘录，长按删除备忘录，点击进入备忘录详情页面
 */
public class DoctorBeiwangActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	// bw_progressbar 设置显示
	private LinearLayout bw_progressbar;

	private Button bw_add;
	private ImageView bw_back;
	private String docid;
	/**
	 * Page size and 1-based page number sent with every list request. onRefresh resets them to 10
	 * and 1, and onLoadMore advances pageNum before it sends the request.
	 */
	private int pageSize = 10;
	private int pageNum = 1;
	private XListView bw_xlistview;
	private PingjiaItemAdapter mAdapter;
	/**
	 * Backing rows for the adapter, each a map with id, userName, description and yuyueTimeStr
	 * strings. The adapter holds this same object, so after initData it must be changed in place
	 * rather than reassigned.
	 */
	private List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
	private int load_flag;// 0代表下拉刷新，1代表加载更多
	private HttpUtils httpUtils;
	private TextView tishi_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beiwang);
		// The logged-in user's fxid is sent as docid in every list request.
		docid = LocalUserInfo.getInstance(this).getUserInfo("fxid");
		initViews();
		initData();

	}

	private void initViews() {
		bw_progressbar = (LinearLayout) findViewById(R.id.bw_progressbar);
		bw_add = (Button) findViewById(R.id.bw_add);
		bw_xlistview = (XListView) findViewById(R.id.bw_xlistview);
		// Both pull directions report to this activity through onRefresh and onLoadMore.
		bw_xlistview.setPullLoadEnable(true);
		bw_xlistview.setPullRefreshEnable(true);
		bw_xlistview.setXListViewListener(this);
		bw_xlistview.setOnItemClickListener(this);
		bw_xlistview.setOnItemLongClickListener(this);
		tishi_info = (TextView) findViewById(R.id.tishi_info);
		bw_back = (ImageView) findViewById(R.id.bw_back);
		bw_back.setOnClickListener(this);
		bw_add.setOnClickListener(this);
	}

	private void initData() {
		httpUtils = new HttpUtils();
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("docid", docid);
		rp.addQueryStringParameter("yyCode", "2");
		rp.addQueryStringParameter("pageSize", pageSize + "");
		rp.addQueryStringParameter("pageNum", pageNum + "");
		// The first page is fetched asynchronously, and mAdapter stays null until a response
		// arrives; updateData later calls notifyDataSetChanged on it.
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/dhServer/yyp-listYyForDoc.do", rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						bw_progressbar.setVisibility(View.GONE);
						Toast.makeText(DoctorBeiwangActivity.this,
								"网络不给力，请检查网络。", Toast.LENGTH_SHORT).show();
						// Even on failure an adapter is attached over the current, still empty
						// list, so a later refresh has an adapter to notify.
						mAdapter = new PingjiaItemAdapter(
								DoctorBeiwangActivity.this, list);
						bw_xlistview.setAdapter(mAdapter);
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						bw_progressbar.setVisibility(View.GONE);
						JSONObject json = JSONObject.parseObject(data.result);
						if (json != null) {
							JSONArray lists = json.getJSONArray("rows");
							if (lists != null) {
								// The list is replaced by the parsed page before the adapter is
								// built over it, so from here on the adapter and the activity
								// share this new object.
								list = initAdapterData(lists);
							} else {
								// A response with no rows array hides the list and shows the hint
								// text instead.
								bw_xlistview.setVisibility(View.GONE);
								tishi_info.setVisibility(View.VISIBLE);
							}
							mAdapter = new PingjiaItemAdapter(
									DoctorBeiwangActivity.this, list);
							bw_xlistview.setAdapter(mAdapter);
						}
					}
				});
	}

	/**
	 * Copies the four used fields of each row into a fresh map and keeps the server's order. A
	 * null array returns null, not an empty list, and updateData reads that as no more data. An
	 * empty array gives an empty list.
	 */
	private List<Map<String, ?>> initAdapterData(JSONArray lists) {
		// 用于适配器信息
		List<Map<String, ?>> result = new ArrayList<Map<String, ?>>();
		if (lists != null) {
			for (int i = 0; i < lists.size(); i++) {
				JSONObject jo = lists.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", jo.getString("id"));
				map.put("userName", jo.getString("userName"));
				map.put("description", jo.getString("description"));
				map.put("yuyueTimeStr", jo.getString("yuyueTimeStr"));
				result.add(map);
			}
		} else {
			return null;
		}
		return result;
	}

	/**
	 * 下拉刷新或加载更多时请求数据
	 */
	private void updateData() {
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("docid", docid);
		rp.addQueryStringParameter("yyCode", "2");
		rp.addQueryStringParameter("pageSize", pageSize + "");
		rp.addQueryStringParameter("pageNum", pageNum + "");
		// Same request as initData. load_flag, set by the caller just before this call, decides
		// how the response is merged.
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/dhServer/yyp-listYyForDoc.do", rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						bw_progressbar.setVisibility(View.GONE);
						Toast.makeText(DoctorBeiwangActivity.this,
								"网络不给力，请检查网络。", Toast.LENGTH_SHORT).show();
						// onLoadMore has already advanced the page, so a failed load-more steps it
						// back and the next attempt asks for the same page again. For example,
						// pageNum 3 becomes 4, the request fails, and it returns to 3.
						if (load_flag == 1) {
							pageNum -= 1;
						}
						onLoad();
					}

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						bw_progressbar.setVisibility(View.GONE);
						JSONObject json = JSONObject.parseObject(data.result);
						if (json != null) {
							JSONArray lists = json.getJSONArray("rows");
							List<Map<String, ?>> newlist = initAdapterData(lists);
							if (newlist != null) {
								// A refresh replaces the contents with page one and a load-more
								// appends the page. Both keep the same list object, so the
								// existing adapter sees the change.
								if (load_flag == 0) {
									list.clear();
									list.addAll(newlist);
								} else {
									list.addAll(newlist);
								}
								// 设置显示列表
								bw_xlistview.setVisibility(View.VISIBLE);
								tishi_info.setVisibility(View.GONE);
								mAdapter.notifyDataSetChanged();
							} else if (load_flag == 0) {
								Toast.makeText(DoctorBeiwangActivity.this,
										"暂时没有新内容可更新。", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(DoctorBeiwangActivity.this,
										"全部内容已经加载完毕。", Toast.LENGTH_SHORT)
										.show();
							}
						}
						// Runs whether or not the body parsed, so the pull indicators always stop.
						onLoad();
					}
				});
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, and the failure path in updateData undoes it.
		pageNum += 1;
		load_flag = 1;
		updateData();
	}

	/**
	 * Ends both the refresh and the load-more animations and stamps the current time as the last
	 * refresh time.
	 */
	private void onLoad() {
		bw_xlistview.stopRefresh();
		bw_xlistview.stopLoadMore();
		bw_xlistview.setRefreshTime(new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	/**
	 * 1， 下拉刷新首先需要置位 2，需要将pagesize，pagenum重新赋值
	 */
	@Override
	public void onRefresh() {
		// Going back to page one and mode 0 makes the response replace the whole list.
		pageSize = 10;
		pageNum = 1;
		load_flag = 0;
		updateData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. Any child that returns RESULT_OK, such as the add
		// screen started with request code 1, reloads from page one.
		if (resultCode == Activity.RESULT_OK) {
			onRefresh();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bw_back:
			finish();
			break;
		case R.id.bw_add:
			Intent intent = new Intent(DoctorBeiwangActivity.this,
					AddBeiwangActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * item的长按监听事件
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The row position is reduced by one before it indexes list, while onItemClick asks the
		// list view for the item at the raw position. The id is captured as final so the dialog
		// callback can use it.
		final String cidString = ((HashMap<String, String>) list
				.get(position - 1)).get("id");
		// Deletion runs only after the user confirms. The negative button passes no listener, so
		// it just closes the dialog.
		new AlertDialog.Builder(this).setTitle("确认")
				.setMessage("确定要删除吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						RequestParams rp = new RequestParams();
						rp.addQueryStringParameter("ids", cidString);
						httpUtils.send(HttpRequest.HttpMethod.POST,
								"http://203.0.113.10:8080/dhServer/yyp-deleteYy.do",
								rp, new RequestCallBack<String>() {

									@Override
									public void onLoading(long total,
											long current, boolean isUploading) {
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										// A successful delete reloads page one so the removed row
										// disappears, and this also drops any later pages loaded
										// before.
										onRefresh();
										bw_progressbar.setVisibility(View.GONE);
									}

									@Override
									public void onStart() {
										bw_progressbar
												.setVisibility(View.VISIBLE);
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										bw_progressbar.setVisibility(View.GONE);
										Toast.makeText(DoctorBeiwangActivity.this,
												"删除失败！", Toast.LENGTH_SHORT).show();
									}
								});
					}
				}).setNegativeButton("否", null).show();
		// Returning true consumes the long press so no item click follows.
		return true;
	}

	/**
	 * 设置item的单击监听事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView listView = (ListView) parent;
		// The clicked entry's fields go to AddBeiwangActivity with isShow set to true. It is
		// started without asking for a result, so coming back from it does not refresh the list.
		HashMap<String, String> map = (HashMap<String, String>) listView
				.getItemAtPosition(position);
		String description = map.get("description");
		String itemid = map.get("id");
		String timeStr = map.get("yuyueTimeStr");
		String userName = map.get("userName");

		Intent intent = new Intent(DoctorBeiwangActivity.this,
				AddBeiwangActivity.class);
		intent.putExtra("id", itemid);
		intent.putExtra("description", description);
		intent.putExtra("userName", userName);
		intent.putExtra("timeStr", timeStr);
		intent.putExtra("isShow", true);
		startActivity(intent);
	}

	/**
	 * 用于备注信息的内部类
	 */
	private class PingjiaItemAdapter extends BaseAdapter {
		private Context mContext = null;
		private List<Map<String, ?>> cases = null;

		public PingjiaItemAdapter(Context context, List<Map<String, ?>> data) {
			this.cases = data;
			this.mContext = context;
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
			ViewHolder viewHolder;
			// Row views are inflated once and their child views are cached in a ViewHolder tag
			// that recycled views reuse. The red name colour and the hidden type field are set
			// only at inflation, because recycled rows keep them.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.yuyue_list_item, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.yuyue_item_uname);
				viewHolder.name.setTextColor(Color.parseColor("#FF0000"));
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.yuyue_item_utime);
				viewHolder.description = (TextView) convertView
						.findViewById(R.id.yuyue_item_content);
				viewHolder.type = (TextView) convertView
						.findViewById(R.id.yuyue_item_type);
				viewHolder.type.setVisibility(View.GONE);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String, ?> aitem = (Map<String, ?>) getItem(position);
			viewHolder.name.setText((String) aitem.get("userName"));
			String yyTime = (String) aitem.get("yuyueTimeStr");
			// The last three characters of yuyueTimeStr are cut off, so a 19-character value shows
			// its first 16. The value must be non-null and at least three characters long.
			viewHolder.time.setText(yyTime.substring(0, yyTime.length() - 3));
			viewHolder.description.setText((String) aitem.get("description"));
			return convertView;
		}
	}

	/**
	 * Holds a row's text views so getView avoids repeated findViewById calls. type is hidden on
	 * every row.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView time;
		public TextView description;
		public TextView type;
	}
}
