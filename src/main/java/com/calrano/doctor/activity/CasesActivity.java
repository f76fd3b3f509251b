/*
 * Shows one patient's case records as a paged, pull-to-refresh list, with up to four image
 * thumbnails per row, and lets the user add, open, delete or enlarge them. Case pages are fetched
 * by POST from the server and turned into maps in list by initAdapterData, and CasesItemAdapter
 * renders those maps. pageNum and load_flag are shared between the load-more and refresh callbacks
 * and updateData, which uses them to decide whether a response replaces list or extends it.
 * Tapping a thumbnail swaps the list layout for a full-screen pager of that case's images, and the
 * back key swaps it back before it would close the activity. Adding or deleting a case ends in
 * onRefresh, which reloads from the first page.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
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
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctor.R;
import com.calrano.doctor.view.HackyViewPager;
import com.calrano.doctor.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

/**
 * @description:个人病例信息展示
 */

public class CasesActivity extends Activity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
	private ImageView cases_list_back;
	private ImageView cases_add;
	private XListView cases_xlistview;
	private LinearLayout cases_list_progressbar;
	private ProgressBar progressBar;


	/**
	 * Page size and 1-based page index sent with every list request; onLoadMore raises pageNum
	 * before asking, and onRefresh resets it to 1.
	 */
	private int pageSize = 10;
	private int pageNum = 1;
	private TextView title;
	/**
	 * 0 means the next response replaces list (refresh), 1 means it is appended (load more);
	 * updateData copies it before sending.
	 */
	private int load_flag;

	private CasesItemAdapter mAdapter;

	/**
	 * One map per case with keys cases_uname, id, cases_utime, cases_content and, when the case
	 * has images, cases_imgs; the click handlers index into it as well as the adapter.
	 */
	private List<Map<String, ?>> list;
	private BitmapUtils bitmapUtils;

	/**
	 * Read from the launching intent; docid and patientId go with every list request and to
	 * AddCaseActivity, and uname labels every row.
	 */
	private String docid;
	private String patientId;
	private String uname;

	private HttpUtils httpUtils;
	/**
	 * Only one of viewPager and case_list_Linear is meant to be shown at a time;
	 * ImgOnclickListener and onKeyDown switch between the enlarged images and the list.
	 */
	private HackyViewPager viewPager;
	private LinearLayout case_list_Linear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cases);
		docid = getIntent().getStringExtra("ptid");
		patientId = getIntent().getStringExtra("uid");
		uname = getIntent().getStringExtra("uname");
		// initViews must run first, because initData's callbacks use the views and httpUtils it
		// creates.
		initViews();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		cases_list_progressbar=(LinearLayout) findViewById(R.id.cases_list_progressbar);
		cases_list_back = (ImageView) findViewById(R.id.cases_list_back);
		cases_xlistview = (XListView) findViewById(R.id.cases_xlistview);
		title = (TextView) findViewById(R.id.cases_title);
		cases_add = (ImageView) findViewById(R.id.cases_add);
		viewPager = (HackyViewPager) findViewById(R.id.cases_view_pager);
		case_list_Linear = (LinearLayout) findViewById(R.id.case_list_Linear);
		list = new ArrayList<Map<String, ?>>();
		bitmapUtils = new BitmapUtils(CasesActivity.this);
		httpUtils = new HttpUtils();
		// Load-more is enabled here, but the XListView listener is attached only once the first
		// response arrives, in initData's callbacks.
		cases_xlistview.setPullLoadEnable(true);
		cases_xlistview.setOnItemClickListener(this);
		cases_xlistview.setOnItemLongClickListener(this);
		cases_list_back.setOnClickListener(this);
		cases_add.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// First page load. The adapter and list listener are set on both success and failure, so
		// an empty list still appears and a pull can retry after a failed first load.
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("docid", docid);
		rp.addQueryStringParameter("uid", patientId);
		rp.addQueryStringParameter("pageSize", pageSize + "");
		rp.addQueryStringParameter("pageNum", pageNum + "");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/dhServer/listCases.do", rp,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject allCases = JSON
								.parseObject(responseInfo.result);
						JSONArray cases = allCases.getJSONArray("rows");
						// When the response has no rows array, list keeps the empty list made in
						// initViews.
						if (cases != null) {
							list = initAdapterData(cases);
						}
						mAdapter = new CasesItemAdapter(CasesActivity.this, list);
						cases_xlistview.setAdapter(mAdapter);
						cases_xlistview.setXListViewListener(CasesActivity.this);
						cases_list_progressbar.setVisibility(View.GONE);
						onLoad();
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mAdapter = new CasesItemAdapter(CasesActivity.this, list);
						cases_xlistview.setAdapter(mAdapter);
						cases_xlistview.setXListViewListener(CasesActivity.this);
						cases_list_progressbar.setVisibility(View.GONE);
						Toast.makeText(CasesActivity.this, "获取信息失败！", Toast.LENGTH_LONG).show();
					}
				});

	}

	/**
	 * 加载更多刷新数据
	 */
	private void updateData() {
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("docid", docid);
		rp.addQueryStringParameter("uid", patientId);
		rp.addQueryStringParameter("pageSize", pageSize + "");
		rp.addQueryStringParameter("pageNum", pageNum + "");
		// Copied to a final local so the callback handles this response by the mode in force when
		// it was sent, even if another pull changes load_flag first.
		final int loadFlag = load_flag;
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/dhServer/listCases.do", rp,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject allCases = JSON
								.parseObject(responseInfo.result);
						JSONArray cases = allCases.getJSONArray("rows");
						// Refresh: a new list and a new adapter replace the old ones, dropping any
						// pages loaded before.
						if (loadFlag == 0) {
							list = initAdapterData(cases);
							mAdapter = new CasesItemAdapter(CasesActivity.this, list);
							cases_xlistview.setAdapter(mAdapter);
						} else {
							// Load more: rows are appended to the same list object the adapter
							// holds, so notifyDataSetChanged makes them appear.
							list.addAll(initAdapterData(cases));
						}
						mAdapter.notifyDataSetChanged();
						onLoad();
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Undoes onLoadMore's increment so the next pull asks for the same page
						// again; e.g. page 3 fails, pageNum goes back to 2, and the next load-more
						// requests 3.
						if (loadFlag == 1) {
							pageNum--;
						}
						onLoad();
						Toast.makeText(CasesActivity.this, "获取信息失败！", Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * 初始化所有数据
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, ?>> initAdapterData(JSONArray cases) {
		// A null cases array gives an empty list. The same uname goes into every map, and
		// cases_imgs is left out for absent or empty fujian arrays, which the adapter treats as no
		// images.
		List<Map<String, ?>> result = new ArrayList<Map<String, ?>>();
		if (cases != null) {
			for (int i = 0; i < cases.size(); i++) {
				JSONObject jo = cases.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cases_uname",uname);
				map.put("id", jo.getString("id"));
				map.put("cases_utime", jo.getString("createTimeStr"));
				map.put("cases_content", jo.getString("caseContent"));
				JSONArray fujian = jo.getJSONArray("fujian");
				if (fujian != null && fujian.size() > 0) {
					map.put("cases_imgs", fujian);
				}
				result.add(map);
			}
		}
		return result;
	}

	/**
	 * Renders the maps of the list it was given and keeps that list object, so rows appended to it
	 * show after notifyDataSetChanged.
	 */
	private class CasesItemAdapter extends BaseAdapter {
		private Context mContext = null;
		private List<Map<String, ?>> cases = null;

		public CasesItemAdapter(Context context, List<Map<String, ?>> cases) {
			this.cases = cases;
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
			Object item = null;
			if (cases != null) {
				item = cases.get(position);
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled: a view is inflated and its children cached in a ViewHolder tag
			// only when convertView is null.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// 根据自定义的Item布局加载布局
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.cases_list_item, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.cases_item_uname);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.cases_item_utime);
				viewHolder.description = (TextView) convertView
						.findViewById(R.id.cases_item_content);

				viewHolder.img1 = (ImageView) convertView
						.findViewById(R.id.case_item_img1);
				viewHolder.img2 = (ImageView) convertView
						.findViewById(R.id.case_item_img2);
				viewHolder.img3 = (ImageView) convertView
						.findViewById(R.id.case_item_img3);
				viewHolder.img4 = (ImageView) convertView
						.findViewById(R.id.case_item_img4);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// All thumbnails are hidden first, because a recycled row may still show another
			// case's images; rows without images leave them GONE.
			viewHolder.img1.setVisibility(View.GONE);
			viewHolder.img2.setVisibility(View.GONE);
			viewHolder.img3.setVisibility(View.GONE);
			viewHolder.img4.setVisibility(View.GONE);
			Map<String, Object> aitem = (Map<String, Object>) getItem(position);
			if (aitem != null) {
				viewHolder.name.setText((String) aitem.get("cases_uname"));
				viewHolder.time.setText((String) aitem.get("cases_utime"));
				viewHolder.description.setText((String) aitem
						.get("cases_content"));
				JSONArray casesImages = (JSONArray) aitem.get("cases_imgs");
				if (casesImages != null && casesImages.size() > 0) {
					// INVISIBLE keeps all four slots taking space, so the shown ones keep the same
					// size and place; only the first num slots are then made visible.
					viewHolder.img1.setVisibility(View.INVISIBLE);
					viewHolder.img2.setVisibility(View.INVISIBLE);
					viewHolder.img3.setVisibility(View.INVISIBLE);
					viewHolder.img4.setVisibility(View.INVISIBLE);
					int num = casesImages.size();
					// Cases with 1 to 3 images fill that many slots; default covers 4 or more and
					// shows only the first four, e.g. 6 images fill img1 to img4. Each URL is the
					// server base plus the entry's caseImgPath, and each listener gets its slot
					// index and the whole array.
					switch (num) {
					case 1:
						bitmapUtils.display(viewHolder.img1, "http://203.0.113.10:8080/dhServer/"
								+ casesImages.getJSONObject(0)
										.get("caseImgPath"));
						viewHolder.img1.setVisibility(View.VISIBLE);
						viewHolder.img1.setOnClickListener(new ImgOnclickListener(
								 0, casesImages));
						break;
					case 2:
						bitmapUtils.display(viewHolder.img1, "http://203.0.113.10:8080/dhServer/"
								+ casesImages.getJSONObject(0)
										.get("caseImgPath"));
						bitmapUtils.display(viewHolder.img2, "http://203.0.113.10:8080/dhServer/"
								+ casesImages.getJSONObject(1)
										.get("caseImgPath"));
						viewHolder.img1.setOnClickListener(new ImgOnclickListener(
								 0, casesImages));
						viewHolder.img2.setOnClickListener(new ImgOnclickListener(
								 1, casesImages));
						viewHolder.img1.setVisibility(View.VISIBLE);
						viewHolder.img2.setVisibility(View.VISIBLE);
						break;
					case 3:
						bitmapUtils.display(viewHolder.img1, "http://203.0.113.10:8080/dhServer/"
								+ casesImages.getJSONObject(0)
										.get("caseImgPath"));
						bitmapUtils.display(viewHolder.img2, "http://203.0.113.10:8080/dhServer/"
								+ casesImages.getJSONObject(1)
										.get("caseImgPath"));
						bitmapUtils.display(viewHolder.img3, "http://203.0.113.10:8080/dhServer/"
								+ casesImages.getJSONObject(2)
										.get("caseImgPath"));
						viewHolder.img1.setOnClickListener(new ImgOnclickListener(
								 0, casesImages));
						viewHolder.img2.setOnClickListener(new ImgOnclickListener(
								 1, casesImages));
						viewHolder.img3.setOnClickListener(new ImgOnclickListener(
								 2, casesImages));
						viewHolder.img1.setVisibility(View.VISIBLE);
						viewHolder.img2.setVisibility(View.VISIBLE);
						viewHolder.img3.setVisibility(View.VISIBLE);
						break;
					default:
						bitmapUtils.display(viewHolder.img1, "http://203.0.113.10:8080/dhServer/"
								+ casesImages.getJSONObject(0)
										.get("caseImgPath"));
						bitmapUtils.display(viewHolder.img2, "http://203.0.113.10:8080/dhServer/"
								+ casesImages.getJSONObject(1)
										.get("caseImgPath"));
						bitmapUtils.display(viewHolder.img3, "http://203.0.113.10:8080/dhServer/"
								+ casesImages.getJSONObject(2)
										.get("caseImgPath"));
						bitmapUtils.display(viewHolder.img4, "http://203.0.113.10:8080/dhServer/"
								+ casesImages.getJSONObject(3)
										.get("caseImgPath"));
						viewHolder.img1.setOnClickListener(new ImgOnclickListener(
								 0, casesImages));
						viewHolder.img2.setOnClickListener(new ImgOnclickListener(
								 1, casesImages));
						viewHolder.img3.setOnClickListener(new ImgOnclickListener(
								 2, casesImages));
						viewHolder.img4.setOnClickListener(new ImgOnclickListener(
								 3, casesImages));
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
	 * Child views of one inflated row, stored as the row's tag so getView does not look them up
	 * again.
	 */
	public final class ViewHolder {
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
		public ImageView img4;
		public TextView name;
		public TextView time;
		public TextView description;

	}

	@Override
	public void onLoadMore() {
		pageNum++;
		load_flag = 1;
		updateData();
	}

	// 停止刷新或加载
	private void onLoad() {
		// Called after each finished request to stop whichever indicator is running and show when
		// the list was last updated.
		cases_xlistview.stopRefresh();
		cases_xlistview.stopLoadMore();
		cases_xlistview.setRefreshTime((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
	}

	@Override
	public void onRefresh() {
		// Resets paging so updateData reloads page 1 and replaces list; also used after a case is
		// added or deleted.
		pageSize = 10;
		pageNum = 1;
		load_flag = 0;
		updateData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cases_list_back:
			finish();
			break;
		case R.id.cases_add:
			Intent addCases = new Intent(CasesActivity.this,
					AddCaseActivity.class);
			// The result comes back through onActivityResult, which refreshes on RESULT_OK.
			addCases.putExtra("docid", docid);
			addCases.putExtra("uid", patientId);
			startActivityForResult(addCases, 0);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is reduced by one to index list, so row position 1 maps to the first case; the
		// cast expects the HashMap that initAdapterData creates, which lets it go into the Bundle
		// as Serializable.
		HashMap<String, Object> dataMap = (HashMap<String, Object>) list
				.get(position - 1);
		Intent editAcIntent = new Intent(this, EditCaseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("map", dataMap);
		editAcIntent.putExtras(bundle);
		startActivity(editAcIntent);
	}

	/**
	 * Built per thumbnail with the slot index and the case's whole image array. On click it builds
	 * URLs for every image, not just the four thumbnails, opens the pager at the tapped one and
	 * hides the list; e.g. tapping img3 of a six-image case opens index 2 of 6 pages.
	 */
	private class ImgOnclickListener implements View.OnClickListener {
		private JSONArray casesImages;
		private int currIndex;

		public ImgOnclickListener(int index, JSONArray list) {
			this.currIndex = index;
			casesImages = list;
		}

		@Override
		public void onClick(View v) {
			List<String> imgPathsList = new ArrayList<String>();
			for (int g = 0; g < casesImages.size(); g++) {

				imgPathsList.add("http://203.0.113.10:8080/dhServer/"
						+ casesImages.getJSONObject(g)
								.get("caseImgPath"));
			}
			SamplePagerAdapter sp = new SamplePagerAdapter(currIndex,
					imgPathsList);
			viewPager.setAdapter(sp);
			viewPager.setCurrentItem(currIndex);
			case_list_Linear.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first press is handled here; held-key repeats fall through to super. While
			// the image pager is up, back returns to the list instead of closing the activity.
			if (event.getRepeatCount() == 0) {
				int pagerVisable = viewPager.getVisibility();
				int listVisable = case_list_Linear.getVisibility();
				if(pagerVisable==View.VISIBLE&&listVisable==View.GONE){
					case_list_Linear.setVisibility(View.VISIBLE);
					viewPager.setVisibility(View.GONE);
				}else{
					finish();
					
				}
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One page per URL. instantiateItem makes a zoomable PhotoView, adds it to the container and
	 * returns the view itself as the page key, so isViewFromObject compares identity and
	 * destroyItem removes that same view.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		private int position;
		private List<String> ipathStrings;

		public SamplePagerAdapter(int position, List<String> imgPathsList) {
			super();
			this.position = position;
			this.ipathStrings = imgPathsList;
		}

		@Override
		public int getCount() {
			return ipathStrings.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			bitmapUtils.display(photoView, ipathStrings.get(position));
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK with any request code reloads the list from page 1; other results leave it
		// unchanged.
		if (resultCode == RESULT_OK) {
			onRefresh();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		@SuppressWarnings("unchecked")
		final String  cidString = (String) ((HashMap<String, Object>) list.get(position-1)).get("id");
		new AlertDialog.Builder(this)
				.setTitle("确认")
				.setMessage("确定要删除吗？")
				// 设置内容
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {// 设置确定按钮
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 点击"确认"后的操作
								RequestParams rp = new RequestParams();
								rp.addQueryStringParameter("ids", cidString);
								httpUtils.send(HttpRequest.HttpMethod.POST,
										"http://203.0.113.10:8080/dhServer/deleteCase.do", rp,
										new RequestCallBack<String>() {

											@Override
											public void onLoading(long total,
													long current,
													boolean isUploading) {

											}

											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												// After the delete succeeds, the list is reloaded
												// from page 1 so the removed case no longer shows.
												onRefresh();
												cases_list_progressbar.setVisibility(View.GONE);
											}

											@Override
											public void onStart() {
												// The progress layout is shown while the delete runs
												// and hidden on both success and failure.
												cases_list_progressbar.setVisibility(View.VISIBLE);
											}

											@Override
											public void onFailure(
													HttpException error,
													String msg) {
												cases_list_progressbar.setVisibility(View.GONE);
												Toast.makeText(CasesActivity.this, "删除失败！", Toast.LENGTH_LONG).show();
											}
										});

							}
						}).setNegativeButton("否", null).show();
		// Returning true consumes the long press so it does not also count as an item click.
		return true;
	}

}
