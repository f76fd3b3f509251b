/*
 * Robolectric tests for the help-request flow. YiNanActivity's specialty grid sends a patient to
 * AddQuestionActivity and a doctor to ForHelpActivity, and the tests then post, page, view, cancel
 * and delete requests. Helpers build the grid's intent for a scope and position, wait for a list
 * to reach a row count, confirm dialogs, query the server's request list directly, and return file
 * paths as the gallery picker's result. Tests that need paging first add eleven requests through
 * the add URL, so a list holds more than one page. Results are checked both on screen and in the
 * server's stored list.
 */
package com.calrano.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.calrano.doctor.AppTestCase;
import com.calrano.doctor.R;
import com.calrano.doctor.util.Constant;
import com.calrano.doctor.view.HackyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

/** Hard cases, asking for help, the big picture, and ForHelpActivity's paging. */
public class HelpTest extends AppTestCase {

	/** YiNanActivity's intent for the specialty at grid position index, in the scope given by the row id. */
	private static Intent yiNan(int scope, int index) {
		// A fresh grid screen per call means each scope click starts from the screen's defaults.
		YiNanActivity y = Robolectric.buildActivity(YiNanActivity.class).setup().get();
		GridView grid = y.findViewById(R.id.yinan_gridview);
		// The grid must hold all twelve specialties before a position is tapped.
		assertEquals(12, grid.getAdapter().getCount());
		// The scope row is clicked before the grid tap because the started intent carries the
		// chosen scope.
		y.findViewById(scope).performClick();
		// performItemClick needs the item's view; the index serves as both position and id.
		grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
		return shadowOf(y).getNextStartedActivity();
	}

	private static ListView list(Activity a, int id, int n) {
		ListView lv = a.findViewById(id);
		// Rows arrive asynchronously, so the helper polls until the row count matches before
		// returning the list.
		waitFor(() -> rows(lv) == n);
		return lv;
	}

	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static JSONArray requests(String query) throws Exception {
		// The server answers with the requests in its qlist array.
		return post(Constant.URL_QU_LIST_U + "?" + query).getJSONArray("qlist");
	}

	/** A copy of the stand-in's picture in a new file, as the gallery picker gives it. */
	private static String picture() throws Exception {
		// Each call makes its own temporary file, so paths differ. That lets a later pick drop one
		// picture by its path.
		File f = File.createTempFile("help", ".png");
		f.deleteOnExit();
		try (InputStream in = HelpTest.class.getResourceAsStream("/dhserver/files/help.png")) {
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return f.getPath();
	}

	/** Returns the paths from the gallery picker that the screen's 添加图片 starts. */
	private static void pick(Activity a, String... paths) {
		a.findViewById(R.id.help_addpic).performClick();
		// The result answers the request started by the add-picture click. A later call passes the
		// whole selection again, and the screen replaces its pictures with it, as the picker does.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths))));
	}

	private static int shown(ViewGroup g) {
		int n = 0;
		for (int i = 0; i < g.getChildCount(); i++) {
			// Hidden children are not counted, so the result is the number of pictures actually on
			// screen.
			n += g.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	/** The picture on screen comes from the stand-in's 16x16 PNG. */
	private static void assertShown(Activity big) {
		ImageView photo = (ImageView) ((ViewGroup) big.findViewById(R.id.big_image_layout)).getChildAt(0);
		// The image loads asynchronously, so the drawable can be null at first.
		waitFor(() -> photo.getDrawable() != null);
		assertEquals(16, photo.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void doctorsGetTheRequestsAndPatientsTheirOwn() {
		loginAs("13800000001", "3", "U", "北京市", "北京市", "朝阳区");
		// A patient choosing the nation scope and grid position 2 is sent to AddQuestionActivity
		// with flag 2 and kid 1.
		Intent ask = yiNan(R.id.id_local_nation, 2);
		assertEquals(AddQuestionActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(2, ask.getIntExtra("flag", -1));
		assertEquals(1, ask.getIntExtra("kid", -1));
		loginAs("zhangyi", "1", "D", "北京市", "北京市", "朝阳区");
		// A doctor choosing the province scope and position 0 gets ForHelpActivity with flag 1,
		// kid 3 and the specialty's name.
		Intent help = yiNan(R.id.id_local_province, 0);
		assertEquals(ForHelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(1, help.getIntExtra("flag", -1));
		assertEquals(3, help.getIntExtra("kid", -1));
		assertEquals("儿科", help.getStringExtra("kname"));
	}

	@Test
	public void doctorBrowsesRequestsTheirPicturesAndPosters() throws Exception {
		loginAs("zhangyi", "1", "D", "北京市", "北京市", "朝阳区");
		ForHelpActivity a = open(yiNan(R.id.id_local_province, 0));
		// The title joins the doctor's province and the specialty with a hyphen.
		assertEquals("北京市-儿科", ((TextView) a.findViewById(R.id.forhelp_title)).getText().toString());
		// Row positions start at 1 because position 0 is taken by the list header, so two requests
		// fill rows 1 and 2.
		ListView lv = list(a, R.id.forhelp_xlistview, 2);
		assertTrue(row(lv, 1).contains("孙小刚\n婴儿湿疹\n"));
		// a row opens the request
		tap(lv, 1);
		// Opening a row starts a screen that shows the request's name in its edit field.
		Activity shown = open(shadowOf(a).getNextStartedActivity());
		assertEquals("婴儿湿疹", ((EditText) shown.findViewById(R.id.help_add_name)).getText().toString());
		// a picture opens the full-screen pager; back closes it, back again the screen
		View second = lv.getAdapter().getView(2, null, lv);
		// Tapping the second picture of row 2 opens the pager with that row's two pictures,
		// positioned on the tapped one.
		second.findViewById(R.id.case_item_img2).performClick();
		HackyViewPager pager = a.findViewById(R.id.forhelp_view_pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.forhelp_list_Linear).getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		// Index 1 is the second picture, counting from 0.
		assertEquals(1, pager.getCurrentItem());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, pager.getVisibility());
		// The first back only hides the pager, so the activity is still running.
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// the poster's photo opens the poster's profile
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.help_user_img).performClick();
		// The poster's details are fetched before the profile opens, so the intent appears only
		// later.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(AddFriendsOneActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("13800000003", profile.getStringExtra("hxid"));
		assertEquals("孙小刚", profile.getStringExtra("nick"));
	}

	@Test
	public void refreshGoesBackToPageOneAndLoadMoreAsksForTheNextPage() throws Exception {
		// Eleven extra requests in specialty 3 for all regions give more than one page of ten.
		for (int i = 1; i <= 11; i++) {
			post(Constant.URL_QU_U_ADD + "?uid=3&zhuanke=3&province=ALL&city=ALL&zhengzhuang=x&bname=q" + i);
		}
		loginAs("zhangyi", "1", "D", "北京市", "北京市", "朝阳区");
		ForHelpActivity a = open(yiNan(R.id.id_local_nation, 0));
		// The first page holds ten rows.
		ListView lv = list(a, R.id.forhelp_xlistview, 10);
		more(lv);
		// Loading more appends the remaining three to reach thirteen, the nation-wide total for
		// this specialty.
		waitFor(() -> rows(lv) == 13);
		pull(lv);
		// A pull replaces the list with page one instead of adding to it, so the count falls back
		// to ten.
		waitFor(() -> rows(lv) == 10);
		// The last request added, q11, is in the first row, so the newest requests come first.
		assertTrue(row(lv, 1).contains("q11\n"));
		more(lv);
		waitFor(() -> rows(lv) == 13);
		// Row 13, the last one, is the oldest request.
		assertTrue(row(lv, 13).contains("孩子反复发烧\n"));
	}

	@Test
	public void patientPostsARequestWithPicturesAfterTheChecks() throws Exception {
		loginAs("13800000001", "3", "U", "北京市", "北京市", "朝阳区");
		AddQuestionActivity a = open(yiNan(R.id.id_local, 2));
		EditText name = a.findViewById(R.id.help_add_name);
		EditText content = a.findViewById(R.id.help_add_content);
		View ok = a.findViewById(R.id.help_add_ok);
		// the first taps wait for the new request's id
		waitFor(() -> {
			ok.performClick();
			return ShadowToast.getLatestToast() != null;
		});
		assertEquals("病名内容不能为空！", ShadowToast.getTextOfLatestToast());
		name.setText("胃痛");
		ok.performClick();
		assertEquals("描述内容不能为空！", ShadowToast.getTextOfLatestToast());
		// Builds exactly 100 characters. With the added full stop the text has 101, one over the
		// limit, while the bare 100 characters are accepted later.
		String hundred = new String(new char[100]).replace('\0', '痛');
		content.setText(hundred + "。");
		ok.performClick();
		assertEquals("描述内容字数不能超过100字", ShadowToast.getTextOfLatestToast());
		// None of the failed checks posted anything to the server.
		assertEquals(0, requests("uid=3&zhuanke=1").size());
		// three pictures picked, then one of them unticked in the picker
		String first = picture(), second = picture();
		pick(a, first, second, picture());
		pick(a, first, second);
		ViewGroup imgs = a.findViewById(R.id.help_imgs);
		// Only the two paths of the second pick remain on screen.
		assertEquals(2, shown(imgs));
		// a picked picture opens full screen from its file
		imgs.getChildAt(0).performClick();
		// A picked picture opens full screen from its local file.
		assertShown(open(shadowOf(a).getNextStartedActivity()));
		content.setText(hundred);
		ok.performClick();
		waitFor(a::isFinishing);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		JSONArray posted = requests("uid=3&zhuanke=1");
		assertEquals("胃痛", posted.getJSONObject(0).getString("bname"));
		assertEquals(hundred, posted.getJSONObject(0).getString("content"));
		// Both remaining pictures were uploaded with the request.
		assertEquals(2, posted.getJSONObject(0).getJSONArray("imgs").size());
	}

	@Test
	public void patientRemovesAPictureThatFailedToUploadAndPostsAgain() throws Exception {
		loginAs("13800000001", "3", "U", "北京市", "北京市", "朝阳区");
		AddQuestionActivity a = open(yiNan(R.id.id_local, 2));
		// The test polls the screen's caseID field until it is set, then fills the form.
		waitFor(() -> field(a, "caseID") != null);
		((EditText) a.findViewById(R.id.help_add_name)).setText("胃痛");
		((EditText) a.findViewById(R.id.help_add_content)).setText("饭后胃痛");
		// a picked path that can't be read: its upload fails, the other two go up
		pick(a, picture(), picture(), Files.createTempDirectory("help").toString());
		a.findViewById(R.id.help_add_ok).performClick();
		// A directory cannot be read as a file, so its upload reports an error while currtNum
		// counts the two pictures that did upload. The screen stays open.
		waitFor(() -> "上传图片出错！".equals(ShadowToast.getTextOfLatestToast()) && (int) field(a, "currtNum") == 2);
		assertFalse(a.isFinishing());
		((ViewGroup) a.findViewById(R.id.help_imgs)).getChildAt(2).performLongClick();
		a.findViewById(R.id.help_add_ok).performClick();
		waitFor(a::isFinishing);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void patientsListFailsWithAMessageThenPages() throws Exception {
		for (int i = 1; i <= 11; i++) {
			post(Constant.URL_QU_U_ADD + "?uid=3&zhuanke=3&province=ALL&city=ALL&zhengzhuang=x&bname=q" + i);
		}
		loginAs("13800000001", "3", "U", "北京市", "北京市", "朝阳区");
		ActivityController<ForHelpActivity> c = Robolectric.buildActivity(ForHelpActivity.class,
				new Intent(yiNan(R.id.id_local, 0)).setClass(RuntimeEnvironment.getApplication(), ForHelpActivity.class));
		// The first load is expected to fail and show its message.
		failsWith("获取信息失败！", c::setup);
		// After that failure the progress bar is hidden.
		assertEquals(View.GONE, c.get().findViewById(R.id.forhelp_list_progressbar).getVisibility());
		// a pull loads the first page, load more the rest
		ListView lv = c.get().findViewById(R.id.forhelp_xlistview);
		pull(lv);
		// A pull loads ten rows, the first page.
		waitFor(() -> rows(lv) == 10);
		more(lv);
		// Loading more brings the rest, for twelve rows in all.
		waitFor(() -> rows(lv) == 12);
	}

	@Test
	public void patientSeesTheirRequestAndCancelsIt() throws Exception {
		loginAs("13800000001", "3", "U", "北京市", "北京市", "朝阳区");
		AddQuestionActivity a = open(yiNan(R.id.id_local, 0));
		EditText name = a.findViewById(R.id.help_add_name);
		// The request's name appears once its stored details have loaded.
		waitFor(() -> name.getText().length() > 0);
		assertEquals("孩子反复发烧", name.getText().toString());
		assertEquals("求助信息", ((TextView) a.findViewById(R.id.add_help_title)).getText().toString());
		// A stored request can't be submitted again, only viewed or cancelled.
		assertFalse(a.findViewById(R.id.help_add_ok).isEnabled());
		ViewGroup imgs = a.findViewById(R.id.help_imgs);
		assertEquals(2, imgs.getChildCount());
		// a stored picture opens full screen from the server
		imgs.getChildAt(0).performClick();
		// A stored picture opens full screen from the server.
		assertShown(open(shadowOf(a).getNextStartedActivity()));
		// a cancel that fails says so and keeps the screen
		failsWith("删除失败！", () -> {
			a.findViewById(R.id.help_add_cancel).performClick();
			yes();
		});
		// The failed cancel leaves the screen open, so the second attempt below starts from the
		// same state.
		assertFalse(a.isFinishing());
		a.findViewById(R.id.help_add_cancel).performClick();
		yes();
		waitFor(a::isFinishing);
		// The server's list is empty after the cancel.
		assertEquals(0, requests("uid=3&zhuanke=3").size());
	}

	@Test
	public void patientsLongPressDeletesFromTheirList() throws Exception {
		loginAs("13800000001", "3", "U", "北京市", "北京市", "朝阳区");
		ForHelpActivity a = open(new Intent(yiNan(R.id.id_local, 0)).setClass(RuntimeEnvironment.getApplication(), ForHelpActivity.class));
		ListView lv = list(a, R.id.forhelp_xlistview, 1);
		// The long-click listener is called directly with position 1, the patient's only request,
		// and the dialog is then confirmed.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(1, null, lv), 1, 0);
		yes();
		// The row goes away only after the server has deleted the request.
		waitFor(() -> rows(lv) == 0);
		assertEquals(0, requests("uid=3&zhuanke=3").size());
	}
}
