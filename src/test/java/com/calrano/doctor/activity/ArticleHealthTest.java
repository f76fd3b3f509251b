/*
 * Checks the article lists, article display, featured rows, the health menu and the vaccine list.
 * Lists carry a header at position 0 and a footer after the last data row, so tap and row use 1
 * for the first article and rows + 1 for the footer. Article display is checked for one image span
 * scaled to 90% of the screen width. A wrapper put around the activity's imgGetter before setup
 * shows that images are fetched off the main thread.
 */
package com.calrano.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrano.doctor.AppTestCase;
import com.calrano.doctor.R;
import com.calrano.doctor.base.Doctor;
import com.calrano.doctor.base.Vaccine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Articles, health and vaccines, and the XListView header offset. */
public class ArticleHealthTest extends AppTestCase {

	/**
	 * index picks which list or article to show, and flag picks the health or life section.
	 */
	private static Intent article(int index, String flag) {
		return new Intent().putExtra("index", index).putExtra("flag", flag);
	}

	private static String html(Activity a) {
		TextView tv = a.findViewById(R.id.html_text);
		// The HTML arrives asynchronously, so the helper waits until the text is non-empty before
		// returning it.
		waitFor(() -> tv.getText().length() > 0);
		return tv.getText().toString();
	}

	/** The article's pictures were fetched: scaled to 90% of the screen width (a missing one keeps its own size). */
	private static void assertPicture(Activity a) {
		Spanned s = (Spanned) ((TextView) a.findViewById(R.id.html_text)).getText();
		ImageSpan[] imgs = s.getSpans(0, s.length(), ImageSpan.class);
		// Exactly one picture is expected in each article tested.
		assertEquals(1, imgs.length);
		int width = a.getWindowManager().getDefaultDisplay().getWidth();
		// The width is truncated to int, so a 480-pixel screen gives 432.
		assertEquals((int) (width * 0.9), imgs[0].getDrawable().getBounds().width());
	}

	@Test
	public void articleListRefreshesLoadsMoreAndOpensTheTappedArticle() throws Exception {
		loginAs("zhangyi", "1", "D", "北京市", "北京市", "朝阳区");
		// With index 0 and flag health, a doctor gets the health tips list with two articles.
		ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, article(0, "health")).setup().get();
		ListView lv = a.findViewById(R.id.xListView);
		waitFor(() -> rows(lv) == 2);
		assertEquals("健康常识", ((TextView) a.findViewById(R.id.hea_list_title)).getText().toString());
		assertTrue(row(lv, 1).startsWith("正确洗手\n"));
		// page 2 is empty: nothing is appended; a refresh replaces the rows with page 1
		more(lv);
		waitFor(() -> !row(lv, rows(lv) + 1).contains("正在加载"));
		assertEquals(2, rows(lv));
		// A pull shows the loading text in header row 0 until page 1 has replaced the rows.
		pull(lv);
		assertTrue(row(lv, 0).contains("正在加载"));
		waitFor(() -> !row(lv, 0).contains("正在加载"));
		assertEquals(2, rows(lv));
		// the header row comes first: position 1 is the first article
		tap(lv, 1);
		Intent first = shadowOf(a).getNextStartedActivity();
		// Each row passes its own aid, and the second row also passes its list index 1.
		assertEquals("4", first.getStringExtra("aid"));
		tap(lv, 2);
		Intent second = shadowOf(a).getNextStartedActivity();
		assertEquals("3", second.getStringExtra("aid"));
		assertEquals(1, second.getIntExtra("index", 0));
		// the pictures are downloaded off the main thread
		ActivityController<ShowArticleActivity> c = Robolectric.buildActivity(ShowArticleActivity.class, second);
		Html.ImageGetter getter = c.get().imgGetter;
		boolean[] onMain = new boolean[1];
		c.get().imgGetter = src -> {
			// The wrapper records whether any call ran on the main looper, then hands the request
			// to the original getter.
			onMain[0] |= Looper.myLooper() == Looper.getMainLooper();
			return getter.getDrawable(src);
		};
		Activity show = c.setup().get();
		assertTrue(html(show).startsWith("感冒时多喝水、多休息。"));
		assertPicture(show);
		assertFalse(onMain[0]);
	}

	@Test
	public void failedRequestsAreReportedAndCanBeRetried() {
		loginAs("zhangyi", "1", "D", "北京市", "北京市", "朝阳区");
		ArticleActivity[] a = new ArticleActivity[1];
		// the first page fails: message, no progress, and a pull tries again
		failsWith("获取信息失败！", () -> a[0] = Robolectric.buildActivity(ArticleActivity.class, article(0, "health")).setup().get());
		assertEquals(View.GONE, a[0].findViewById(R.id.hea_a_list_progressbar).getVisibility());
		ListView lv = a[0].findViewById(R.id.xListView);
		pull(lv);
		waitFor(() -> rows(lv) == 2);
		// a failed load-more stops its spinner, keeps the rows and the page
		failsWith("获取信息失败！", () -> more(lv));
		assertFalse(row(lv, rows(lv) + 1).contains("正在加载"));
		assertEquals(2, rows(lv));
		// pageNum stays at 1 because the failed load-more did not count as a loaded page.
		assertEquals(1, field(a[0], "pageNum"));
		// the article fails: message, no progress
		Activity[] show = new Activity[1];
		// A failed article load shows the same message and also hides its own progress bar.
		failsWith("获取信息失败！", () -> show[0] = Robolectric.buildActivity(ShowArticleActivity.class,
				article(1, "health").putExtra("aid", "3")).setup().get());
		assertEquals(View.GONE, show[0].findViewById(R.id.hea_adetail_progressbar).getVisibility());
	}

	@Test
	public void featuredRowsOpenByTheirLinkType() throws Exception {
		loginAs("13800000001", "3", "U", "北京市", "北京市", "朝阳区");
		// For a patient, index 3 with flag life lists three featured rows, and each row opens by
		// its isWBLink value.
		ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, article(3, "life")).setup().get();
		ListView lv = a.findViewById(R.id.xListView);
		waitFor(() -> rows(lv) == 3);
		// isWBLink 2: the featured article
		tap(lv, 1);
		Intent show = shadowOf(a).getNextStartedActivity();
		// The featured article opens with index 4, not with its row position.
		assertEquals(4, show.getIntExtra("index", 0));
		Activity article = open(show);
		assertTrue(html(article).startsWith("家庭药箱常备药品。"));
		assertPicture(article);
		// isWBLink 1: the web page
		tap(lv, 2);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.example.com/featured", web.getStringExtra("url"));
		// isWBLink 0: the clinic, found by its menghao
		tap(lv, 3);
		// The clinic is looked up by request before the activity starts, hence the wait.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Doctor d = (Doctor) shadowOf(a).getNextStartedActivity().getSerializableExtra("doctor");
		assertEquals("张一儿科诊所", d.getDpname());
		assertEquals("1", d.getUid());
	}

	@Test
	public void patientsNewsComeFromTheNewsFeed() throws Exception {
		loginAs("13800000001", "3", "U", "北京市", "北京市", "朝阳区");
		// For a patient, index 0 with flag life is the news list, with its own title.
		ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, article(0, "life")).setup().get();
		ListView lv = a.findViewById(R.id.xListView);
		waitFor(() -> rows(lv) == 2);
		assertEquals("健康资讯", ((TextView) a.findViewById(R.id.hea_list_title)).getText().toString());
		assertTrue(row(lv, 1).startsWith("社区医院延长服务时间\n"));
		tap(lv, 1);
		// The text is trimmed because HTML rendering can leave trailing newlines.
		assertEquals("社区医院服务时间延长至晚上八点。", html(open(shadowOf(a).getNextStartedActivity())).trim());
	}

	@Test
	public void healthRowsOpenArticlesAndVaccines() throws Exception {
		HealthActivity h = Robolectric.buildActivity(HealthActivity.class).setup().get();
		// The first two health rows open ArticleActivity with index equal to the row position and
		// flag health.
		for (int i = 0; i < 2; i++) {
			tap(h.getListView(), i);
			Intent next = shadowOf(h).getNextStartedActivity();
			assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(i, next.getIntExtra("index", -1));
			assertEquals("health", next.getStringExtra("flag"));
		}
		// The third row opens the vaccine list instead of an article list.
		tap(h.getListView(), 2);
		Intent next = shadowOf(h).getNextStartedActivity();
		VaccineActivity v = open(next);
		ListView lv = v.findViewById(R.id.vaccine_list);
		// The vaccine adapter counts section rows and item rows together, 2 + 4 = 6. It has no
		// header, so positions start at 0.
		waitFor(() -> lv.getAdapter().getCount() == 6);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			all.append(row(lv, i));
		}
		assertEquals("一类疫苗\n乙肝疫苗\n卡介苗\n二类疫苗\n流感疫苗\n肺炎疫苗\n", all.toString());
		// a section row opens nothing, an item row its details
		tap(lv, 3);
		assertNull(shadowOf(v).getNextStartedActivity());
		tap(lv, 4);
		Intent detail = shadowOf(v).getNextStartedActivity();
		assertEquals("流感疫苗", ((Vaccine) detail.getSerializableExtra("item")).getVmname());
		Activity d = open(detail);
		// The detail screen shows the vaccine name followed by label and value pairs.
		assertTrue(texts(d.getWindow().getDecorView()).contains("流感疫苗\n接种次数\n每年1次\n预防疾病\n流行性感冒\n注意事项\n每年接种一次\n接种对象\n6个月以上人群\n"));
	}
}
