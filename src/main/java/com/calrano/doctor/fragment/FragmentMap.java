/*
 * Shows a map of shops fetched from a server, each carrying a Doctor record, and lets the user
 * search, inspect and route to them. onActivityCreated looks up the views, registers the POI and
 * route searchers with this fragment as listener, then calls setUpMap, which starts location
 * tracking and sends the first server search. Server results flow through search into setOverLay,
 * which fills the shared doctors list and places markers whose bundles hold a Doctor that the
 * marker click listener reads back. The first location fix sets localll, the start of any driving
 * route; onGetDrivingRouteResult draws that route and keeps it in routeOverlay so later actions
 * can remove it.
 */
package com.calrano.doctor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.calrano.doctor.R;
import com.calrano.doctor.activity.ActivitySearch;
import com.calrano.doctor.activity.DianpuInfoActivity;
import com.calrano.doctor.adapter.DPListAdapter;
import com.calrano.doctor.base.Doctor;
import com.calrano.doctor.base.LocalUserInfo;
import com.calrano.doctor.util.LoadDataFromServer;
import com.calrano.doctor.util.city.Activity01;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地图Fragment
 *
 */
public class FragmentMap extends Fragment implements OnGetPoiSearchResultListener,OnGetRoutePlanResultListener{

    /**
     * Created and started in setUpMap; stopped by the location listener after it processes a fix,
     * and again in onDestroy.
     */
    LocationClient mLocClient;  
	private MapView mapView;  
	TextView Search_city_txt;  
	ProgressDialog dialog ;
    /**
     * Route planner whose results arrive in onGetDrivingRouteResult because this fragment
     * registers itself as its listener.
     */
    RoutePlanSearch mSearch = null;
    /**
     * City keyword searcher; its results arrive in onGetPoiResult.
     */
    private PoiSearch mPoiSearch = null;

	BaiduMap mBaiduMap;  
	  
	private MyLocationConfiguration.LocationMode mCurrentMode;  
	  
	BitmapDescriptor mCurrentMarker;  
	  
	/**
	 * Info panel under the map, shown on a marker click and hidden on a map tap, a new search, a
	 * list pick, a route result or a requestCode 3 result.
	 */
	private RelativeLayout mMarkerInfoLy;
	
	/**
	 * Updated on every location callback and null until the first one; used only for the
	 * straight-line distance shown on a marker click.
	 */
	private LatLng localPosition;
	/**
	 * Set only when the first fix fills in a missing province, city and district; it is then
	 * passed to the city picker as the "city" extra.
	 */
	private String lo_city;
	
	EditText et_search;
	ImageView iv_more;
	
	/**
	 * The layout is inflated without attaching; its views are looked up later through getView() in
	 * onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_map, container, false);
	}
	
	/**
	 * The city label and search box must be found before setUpMap runs, because setUpMap reads
	 * their text for the first server search.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mapView = (MapView) getView().findViewById(R.id.bmapView);  
		//在这来注册事件
		  mPoiSearch = PoiSearch.newInstance();
		  mPoiSearch.setOnGetPoiSearchResultListener(this);
		  
		   mSearch = RoutePlanSearch.newInstance();
		   mSearch.setOnGetRoutePlanResultListener(this);
		  
		  dialog = new ProgressDialog(getActivity());		
			mMarkerInfoLy = (RelativeLayout) getView().findViewById(R.id.id_marker_info);
			
		   Search_city_txt = (TextView) getView().findViewById(R.id.Search_city_txt);
		   // Opens the city picker with requestCode 1; onActivityResult then runs a POI search in
		   // the chosen city.
		   Search_city_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Activity01.class);
				intent.putExtra("city", lo_city);
                startActivityForResult(intent, 1);
			}
		});
		   et_search = (EditText) getView().findViewById(R.id.et_search);
			// Tapping the box opens ActivitySearch with requestCode 2 instead of editing text in
			// place; the chosen filters come back as extras.
			et_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
                    intent.setClass(getActivity(), ActivitySearch.class);
                    startActivityForResult(intent, 2);
				}
			});
			iv_more = (ImageView) getView().findViewById(R.id.iv_more);
			// Builds a new dialog on every tap, listing whatever the doctors list holds at that
			// moment, so it reflects the latest search.
			iv_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					View view = View.inflate(getActivity(), R.layout.alertdialog_dplist, null);
					ListView listview = (ListView) view.findViewById(R.id.dplist);
					DPListAdapter mAdapter = new DPListAdapter(getActivity(), doctors);
					listview.setAdapter(mAdapter);
					builder.setView(view);
					final Dialog altdialog = builder.create();
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> av, View view, int position, long id) {
							// The row position indexes doctors directly, which holds the same
							// order the adapter was built from.
							Doctor d = doctors.get(position);
							String lat = d.getLat();
							String lon = d.getLon();
							// Entries in doctors always have a non-empty lat, because setOverLay
							// adds only those.
							double la = Double.parseDouble(lat);
							double lo = Double.parseDouble(lon);						
							  // Centres on the chosen shop at zoom 15, then clears the panel, the
							  // info window and any drawn route so only the camera move remains.
							  MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(la, lo), 15.0f); 
		                      mBaiduMap.animateMapStatus(u);
		                      mMarkerInfoLy.setVisibility(View.GONE); 
		                      mBaiduMap.hideInfoWindow();
		                      if (routeOverlay != null) {
		                  		routeOverlay.removeFromMap();
		                  	}
		                      altdialog.dismiss();
						}
					});
					altdialog.show();
				}
			});
		   
			
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;  
		  
		setUpMap(); 
	}
	
	/**
	 * Cached child views of the info panel, stored as the panel's tag so popupInfo looks them up
	 * only once.
	 */
	private class ViewHolder  
    {  
        TextView infoName;  
        TextView infoDistance;  
        ImageView infoZan;  
    } 

	/**
	 * Detail lookups are never requested; the listener interface requires this method.
	 */
	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
		
	}

	/**
	 * Filled by setOverLay and cleared at the start of each search; shared by the list dialog and
	 * the marker bundles.
	 */
	List<Doctor> doctors = new ArrayList<Doctor>();
	/**
	 * Reached after a city is picked (requestCode 1). With at least one POI it recentres on the
	 * first one at zoom 15, then reloads the server list for the label's city and the current
	 * search text; ambiguous or other errors give no feedback.
	 */
	@Override
	public void onGetPoiResult(PoiResult result) {
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(getActivity(), "未找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			mBaiduMap.clear();
			List<PoiInfo> list = result.getAllPoi();
			if(list!=null && list.size()>0){
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(list.get(0).location, 15.0f); 
	               mBaiduMap.animateMapStatus(u);
	               Map<String,String> map = new HashMap<String,String>();
	               map.put("area", Search_city_txt.getText().toString());
	               map.put("bname", et_search.getText().toString());
	               map.put("dpzhuanke", "");
	               map.put("hporder", "");
	               search(map);
			}
	        } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD){
	        }
	}
	
	/**
	 * Counts successful list loads. The load from setUpMap runs with isFirst 0, so no dialog opens
	 * and isFirst becomes 1; every later successful load opens the list dialog by simulating a tap
	 * on iv_more.
	 */
	int isFirst = 0;
	/**
	 * Markers, panel and list are cleared before the request is sent, so a failed or empty
	 * response leaves the map without shop markers. Response code 1 carries "dianpulist", 2 means
	 * no match, and any other code is shown as server busy.
	 */
	private void search(Map<String,String> map){
		mBaiduMap.clear();
		mMarkerInfoLy.setVisibility(View.GONE); 
		doctors.clear();
		
		String myurl = "http://203.0.113.10:8080/dhServer/dianPuList.do";
		LoadDataFromServer task = new LoadDataFromServer(getActivity(), myurl, map);
		task.getData(new LoadDataFromServer.DataCallBack() {
			
			@Override
			public void onDataCallBack(JSONObject data) {
				try{
					int code = data.getInteger("code");
					if(code==1){
						// setOverLay dismisses the progress dialog on this path; the other
						// branches dismiss it themselves.
						JSONArray json = data.getJSONArray("dianpulist");
						setOverLay(json);
						if(isFirst!=0)
							iv_more.performClick();
						isFirst++;
					}else if(code==2){
						dialog.dismiss();
						//失败
						Toast.makeText(getActivity(), "没有查询到结果...", Toast.LENGTH_SHORT).show();
					}
					else{
						//服务器繁忙
						dialog.dismiss();
						Toast.makeText(getActivity(), "服务器繁忙请重试...", Toast.LENGTH_SHORT).show();
					}
				}catch (JSONException e) {
					dialog.dismiss();
					Toast.makeText(getActivity(), "数据解析错误...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} 
            }
		});
	}
	
	/**
	 * One icon shared by every shop marker; it is recycled in onDestroy after the map view is
	 * destroyed.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory  
            .fromResource(R.drawable.icon_gcoding);
	/**
	 * Turns each server entry into a Doctor. An entry with a null or empty lat is skipped and gets
	 * neither a list slot nor a marker. The camera animates to each kept entry in turn, so it ends
	 * on the last kept one.
	 */
	private void setOverLay(JSONArray json){
		dialog.dismiss();
		for(int i=0;i<json.size();i++){
			JSONObject jo =	json.getJSONObject(i);
			String lat = jo.getString("lat");
			String lon = jo.getString("lon");
			String dpname = jo.getString("dpname");
			String uid = jo.getString("uid");
			String realname = jo.getString("realname");
			String uname = jo.getString("uname_");
			String phone = jo.getString("phone_");
			String email = jo.getString("email");
			String province = jo.getString("province");
			String city = jo.getString("city");
			String residedist = jo.getString("residedist");
			String birthcommunity = jo.getString("birthcommunity");
			String dpmiaoshu = jo.getString("dpmiaoshu");
			jo.getString("icon");
			String usericon = jo.getString("usericon");
			String imgs = jo.getString("imgs");
			
			Doctor doctor = new Doctor();
			doctor.setUid(uid);
			doctor.setBirthcommunity(birthcommunity);
			doctor.setLat(lat);
			doctor.setLon(lon);
			doctor.setDpname(dpname);
			doctor.setRealname(realname);
			doctor.setUname(uname);
			doctor.setUsericon(usericon);
			doctor.setPhone(phone);
			doctor.setEmail(email);
			doctor.setProvince(province);
			doctor.setCity(city);
			doctor.setResidedist(residedist);
			doctor.setBirthcommunity(birthcommunity);
			doctor.setDpmiaoshu(dpmiaoshu);
			doctor.setIcon(usericon);
			doctor.setTeseImgs(imgs);
			
			if(lat==null || lat.equals(""))
			{
				continue;
			}else{
				// Added before the marker is created so list order matches marker order.
				doctors.add(doctor);
				double la = Double.parseDouble(lat);
				double lo = Double.parseDouble(lon);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(la, lo), 15.0f); 
			    mBaiduMap.animateMapStatus(u); 

				// zIndex grows with the array index, so later entries draw above earlier ones; for
				// example i = 0 gives 9 and i = 3 gives 12. Skipped entries leave gaps because i
				// still counts them.
				OverlayOptions o = new MarkerOptions().position(new LatLng(la, lo)).icon(bd).zIndex(i+9).draggable(false);  
		        Marker mMarker = (Marker) mBaiduMap.addOverlay(o);
		        Bundle bundle = new Bundle();
				// The marker click listener reads this "doctor" key back; markers without it are
				// ignored there.
				bundle.putSerializable("doctor", doctor);
				mMarker.setExtraInfo(bundle);
			}			 
		}
	}
	
	/**
	 * Needs mapView, mMarkerInfoLy, Search_city_txt and et_search already found, since the
	 * listeners and the closing search use them.
	 */
	private void setUpMap()  
    {  
        mBaiduMap = mapView.getMap();  
        // 开启定位图层  
        mBaiduMap.setMyLocationEnabled(true);  
        mBaiduMap  
        .setOnMapClickListener(new BaiduMap.OnMapClickListener() {  
            public boolean onMapPoiClick(MapPoi poi) {return false;}
            // Tapping empty map closes both the info panel and the info window.
            public void onMapClick(LatLng point) {  
                mMarkerInfoLy.setVisibility(View.GONE); 
                mBaiduMap.hideInfoWindow();
            } 
        });  
        
     // 定位初始化  
        mLocClient = new LocationClient(getActivity());  
        mLocClient.registerLocationListener(myListener);  
        // GPS on, bd09ll coordinates, a 5000 ms request interval, and address fields enabled so
        // the listener gets province, city and district.
        LocationClientOption option = new LocationClientOption();  
        option.setOpenGps(true);// 打开gps  
        option.setCoorType("bd09ll"); // 设置坐标类型  
        option.setScanSpan(5000);  
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocClient.setLocOption(option);  
        mLocClient.start();
        
     // marker点击事件  
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()  
        {  
            @Override  
            public boolean onMarkerClick(final Marker marker)  
            {  
                Button btn = null;
                final Doctor doctor;  
                if(marker.getExtraInfo()==null)  
                    return false;  
              
                if(marker.getExtraInfo().get("doctor")!=null)  
                {  
                     doctor = (Doctor) marker.getExtraInfo().get("doctor");  
                }  
                else  
                return false;  
                // The button is the info-window content; it shows the shop name and opens
                // DianpuInfoActivity with this Doctor when tapped.
                btn = new Button(getActivity().getApplicationContext());
                btn.setBackgroundResource(R.drawable.location_tips); 
                btn.setOnClickListener(new View.OnClickListener() { 
                     @Override 
                     public void onClick(View v) { 
                    	 Intent intent = new Intent(getActivity(), DianpuInfoActivity.class);
                    	 Bundle mBundle = new Bundle();
                    	 mBundle.putSerializable("doctor",doctor);
                    	 intent.putExtras(mBundle);
                    	 startActivity(intent);
                     } 
                }); 
                btn.setTextColor(Color.WHITE);
                btn.setText(doctor.getDpname());
                btn.setTextColor(Color.WHITE);
                LatLng ll = marker.getPosition();

                // Distance is in metres. The label divides by 1000 and keeps two decimals, so
                // 2345.6 m becomes "2.35 "; before any fix localPosition is null and the label
                // shows "-- ".
                double len = DistanceUtil.getDistance(localPosition, ll);
                
                // The -47 offset lifts the window above the marker icon.
                InfoWindow mInfoWindow = new InfoWindow(btn, marker.getPosition(), -47);               
                mBaiduMap.showInfoWindow(mInfoWindow); 
                mMarkerInfoLy.setVisibility(View.VISIBLE);
                
                popupInfo(mMarkerInfoLy, doctor , localPosition == null ? "-- " : String.format("%.2f ",len/1000));
                mMarkerInfoLy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), DianpuInfoActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("doctor",doctor);
						intent.putExtras(mBundle);
						startActivity(intent);
					}
				});
               
                
                // Returning true marks the click as handled.
                return true;  
            }  
        });
        // First server load at start-up, sent before any location callback, so it uses whatever
        // text the label and box hold in the layout; unlike the other searches it sends no
        // "hporder" key.
        String area = Search_city_txt.getText().toString();
        String searchText = et_search.getText().toString();
        Map<String,String> map = new HashMap<String,String>();
        map.put("area", area);
        map.put("bname", searchText);
        map.put("dpzhuanke", "");
        search(map);
    }  
    
    /**
     * Fills the panel with the shop name and a preformatted distance in kilometres. The route
     * icon's listener is replaced on every call so it always routes to the latest tapped shop.
     */
    protected void popupInfo(RelativeLayout mMarkerLy, final Doctor info, String len) {

		// populate the markerinfowindow views  
		ViewHolder holder = (ViewHolder) mMarkerLy.getTag(); 
		// The holder is built once per panel and kept as its tag; later calls reuse it.
		if(holder==null)
		{ 
			holder = new ViewHolder(); 
			holder.infoName = (TextView) mMarkerLy.findViewById(R.id.info_name); 
			holder.infoDistance = (TextView) mMarkerLy.findViewById(R.id.info_distance); 
			holder.infoZan = (ImageView) mMarkerLy.findViewById(R.id.info_zan);              
			mMarkerLy.setTag(holder); 
		} 
		holder = (ViewHolder) mMarkerLy.getTag(); 
		
		holder.infoName.setText(info.getDpname());
		
		holder.infoDistance.setText("直线距离："+len+" 公里");
		holder.infoZan.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View v) { 
                Toast.makeText(getActivity(), "开始规划路径！", Toast.LENGTH_SHORT).show();
                // The start is localll, the first fix, not the latest localPosition; the end is
                // the shop's stored coordinates.
                PlanNode stNode = PlanNode.withLocation(localll);     
                double la = Double.parseDouble(info.getLat());
                double lo = Double.parseDouble(info.getLon());
                PlanNode edNode = PlanNode.withLocation(new LatLng(la, lo));
                mSearch.drivingSearch((new DrivingRoutePlanOption())
        				.from(stNode)
        				.to(edNode));
            } 
       });
	}

	/**
	 * Posts the located province, city and district with the stored hxid. A success response needs
	 * no handling here; only a parse error shows a toast.
	 */
	private void updatePC(String province ,String city ,String district){
		String hxid = LocalUserInfo.getInstance(getActivity()).getUserInfo("hxid");
		Map<String,String> map = new HashMap<String,String>();
		map.put("province", province);
		map.put("city", city);
		map.put("district", district);
		map.put("hxid", hxid);
		String myurl = "http://203.0.113.10:8080/dhServer/updatePC.do";
		LoadDataFromServer task = new LoadDataFromServer(getActivity(), myurl, map);
		task.getData(new LoadDataFromServer.DataCallBack() {
			@Override
			public void onDataCallBack(JSONObject data) {
				try{
					int code = data.getInteger("code");
				}catch (JSONException e) {
					dialog.dismiss();
					Toast.makeText(getActivity(), "数据解析错误...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} 
            }
		});
	}
    
	/**
	 * Only RESULT_OK results are handled; code 1 is the city picker, 2 the search form, 3 a
	 * coordinate pair to centre on.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 1://代表的是第一个  
				Search_city_txt.setText(data.getStringExtra("area"));
				// Only the label changes here; the POI result handler recentres the map and
				// reloads the server list for the new city.
				mPoiSearch.searchInCity((new PoiCitySearchOption()).city(Search_city_txt.getText().toString()).keyword("政府").pageNum(5));
			break;
			case 2:
				String bm = data.getStringExtra("bm");
				String zk = data.getStringExtra("zk");
				String hporder = data.getStringExtra("hporder");
				String area = data.getStringExtra("area");
				// Maps the form's area choice to the server's area. Empty or "本地区" uses the
				// label's city; "全国" sends an empty area and shows "全国" on the label; "本省" sends
				// the stored province and shows it on the label.
				if(area==null || area.equals("")){
					area = Search_city_txt.getText().toString();
				}else{
					if(area.equals("本地区")){
						area = Search_city_txt.getText().toString();
					}
					if(area.equals("全国")){
						area = "";
						Search_city_txt.setText("全国");
					}
					if(area.equals("本省")){
						area = LocalUserInfo.getInstance(getActivity()).getUserInfo("province");
						Search_city_txt.setText(area);
					}
				}
				Map<String,String> map = new HashMap<String,String>();
	               map.put("area", area);
	               map.put("bname", bm);
	               map.put("dpzhuanke", zk);
	               map.put("hporder", hporder);
	               search(map);
			break;
			case 3:
				String lat = data.getStringExtra("lat");
				String lon = data.getStringExtra("lon");
				
				double la = Double.parseDouble(lat);
				double lo = Double.parseDouble(lon);						
				  // Same centring as a list pick: zoom 15, with the panel, info window and any
				  // route overlay cleared.
				  MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(la, lo), 15.0f); 
                  mBaiduMap.animateMapStatus(u);
                  mMarkerInfoLy.setVisibility(View.GONE); 
                  mBaiduMap.hideInfoWindow();
                  if (routeOverlay != null) {
              		routeOverlay.removeFromMap();
              	}
				
			break;
			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// MapView needs the host's resume and pause forwarded to it.
		mapView.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	public void onDestroy() {
		// The location client is stopped and the searchers destroyed before the map view; the
		// shared marker icon is recycled only after the map is gone.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		mPoiSearch.destroy();
		mSearch.destroy();
		mapView.onDestroy();
		super.onDestroy();
		bd.recycle();
	}
	// 定位监听  
    public class MyLocationListenner implements BDLocationListener  
    {  
        @Override  
        public void onReceiveLocation(BDLocation location)  
        {  
            // map view 销毁后不在处理新接收的位置  
            if (location == null || mapView == null)  
                return;  
           String province = location.getProvince();
           String city = location.getCity();
           String district = location.getDistrict();
           // A located district is stored only when the profile's district is an empty string, so
           // an existing value is never overwritten.
           if (district != null && !district.equals("")) {
				String resideDist = LocalUserInfo.getInstance(getActivity()).getUserInfo("district");
				if(resideDist.equals("")){
					LocalUserInfo.getInstance(getActivity()).setUserInfo("district", district);//居住区县
				}
			}
           
            MyLocationData locData = new MyLocationData.Builder()  
                    .accuracy(location.getRadius())  
                    .direction(100).latitude(location.getLatitude())  
                    .longitude(location.getLongitude()).build();  
            localPosition = new LatLng(location.getLatitude(),location.getLongitude());//经纬度坐标
            mBaiduMap.setMyLocationData(locData);  
            if (isFirstLoc)  
            {  
                isFirstLoc = false;  
                localll = new LatLng(location.getLatitude(),location.getLongitude());  
                float maxZoom = mBaiduMap.getMaxZoomLevel();
                // Zooms two levels short of the maximum; with a maximum of 21 the map zooms to 19.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(localll, maxZoom-2); 
                mBaiduMap.animateMapStatus(u);
                
                String localProvince = LocalUserInfo.getInstance(getActivity()).getUserInfo("province");
                String localCity = LocalUserInfo.getInstance(getActivity()).getUserInfo("city");
                String localDistrict = LocalUserInfo.getInstance(getActivity()).getUserInfo("district");
                // If the profile already has province, city and district, nothing is saved or
                // sent. Otherwise the located values are used only when all three are non-empty:
                // they are stored, lo_city is set, and updatePC posts them.
                if (!localProvince.equals("") && !localCity.equals("") && !localDistrict.equals("")) {
					
				}else{
					if(province!=null && !province.equals("") &&
							city!=null && !city.equals("") &&
							district!=null && !district.equals("")){
						lo_city = city;
						LocalUserInfo.getInstance(getActivity()).setUserInfo("province", province);
						LocalUserInfo.getInstance(getActivity()).setUserInfo("city", city);
						LocalUserInfo.getInstance(getActivity()).setUserInfo("district", district);
						updatePC( province ,city ,district );
					}
				}
                
                // The label prefers the located city and falls back to the stored profile city.
                if(city!=null && !city.equals("")){
                	Search_city_txt.setText(city);
                }else{
                	Search_city_txt.setText(LocalUserInfo.getInstance(getActivity()).getUserInfo("city"));
                }
            }  
            // Stopping here means the 5000 ms interval yields no further fixes after this one.
            if  (mLocClient.isStarted())  
            {  
                mLocClient.unRegisterLocationListener(myListener);  
                mLocClient.stop();  
            }  
        }  
    }  

    // 定位  
	LatLng localll;  
    public MyLocationListenner myListener = new MyLocationListenner();  
    boolean isFirstLoc = true;// 是否首次定位   
    
    /**
     * Any error shows a toast and returns. On success it hides the panel and info window, removes
     * the previous route, and draws the first route line with custom start and end icons, zooming
     * to fit it. The overlay is kept in routeOverlay so the next route, a list pick or a
     * requestCode 3 result can remove it.
     */
    @Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(getActivity(), "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			mMarkerInfoLy.setVisibility(View.GONE); 
            mBaiduMap.hideInfoWindow();
			if (routeOverlay != null) {
        		routeOverlay.removeFromMap();
        	}			
			route = result.getRouteLines().get(0);
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	/**
	 * Only drivingSearch is called in this class, so transit results never arrive.
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
	}
    
	/**
	 * A driving route overlay whose start and end markers use this app's drawables instead of the
	 * defaults.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		}
	}
	
	/**
	 * The last route line drawn by onGetDrivingRouteResult.
	 */
	RouteLine route = null;
	/**
	 * Null until the first route is drawn; every place that clears a route checks for null first.
	 */
	OverlayManager routeOverlay = null;
}
