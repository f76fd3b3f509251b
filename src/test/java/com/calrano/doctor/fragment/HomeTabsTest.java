/*
 * Robolectric tests for the home, life and chat tabs of MainActivity. main() builds and records
 * each controller so that the @After method can destroy every one and stop its carousel. route
 * turns a started intent into a class name plus sorted extras. tapAds taps each page of a carousel
 * and collects those routes, so a whole carousel's routing is compared as one string. Which ads
 * and list rows appear depends on the account logged in with loginAs.
 */
package com.calrano.doctor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.calrano.doctor.AppTestCase;
import com.calrano.doctor.MainActivity;
import com.calrano.doctor.R;
import com.calrano.doctor.activity.ShowGGActivity;
import com.calrano.doctor.base.Doctor;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** Home carousel, home shortcuts, life tab, conversations tab. */
public class HomeTabsTest extends AppTestCase {

	private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

	private MainActivity main() {
		// Keeping the controller lets stopCarousels destroy every activity this test built.
		opened.add(Robolectric.buildActivity(MainActivity.class).setup());
		return opened.get(opened.size() - 1).get();
	}

	@After
	public void stopCarousels() {
		// Destroying each activity stops its carousel, so none keeps running into the next test.
		opened.forEach(ActivityController::destroy);
	}

	/** Where the started activity leads: its class and its extras (a clinic by its name). */
	private static String route(Intent i) {
		// Strips the package, keeping the simple class name: for example .activity.ShowGGActivity
		// becomes ShowGGActivity.
		StringBuilder s = new StringBuilder(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		// Iterating a TreeSet orders keys alphabetically, so a route string doesn't depend on the
		// bundle's order. An intent without extras gives just the class name.
		for (String k : new TreeSet<>(i.getExtras() == null ? new TreeSet<>() : i.getExtras().keySet())) {
			Object v = i.getExtras().get(k);
			// A Doctor is shown by its clinic name, so routes can be compared as text.
			s.append(' ').append(k).append('=').append(v instanceof Doctor ? ((Doctor) v).getDpname() : v);
		}
		return s.toString();
	}

	/** Taps each ad of a carousel in turn; the routes they lead to, sorted. */
	private static String tapAds(MainActivity a, int pagerId) {
		// Pages are added asynchronously, so the helper waits until the pager exists and has a
		// child.
		waitFor(() -> a.findViewById(pagerId) != null && ((ViewPager) a.findViewById(pagerId)).getChildCount() > 0);
		ViewPager vp = a.findViewById(pagerId);
		// the fragment follows the pages as their listener (told directly, so no auto-play step comes between)
		ViewPager.OnPageChangeListener pages = ReflectionHelpers.getField(vp, "mOnPageChangeListener");
		TreeSet<String> routes = new TreeSet<>();
		for (int i = 0; i < vp.getAdapter().getCount(); i++) {
			// Telling the listener about page i makes the fragment route the next tap to ad i. The
			// same first child is tapped every time, and the differing routes show that the tap
			// follows the index.
			pages.onPageSelected(i);
			vp.getChildAt(0).performClick();
			waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
			// Waiting for the intent covers ads whose target needs a server lookup first.
			routes.add(route(shadowOf(a).getNextStartedActivity()));
		}
		// The TreeSet sorts the routes, so the result doesn't depend on the order of the ads.
		return routes.toString();
	}

	@Test
	public void homeCarouselRoutesByLaiyuan() {
		loginAs("zhangyi", "1", "D", "北京市", "北京市", "朝阳区");
		MainActivity main = main();
		// the Beijing doctor's ads of position 0: clinic page, web page, the Beijing notice (not Shanghai's)
		assertEquals("[DianpuInfoActivity doctor=张一儿科诊所, ShowGGActivity id=3, WebViewActivity url=http://www.example.com/health]",
				tapAds(main, R.id.viewpager));
		Intent gg = new Intent(main, ShowGGActivity.class).putExtra("id", "3");
		ShowGGActivity show = Robolectric.buildActivity(ShowGGActivity.class, gg).setup().get();
		// The notice's body arrives from the server, so the test waits for it before checking the
		// title.
		waitFor(() -> texts(show.getWindow().getDecorView()).contains("北京各社区医院开始流感疫苗接种。"));
		assertTrue(texts(show.getWindow().getDecorView()).contains("北京流感疫苗接种通知"));
	}

	@Test
	public void homeShortcuts() {
		loginAs("zhangyi", "1", "D", "北京市", "北京市", "朝阳区");
		MainActivity main = main();
		List<String> routes = new ArrayList<>();
		for (int id : new int[] { R.id.mygz, R.id.jkcs, R.id.kxyk, R.id.slys, R.id.mrznl, R.id.jiankang, R.id.dh_ynbz,
				R.id.dh_baidus, R.id.weather }) {
			main.findViewById(id).performClick();
			// Each shortcut starts its activity directly, with no wait.
			routes.add(route(shadowOf(main).getNextStartedActivity()));
		}
		assertEquals("[MyDocOrUserActivity, YuYueActivity flag=1, ArticleActivity flag=life index=1, "
				+ "ArticleActivity flag=health index=1, ArticleActivity flag=life index=2, HealthActivity, YiNanActivity, "
				+ "WebViewActivity url=http://www.baidu.com, WeatherScreen]", routes.toString());
		main.findViewById(R.id.shenghuo).performClick();
		// The life shortcut switches tabs and shows that tab's own carousel.
		waitFor(() -> main.findViewById(R.id.viewpager2) != null && main.findViewById(R.id.viewpager2).isShown());
		assertEquals("生活", texts(main.findViewById(R.id.main_title)).trim());
		// The test goes back to the home tab so the search shortcut is visible to click.
		main.findViewById(R.id.tab_home).performClick();
		main.findViewById(R.id.sousuo).performClick();
		waitFor(() -> main.findViewById(R.id.bmapView) != null && main.findViewById(R.id.bmapView).isShown());
		assertEquals("高级搜索", texts(main.findViewById(R.id.main_title)).trim());
	}

	@Test
	public void lifeTab() {
		loginAs("zhangyi", "1", "D", "北京市", "北京市", "朝阳区");
		MainActivity main = main();
		main.changeTab(5, "生活");
		// the doctor's ads of position 1
		assertEquals("[DianpuInfoActivity doctor=李二内科诊所, ShowGGActivity id=7, WebViewActivity url=http://www.example.com/life]",
				tapAds(main, R.id.viewpager2));
		ListView list = main.findViewById(android.R.id.list);
		List<String> routes = new ArrayList<>();
		// The first four rows each open an article with flag life and index equal to the row.
		for (int i = 0; i < 4; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			routes.add(route(shadowOf(main).getNextStartedActivity()));
		}
		assertEquals("[ArticleActivity flag=life index=0, ArticleActivity flag=life index=1, "
				+ "ArticleActivity flag=life index=2, ArticleActivity flag=life index=3]", routes.toString());
		assertTrue(texts(list.getAdapter().getView(0, null, list)).startsWith("行业新闻\n"));

		loginAs("13800000001", "3", "U", "北京市", "北京市", "朝阳区");
		MainActivity patient = main();
		patient.changeTab(5, "生活");
		waitFor(() -> patient.findViewById(android.R.id.list) != null);
		ListView rows = patient.findViewById(android.R.id.list);
		// The patient's list starts with a different category from the doctor's.
		assertTrue(texts(rows.getAdapter().getView(0, null, rows)).startsWith("新闻\n"));
	}

	@Test
	public void leavingBeforeTheAnswersArriveCrashesNothing() {
		loginAs("zhangyi", "1", "D", "北京市", "北京市", "朝阳区");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// the home carousel's first ad is the clinic: its lookup is under way
		waitFor(() -> ((ViewPager) main.findViewById(R.id.viewpager)).getChildCount() > 0);
		((ViewPager) main.findViewById(R.id.viewpager)).getChildAt(0).performClick();
		// the life and chat tabs ask for their ads, and the user leaves at once
		main.changeTab(5, "生活");
		main.changeTab(1, "消息");
		// Pending fragment transactions are run so both tabs start their requests before the
		// activity is destroyed.
		main.getSupportFragmentManager().executePendingTransactions();
		c.destroy();
		long t = System.currentTimeMillis();
		// Waits two seconds of real time so late answers arrive after destroy. None of them may
		// start an activity.
		waitFor(() -> System.currentTimeMillis() > t + 2000);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void conversationsTab() throws Exception {
		// Conversations from earlier tests are cleared, so the empty-chat text shows.
		EMChatManager.getInstance().getAllConversations().clear();
		loginAs("13800000001", "3", "U", "北京市", "北京市", "朝阳区");
		MainActivity main = main();
		main.findViewById(R.id.tab_chat).performClick();
		waitFor(() -> main.findViewById(R.id.tv_no_liaotian) != null && main.findViewById(R.id.tv_no_liaotian).isShown());
		assertEquals("[DianpuInfoActivity doctor=张一儿科诊所, ShowGGActivity id=11, WebViewActivity url=http://www.example.com/chat]",
				tapAds(main, R.id.chatlist_viewpager));

		for (String to : new String[] { "13800000002", "zhangyi", "lier" }) {
			EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
			m.addBody(new TextMessageBody("给" + to));
			m.setReceipt(to);
			long t = System.currentTimeMillis();
			// Waits until the clock moves on, so each message gets a later timestamp than the one
			// before. That keeps the list's order fixed.
			waitFor(() -> System.currentTimeMillis() > t);
			EMChatManager.getInstance().sendMessage(m);
		}
		EMChatManager.getInstance().getConversation("13800000003"); // no messages: not listed
		main.findViewById(R.id.tab_home).performClick();
		// Leaving the chat tab and returning reloads the conversation list.
		main.findViewById(R.id.tab_chat).performClick();
		waitFor(() -> !main.findViewById(R.id.tv_no_liaotian).isShown());
		ListView list = main.findViewById(R.id.list);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Drops each time stamp (text starting with four digits and a hyphen) together with
			// the rest of its line.
			rows.append(texts(list.getAdapter().getView(i, null, list)).replaceAll("\\d{4}-.*\n", ""));
		}
		// The newest conversation comes first, and the empty conversation is absent.
		assertEquals("lier\n给lier\nzhangyi\n给zhangyi\n13800000002\n给13800000002\n", rows.toString());
	}
}
