/*
 * Builds a list screen of four fixed rows under a banner carousel whose pages come from a server.
 * onCreateView reads the user type and location from LocalUserInfo, fills the rows, sizes the
 * banner and posts a request for banner ads filtered by position, area and user type. On success
 * each ad becomes an ImageView page plus a dot indicator, and a single-thread scheduler posts to a
 * main-thread Handler every four seconds to advance the page. The Handler, the page listener, the
 * dot logic and the banner click listener all share currentIndex, views, dots and imgesList, which
 * must stay index-aligned. Tapping a banner page opens a web page or an ad screen, or fetches shop
 * details first, according to the ad's laiyuan value; tapping a row opens ArticleActivity with the
 * row position.
 */
package com.calrano.doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.util.DensityUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctor.R;
import com.calrano.doctor.activity.ArticleActivity;
import com.calrano.doctor.activity.DianpuInfoActivity;
import com.calrano.doctor.activity.ShowGGActivity;
import com.calrano.doctor.activity.WebViewActivity;
import com.calrano.doctor.adapter.ViewPagerAdapter;
import com.calrano.doctor.base.Doctor;
import com.calrano.doctor.base.LocalUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FragmentLife extends ListFragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	/**
	 * Set true when a scroll is settling and false when the user drags; the idle branch of
	 * onPageScrollStateChanged wraps around only while it is false.
	 */
	boolean AutoPlay = false;
	/**
	 * One map per ad in server order, filled in step with views, so currentIndex picks the ad
	 * behind the visible page.
	 */
	private List imgesList;
	private LinearLayout frg_lift_progressbar;
	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;
	private List<Map<String, ?>> list;
	private SimpleAdapter adapter;
	private String localProvince;
	private String localCity;
	private String district;
	private View view;
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;

	/**
	 * One dot per page; the dot of the current page is disabled and all others enabled.
	 */
	private ImageView[] dots;
	/**
	 * Index of the visible page, written by onPageSelected, the Handler and initDots, and read by
	 * the banner click listener.
	 */
	private int currentIndex;

	private static final boolean isAutoPlay = true;

	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Created when the fragment is constructed, so the messages that SlideShowTask sends from the
	 * scheduler thread are handled on that thread and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Wraps to the first page, e.g. with 3 pages index 2 becomes (2 + 1) % 3 = 0.
			currentIndex = (currentIndex + 1) % views.size();
			vp.setCurrentItem(currentIndex);

			setCurDot(currentIndex);

		};
	};
	private String area;
	private ListView listview;
	private String userType;
	private boolean hidden;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_life, container, false);
		frg_lift_progressbar = (LinearLayout) view
				.findViewById(R.id.frg_lift_progressbar);
		userType = LocalUserInfo.getInstance(getActivity()).getUserInfo(
				"usertype");
		// initData calls userType.equals, so userType has to be read before this call.
		list = initData();
		// Map keys in from are bound, in order, to the view ids in to for each row of
		// fragment_health_item.
		String[] from = new String[] { "hea_image_knowledge", "hea_t_title",
				"hea_t_ltitle" };
		int[] to = new int[] { R.id.hea_image_knowledge, R.id.hea_t_title,
				R.id.hea_t_ltitle };
		adapter = new SimpleAdapter(getActivity().getApplicationContext(),
				list, R.layout.fragment_health_item, from, to);
		setListAdapter(adapter);
		localProvince = LocalUserInfo.getInstance(getActivity()).getUserInfo(
				"province");
		localCity = LocalUserInfo.getInstance(getActivity())
				.getUserInfo("city");
		district = LocalUserInfo.getInstance(getActivity()).getUserInfo(
				"district");
		userType = LocalUserInfo.getInstance(getActivity()).getUserInfo(
				"usertype");
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(getActivity());

		// area is built only when district is non-null and province and city are non-blank, e.g.
		// province P, city C and district D give "P,C,D"; otherwise it stays null and the ad
		// request omits it.
		if (district != null && localProvince != null
				&& !"".equals(localProvince.trim()) && localCity != null
				&& !"".equals(localCity.trim())) {
			area = localProvince + "," + localCity + "," + district;
		}
		// Must run after area is set, because initViewPager starts the ad request that reads area.
		initViewPager();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Four rows whose positions 0 to 3 are later passed to ArticleActivity; only the first row's
	 * text depends on whether userType is "D".
	 */
	private List<Map<String, ?>> initData() {
		List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
		Map<String, Object> m1 = new HashMap<String, Object>();
		if (userType.equals("D")) {
			m1.put("hea_image_knowledge", R.drawable.self_item_labreport_icon);
			m1.put("hea_t_title",
					getResources().getString(R.string.hea_hy_news));
			m1.put("hea_t_ltitle", getResources().getString(
					R.string.hea_hy_t_news));

		} else {
			m1.put("hea_image_knowledge", R.drawable.self_item_labreport_icon);
			m1.put("hea_t_title", getResources().getString(R.string.hea_t_news));
			m1.put("hea_t_ltitle", getResources().getString(
					R.string.hea_t_news_content));
		}
		Map<String, Object> m2 = new HashMap<String, Object>();
		m2.put("hea_image_knowledge", R.drawable.self_item_labreport_icon);
		m2.put("hea_t_title", getResources().getString(R.string.hea_t_kaixin));
		m2.put("hea_t_ltitle",
				getResources().getString(R.string.hea_t_kaixin_content));
		Map<String, Object> m3 = new HashMap<String, Object>();
		m3.put("hea_image_knowledge", R.drawable.self_item_labreport_icon);
		m3.put("hea_t_title", getResources().getString(R.string.hea_t_meiri));
		m3.put("hea_t_ltitle",
				getResources().getString(R.string.hea_t_meiri_content));
		Map<String, Object> m4 = new HashMap<String, Object>();
		m4.put("hea_image_knowledge", R.drawable.self_item_labreport_icon);
		m4.put("hea_t_title", getResources().getString(R.string.hea_t_tebie));
		m4.put("hea_t_ltitle",
				getResources().getString(R.string.hea_t_tebie_content));
		list.add(m1);
		list.add(m2);
		list.add(m3);
		list.add(m4);
		return list;
	}

	private void initViewPager() {
		vp = (ViewPager) view.findViewById(R.id.viewpager2);
		int width = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		// Keeps a 667:240 width-to-height ratio with integer division, e.g. width 1080 gives 1080
		// * 240 / 667 = 388.
		int height = width * 240 / 667;
		RelativeLayout relativeLayout = (RelativeLayout) view
				.findViewById(R.id.relative2);
		// The cast requires relative2 to sit inside a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout
				.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		relativeLayout.setLayoutParams(layoutParams);

		// views is emptied here and filled only when the asynchronous ad request returns.
		views = new ArrayList<View>();
		initTopAdv();
	}

	/**
	 * Posts position=1, the URL-encoded area when one is present, and type=userType, then builds
	 * the banner pages from the response.
	 */
	private void initTopAdv() {
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("position", 
				"1");
		if (area != null && !"".equals(area.trim())) {
			try {
				rp.addQueryStringParameter("area",
						URLEncoder.encode(area, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		rp.addQueryStringParameter("type", userType);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/dhServer/searchGgByPAT.do", rp,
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
						// The response can arrive after the fragment is detached; with no activity
						// there is nothing to build views on.
						if (getActivity() == null) {
							return;
						}
						// Expects a JSON object whose "glist" array holds the ads; a missing array
						// takes the placeholder branch.
						JSONArray ggs = JSON.parseObject(responseInfo.result)
								.getJSONArray("glist");
						LinearLayout.LayoutParams mParams;
						imgesList = new ArrayList<>();
						if (ggs != null && ggs.size() > 0) {
							for (int i = 0; i < ggs.size(); i++) {
								Map<String,Object> map=new HashMap<>();
								JSONObject jo = ggs.getJSONObject(i);
								map.put("id", jo.get("id"));
								map.put("title", jo.get("title"));
								map.put("imgPath", jo.get("imgPath"));
								map.put("wlUrl", jo.get("wlUrl"));
								map.put("laiyuan", jo.get("laiyuan"));
								map.put("menghao", jo.get("menghao"));
								// Added at the same index as the ImageView below, which keeps
								// imgesList and views aligned.
								imgesList.add(map);
								mParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.MATCH_PARENT);
								ImageView iv = new ImageView(getActivity());
								iv.setScaleType(ImageView.ScaleType.FIT_XY);
								iv.setLayoutParams(mParams);
								// imgPath is relative and is appended to the server base path.
								bitmapUtils.display(iv, "http://203.0.113.10:8080/dhServer/"
										+ jo.get("imgPath"));
								iv.setOnClickListener(new PagerItemClickListener());
								views.add(iv);
							}
							// Dots and the autoplay timer are set up only when ads exist; the
							// single placeholder page gets neither and has no click listener.
							initDots();
							startPlay();
						} else {
							mParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT);
							ImageView iv = new ImageView(getActivity());
							iv.setScaleType(ImageView.ScaleType.FIT_XY);
							iv.setLayoutParams(mParams);
							iv.setImageResource(R.drawable.empty_content);
							views.add(iv);
						}

						// The adapter is created only now, after views is complete.
						vpAdapter = new ViewPagerAdapter(views);
						vp.setFocusable(true);
						vp.setAdapter(vpAdapter);
						vp.setOnPageChangeListener(FragmentLife.this);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "获取信息失败！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	class PagerItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Uses currentIndex rather than the tapped view, relying on it matching the page on
			// screen.
			Map map = (Map) imgesList.get(currentIndex);
			int id = (Integer) map.get("id");
			String type = (String) map.get("laiyuan");
			String wlUrl = (String) map.get("wlUrl");
			String menghao = (String) map.get("menghao");
			// laiyuan is parsed as an int: 1 opens wlUrl in WebViewActivity, 2 opens
			// ShowGGActivity with the id as a string, 0 looks up shop details by menghao; any
			// other value does nothing.
			switch (Integer.parseInt(type)) {
			case 1:
				Intent tentWeb = new Intent(getActivity(),
						WebViewActivity.class);
				tentWeb.putExtra("url", wlUrl);
				startActivity(tentWeb);
				break;
			case 2:
				Intent tentHtml = new Intent(getActivity(),
						ShowGGActivity.class);
				tentHtml.putExtra("id", id + "");
				startActivity(tentHtml);
				break;
			case 0:
				RequestParams rp1 = new RequestParams();
				rp1.addQueryStringParameter("menghao", menghao);
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://203.0.113.10:8080/dhServer/dianPuInfoMH.do", rp1,
						new RequestCallBack<String>() {
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								// The progress bar is shown during loading and hidden again on
								// every success or failure branch below.
								frg_lift_progressbar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if (getActivity() == null) {
									return;
								}
								// Only the first entry of the "dianpuinfo" array is used.
								JSONArray dpList = JSON.parseObject(responseInfo.result)
										.getJSONArray("dianpuinfo");
								if (dpList != null && dpList.size() > 0) {
									JSONObject dp = dpList.getJSONObject(0);
									Doctor doc = new Doctor();
									doc.setUid(dp.getString("uid"));
									doc.setLat(dp.getString("lat"));
									doc.setLon(dp.getString("lon"));
									doc.setUsericon(dp.getString("usericon"));
									doc.setIcon(dp.getString("icon"));
									doc.setRealname(dp.getString("realname"));
									doc.setDpmiaoshu(dp.getString("dpmiaoshu"));
									doc.setDpname(dp.getString("dpname"));
									doc.setPhone(dp.getString("phone_"));
									doc.setProvince(dp.getString("province"));
									doc.setCity(dp.getString("city"));
									doc.setResidedist(dp
											.getString("residedist"));
									doc.setTeseImgs(dp.getString("imgs"));
									doc.setUname(dp.getString("uname_"));
									doc.setEmail(dp.getString("email"));
									doc.setBirthcommunity(dp
											.getString("birthcommunity"));
									Intent intent = new Intent(getActivity(),
											DianpuInfoActivity.class);
									Bundle bundle = new Bundle();
									// The filled Doctor is passed as a serializable extra under
									// the key "doctor".
									bundle.putSerializable("doctor", doc);
									intent.putExtras(bundle);
									startActivity(intent);
									frg_lift_progressbar
											.setVisibility(View.GONE);
								} else {
									frg_lift_progressbar
											.setVisibility(View.GONE);
									Toast.makeText(getActivity(), "获取诊所信息失败！",
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onStart() {
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								frg_lift_progressbar.setVisibility(View.GONE);
								if (getActivity() != null) {
									Toast.makeText(getActivity(), "获取诊所信息失败！",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				break;
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		// 当滑动状态改变时调用
		case ViewPager.SCROLL_STATE_IDLE:
			// 加载最后一张图的时候，切换到第一张
			if (vp.getCurrentItem() == vp.getAdapter().getCount() - 1
					&& !AutoPlay) {
				// Break skips the first-page check below, since setCurrentItem(0) has just made
				// the current item 0.
				vp.setCurrentItem(0);
				break;
			}
			if (vp.getCurrentItem() == 0 && !AutoPlay) {
				// Jumps from the first page to the last, so a user drag that settles back to idle
				// on either end wraps to the other end.
				vp.setCurrentItem(vp.getAdapter().getCount() - 1);
			}
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			// A drag clears the flag, so the next idle state may wrap around.
			AutoPlay = false;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			// Settling sets the flag, which blocks the wrap checks when the scroll ends.
			AutoPlay = true;
			break;
		}

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// 当滑动页面时调用
		vp.requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public void onPageSelected(int index) {
		// 当页面切换时调用
		currentIndex = index;
		// Keeps the autoplay Handler counting from the page the user swiped to.
		setCurDot(index);
	}

	// 当点击事件发生时调用
	@Override
	public void onClick(View v) {
	}

	// 设置显示圆点
	private void setCurDot(int positon) {
		// Both callers set currentIndex to positon before calling, so this range check also guards
		// the dots[currentIndex] accesses below.
		if (positon < 0 || positon > views.size() - 1) {
			return;
		}
		for (int i = 0; i < views.size(); i++) {
			if (i != currentIndex) {
				dots[i].setEnabled(true);
			}

		}
		dots[currentIndex].setEnabled(false);
	}

	// 当点击某一项
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position is 0 to 3, matching the rows built by initData, and is sent with flag "life".
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent();
		intent.setClass(getActivity(), ArticleActivity.class);
		intent.putExtra("index", position);
		intent.putExtra("flag", "life");
		getActivity().startActivity(intent);
	}

	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			// Runs on the scheduler thread and only sends an empty message; the page change itself
			// happens in the Handler.
			handler.obtainMessage().sendToTarget();
		}
	}

	/**
	 * 开始轮播
	 */
	private void startPlay() {
		// Shuts down any earlier scheduler, so calling startPlay again never leaves two timers
		// advancing the pages.
		stopPlay();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 延迟两秒后，每四秒钟切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 2, 4,
				TimeUnit.SECONDS);
	}

	/**
	 * 停止轮播
	 */
	private void stopPlay() {
		if (scheduledExecutorService != null) {
			// After shutdown no new run starts, but a message already sent can still reach the
			// Handler.
			scheduledExecutorService.shutdown();
		}
	}

	// 添加圆点
	private void initDots() {
		// Adds one dot per page to ll2, each with 15 dp padding converted to pixels, and tags each
		// dot with its page index.
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll2);
		dots = new ImageView[views.size()];

		// 循环去添加每个小圆点ImageView
		for (int i = 0; i < views.size(); i++) {
			ImageView dotImg = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			int pxValue = DensityUtil.dip2px(getActivity(), 15);
			dotImg.setLayoutParams(params);
			dotImg.setPadding(pxValue, pxValue, pxValue, pxValue);
			dotImg.setClickable(true);
			dotImg.setImageResource(R.drawable.dot);
			ll.addView(dotImg);
			dots[i] = dotImg;
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(this);
			dots[i].setTag(i);
		}
		currentIndex = 0;
		// Marks page 0 as current, matching the first page the ViewPager shows.
		dots[currentIndex].setEnabled(false);

	}

	@Override
	public void onDestroy() {
		// Stops the timer so SlideShowTask no longer runs after the fragment is destroyed.
		super.onDestroy();
		// 停止轮播
		stopPlay();
	}

}
