/*
 * Drives the main activity under Robolectric to the map tab and checks the clinic map from end to
 * end. It covers an optional location fix given through system properties, marker taps that open a
 * distance panel and an info window, the city picker, the search screen's filters, the clinic list
 * dialog and the clinic page with paged reviews. showMap must run before any helper that reads
 * main or map, since it is the only place those fields are set. forResult and returnTo work as a
 * pair, so a screen the map launched hands its result back to the map.
 */
package com.calrano.doctor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.calrano.doctor.AppTestCase;
import com.calrano.doctor.MainActivity;
import com.calrano.doctor.R;
import com.calrano.doctor.activity.ActivityDPList;
import com.calrano.doctor.base.Doctor;
import com.calrano.doctor.base.LocalUserInfo;
import com.calrano.doctor.util.Constant;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;

/** The map, the clinic page, the clinic list picker. */
public class MapTest extends AppTestCase {
	/**
	 * Property suffixes in the order showMap takes its arguments; a shorter fix sets only the
	 * leading keys.
	 */
	private static final String[] FIX = { "lat", "lon", "province", "city", "district" };
	/**
	 * One value per key in FIX, in the same order; its district is the one the first test later
	 * expects in the user's stored and uploaded record.
	 */
	private static final String[] AT_ZHANGYI = { "39.9219", "116.4436", "北京市", "北京市", "朝阳区" };
	private MainActivity main;
	private FragmentMap map;

	/**
	 * System properties are JVM-wide, so clearing them after each test makes the next activity
	 * start with no fix unless that test sets one.
	 */
	@After
	public void clearFix() {
		for (String k : FIX) {
			System.clearProperty("baidu.location." + k);
		}
	}

	/** The map tab after a location fix (lat, lon, province, city, district) or none, with the first clinics shown. */
	private void showMap(String... fix) {
		// Each value goes under "baidu.location." plus the key at the same index, so fix[2]
		// becomes baidu.location.province.
		for (int i = 0; i < fix.length; i++) {
			System.setProperty("baidu.location." + FIX[i], fix[i]);
		}
		// setup() takes the activity through create, start and resume, so the tab views exist
		// before the click.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_map).performClick();
		// The fragment swap may not have happened yet, so this polls until the container holds a
		// FragmentMap before the cast below.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentMap);
		map = (FragmentMap) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// Waits for the two markers of the first clinic load; with a fix it also waits until the
		// city label is filled, with none only the markers count.
		waitFor(() -> markers() == 2 && (fix.length == 0 || text(R.id.Search_city_txt).length() > 0));
	}

	/**
	 * Returns 0 while the map object does not exist yet, so waitFor can poll this before the
	 * fragment has finished starting.
	 */
	private int markers() {
		return map.mBaiduMap == null ? 0 : map.mBaiduMap.getMarkers().size();
	}

	private String text(int id) {
		return ((TextView) map.getView().findViewById(id)).getText().toString();
	}

	/**
	 * Matches on the Doctor stored under "doctor" in each marker's extra info; fails the test with
	 * the name as message instead of returning null.
	 */
	private Marker marker(String dpname) {
		for (Marker m : map.mBaiduMap.getMarkers()) {
			if (dpname.equals(((Doctor) m.getExtraInfo().get("doctor")).getDpname())) {
				return m;
			}
		}
		throw new AssertionError(dpname);
	}

	/** Opens the screen the map started for a result, and hands the map what the screen returns. */
	private Activity forResult(int id) throws Exception {
		// peek leaves the started intent queued, so returnTo can later take it with getNext and
		// pair it with the result.
		map.getView().findViewById(id).performClick();
		return open(shadowOf(main).peekNextStartedActivityForResult().intent);
	}

	/**
	 * Requires the screen to have finished with RESULT_OK, then delivers its result intent to main
	 * against the intent main started, which routes it to the map fragment.
	 */
	private void returnTo(Activity screen) {
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(screen).getResultIntent());
	}

	/** The clinic list that a search after the first opens by itself. */
	private String listDialog() {
		// Joins rows 0 and 1, so the caller must expect at least two rows.
		ListView lv = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dplist);
		return row(lv, 0) + row(lv, 1);
	}

	@Test
	public void fixFillsTheRegionAndATappedClinicShowsItsDistanceAndRoute() throws Exception {
		// Logged in with an empty region, so the province, city and district checked next can only
		// come from the fix.
		loginAs("13800000003", "5", "U", "", "", "");
		showMap(AT_ZHANGYI);
		assertEquals("北京市", text(R.id.Search_city_txt));
		LocalUserInfo info = LocalUserInfo.getInstance(main);
		assertEquals("北京市北京市朝阳区", info.getUserInfo("province") + info.getUserInfo("city") + info.getUserInfo("district"));
		// The fix's district must also reach the server's user record; the upload is asynchronous,
		// so this polls.
		waitFor(() -> post(Constant.URL_Search_User + "?hxid=13800000003").toString().contains("朝阳区"));
		// a marker tap: the info window and the panel with the straight-line distance from the fix
		Marker lier = marker("李二内科诊所");
		assertTrue(map.mBaiduMap.performMarkerClick(lier));
		View panel = map.getView().findViewById(R.id.id_marker_info);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Recomputes the expected distance with the same utility, from the fix's coordinates to
		// the marker, divided by 1000 to get kilometres shown with two decimals.
		double km = DistanceUtil.getDistance(new LatLng(39.9219, 116.4436), lier.getPosition()) / 1000;
		assertEquals(String.format("直线距离：%.2f  公里", km), text(R.id.info_distance));
		assertEquals("李二内科诊所", text(R.id.info_name));
		View window = map.mBaiduMap.getInfoWindow().view;
		assertEquals("李二内科诊所", ((TextView) window).getText().toString());
		window.performClick();
		// The info window and the panel both open the clinic page with the tapped Doctor as
		// serializable extra "doctor"; uid "2" is that clinic.
		assertEquals("2", ((Doctor) shadowOf(main).getNextStartedActivity().getSerializableExtra("doctor")).getUid());
		panel.performClick();
		assertEquals("2", ((Doctor) shadowOf(main).getNextStartedActivity().getSerializableExtra("doctor")).getUid());
		// a map tap closes both; the route from the panel adds its start and end
		map.mBaiduMap.performMapClick(new LatLng(0, 0));
		assertEquals(View.GONE, panel.getVisibility());
		assertNull(map.mBaiduMap.getInfoWindow());
		map.mBaiduMap.performMarkerClick(lier);
		map.getView().findViewById(R.id.info_zan).performClick();
		assertEquals("开始规划路径！", ShadowToast.getTextOfLatestToast());
		// Route planning adds a start marker and an end marker to the two clinic markers, giving
		// four.
		waitFor(() -> markers() == 4);
		assertEquals(View.GONE, panel.getVisibility());
		assertNull(map.mBaiduMap.getInfoWindow());
		// the city picker is told the fix's city
		assertTrue(text(forResult(R.id.Search_city_txt), R.id.city_current).contains("北京市"));
	}

	@Test
	public void clinicListsPanTheMapOrReturnTheClinicsPlace() throws Exception {
		loginAs("zhangyi", "1", "D", "北京市", "北京市", "朝阳区");
		showMap(AT_ZHANGYI);
		// This button opens the clinic list dialog directly, with no search first.
		map.getView().findViewById(R.id.iv_more).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Each row is the name and description, each followed by a newline, two clinics in the
		// server's order.
		assertEquals("张一儿科诊所\n专治小儿感冒、发热、咳嗽。\n李二内科诊所\n高血压、糖尿病慢病管理。\n", listDialog());
		// Tapping row 1 centres the map on that clinic and dismisses the dialog.
		tap((ListView) dialog.findViewById(R.id.dplist), 1);
		MapStatusUpdate status = map.mBaiduMap.getMapStatus();
		// A tolerance of 1e-9 demands the clinic's stored coordinates exactly.
		assertEquals(31.2215, status.target.latitude, 1e-9);
		assertEquals(121.5447, status.target.longitude, 1e-9);
		assertFalse(dialog.isShowing());
		// the picker returns the tapped clinic's place
		Activity picker = Robolectric.buildActivity(ActivityDPList.class,
				new Intent().putExtra("doctors", new ArrayList<>(map.doctors))).setup().get();
		// ActivityDPList, given the map's current doctors as extra "doctors", returns the tapped
		// row's lat and lon as strings and finishes itself.
		tap((ListView) picker.findViewById(R.id.dplist), 1);
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("31.2215", result.getStringExtra("lat"));
		assertEquals("121.5447", result.getStringExtra("lon"));
		assertTrue(picker.isFinishing());
		// a clinic without a place has no marker and is left off the list
		((JSONObject) field(field(server, "api"), "db")).getJSONArray("users").getJSONObject(1).put("lat", "");
		// A nationwide search with empty filters reloads every clinic and, as a later search,
		// opens the list dialog by itself.
		search("", "", R.id.tv_content3);
		waitFor(() -> markers() == 1);
		ListView lv = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dplist);
		assertEquals(1, rows(lv));
		assertEquals("张一儿科诊所\n专治小儿感冒、发热、咳嗽。\n", row(lv, 0));
	}

	/** Picks the city at the row of the city picker that the city label opens. */
	private void pickCity(int row) throws Exception {
		// forResult opens the picker from the city label; the row picks a city, and returnTo hands
		// the choice back to the map.
		Activity cities = forResult(R.id.Search_city_txt);
		tap((ListView) cities.findViewById(R.id.city_list), row);
		returnTo(cities);
	}

	@Test
	public void pickedCityCentresTheMapAndShowsItsClinics() throws Exception {
		loginAs("13800000003", "5", "U", "", "", "");
		showMap(); // no location fix
		// 天津市, which has no clinics: the map moves there
		pickCity(2);
		// The empty result arrives asynchronously, so this polls for any toast before reading the
		// latest one.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("没有查询到结果...", ShadowToast.getTextOfLatestToast());
		// The earlier markers are cleared, and the centre still moves to the picked city.
		assertEquals(0, markers());
		LatLng centre = map.mBaiduMap.getMapStatus().target;
		assertEquals(39.0842, centre.latitude, 1e-9);
		assertEquals(117.2010, centre.longitude, 1e-9);
		// 上海市: its clinics
		pickCity(1);
		// The label takes the picked city's name straight away, before the clinics load.
		assertEquals("上海市", text(R.id.Search_city_txt));
		waitFor(() -> markers() == 1);
		assertEquals("李二内科诊所", ((Doctor) map.mBaiduMap.getMarkers().get(0).getExtraInfo().get("doctor")).getDpname());
	}

	/** ActivitySearch's filters; scope: 0 keeps 本地区, else the row of 本省 or 全国. */
	private void search(String name, String speciality, int scope) throws Exception {
		// Opens the search screen for a result and fills the name and speciality fields before the
		// optional scope pick.
		Activity search = forResult(R.id.et_search);
		((EditText) search.findViewById(R.id.et_bm)).setText(name);
		((EditText) search.findViewById(R.id.et_zk)).setText(speciality);
		// Scope 0 skips the region dialog and keeps its default; any other value is the id of a
		// row in the dialog that the region row opens.
		if (scope != 0) {
			search.findViewById(R.id.rldiqu).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(scope).performClick();
		}
		// The button must finish the screen with RESULT_OK, which returnTo asserts.
		search.findViewById(R.id.btn_search).performClick();
		returnTo(search);
	}

	/**
	 * Fails unless exactly one marker is shown, then returns that clinic's uid.
	 */
	private String onlyClinic() {
		assertEquals(1, markers());
		return ((Doctor) map.mBaiduMap.getMarkers().get(0).getExtraInfo().get("doctor")).getUid();
	}

	@Test
	public void searchFiltersFindClinics() throws Exception {
		// The stored region differs from the fix, so the local scope (the city from the fix) and
		// the province scope (the user's province) search different places.
		loginAs("13800000001", "3", "U", "北京市", "北京市", "朝阳区");
		showMap("31.2304", "121.4737", "上海市", "上海市", "黄浦区");
		// 本地区: the city shown (上海市, from the fix)
		search("", "", 0);
		waitFor(() -> markers() > 0);
		assertEquals("2", onlyClinic());
		// 本省: the user's province; the speciality filters
		search("", "内科", R.id.tv_content2);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("没有查询到结果...", ShadowToast.getTextOfLatestToast());
		// The province scope also puts the user's province into the city label.
		assertEquals("北京市", text(R.id.Search_city_txt));
		assertEquals(0, markers());
		// 全国, by name
		search("张一", "", R.id.tv_content3);
		waitFor(() -> markers() > 0);
		assertEquals("1", onlyClinic());
		assertEquals("全国", text(R.id.Search_city_txt));
		// 全国, best rated first (李二 100% good reviews, 张一 67%)
		search("", "", R.id.tv_content3);
		waitFor(() -> markers() == 2);
		// As a later search, this opens the list dialog by itself, with the better rated clinic
		// first.
		assertTrue(listDialog().startsWith("李二内科诊所"));
	}

	@Test
	public void clinicPageShowsDetailsAndPagesReviews() throws Exception {
		// Posts eight good reviews, named c1 to c8, to the server before the app starts; the text
		// is URL-encoded because it is not ASCII.
		for (int i = 1; i <= 8; i++) {
			post(Constant.URL_ADD_PJ + "?uid=1&cid=4&pjType=1&cname=c" + i + "&pjContent=" + URLEncoder.encode("第" + i + "条好评", "UTF-8"));
		}
		loginAs("13800000001", "3", "U", "北京市", "北京市", "朝阳区");
		showMap(AT_ZHANGYI);
		map.mBaiduMap.performMarkerClick(marker("张一儿科诊所"));
		map.getView().findViewById(R.id.id_marker_info).performClick();
		// open builds the clinic page from the intent the panel click started.
		Activity page = open(shadowOf(main).getNextStartedActivity());
		// The page's texts, in view order, give the name, doctor, phone, then an address made of
		// province, city, district and street, then the description.
		assertTrue(texts(page.getWindow().getDecorView()).contains("张一儿科诊所\n医生：\n张一\n电话：\n01065000001\n"
				+ "地址：\n北京市北京市朝阳区朝阳门社区\n专治小儿感冒、发热、咳嗽。\n"));
		assertEquals(2, ((LinearLayout) page.findViewById(R.id.dianpu_imgs)).getChildCount());
		// 11 reviews, 10 a page, newest first
		ListView lv = page.findViewById(R.id.frg_pingjia_xlistview);
		waitFor(() -> rows(lv) == 10);
		// Row 1 holds c8, the last review posted, which shows the newest comes first.
		assertTrue(row(lv, 1).startsWith("c8\n"));
		// more loads the second page with the one remaining review, an older one already on the
		// server.
		more(lv);
		waitFor(() -> rows(lv) == 11);
		assertTrue(row(lv, 11).contains("张医生非常耐心"));
		// Pulling to refresh reloads only the first page, back to ten rows.
		pull(lv);
		waitFor(() -> rows(lv) == 10);
	}
}
