/*
 * Builds the home tab: a grid of shortcut tiles that open other screens, and a banner carousel
 * whose slides are fetched from the server. onCreate reads the user's region and type from local
 * storage. onCreateView wires the tiles, sizes the banner and calls initTopAdv, whose POST
 * callback fills views and imgesList in the same order, builds the dots and starts a scheduled
 * timer. The timer thread posts to handler, which advances currentIndex; page callbacks and dot
 * clicks keep currentIndex, the pager and the disabled dot in step. Tapping a slide reads
 * imgesList at currentIndex, so the two lists must stay index-aligned.
 */
package com.calrano.doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.calrano.doctor.MainActivity;
import com.calrano.doctor.R;
import com.calrano.doctor.activity.ArticleActivity;
import com.calrano.doctor.activity.DianpuInfoActivity;
import com.calrano.doctor.activity.HealthActivity;
import com.calrano.doctor.activity.MyDocOrUserActivity;
import com.calrano.doctor.activity.ShowGGActivity;
import com.calrano.doctor.activity.WeatherScreen;
import com.calrano.doctor.activity.WebViewActivity;
import com.calrano.doctor.activity.YiNanActivity;
import com.calrano.doctor.activity.YuYueActivity;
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

/**
 * 首页
 */
public class FragmentHome extends Fragment implements OnClickListener, OnPageChangeListener {
	/**
	 * Loads banner images from their URLs into the slide ImageViews.
	 */
	private BitmapUtils bitmapUtils;
	private ViewPager vp;

	/**
	 * Shared by the timer handler, onPageSelected and the slide click listener, and also used as
	 * the index into imgesList.
	 */
	private int currentIndex;// 滚动图片的位置
	private AdViewPageAdapter vpAdapter;// 滚动图片的适配器

	/**
	 * Single-thread timer that drives auto-advance; each startPlay replaces it and stopPlay shuts
	 * it down.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Slide views in server order; the adapter holds this same list, so entries added here become
	 * its pages.
	 */
	private List<ImageView> views;
	/**
	 * One dot per slide, at the same index as its view; the dot for the current slide is disabled
	 * and the rest enabled.
	 */
	private ImageView[] dots; 
	private static final boolean isAutoPlay = true;// 自动轮播启用开关
	private RelativeLayout relativeLayout;// ViewPager的父容器
	private int width, height;// 最外面父容器的现有宽高
	private View view;
	private boolean hidden;
	private HttpUtils httpUtils;
	private LinearLayout frg_home_progressbar;
	private String localProvince;
	private String localCity;
	private String area;
	private String userType;
	/**
	 * One map per banner entry, at the same index as its ImageView in views; the slide click
	 * listener reads it by currentIndex.
	 */
	private List imgesList;
	private TextView mygz_text;
	/**
	 * Read by onPageScrollStateChanged: DRAGGING clears it, SETTLING sets it, and the wrap-around
	 * jump at IDLE runs only while it is false.
	 */
	boolean AutoPlay = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Region and user type come from locally stored user info; userType later picks the tile
		// label and is sent with the banner request.
		localProvince = LocalUserInfo.getInstance(getActivity())
				.getUserInfo("province");
		localCity = LocalUserInfo.getInstance(getActivity()).getUserInfo("city");
		String district = LocalUserInfo.getInstance(getActivity()).getUserInfo(
				"district");
		userType = LocalUserInfo.getInstance(getActivity()).getUserInfo(
				"usertype");
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(getActivity());
		// area is built only when province and city are non-blank and district is non-null; for
		// example "A", "B", " C " gives "A,B,C". Otherwise it stays null and the banner request
		// omits it.
		if (district != null && localProvince != null
				&& !"".equals( localProvince.trim()) && localCity != null
				&& !"".equals( localCity.trim())) {
			area = localProvince + "," + localCity + "," + district.trim();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home1, container, false);
		frg_home_progressbar = (LinearLayout) view
				.findViewById(R.id.frg_home_progressbar);
		
		this.mygz_text = ((TextView) view.findViewById(R.id.mygz_text));
		// userType must be non-null here, because equals is called on it; "D" selects one label
		// and any other value selects the other.
		if (this.userType.equals("D"))
			this.mygz_text.setText("我的患者");
		else
			this.mygz_text.setText("我的医生");
		RelativeLayout gzbutton = (RelativeLayout) view.findViewById(R.id.mygz);
		// Each tile below opens a screen; the three ArticleActivity tiles differ only in their
		// index and flag extras.
		gzbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MyDocOrUserActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		RelativeLayout jkcsbutton = (RelativeLayout) view.findViewById(R.id.jkcs);
		jkcsbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),YuYueActivity.class);
				intent.putExtra("flag", 1);
				getActivity().startActivity(intent);
			}
		});
		
		RelativeLayout kxykbutton = (RelativeLayout) view.findViewById(R.id.kxyk);
		kxykbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ArticleActivity.class);
				intent.putExtra("index", 1);
				intent.putExtra("flag", "life");
				getActivity().startActivity(intent);
			}
		});
		
		RelativeLayout slysbutton = (RelativeLayout) view.findViewById(R.id.slys);
		slysbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ArticleActivity.class);
				intent.putExtra("index", 1);
				intent.putExtra("flag", "health");
				getActivity().startActivity(intent);
			}
		});
		
		RelativeLayout mrznlbutton = (RelativeLayout) view.findViewById(R.id.mrznl);
		mrznlbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ArticleActivity.class);
				intent.putExtra("index", 2);
				intent.putExtra("flag", "life");
				getActivity().startActivity(intent);
			}
		});
		
		RelativeLayout jkbutton = (RelativeLayout) view.findViewById(R.id.jiankang);
		jkbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), HealthActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		RelativeLayout shbutton = (RelativeLayout) view.findViewById(R.id.shenghuo);
		shbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches the tab through MainActivity's static instance instead of starting a
				// new activity.
				MainActivity.activityInstance.changeTab(5,"生活");
			}
		});
		
		RelativeLayout ssbutton = (RelativeLayout) view.findViewById(R.id.sousuo);
		ssbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.activityInstance.changeTab(6,"高级搜索");
			}
		});
		
		RelativeLayout dh_ynbz = (RelativeLayout) view.findViewById(R.id.dh_ynbz);
		dh_ynbz.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(),YiNanActivity.class));
			}
		});
		
		RelativeLayout dh_baidus = (RelativeLayout) view.findViewById(R.id.dh_baidus);
		dh_baidus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WebViewActivity.class);
				intent.putExtra("url", "http://www.baidu.com");
				getActivity().startActivity(intent);
			}
		});
		
		RelativeLayout weather = (RelativeLayout) view.findViewById(R.id.weather);
		weather.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),WeatherScreen.class);
				startActivity(intent);
			}
		});
		// The banner keeps a 667:240 width-to-height ratio using integer division; for example, a
		// width of 1080 gives 1080*240/667 = 388 px.
		width =getActivity().getWindowManager(). getDefaultDisplay().getWidth();// 获取界面可显示宽度
		height = width * 240 / 667;// 动态设置relativeLayout所在容器高度
		relativeLayout = (RelativeLayout) view.findViewById(R.id.relative);
		// The cast requires the banner container to sit inside a LinearLayout; its params are
		// edited in place and then reapplied.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout
				.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		relativeLayout.setLayoutParams(layoutParams);

		// views must exist before initTopAdv, because the request callback appends to it.
		views = new ArrayList<ImageView>();
		vp = (ViewPager) view.findViewById(R.id.viewpager);

		initTopAdv();
		
		return view;
	}

	/**
	 * Requests banner entries for position "0", the area when present and the user type, then
	 * builds the slides in the success callback.
	 */
	private void initTopAdv() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("position", "0");
		if (this.area != null && !"".equals(this.area.trim()))
			try {
				// The area is URL-encoded as UTF-8; if encoding fails, only a stack trace is
				// printed and the request is sent without area.
				params.addQueryStringParameter("area",
						URLEncoder.encode(this.area, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		params.addQueryStringParameter("type", this.userType);
		this.httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/dhServer/searchGgByPAT.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Returns early once the fragment is detached, since getActivity is needed
						// to build views.
						if (getActivity() == null)
							return;
						// A missing or empty "glist" array falls to the placeholder branch, which
						// adds one static image with no dots, timer or click listener.
						JSONArray ggs = JSON.parseObject(responseInfo.result)
								.getJSONArray("glist");
						imgesList = new ArrayList();
						if (ggs != null && ggs.size() > 0) {
							for (int i = 0; i < ggs.size(); ++i) {
								// Each entry keeps its fields as strings, under the same keys that
								// the slide click listener reads.
								Map<String, String> map = new HashMap();
								JSONObject jo = ggs.getJSONObject(i);
								map.put("id", jo.getString("id"));
								map.put("title", jo.getString("title"));
								map.put("imgPath", jo.getString("imgPath"));
								map.put("wlUrl", jo.getString("wlUrl"));
								map.put("laiyuan", jo.getString("laiyuan"));
								map.put("menghao", jo.getString("menghao"));
								imgesList.add(map);
								
								LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
								ImageView iv  = new ImageView(getActivity());
								iv.setScaleType(ImageView.ScaleType.FIT_XY);
								iv.setLayoutParams(mParams);
								// The image URL is the server base path followed by the entry's
								// imgPath.
								bitmapUtils.display(iv, "http://203.0.113.10:8080/dhServer/"
										+ jo.get("imgPath"));
								iv.setOnClickListener(new FragmentHome.PagerItemClickListener());
								views.add(iv);
							}
							// Dots and timer are set up only after every slide is added, because
							// initDots sizes the dot array from views.
							initDots();
							startPlay();
						} else {
							LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							ImageView iv  = new ImageView(getActivity());
							iv.setScaleType(ImageView.ScaleType.FIT_XY);
							iv.setLayoutParams(mParams);
							iv.setImageResource(R.drawable.empty_content);
							views.add(iv);
						}

						// The adapter is created after views is filled, and the pager reports page
						// events back to this fragment.
						vpAdapter = new AdViewPageAdapter(views);
						vp.setFocusable(true);
						vp.setAdapter(vpAdapter);
						vp.setOnPageChangeListener(FragmentHome.this);
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only a toast is shown; the pager gets no adapter, so the
						// banner stays empty.
						if (getActivity() != null)
							Toast.makeText(getActivity(), "获取信息失败！",
									Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 开始轮播图切换
	private void startPlay() {
		// Shuts down any earlier timer first, so repeated calls do not leave two timers advancing
		// the pager.
		stopPlay();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first advance comes after 2 seconds and then every 6 seconds; the task only posts a
		// message, so page changes run on the handler's thread.
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 2, 6,
				TimeUnit.SECONDS);
	}

	// 停止轮播图切换
	private void stopPlay() {
		if (scheduledExecutorService != null) {
			// shutdown stops further periodic runs without interrupting a run already in progress.
			scheduledExecutorService.shutdown();
		}
	}

	/**
	 * Adds one clickable dot per slide to the layout with id ll and tags each with its index for
	 * onClick, then disables dot 0 to mark the first slide.
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);

		dots = new ImageView[views.size()];

		// 循环取得小点图片
		for (int i = 0; i < views.size(); i++) {
			ImageView dotImg = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;  
			// 15 dp converted to pixels is used as padding on every side, which enlarges each
			// dot's touch area.
			int pxValue = DensityUtil.dip2px(getActivity(),
					15);
			dotImg.setLayoutParams(params);
			dotImg.setPadding(pxValue, pxValue, pxValue, pxValue);
			dotImg.setClickable(true);
			dotImg.setImageResource(R.drawable.dot);

			ll.addView(dotImg);
			dots[i] = dotImg;
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(this);
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);
	}

	// 设置当前的引导页
	private void setCurView(int position) {
		// Positions outside the slide range are ignored and leave the pager where it is.
		if (position < 0 || position >= views.size()) {// 越界判断
			return;
		}
		vp.setCurrentItem(position);
	}

	// 设置当前的小点的位置
	private void setCurDot(int positon) {
		// The range check uses positon, but the dots are updated from currentIndex: every other
		// dot is enabled and the one at currentIndex is disabled.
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

	// 当滑动状态改变时调用
	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:// 当前页面是否停止滑动(滑动完毕)
			// 非自动切换时，在最后一页跳回第一页，在第一页跳到最后一页
			if (vp.getCurrentItem() == vp.getAdapter().getCount() - 1
					&& !AutoPlay) {
				vp.setCurrentItem(0);
			} else if (vp.getCurrentItem() == 0 && !AutoPlay) {
				vp.setCurrentItem(vp.getAdapter().getCount() - 1);
			}
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:// 手势切换中
			if (AutoPlay) {
				// 停止滚动
				AutoPlay = false;
			}
			break;
		case ViewPager.SCROLL_STATE_SETTLING:// 手势松开
			AutoPlay = true;
			break;
		}
	}

	// 当前的滑动页面位置
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Asks parent views not to intercept touches while the pager scrolls, so a surrounding
		// scroll container does not take over the swipe.
		vp.requestDisallowInterceptTouchEvent(true);
	}

	// 当前页面索引切换完成
	@Override
	public void onPageSelected(int position) {
		// Keeps currentIndex in step with both swipes and programmatic moves, so the timer
		// continues from the shown slide and slide taps resolve to the right entry.
		currentIndex = position;
		setCurDot(position);
	}

	// 点击小圆圈
	@Override
	public void onClick(View v) {
		// The tag holds the dot's index set in initDots; setCurView moves the pager, and
		// onPageSelected then updates currentIndex.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}

	/**
	 * 轮播图定时切换任务
	 */
	private class SlideShowTask implements Runnable {
		/**
		 * Runs on the executor thread and only posts an empty message, leaving all view changes to
		 * the handler.
		 */
		public void run() {
			handler.obtainMessage().sendToTarget();
		}
	}

	
	/** 重写adapter中的相关方法 */
	private class AdViewPageAdapter extends PagerAdapter {
		/**
		 * The same list instance the fragment passed in, so slides added to it later appear as
		 * pages.
		 */
		private List<ImageView> views;

		public AdViewPageAdapter(List<ImageView> views) {
			this.views = views;
		}

		// 销毁页面(position是移除位置)
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));

		}

		// 结束更新
		@Override
		public void finishUpdate(View arg0) {
		}

		// 获取当前窗体界面数
		@Override
		public int getCount() {
			// Reports zero pages when no list was given.
			return views != null ? views.size() : 0;
		}

		// 初始化一个页面(position是初始化的相对位置)
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// The view itself, already added to the container at child index 0, serves as the page
			// key, so isViewFromObject compares by identity.
			return views.get(position);
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		// 开始更新
		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the fragment; each timer message advances one slide.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 以currentItem作为中间状态，进行向后的无缝轮播
			// 只需要执行如下操作即可
			currentIndex = (currentIndex + 1) % views.size();
			// With 3 slides, currentIndex 2 becomes (2+1)%3 = 0, so the pager returns to the first
			// slide; views is non-empty whenever the timer runs, because startPlay is called only
			// after slides are added.
			vp.setCurrentItem(currentIndex);
			setCurDot(currentIndex);
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
	}
	
	public void refresh(){
	}

	// 返回前台时调用
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Handles taps on banner slides; every slide has its own instance, but each one reads the
	 * entry at currentIndex rather than the tapped view.
	 */
	class PagerItemClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Map itemMap = (Map) FragmentHome.this.imgesList.get(
					FragmentHome.this.currentIndex);
			// id and laiyuan must be numeric strings, otherwise Integer.parseInt throws
			// NumberFormatException before any branch runs.
			final int id = Integer.parseInt((String) itemMap.get("id"));
			String type = (String) itemMap.get("laiyuan");
			String wlUrl = (String) itemMap.get("wlUrl");
			String menghao = (String) itemMap.get("menghao");
			// Type 0 fetches details by menghao and opens DianpuInfoActivity, 1 opens wlUrl in a
			// web view, and 2 opens ShowGGActivity with the id; any other value does nothing.
			switch (Integer.parseInt(type)) {
			case 0:
				RequestParams rp1 = new RequestParams();
				rp1.addQueryStringParameter("menghao", menghao);
				FragmentHome.this.httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://203.0.113.10:8080/dhServer/dianPuInfoMH.do", rp1,
						new RequestCallBack<String>() {
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								// The progress overlay is shown while loading and hidden on each
								// success and failure path below.
								frg_home_progressbar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if (getActivity() == null)
									return;
								// Only the first element of "dianpuinfo" is used; an empty or
								// missing array hides the overlay and shows a toast instead.
								JSONArray dpList = JSON.parseObject(responseInfo.result)
										.getJSONArray("dianpuinfo");
								if ((dpList != null) && (dpList.size() > 0)) {
									JSONObject dp = dpList.getJSONObject(0);
									// Copies the fields into a Doctor passed as a Serializable
									// extra under "doctor"; keys such as phone_ and uname_ keep
									// their trailing underscore to match the response.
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
									doc.setResidedist(dp.getString("residedist"));
									doc.setTeseImgs(dp.getString("imgs"));

									doc.setUname(dp.getString("uname_"));
									doc.setEmail(dp.getString("email"));
									doc.setBirthcommunity(dp
											.getString("birthcommunity"));
									Intent intent = new Intent(getActivity(),
											DianpuInfoActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("doctor", doc);
									intent.putExtras(bundle);
									startActivity(intent);
									frg_home_progressbar.setVisibility(View.GONE);
								} else {
									frg_home_progressbar.setVisibility(View.GONE);
									Toast.makeText(getActivity(), "获取诊所信息失败！",
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onStart() {
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// Hides the overlay even when the fragment is detached, but shows
								// the toast only while it is still attached.
								frg_home_progressbar.setVisibility(View.GONE);
								if (getActivity() != null)
									Toast.makeText(getActivity(), "获取诊所信息失败！",
											Toast.LENGTH_SHORT).show();
							}
						});
				break;
			case 1:
				Intent tentWeb = new Intent(FragmentHome.this.getActivity(),
						WebViewActivity.class);
				tentWeb.putExtra("url", wlUrl);
				startActivity(tentWeb);
				break;
			case 2:
				Intent tentHtml = new Intent(FragmentHome.this.getActivity(),
						ShowGGActivity.class);
				// The parsed id is turned back into a string for the extra.
				tentHtml.putExtra("id", id + "");
				startActivity(tentHtml);
				break;
			}
		}
	}
	
 
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the banner timer when the fragment is destroyed, so the executor schedules no
		// further slide changes.
		stopPlay();
	}
}
