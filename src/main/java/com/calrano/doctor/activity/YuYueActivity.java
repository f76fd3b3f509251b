/*
 * Lists appointment records fetched page by page from the server in a pull-to-refresh list, in one
 * of two modes chosen by the flag extra. In mode 0 a doctor views one patient's records and can
 * open a record for editing, add one, or long-press to delete. In mode 1 the signed-in account
 * sees its own records, through the doctor or the user endpoint depending on user type. The first
 * page comes from initData or listYuYue, and each of these builds a fresh adapter. Later refreshes
 * and load-more requests go through updateData, where load_flag decides whether the new rows
 * replace or extend the shared list that the adapter reads.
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
import com.calrano.doctor.base.LocalUserInfo;
import com.calrano.doctor.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YuYueActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private XListView pingjia_xlistview;
	private PingjiaItemAdapter mAdapter;
	private LinearLayout pingjia_progressbar;
	private ImageView pingjia_back;
	/**
	 * Page size and 1-based page number are sent with every list request. onLoadMore advances
	 * pageNum and onRefresh resets it to 1.
	 */
	private int pageSize = 10;
	private int pageNum = 1;
	private BitmapUtils bitmapUtils;
	private Button pingjia_add;
	private HttpUtils httpUtils;
	/**
	 * Rows shown by the list, each a map of the five string fields from initAdapterData. The
	 * adapter reads this same list object, so appending to it and notifying shows the new rows,
	 * while reassigning it needs a new adapter.
	 */
	private List<Map<String, ?>> list;
	private TextView pingjia_title;
	private TextView tishi_info;
	/**
	 * Mode from the launching intent: 0 for a doctor viewing one patient, 1 for the account's own
	 * records. It is -1 when the extra is absent, and then no request is sent.
	 */
	private int flag;
	/**
	 * 用户ID
	 */
	private String uid;
	private String usertype;
	private String uname;
	private String ptid;
	/**
	 * 0 when the current request replaces the list, 1 when it appends a further page.
	 */
	private int load_flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingjia);
		usertype = LocalUserInfo.getInstance(this).getUserInfo("usertype");
		// flag must be read before initViews, which uses it to label the add button and to decide
		// which list listeners to attach.
		flag = getIntent().getIntExtra("flag", -1);
		initViews();
		switch (flag) {
		case 0: // 医生查看患者预约记录列表
			// In mode 0, uid is the doctor id and ptid the patient id, both taken from the intent
			// extras.
			uid = getIntent().getStringExtra("uid");
			ptid = getIntent().getStringExtra("ptid");
			uname = getIntent().getStringExtra("uname");
			initData();
			break;
		case 1: // 用户查看预约记录列表
			// In mode 1, uid is the signed-in account's stored fxid, and the add button stays
			// visible only for user type "D".
			uid = LocalUserInfo.getInstance(this).getUserInfo("fxid");
			if (!usertype.equals("D")) {
				pingjia_add.setVisibility(View.GONE);
			}
			listYuYue();
			break;
		}		
	}
	
	private void listYuYue() {
		RequestParams rp = new RequestParams();
		String yurlString;
		// Doctors list their appointments by docid and other users by userid; both requests also
		// carry pageSize and pageNum.
		if (usertype.equals("D")) {
			yurlString = "http://203.0.113.10:8080/dhServer/yyp-listYyForDoc.do";
			rp.addQueryStringParameter("docid", uid);			
		} else {
			yurlString = "http://203.0.113.10:8080/dhServer/yyp-listYyForUser.do";
			rp.addQueryStringParameter("userid", uid);
		}
		
		rp.addQueryStringParameter("pageSize", pageSize + "");
		rp.addQueryStringParameter("pageNum", pageNum + "");
		// The progress bar is shown from onLoading and hidden again in both onSuccess and
		// onFailure.
		httpUtils.send(HttpRequest.HttpMethod.POST,
				yurlString,
				rp, new RequestCallBack<String>() {
					
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						pingjia_progressbar.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(responseInfo.result);
						JSONArray cases = jsonObject.getJSONArray("rows");
						// If the response has no rows array, list keeps its previous contents,
						// which on first load is the empty list from initViews.
						if (cases != null) {
							list = initAdapterData(cases);
						}
						// A fresh adapter is built on every first-load response, bound to whatever
						// list holds at that moment.
						mAdapter = new PingjiaItemAdapter(YuYueActivity.this, list);
						pingjia_xlistview.setAdapter(mAdapter);
						pingjia_xlistview.setXListViewListener(YuYueActivity.this);
						pingjia_progressbar.setVisibility(View.GONE);
						// With no rows, the hint text takes the place of the list view.
						if (list.size() <= 0) {
							tishi_info.setVisibility(View.VISIBLE);
							pingjia_xlistview.setVisibility(View.GONE);
						}						
						onLoad();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure an adapter and the listener are still attached, so
						// pull-to-refresh and load-more remain available.
						mAdapter = new PingjiaItemAdapter(YuYueActivity.this, list);
						pingjia_xlistview.setAdapter(mAdapter);
						pingjia_xlistview.setXListViewListener(YuYueActivity.this);
						pingjia_progressbar.setVisibility(View.GONE);
						Toast.makeText(YuYueActivity.this, "获取信息失败！", Toast.LENGTH_LONG).show();
					}
				});		
	}
	
	private void initViews() {

		pingjia_progressbar = (LinearLayout) findViewById(R.id.pingjia_progressbar);		
		pingjia_back = (ImageView) findViewById(R.id.pingjia_back);
		pingjia_xlistview = (XListView) findViewById(R.id.pingjia_xlistview);
		
		pingjia_title = (TextView) findViewById(R.id.pingjia_title);
		pingjia_title.setText("预约内容");
		pingjia_add = (Button) findViewById(R.id.pingjia_add);
		// In mode 1 the button opens DoctorBeiwangActivity; otherwise it goes through onClick to
		// add an appointment.
		if (flag == 1) {
			pingjia_add.setText("其他预约");
			pingjia_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(YuYueActivity.this, DoctorBeiwangActivity.class));
				}
			});
		} else {
			pingjia_add.setText("新增预约");
			pingjia_add.setOnClickListener(this);
		}
		tishi_info = (TextView) findViewById(R.id.tishi_info);
		list = new ArrayList<Map<String, ?>>();
		bitmapUtils = new BitmapUtils(this);
		httpUtils = new HttpUtils();
		
		// Load-more is enabled in every mode, but item click and long-click (edit and delete) are
		// wired only in mode 0.
		pingjia_xlistview.setPullLoadEnable(true);
		if (flag == 0) {
			pingjia_xlistview.setOnItemClickListener(this);
			pingjia_xlistview.setOnItemLongClickListener(this);
		}
		pingjia_back.setOnClickListener(this);
	}
	private void initData() {
		RequestParams rp = new RequestParams();
		// The mode 0 query sends the patient as userid and the doctor as docid.
		rp.addQueryStringParameter("userid", ptid);
		rp.addQueryStringParameter("docid", uid);
		rp.addQueryStringParameter("pageSize", pageSize + "");
		rp.addQueryStringParameter("pageNum", pageNum + "");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/dhServer/yyp-listUserYyForDoc.do",
				rp, new RequestCallBack<String>() {
					
					@Override                    
					public void onStart() {
						
					}
					
				
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(responseInfo.result);
						JSONArray cases = jsonObject.getJSONArray("rows");
						if (cases != null) {
							list = initAdapterData(cases);
						}
						mAdapter = new PingjiaItemAdapter(YuYueActivity.this, list);
						pingjia_xlistview.setAdapter(mAdapter);
						pingjia_xlistview.setXListViewListener(YuYueActivity.this);
						pingjia_progressbar.setVisibility(View.GONE);
						if (list.size() <= 0) {
							tishi_info.setVisibility(View.VISIBLE);
							pingjia_xlistview.setVisibility(View.GONE);
						}
						onLoad();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						mAdapter = new PingjiaItemAdapter(YuYueActivity.this, list);
						pingjia_xlistview.setAdapter(mAdapter);
						pingjia_xlistview.setXListViewListener(YuYueActivity.this);
						pingjia_progressbar.setVisibility(View.GONE);
						Toast.makeText(YuYueActivity.this, "获取信息失败！", Toast.LENGTH_LONG).show();
					}
					
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						pingjia_progressbar.setVisibility(View.VISIBLE);
					}
				});		
	}
	
	/**
	 * Copies id, code, userName, description and yuyueTimeStr from each JSON row into a new map. A
	 * null array gives an empty list, and a field absent from a row is stored as null.
	 */
	private List<Map<String, ?>> initAdapterData(JSONArray cases) {
		
		List<Map<String, ?>> result = new ArrayList<Map<String, ?>>();
		if (cases != null) {
			for (int i = 0; i < cases.size(); i++) {
				com.alibaba.fastjson.JSONObject jo = cases.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", jo.getString("id"));
				map.put("code", jo.getString("code"));
				map.put("userName", jo.getString("userName"));
				map.put("description", jo.getString("description"));
				map.put("yuyueTimeStr", jo.getString("yuyueTimeStr"));
				result.add(map);
			}
		}
		return result;
	}
	
	/**
	 * Reloads the current page for the mode in flag, using the same endpoints and parameters as
	 * initData and listYuYue.
	 */
	private void updateData() {
		switch (flag) {
		case 0:
			RequestParams rp = new RequestParams();
			rp.addQueryStringParameter("userid", ptid);
			rp.addQueryStringParameter("docid", uid);
			rp.addQueryStringParameter("pageSize", pageSize + "");
			rp.addQueryStringParameter("pageNum", pageNum + "");
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:8080/dhServer/yyp-listUserYyForDoc.do",
					rp, new RequestCallBack<String>() {
						
						@Override
						public void onStart() {
							
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(responseInfo.result);
							JSONArray cases = jsonObject.getJSONArray("rows");
							if (cases != null) {
								// For a refresh (load_flag 0), the list and the adapter are
								// replaced. For load-more, the parsed rows are appended to the
								// list the adapter already holds.
								if (load_flag == 0) {
									list = initAdapterData(cases);
									mAdapter = new PingjiaItemAdapter(YuYueActivity.this, list);
									pingjia_xlistview.setAdapter(mAdapter);
								} else {
									list.addAll(initAdapterData(cases));
								}
								// Any rows array, even an empty one, makes the list view visible
								// again and hides the hint left by an empty first load.
								pingjia_xlistview.setVisibility(View.VISIBLE);
								tishi_info.setVisibility(View.GONE);
							}
							mAdapter.notifyDataSetChanged();
							pingjia_progressbar.setVisibility(View.GONE);
							onLoad();
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							// Undoes the page advance made by onLoadMore, so the next load-more
							// asks for the same page again. For example, a failed page 3 leaves
							// pageNum at 2.
							if (load_flag == 1) {
								pageNum--;
							}
							onLoad();
							Toast.makeText(YuYueActivity.this, "获取信息失败！", Toast.LENGTH_LONG).show();
						}
						
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}
					});
			break;
		case 1:
			RequestParams rp1 = new RequestParams();
			String yurlString;
			if (usertype.equals("D")) {
				yurlString = "http://203.0.113.10:8080/dhServer/yyp-listYyForDoc.do";
				rp1.addQueryStringParameter("docid", uid);			
			} else {
				yurlString = "http://203.0.113.10:8080/dhServer/yyp-listYyForUser.do";
				rp1.addQueryStringParameter("userid", uid);
			}
			
			rp1.addQueryStringParameter("pageSize", pageSize + "");
			rp1.addQueryStringParameter("pageNum", pageNum + "");
			httpUtils.send(HttpRequest.HttpMethod.POST,
					yurlString,
					rp1, new RequestCallBack<String>() {
						
						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							pingjia_progressbar.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onStart() {
							
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(responseInfo.result);
							JSONArray cases = jsonObject.getJSONArray("rows");
							if (cases != null) {
								if (load_flag == 0) {
									list = initAdapterData(cases);
									mAdapter = new PingjiaItemAdapter(YuYueActivity.this, list);
									pingjia_xlistview.setAdapter(mAdapter);
								} else {
									list.addAll(initAdapterData(cases));
								}
							}
							mAdapter.notifyDataSetChanged();
							pingjia_progressbar.setVisibility(View.GONE);
							onLoad();
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							if (load_flag == 1) {
								pageNum--;
							}
							onLoad();
							Toast.makeText(YuYueActivity.this, "获取信息失败！", Toast.LENGTH_LONG).show();
						}
					});		
			break;
		}
	}
	
	@Override
	public void onLoadMore() {
		// pageNum is raised before the request is sent; if the request fails, updateData lowers it
		// again.
		pageNum++;
		load_flag = 1;
		updateData();
	}

	/**
	 * Ends whichever refresh or load-more animation is running and stamps the header with the
	 * current local time.
	 */
	private void onLoad() {
		pingjia_xlistview.stopRefresh();
		pingjia_xlistview.stopLoadMore();
		pingjia_xlistview.setRefreshTime(new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	@Override
	public void onRefresh() {
		// Returns to the first page in replace mode, so the response rebuilds both the list and
		// the adapter from scratch.
		pageSize = 10;
		pageNum = 1;
		load_flag = 0;
		updateData();
	}
	
	/**
	 * Adapter over the list given at construction. It keeps that reference, so rows appended to
	 * the list appear after notifyDataSetChanged.
	 */
	private class PingjiaItemAdapter extends BaseAdapter {
		private Context mContext = null;
		private List<Map<String, ?>> cases = null;

		public PingjiaItemAdapter(Context context,
				List<Map<String, ?>> data) {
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

		// 每个convert view都会调用此方法，获得当前所需要view样式
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row view is inflated only when no recycled view is offered. Its four text
			// views are cached in a ViewHolder stored as the view's tag, and recycled views reuse
			// that holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				
				convertView = LayoutInflater.from(mContext).inflate(R.layout.yuyue_list_item, null);
				
				viewHolder.name = (TextView) convertView.findViewById(R.id.yuyue_item_uname);
				viewHolder.name.setTextColor(Color.parseColor("#FF0000"));
				viewHolder.time = (TextView) convertView.findViewById(R.id.yuyue_item_utime);
				viewHolder.description = (TextView) convertView.findViewById(R.id.yuyue_item_content);
				viewHolder.type = (TextView) convertView.findViewById(R.id.yuyue_item_type);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			@SuppressWarnings("unchecked")
			Map<String, String> aitem = (Map<String, String>) getItem(position);
			viewHolder.name.setText(aitem.get("userName"));
			String yyTime = aitem.get("yuyueTimeStr");
			// Shows the appointment time without its last three characters. A time string shorter
			// than three characters throws StringIndexOutOfBoundsException here.
			viewHolder.time.setText(yyTime.substring(0, yyTime.length() - 3));
			viewHolder.description.setText(aitem.get("description"));
			// A code of "1" marks the appointment finished, in green; any other number shows it as
			// in progress. A non-numeric code throws NumberFormatException.
			if(Integer.parseInt(aitem.get("code")) == 1) {
				viewHolder.type.setText("已完成");
				viewHolder.type.setTextColor(Color.parseColor("#90EE90"));
			} else {
				viewHolder.type.setText("进行中...");
				viewHolder.type.setTextColor(Color.parseColor("#FA8072"));
			}
			
			return convertView;
		}

	}
	
	/**
	 * Holds the four text views of one row so that getView avoids repeated findViewById calls.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView time;
		public TextView description;
		public TextView type;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView listView = (ListView) parent;
		// getItemAtPosition maps the clicked position, including any header rows, to the adapter's
		// map, which initAdapterData creates as a HashMap.
		HashMap<String, String> map = (HashMap<String, String>) listView.getItemAtPosition(position);
		String description = map.get("description");
		String code = map.get("code");
		String itemid = map.get("id");
		String yuyueTimeStr = map.get("yuyueTimeStr");
		
		// Opens the editor with flag 1 and the record's fields; a RESULT_OK return reloads the
		// list through onActivityResult.
		Intent addCases = new Intent(YuYueActivity.this, AddYuYueActivity.class);
		addCases.putExtra("id", itemid);
		addCases.putExtra("description", description);
		addCases.putExtra("code", code);
		addCases.putExtra("flag", 1);
		addCases.putExtra("yuyueTimeStr", yuyueTimeStr);
		startActivityForResult(addCases, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Any RESULT_OK, whatever the request code, reloads page 1 from the server.
	    if (resultCode == RESULT_OK)
	    {
	    	onRefresh();
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pingjia_back:
			finish();
			break;
		case R.id.pingjia_add:
			// flag 0 asks the editor to create a record for this doctor, sent as docid, and this
			// patient, sent as uid.
			Intent addCases = new Intent(YuYueActivity.this, AddYuYueActivity.class);
			addCases.putExtra("docid", uid);
			addCases.putExtra("uid", ptid);
			addCases.putExtra("uname", uname);
			addCases.putExtra("flag", 0);
			startActivityForResult(addCases, 0);
			break;
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		@SuppressWarnings("unchecked")
		final String cidString = ((HashMap<String, String>)list.get(position - 1)).get("id");
		new AlertDialog.Builder(YuYueActivity.this)
        .setTitle("确认")
        .setMessage("确定要删除吗？")
        .setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	RequestParams rp = new RequestParams();
            	// The record id is sent as ids. The dialog's negative button only dismisses the
            	// dialog.
            	rp.addQueryStringParameter("ids", cidString);
            	httpUtils.send(HttpRequest.HttpMethod.POST,
        				"http://203.0.113.10:8080/dhServer/yyp-deleteYy.do",
        				rp, new RequestCallBack<String>() {
        					
        					@Override
        					public void onLoading(long total, long current, boolean isUploading) {
        						
        					}
        					
        					@Override
        					public void onStart() {
        						pingjia_progressbar.setVisibility(View.VISIBLE);
        					}
        					
        					@Override
        					public void onSuccess(ResponseInfo<String> responseInfo) {
        						// After a delete, the list reloads from page 1 so that the removed
        						// record disappears.
        						onRefresh();
        						pingjia_progressbar.setVisibility(View.GONE);
        					}
        					
        					@Override
        					public void onFailure(HttpException error, String msg) {
							pingjia_progressbar.setVisibility(View.GONE);
							Toast.makeText(YuYueActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
        					}
        				});		
        		
            }
        })
        .setNegativeButton("否", null)
        .show();
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

}
