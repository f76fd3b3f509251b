/*
 * Shows the chat conversation list under a banner of ads fetched from a server, and keeps both in
 * step with the fragment's lifecycle. On view creation it sizes the banner, reads the user's
 * stored location and type, and requests the ads. Each ad becomes a page in the ViewPager, a dot
 * in the indicator row and a map in imgesList, all at the same index. A single-thread scheduler
 * ticks every four seconds and hands each tick to a Handler that advances currentIndex. The
 * conversation list is rebuilt from the chat SDK whenever the fragment becomes visible, with
 * pinned users kept apart in top_list.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DensityUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctor.App;
import com.calrano.doctor.MainActivity;
import com.calrano.doctor.R;
import com.calrano.doctor.activity.DianpuInfoActivity;
import com.calrano.doctor.activity.ShowGGActivity;
import com.calrano.doctor.activity.WebViewActivity;
import com.calrano.doctor.adapter.ConversationAdapter;
import com.calrano.doctor.base.Doctor;
import com.calrano.doctor.base.LocalUserInfo;
import com.calrano.doctor.db.TopUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 会话列表
 */
public class FragmentCoversation extends Fragment implements View.OnClickListener,ViewPager.OnPageChangeListener{
	
	private View view;
	private ListView listView;
	private BitmapUtils bitmapUtils;
	/**
	 * Conversations whose user name is not a key of topMap, newest first; top_list holds the rest
	 * and is refilled in place by loadConversationsWithRecentChat.
	 */
	private List<EMConversation> normal_list = new ArrayList<EMConversation>();
    private List<EMConversation> top_list = new ArrayList<EMConversation>();
	private ConversationAdapter adapter;
	
	/**
	 * Pinned users keyed by conversation user name; it must be set before any call to
	 * loadConversationsWithRecentChat, which reads it for every conversation.
	 */
	private Map<String,TopUser> topMap;
	
	private boolean hidden;
	/**
	 * Set while the pager is settling and cleared while the user drags; onPageScrollStateChanged
	 * uses it to decide whether to wrap around at the ends.
	 */
	boolean AutoPlay = false;
	
	public RelativeLayout errorItem;
	public TextView errorText,tv_no_liaotian;
	
	private HttpUtils httpUtils;
	
	public LinearLayout linearlayout,ll_loading;
	public ViewPager viewpager;
	/**
	 * Banner pages. With ads, views, dots and imgesList share indexes; without ads it holds one
	 * placeholder and dots stays null.
	 */
	private List<View> views;
	private ImageView[] dots;
	/**
	 * Index of the shown banner page, written by onPageSelected and by the Handler. It picks the
	 * disabled dot and the ad that a click opens.
	 */
	private int currentIndex;
	private AdViewPageAdapter vpAdapter;
	private static final boolean isAutoPlay = true;
	private ScheduledExecutorService scheduledExecutorService;
	private List imgesList;
	
	private String localProvince,localCity,district;
	private String area,userType;
	
	public RelativeLayout relativeLayout;
	
	private int width,height;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_conversation, container, false);
		width =  getActivity().getWindowManager().getDefaultDisplay().getWidth();
		// Keeps the banner at a 667:240 aspect ratio with integer division, e.g. width 1080 gives
		// 259200 / 667 = 388 px high.
		height = (width*240)/667;
		
		relativeLayout = (RelativeLayout) view.findViewById(R.id.relative);
		LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
		param.width=width;
		param.height = height;
		relativeLayout.setLayoutParams(param);
		
		viewpager = (ViewPager) view.findViewById(R.id.chatlist_viewpager);
		linearlayout = (LinearLayout) view.findViewById(R.id.chatlist_ll);
		ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
		
		bitmapUtils = new BitmapUtils(getActivity());
		httpUtils = new HttpUtils();
		
		
		localProvince = LocalUserInfo.getInstance(getActivity()).getUserInfo("province");
		localCity = LocalUserInfo.getInstance(getActivity()).getUserInfo("city");
		district = LocalUserInfo.getInstance(getActivity()).getUserInfo("district");
		userType = LocalUserInfo.getInstance(getActivity()).getUserInfo("usertype");
		// Province and city must be non-blank, but district only non-null, so an empty district
		// still yields an area ending in a comma.
		if(district !=null &&localProvince != null&&!"".equals(localProvince.trim())&&localCity != null&&!"".equals(localCity.trim())){
			area = localProvince+","+localCity+","+district;
		}
		// views must exist before the request starts, because the success callback appends to it.
		views = new ArrayList<View>();
		// Runs after area and userType are read, since the request includes them.
		initTopAdv();
		return view;
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After a saved login conflict the list setup is skipped, leaving errorItem, topMap and
		// the adapter unset.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
			return;
		
		errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
		errorText = (TextView) getView().findViewById(R.id.tv_connect_errormsg);
		tv_no_liaotian = (TextView) getView().findViewById(R.id.tv_no_liaotian);
		// Loaded before the conversations because loadConversationsWithRecentChat classifies each
		// one by this map.
		topMap = App.getInstance().getTopUserList();
		normal_list.addAll(loadConversationsWithRecentChat());
		if(normal_list.size() <= 0){
			tv_no_liaotian.setVisibility(View.VISIBLE);
		}else{
			tv_no_liaotian.setVisibility(View.GONE);
			// The ListView is only looked up when there is something to show; refresh finds it
			// later if needed.
			listView = (ListView) getView().findViewById(R.id.list);
			adapter = new ConversationAdapter(getActivity(), normal_list,top_list,topMap);
			listView.setAdapter(adapter);
		}
	}
	
	private void initTopAdv() {
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("position","3");
		// The area parameter is sent URL-encoded and only when a non-blank area was built; type is
		// always added, even when null.
		if (area != null
				&& !"".equals(area.trim())) {
			try {
				rp.addQueryStringParameter("area", URLEncoder.encode(area, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		rp.addQueryStringParameter("type", userType);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/dhServer/searchGgByPAT.do", rp, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The response can arrive after the fragment is detached, when getActivity() is
				// null and no views should be built.
				if(getActivity() == null){
					return;
				}
				JSONObject ggparse = JSON.parseObject(responseInfo.result);
				JSONArray ggs = ggparse.getJSONArray("glist");
				imgesList = new ArrayList();
				if(ggs !=null && ggs.size()>0){
					for(int i=0;i<ggs.size();i++){
						Map map = new HashMap();
						JSONObject jo = ggs.getJSONObject(i);
						map.put("id", jo.get("id"));
						map.put("title", jo.get("title"));
						map.put("imgPath", jo.get("imgPath"));
						map.put("wlUrl", jo.get("wlUrl"));
						map.put("laiyuan", jo.get("laiyuan"));
						map.put("menghao", jo.get("menghao"));
						imgesList.add(map);
						// Each ad's view is added at the same index as its map in imgesList, so
						// currentIndex can be used to find the map for the page on screen.
						LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						ImageView iv = new ImageView(getActivity());
						iv.setScaleType(ImageView.ScaleType.FIT_XY);
						iv.setLayoutParams(mParams);
						bitmapUtils.display(iv, "http://203.0.113.10:8080/dhServer/" + jo.get("imgPath"));
						iv.setOnClickListener(new PagerItemClickListener());
						views.add(iv);
					}
					// Dots and autoplay are started only when at least one ad came back; the
					// placeholder branch has neither and no click listener.
					initDots();
					startPlay();
				}else{
					LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					ImageView iv = new ImageView(getActivity());
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setLayoutParams(mParams);
					iv.setImageResource(R.drawable.empty_content);
					views.add(iv);
				}
				vpAdapter = new AdViewPageAdapter(views);
				viewpager.setFocusable(true);
				viewpager.setAdapter(vpAdapter);
				viewpager.setOnPageChangeListener(FragmentCoversation.this);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(getActivity() != null){
					Toast.makeText(getActivity(), "获取信息失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Rebuilds normal_list and top_list from the chat SDK and installs a new adapter. When the
	 * list is empty, the old adapter stays in place and only the empty-state text is shown.
	 */
	public void refresh(){
		normal_list.clear();
		normal_list.addAll(loadConversationsWithRecentChat());
		if(normal_list.size() <= 0){
			tv_no_liaotian.setVisibility(View.VISIBLE);
		}else{
			tv_no_liaotian.setVisibility(View.GONE);
			adapter = new ConversationAdapter(getActivity(), normal_list,top_list,topMap);
			if(listView == null){
				listView = (ListView) getView().findViewById(R.id.list);
			}
			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * Skips conversations without messages, puts pinned users' conversations into top_list and the
	 * rest into the returned list, and sorts both newest first.
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		List<EMConversation> list = new ArrayList<EMConversation>();
		List<EMConversation> topList = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversations.values()) {
			// Empty conversations are dropped here; the comparator calls getLastMessage on each
			// entry.
			if (conversation.getAllMessages().size() != 0){
				if(!topMap.containsKey(conversation.getUserName())){
					list.add(conversation);
				}else{
					topList.add(conversation);
				}
			}
		}
		top_list.clear();
		top_list.addAll(topList);
		// 排序
		sortConversationByLastChatTime(list);
		sortConversationByLastChatTime(top_list);
		return list;
	} 

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
		// Orders by last message time, descending: for times 100 and 200, compare(100-conv,
		// 200-conv) returns 1, so the 200 conversation comes first.
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1, final EMConversation con2) {

				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
					return 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Stored so onResume does not refresh a fragment that is hidden behind another tab.
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Skips the refresh while the host activity reports a login conflict.
		if (!hidden && !((MainActivity) getActivity()).isConflict) {
			refresh();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (((MainActivity) getActivity()).isConflict) {
			// The isConflict flag written here is what onActivityCreated checks to skip setup
			// after recreation.
			outState.putBoolean("isConflict", true);
		} else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}
	
	/**
	 * Adds one clickable dot per page to linearlayout, tags each with its index for onClick, and
	 * disables the first dot to mark page 0.
	 */
	private void initDots() {
		dots = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {
			ImageView dotImg = new ImageView(getActivity());
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mParams.gravity = Gravity.CENTER_VERTICAL;
			int pxValue = DensityUtil.dip2px(getActivity(), 15);
			dotImg.setLayoutParams(mParams);
			dotImg.setPadding(pxValue, pxValue, pxValue, pxValue);
			dotImg.setClickable(true);
			dotImg.setImageResource(R.drawable.dot);
			linearlayout.addView(dotImg);
			dots[i] = dotImg;
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(this);
			dots[i].setTag(i);
		}
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);
	}
	
	private void startPlay() {
		// Shuts down any earlier scheduler first, so repeated calls never leave two timers
		// advancing the pager.
		stopPlay();
        if (isAutoPlay) {
        	scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        	// The first tick comes one second after start, then one every four seconds.
        	scheduledExecutorService.scheduleAtFixedRate(
                new SlideShowTask(), 1, 4, TimeUnit.SECONDS);
        }
    }
	
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			// The timer thread only posts a message; the page change happens in the Handler.
			handler.obtainMessage().sendToTarget();
		}
	}
	
	private void stopPlay() {
		// 无广告或请求失败时轮播未启动
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}
	
	/**
	 * Created with the fragment and bound to that thread's looper; each message moves one page
	 * forward, wrapping with modulo, e.g. with 3 ads index 2 becomes (2+1)%3 = 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			currentIndex = (currentIndex + 1) % views.size();
			viewpager.setCurrentItem(currentIndex);
			setCurDot(currentIndex);
		}
	};
	
	class PagerItemClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Finds the clicked ad by currentIndex rather than by the view, so it relies on
			// currentIndex matching the visible page.
			Map itemMap = (Map) imgesList.get(currentIndex);
			int id = (Integer) itemMap.get("id");
			String type = (String) itemMap.get("laiyuan");
			String wlUrl = (String) itemMap.get("wlUrl");
			String menghao = (String) itemMap.get("menghao");
			// laiyuan is parsed as an int to pick the action: 0 loads details by menghao, 1 opens
			// wlUrl in a web view, 2 opens the ad by id; other values do nothing.
			switch (Integer.parseInt(type)) {
			case 0://店铺详情
				RequestParams rp1 = new RequestParams();
				rp1.addQueryStringParameter("menghao", menghao);
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/dhServer/dianPuInfoMH.do", rp1, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading){
						// The loading overlay shown here is hidden again on each outcome of the
						// request: success, empty result or failure.
						ll_loading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(getActivity() == null){
							return;
						}
						JSONObject rpparse = JSON.parseObject(responseInfo.result);
						JSONArray dpList = rpparse.getJSONArray("dianpuinfo");
						if(dpList !=null && dpList.size()>0){
							// Only the first entry of dianpuinfo is used; note the server keys
							// phone_ and uname_ carry a trailing underscore.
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
							doc.setResidedist(dp.getString("residedist"));
							doc.setTeseImgs(dp.getString("imgs"));
							doc.setUname(dp.getString("uname_"));
							doc.setEmail(dp.getString("email"));
							doc.setBirthcommunity(dp.getString("birthcommunity"));
							  
							Intent intent = new Intent(getActivity(),DianpuInfoActivity.class);
							Bundle bundle = new Bundle();
							// The Doctor is passed as a Serializable extra under the key doctor.
							bundle.putSerializable("doctor", doc);
							intent.putExtras(bundle);
							startActivity(intent);
							ll_loading.setVisibility(View.GONE);
						}else{
							ll_loading.setVisibility(View.GONE);
							Toast.makeText(getActivity(), "获取诊所信息失败！", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ll_loading.setVisibility(View.GONE);
						if(getActivity() != null){
							Toast.makeText(getActivity(), "获取诊所信息失败！", Toast.LENGTH_SHORT).show();
						}
					}
				});
				break;
			case 1://链接后台数据
				Intent tentWeb = new Intent(getActivity(),WebViewActivity.class);
				tentWeb.putExtra("url", wlUrl);
				startActivity(tentWeb);
				break;
			case 2://本地广告
				Intent tentHtml = new Intent(getActivity(),ShowGGActivity.class);
				tentHtml.putExtra("id", id+"");
				startActivity(tentHtml);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Pages are views that are already built and kept for reuse. instantiateItem attaches the view
	 * itself and returns it as the page key, which is why isViewFromObject compares by identity.
	 */
	private class AdViewPageAdapter extends PagerAdapter {
		private List<View> views;

		public AdViewPageAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return (views != null) ? views.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {

		// A drag clears AutoPlay and settling sets it again, so the pager reaches IDLE with
		// AutoPlay false only when no settle followed the last drag.
		case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
			AutoPlay = false;
			break;

		case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
			AutoPlay = true;
			break;

		// Wraps the ends: with 3 pages, an unsettled drag that leaves page 2 showing jumps to 0,
		// and one that leaves page 0 showing jumps to 2.
		case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕

			// 当前为最后一张，此时从右向左滑，则切换到第一张
			if (viewpager.getCurrentItem() == viewpager.getAdapter().getCount() - 1
					&& !AutoPlay) {
				viewpager.setCurrentItem(0);
			}
			// 当前为第一张，此时从左向右滑，则切换到最后一张
			else if (viewpager.getCurrentItem() == 0 && !AutoPlay) {
				viewpager.setCurrentItem(viewpager.getAdapter().getCount() - 1);
			}
			break;
		}
	
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Asks the parent views not to intercept touch events while the banner scrolls, so swipes
		// stay with the pager.
		viewpager.requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps currentIndex in step with swipes, so the timer and the click handler continue from
		// the page the user chose.
		currentIndex = position;
		setCurDot(position);
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the dot's index set in initDots.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}
	
	/**
	 * The argument only passes the range check; the dot actually disabled is the one at
	 * currentIndex, and every other dot is enabled.
	 */
	private void setCurDot(int positon) {
		if (positon < 0 || positon > views.size() - 1) {
			return;
		}
		for (int i = 0; i < views.size(); i++) {
			if( i!=currentIndex ) {
				dots[i].setEnabled(true);
			}
		}
		dots[currentIndex].setEnabled(false);
	}
	
	private void setCurView(int position) {
		// Out-of-range positions are ignored, so a stray tag cannot move the pager.
		if (position < 0 || position >= views.size()) {
			return;
		}
		viewpager.setCurrentItem(position);
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Shutting down the scheduler cancels its periodic task, so no more ticks reach the
        // Handler after the fragment is gone.
        stopPlay();
    }
}
