/*
 * Shows a paged list of evaluations for one uid, fetched as JSON from a searchPj.do endpoint.
 * onCreateView requests the first page, and only once the reply or a failure arrives does it
 * install the adapter and the XListView listener. Pull-down (onRefresh) and pull-up (onLoadMore)
 * set pageNum and load_flag and then call updateData. Its callback either replaces list with page
 * 1 or appends the next page. initAdapterData turns each JSON row into a map of strings, and
 * PingjiaItemAdapter renders those maps, picking the label from pjType.
 */
package com.calrano.doctor.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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

// 我收到的评价
public class FragmentPingJia extends Fragment implements XListView.IXListViewListener {
	private LinearLayout pingjia_progressbar; // 进度条
	private XListView pingjia_xlistview;
	private View view;
	/**
	 * Shared with the adapter by reference: load-more appends to this same object, so
	 * notifyDataSetChanged shows the new rows without a new adapter being built.
	 */
	private List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
	private PingjiaItemAdapter mAdapter;
	private HttpUtils httpUtils;
	/**
	 * Read by updateData when a request is sent; onRefresh sets 0 and onLoadMore sets 1.
	 */
	private int load_flag; // 0==>刷新 1==>加载更多
	private String uid; 
	private int pageSize = 10;
	/**
	 * 1-based page index sent to the server; onLoadMore advances it before requesting, and a
	 * failed load-more moves it back.
	 */
	private int pageNum = 1;

	public FragmentPingJia() {
	}

	/**
	 * Keeps uid in the argument Bundle rather than a field, so onCreate can read it back from
	 * getArguments() also when the system recreates the fragment through the empty constructor.
	 */
	public FragmentPingJia(String uid) {
		Bundle args = new Bundle();
		args.putString("uid", uid);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = getArguments().getString("uid");
		httpUtils = new HttpUtils();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frg_pingjia, container, false);
		pingjia_xlistview = (XListView) view
				.findViewById(R.id.frg_pingjia_xlistview);
		// No listener is attached until the first reply, so this fragment's onRefresh and
		// onLoadMore become reachable only after setXListViewListener runs in a callback.
		pingjia_xlistview.setPullLoadEnable(true);
		pingjia_progressbar = (LinearLayout) view
				.findViewById(R.id.frg_pingjia_progressbar);

		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("uid", uid);
		rp.addQueryStringParameter("pageSize", pageSize + "");
		rp.addQueryStringParameter("pageNum", pageNum + "");

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/dhServer/searchPj.do",
				rp, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						JSONObject jsonObejct = JSON
								.parseObject(responseInfo.result);
						JSONArray pingjiaArray = jsonObejct
								.getJSONArray("rows");
						// If the reply has no rows array, list keeps its current content (empty on
						// first load) and that is what the adapter shows.
						if (pingjiaArray != null) {
							list = initAdapterData(pingjiaArray);
						}
						mAdapter = new PingjiaItemAdapter(getActivity(), list);
						pingjia_xlistview.setXListViewListener(FragmentPingJia.this);
						pingjia_xlistview.setAdapter(mAdapter);
						
						pingjia_progressbar.setVisibility(View.GONE);
						// 请求结束, 停止下拉刷新或者上拉加载更多
						onLoad();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Even on failure the adapter and listener are installed, so a later pull
						// can still call onRefresh.
						mAdapter = new PingjiaItemAdapter(getActivity(), list);
						pingjia_xlistview.setXListViewListener(FragmentPingJia.this);
						pingjia_xlistview.setAdapter(mAdapter);
						pingjia_progressbar.setVisibility(View.GONE);
						Toast.makeText(view.getContext(), "获取信息失败！", Toast.LENGTH_LONG).show();
					}
				});

		return view;
	}

	/**
	 * Copies five fields of each JSON object into a new map; fastjson's getString gives null for
	 * an absent field. A null or empty array yields an empty list, never null.
	 */
	private List<Map<String, ?>> initAdapterData(JSONArray pingjiaArray) {
		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		if (pingjiaArray != null) {
			for (int i = 0; i < pingjiaArray.size(); i++) {
				JSONObject pingjiaJson = pingjiaArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", pingjiaJson.getString("id"));
				map.put("pjType", pingjiaJson.getString("pjType"));
				map.put("cname", pingjiaJson.getString("cname"));
				map.put("content", pingjiaJson.getString("content"));
				map.put("createTimeStr", pingjiaJson.getString("createTimeStr"));
				data.add(map);
			}
			return data;
		} else {
			return data;
		}
	}

	private void updateData() { // 更新界面
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("uid", uid);
		rp.addQueryStringParameter("pageSize", pageSize + "");
		rp.addQueryStringParameter("pageNum", pageNum + "");
		// Captures the mode at send time so the callback handles the request it belongs to, even
		// if load_flag changes before the reply.
		final int loadFlag = load_flag;

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/dhServer/searchPj.do",
				rp, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						JSONObject jsonObejct = JSON
								.parseObject(responseInfo.result);
						JSONArray pingjiaArray = jsonObejct
								.getJSONArray("rows");
						// Refresh swaps in a new list and a new adapter; if rows is missing, the
						// old list is attached again.
						if (loadFlag == 0) { // 下拉刷新更新界面
							if (pingjiaArray != null) {
								list = initAdapterData(pingjiaArray);
							}
							mAdapter = new PingjiaItemAdapter(getActivity(), list);
							pingjia_xlistview.setAdapter(mAdapter);
						} else {
							if (pingjiaArray != null) {
								// Appends in place to the list object the current adapter already
								// holds.
								list.addAll(initAdapterData(pingjiaArray));
							}
						}
						// 刷新视图
						mAdapter.notifyDataSetChanged();
						// 请求结束, pingjia_xlistview停止下拉刷新或者上拉加载更多
						onLoad();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Undoes onLoadMore's increment so the retry asks for the same page, e.g.
						// pageNum goes 1 to 2, the request fails, it drops back to 1, and the next
						// load-more sends 2 again. A failed refresh needs nothing here because
						// onRefresh always resets to 1.
						if (loadFlag == 1) {
							pageNum--;
						}
						onLoad();
						Toast.makeText(view.getContext(), "获取信息失败！", Toast.LENGTH_LONG).show();
					}
				});
	}

	private class PingjiaItemAdapter extends BaseAdapter {

		private Context mContext = null;
		private List<Map<String, ?>> pingjiaList = null;

		public PingjiaItemAdapter(Context context, List<Map<String, ?>> data) {
			this.pingjiaList = data;
			this.mContext = context;

		}

		@Override
		public int getCount() {
			int count = 0;
			if (pingjiaList != null) {
				count = pingjiaList.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object item = null;
			if (pingjiaList != null) {
				item = pingjiaList.get(position);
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
			// Inflates and looks up the four TextViews only for a new row; recycled rows reuse the
			// ViewHolder stored in their tag.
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
				viewHolder.type = (TextView) convertView
						.findViewById(R.id.pingjia_item_type);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			@SuppressWarnings("unchecked")
			Map<String, String> aitem = (Map<String, String>) this.getItem(position);
			viewHolder.name.setText(aitem.get("cname"));
			viewHolder.time.setText(aitem.get("createTimeStr"));
			viewHolder.description.setText(aitem.get("content"));
			
			// 好评与差评区分
			if (Integer.parseInt(aitem.get("pjType")) == 1){
				// Only pjType 1 counts as 好评; 0, 2 or any other integer falls to the else branch
				// and is shown as 差评, each with its own text colour.
				viewHolder.type.setText("好评");
				viewHolder.type.setTextColor(Color.parseColor("#90EE90"));
			}else{
				viewHolder.type.setText("差评");
				viewHolder.type.setTextColor(Color.parseColor("#FA8072"));
			}
			return convertView;
		}

	}

	/**
	 * Holds one row's four TextViews so getView can skip findViewById on recycled views.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView description;
		public TextView time;
		public TextView type;
	}	


	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Moves to the next page before the request, e.g. from 1 to 2 after the first ten rows.
		pageNum++;
		load_flag = 1;
		updateData();
	}

	/**
	 * Runs after every reply to end whichever of the pull-down or pull-up indicators is active,
	 * and stamps the current time as the last refresh.
	 */
	private void onLoad() {

		pingjia_xlistview.stopRefresh();
		pingjia_xlistview.stopLoadMore();
		pingjia_xlistview.setRefreshTime(new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(new Date()));

	}

	@Override
	public void onRefresh() {
		// 刷新更新数据
		pageSize = 10;
		// Restarts paging so the reply replaces the list, e.g. after two load-mores pageNum goes
		// from 3 back to 1.
		pageNum = 1;
		load_flag = 0;
		updateData();
	}

}
