/*
 * Tests the case records, reviews and feedback screens: paging, retry after failure, picture
 * upload and form checks. Server state is checked by posting the list or user URLs directly,
 * alongside the screen rows. failsThenPages is shared by the case, review and clinic-review
 * screens. On each one the first load fails, a pull loads 10 rows, one load-more fails, and the
 * next load-more reaches 11. Pictures are picked by writing a resource file to the cache dir and
 * feeding its path back as the picker's result.
 */
package com.calrano.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrano.doctor.AppTestCase;
import com.calrano.doctor.R;
import com.calrano.doctor.base.Doctor;
import com.calrano.doctor.util.Constant;
import com.calrano.doctor.view.HackyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Cases, reviews, feedback. */
public class CasesReviewsTest extends AppTestCase {

	/** The cases screen as UserInfoActivity opens it for zhangyi (1) looking at 13800000001 (3). */
	private static ActivityController<CasesActivity> casesScreen() {
		// uid carries the patient id 3 and ptid the doctor id 1, the same pair that serverCases
		// queries as docid=1&uid=3.
		return Robolectric.buildActivity(CasesActivity.class, new Intent()
				.putExtra("uid", "3").putExtra("ptid", "1").putExtra("uname", "王小明"));
	}

	private static CasesActivity cases(int rows) {
		// setup runs create, start and resume, which begins the first load.
		CasesActivity a = casesScreen().setup().get();
		waitFor(() -> rows(list(a, R.id.cases_xlistview)) == rows);
		return a;
	}

	/**
	 * The screen's first load fails: its progress view goes; a pull loads the first 10 of 11 rows. Then
	 * a failed load more stops, and the next one loads the 11th row.
	 */
	private static <T extends Activity> T failsThenPages(ActivityController<T> c, int listId, int progressId) {
		// The setup call itself is the action expected to fail, so the controller is used before
		// any activity is returned.
		failsWith("获取信息失败！", c::setup);
		assertEquals(View.GONE, c.get().findViewById(progressId).getVisibility());
		ListView list = list(c.get(), listId);
		pull(list);
		waitFor(() -> rows(list) == 10);
		failsWith("获取信息失败！", () -> more(list));
		more(list);
		waitFor(() -> rows(list) == 11);
		return c.get();
	}

	/** Picks a picture file through the gallery picker the screen starts. */
	private static void pick(Activity a, int button) throws Exception {
		// A nanoTime name keeps each pick from overwriting a file written by an earlier pick in
		// the same run.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".png");
		try (InputStream in = CasesReviewsTest.class.getResourceAsStream("/dhserver/files/case.png")) {
			Files.write(f.toPath(), in.readAllBytes());
		}
		a.findViewById(button).performClick();
		// receiveResult answers the picker the screen started with RESULT_OK and a select_result
		// list holding the one file path.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of(f.getPath()))));
	}

	private static JSONArray serverCases() throws Exception {
		return post(Constant.URL_GET_BL_LIST + "?docid=1&uid=3").getJSONArray("rows");
	}

	@Test
	public void casesPageShowPicturesAndDelete() throws Exception {
		// Nine new cases plus the two existing ones make 11, one more than a page.
		for (int i = 1; i <= 9; i++) {
			post(Constant.URL_NEW_CASE + "?docid=1&uid=3&caseContent=note" + i);
		}
		CasesActivity a = cases(10);
		ListView list = list(a, R.id.cases_xlistview);
		// The last adapter view is the footer, and clicking it is a second way to load more.
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		all.getView(all.getCount() - 1, null, list).performClick();
		waitFor(() -> rows(list) == 11);
		// With the header at 0 and rows at 1 to 11, adapter position 11 is the last and oldest
		// case.
		View oldest = list.getAdapter().getView(11, null, list);
		assertTrue(texts(oldest).startsWith("王小明\n发热三天"));

		// Tapping the second picture opens a pager over both pictures, positioned at index 1.
		oldest.findViewById(R.id.case_item_img2).performClick();
		HackyViewPager pager = (HackyViewPager) a.findViewById(R.id.cases_view_pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Back while the pager is showing only hides the pager and does not finish the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, pager.getVisibility());
		assertFalse(a.isFinishing());

		// Index 0 removes the newest case, note9, so note8 moves to row 1 and the server keeps 10
		// cases.
		delete(list, 0);
		waitFor(() -> rows(list) == 10 && row(list, 1).contains("note8"));
		assertEquals(10, serverCases().size());
	}

	@Test
	public void casesFailuresAreToldAndRetried() throws Exception {
		for (int i = 1; i <= 9; i++) {
			post(Constant.URL_NEW_CASE + "?docid=1&uid=3&caseContent=note" + i);
		}
		CasesActivity a = failsThenPages(casesScreen(), R.id.cases_xlistview, R.id.cases_list_progressbar);
		// A failed delete keeps all 11 cases on the server and leaves the progress bar hidden.
		failsWith("删除失败！", () -> delete(list(a, R.id.cases_xlistview), 0));
		assertEquals(View.GONE, a.findViewById(R.id.cases_list_progressbar).getVisibility());
		assertEquals(11, serverCases().size());
	}

	@Test
	public void addCaseUploadsPictureThenCase() throws Exception {
		CasesActivity a = cases(2);
		a.findViewById(R.id.cases_add).performClick();
		AddCaseActivity add = open(a, AddCaseActivity.class);
		// The add screen obtains caseID asynchronously. The test waits for it and later matches it
		// against the server's newest case.
		waitFor(() -> field(add, "caseID") != null);
		pick(add, R.id.add_case_addpic);
		assertEquals(1, ((ViewGroup) add.findViewById(R.id.add_case_imgs)).getChildCount());
		((EditText) add.findViewById(R.id.add_case_content)).setText("咳嗽一周，开止咳药");
		add.findViewById(R.id.add_case_ok).performClick();
		handBack(a, add);
		ListView list = list(a, R.id.cases_xlistview);
		waitFor(() -> rows(list) == 3);
		assertTrue(row(list, 1).startsWith("王小明\n咳嗽一周，开止咳药"));
		JSONObject added = serverCases().getJSONObject(0);
		assertEquals(field(add, "caseID"), added.getString("id"));
		// The uploaded picture is stored under an upload/ path.
		assertTrue(added.getJSONArray("fujian").getJSONObject(0).getString("caseImgPath").startsWith("upload/"));
	}

	@Test
	public void editCaseRemovesStoredPictureAndUploadsNewOne() throws Exception {
		CasesActivity a = cases(2);
		// Position 2 is the second data row, which is the older case with two stored pictures.
		list(a, R.id.cases_xlistview).performItemClick(null, 2, 1);
		EditCaseActivity edit = open(a, EditCaseActivity.class);
		ViewGroup stored = (ViewGroup) edit.findViewById(R.id.old_cases_imgs);
		assertEquals(2, stored.getChildCount());
		// A long click removes a stored picture, and its view is hidden rather than taken out.
		stored.getChildAt(0).performLongClick();
		waitFor(() -> stored.getChildAt(0).getVisibility() == View.GONE);
		pick(edit, R.id.edit1_addpic);
		((EditText) edit.findViewById(R.id.edit_case_content)).setText("已痊愈");
		edit.findViewById(R.id.cases_edit_ok).performClick();
		waitFor(edit::isFinishing);
		assertEquals("编辑成功！", ShadowToast.getTextOfLatestToast());
		// Index 1 on the server is the edited case. It keeps stored picture id 2 and gains the new
		// upload, so it still has two pictures.
		JSONObject c = serverCases().getJSONObject(1);
		assertEquals("已痊愈", c.getString("caseContent"));
		JSONArray pics = c.getJSONArray("fujian");
		assertEquals(2, pics.size());
		assertEquals(2, pics.getJSONObject(0).getIntValue("id"));
		assertTrue(pics.getJSONObject(1).getString("caseImgPath").startsWith("upload/"));
	}

	/** The reviews screen as UserInfoActivity opens it for 13800000002 (4) looking at zhangyi (1). */
	private static PingJiaActivity reviews() {
		// Patient 4 reviews doctor 1, who already has three reviews.
		PingJiaActivity a = Robolectric.buildActivity(PingJiaActivity.class, new Intent()
				.putExtra("uid", "4").putExtra("ptid", "1").putExtra("uname", "赵小红")).setup().get();
		waitFor(() -> rows(list(a, R.id.pingjia_xlistview)) == 3);
		return a;
	}

	private static int pjf() throws Exception {
		// pjf is read from the doctor's user record. It is 67 before a new review and 50 after the
		// added bad one.
		return post(Constant.URL_Search_User + "?hxid=zhangyi").getJSONObject("user").getIntValue("pjf");
	}

	@Test
	public void reviewListAndABadReviewAdded() throws Exception {
		PingJiaActivity a = reviews();
		ListView list = list(a, R.id.pingjia_xlistview);
		assertTrue(row(list, 1).startsWith("孙小刚\n差评\n排队"));
		assertTrue(row(list, 3).startsWith("王小明\n好评\n"));
		a.findViewById(R.id.pingjia_add).performClick();
		AddPingJiaActivity add = open(a, AddPingJiaActivity.class);
		((RadioButton) ((RadioGroup) add.findViewById(R.id.choice_mode)).getChildAt(1)).setChecked(true);
		((EditText) add.findViewById(R.id.pingjia_content)).setText("排队太久了，体验不好");
		add.findViewById(R.id.pingjia_add_ok).performClick();
		handBack(a, add);
		waitFor(() -> rows(list) == 4);
		assertTrue(row(list, 1).startsWith("赵小红\n差评\n排队太久了，体验不好\n"));
		assertEquals(50, pjf());
	}

	@Test
	public void emptyAndShortReviewsAreRefused() throws Exception {
		PingJiaActivity a = reviews();
		a.findViewById(R.id.pingjia_add).performClick();
		AddPingJiaActivity add = open(a, AddPingJiaActivity.class);
		EditText content = (EditText) add.findViewById(R.id.pingjia_content);
		// Whitespace-only content counts as empty. The second text has nine characters, one under
		// the minimum of 10.
		content.setText("   ");
		add.findViewById(R.id.pingjia_add_ok).performClick();
		assertEquals("评价内容不能为空！", ShadowToast.getTextOfLatestToast());
		content.setText("医生态度很好很耐心");
		add.findViewById(R.id.pingjia_add_ok).performClick();
		assertEquals("评价内容不能少于10个字！", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(View.GONE, add.findViewById(R.id.pingjia_add_progressbar).getVisibility());
		// Refused reviews leave the score at 67.
		assertEquals(67, pjf());
	}

	private static void eightMoreReviews() {
		// Eight reviews plus the three existing ones make 11.
		for (int i = 1; i <= 8; i++) {
			post(Constant.URL_ADD_PJ + "?uid=1&cid=4&pjType=1&cname=c" + i + "&pjContent=ok");
		}
	}

	@Test
	public void reviewFailuresAreToldAndRetried() {
		eightMoreReviews();
		// This screen is built with only ptid, the doctor whose reviews it lists.
		failsThenPages(Robolectric.buildActivity(PingJiaActivity.class, new Intent().putExtra("ptid", "1")),
				R.id.pingjia_xlistview, R.id.pingjia_progressbar);
	}

	@Test
	public void clinicReviewsFailThenPageAndOutliveRecreation() {
		eightMoreReviews();
		// The clinic screen takes a Doctor object, and only its uid is needed to list reviews.
		Doctor d = new Doctor();
		d.setUid("1");
		ActivityController<DianpuInfoActivity> c = Robolectric.buildActivity(DianpuInfoActivity.class,
				new Intent().putExtra("doctor", d));
		failsThenPages(c, R.id.frg_pingjia_xlistview, R.id.frg_pingjia_progressbar);
		// rotation: the system makes the fragment again, for the same clinic
		c.recreate();
		waitFor(() -> rows(list(c.get(), R.id.frg_pingjia_xlistview)) == 10);
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.dianpu_pingjia)).getChildCount());
	}

	@Test
	public void feedbackRefusedWhenEmptyThenSentAndThanked() {
		loginAs("13800000001", "3", "U", "北京市", "北京市", "朝阳区");
		LiuYanActivity a = Robolectric.buildActivity(LiuYanActivity.class).setup().get();
		// An empty submission is refused with a toast and leaves the screen open.
		a.findViewById(R.id.liuyan_ok).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.liuyan_content)).setText("希望增加夜间门诊");
		a.findViewById(R.id.liuyan_ok).performClick();
		waitFor(a::isFinishing);
		assertEquals("感谢您的反馈，留言我们已收到！", ShadowToast.getTextOfLatestToast());
		// A sent message finishes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
