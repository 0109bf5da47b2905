/*
 * Exercises the health news screens under Robolectric: the category list with expandable groups,
 * keyword search and its history, the paged article list, and the article web page with its
 * collect star. Step helpers shared with SymptomTest (click, rows, search, history, follow, icon,
 * shown, seedRows) do the tapping and waiting. The static helpers here build list intents, find
 * the WebView and read counts from the app's database managers. Expected titles and ids come from
 * the seed's article rows, whose columns are a category code, the title and a second text that
 * keyword search also matches, so the assertions follow the seed data rather than hard-coded
 * lists.
 */
package com.Dx.yjjk;

import static com.Dx.yjjk.SymptomTest.MORE;
import static com.Dx.yjjk.SymptomTest.NO_MORE;
import static com.Dx.yjjk.SymptomTest.clearWhileRowsArrive;
import static com.Dx.yjjk.SymptomTest.click;
import static com.Dx.yjjk.SymptomTest.history;
import static com.Dx.yjjk.SymptomTest.follow;
import static com.Dx.yjjk.SymptomTest.icon;
import static com.Dx.yjjk.SymptomTest.rows;
import static com.Dx.yjjk.SymptomTest.search;
import static com.Dx.yjjk.SymptomTest.seedRows;
import static com.Dx.yjjk.SymptomTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import HealthDb.JKZXSearchHistoryDbManage;
import HealthDb.JKZX_ArticleDbManage;
import standin.StandInServer;

/** Issue 14: health news (MyTab's InformationTab runs JKZXActivity), its article list and article page. */
@RunWith(RobolectricTestRunner.class)
public class HealthNewsTest {

	/**
	 * An article's page address is this prefix followed by its id; the list and collection screens
	 * are expected to build it the same way.
	 */
	static final String PAGE = "http://apps.familydoctor.com.cn/Article3g/ArticleHteml?id=";

	@Before
	public void setUp() {
		// Every screen here fetches from the server as soon as it is created, so the server starts
		// before each test.
		TestSupport.startServer();
	}

	@Test
	public void categoriesWithIconsOpenAndCloseAndListTheirArticles() {
		final JKZXActivity news = Robolectric.buildActivity(JKZXActivity.class, new Intent()).setup().get();
		assertEquals(news.getString(R.string.jkzx), ((TextView) news.findViewById(R.id.ActivityTitle)).getText());
		// Categories load asynchronously; the wait ends when the five labels are shown, while
		// every group is still closed.
		TestSupport.waitUntil(() -> news.findViewById(R.id.ScrollViewMain) != null
				&& TestSupport.texts(news.findViewById(R.id.ScrollViewMain)).size() == 5);
		LinearLayout classes = (LinearLayout) news.findViewById(R.id.ScrollViewMain);
		assertEquals(Arrays.asList("疾病", "养生", "母婴", "老人", "心理"), TestSupport.texts(classes));
		for (int i = 0; i < classes.getChildCount(); i++) {
			ImageView icon = (ImageView) classes.getChildAt(i).findViewById(R.id.ImageView_Icon);
			// Each category row must hold a decoded bitmap icon, not just an empty drawable.
			assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
		}
		View disease = classes.getChildAt(0);
		View children = disease.findViewById(R.id.ChildrenViewContain);
		// Tapping a category label toggles its child list and swaps the group arrow between its
		// open and normal drawables.
		click(disease, "疾病");
		assertEquals(View.VISIBLE, children.getVisibility());
		assertEquals(Arrays.asList("高血压", "糖尿病", "感冒", "胃病"), TestSupport.texts(children));
		assertEquals(R.drawable.lt_expandable_list_group_open, SymptomTest.bg(disease.findViewById(R.id.imageView_Group)));
		click(disease, "疾病");
		assertEquals(View.GONE, children.getVisibility());
		assertEquals(R.drawable.lt_expandable_list_group_normal, SymptomTest.bg(disease.findViewById(R.id.imageView_Group)));

		click(children, "高血压");
		Intent open = shadowOf(news).getNextStartedActivity();
		// A subcategory passes its class code and SelectType 1015, while a keyword search uses
		// 1014.
		assertEquals("101", open.getStringExtra("ClaCode"));
		assertEquals(1015, open.getIntExtra("SelectType", 0));
		JKZXListActivity list = Robolectric.buildActivity(JKZXListActivity.class, open).setup().get();
		assertEquals("高血压", ((TextView) list.findViewById(R.id.ActivityTitle)).getText());
		// titles() returns a fresh list in seed order, so the sublist view over it can take the
		// appended MORE row: ten titles, then the more row.
		List<String> expected = titles("101").subList(0, 10);
		expected.add(MORE);
		assertEquals(expected, rows(list, MORE));
	}

	@Test
	public void keywordSearchIsKeptInHistoryAndClearingAsksFirst() {
		final JKZXActivity news = Robolectric.buildActivity(JKZXActivity.class, new Intent()).setup().get();
		Intent open = search(news, "血压");
		assertEquals(1014, open.getIntExtra("SelectType", 0));
		// The history list shows the newest keyword first.
		assertEquals("血压", history(news, () -> historyRows(news)).get(0));
		click(news.findViewById(R.id.content_Main), "血压");
		Intent again = shadowOf(news).getNextStartedActivity();
		assertEquals(JKZXListActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("血压", again.getStringExtra("KeyWord"));
		assertEquals(1014, again.getIntExtra("SelectType", 0));

		// The bottom button only asks for confirmation; the history is cleared after "yes" and
		// kept after "no".
		news.findViewById(R.id.button_bottom_1).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.texts(ask.getWindow().getDecorView()).contains("确定要清空搜索历史吗？"));
		ask.findViewById(R.id.mydialog_button_no).performClick();
		assertFalse(ask.isShowing());
		assertTrue(historyRows(news) > 0);
		news.findViewById(R.id.button_bottom_1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_button_yes).performClick();
		// Idling the main looper lets the cleared history redraw before its rows and text are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, historyRows(news));
		assertEquals(Arrays.asList("没有任何搜索历史记录"), TestSupport.texts(news.findViewById(R.id.content_Main)));
	}

	@Test
	public void listPagesByKeywordUntilNoMoreAndShowsNoRecordOrNoNetwork() {
		JKZXListActivity list = Robolectric.buildActivity(JKZXListActivity.class, keyword("血压")).setup().get();
		List<String> expected = new ArrayList<String>();
		for (String[] a : seedRows("articles")) {
			if (a[1].contains("血压") || a[2].contains("血压")) {
				expected.add(a[1]);
			}
		}
		// Eleven seed articles match, so page 1 shows ten titles plus the more row and page 2
		// shows the eleventh title plus the no-more row.
		assertEquals(11, expected.size());
		List<String> first = new ArrayList<String>(expected.subList(0, 10));
		first.add(MORE);
		assertEquals(first, rows(list, MORE));
		// The server records the last query it served; page and size confirm which page was
		// requested.
		assertEquals("/article/search{keyword=血压, page=1, size=10, token=YOUR_API_TOKEN}", StandInServer.lastHealthQuery());
		click(list.findViewById(R.id.ScrollViewMain), MORE);
		expected.add(NO_MORE);
		assertEquals(expected, rows(list, NO_MORE));
		assertEquals("/article/search{keyword=血压, page=2, size=10, token=YOUR_API_TOKEN}", StandInServer.lastHealthQuery());

		final Activity none = Robolectric.buildActivity(JKZXListActivity.class, keyword("无此文章")).setup().get();
		// A keyword with no matches shows a single no-record row.
		TestSupport.waitUntil(() -> shown(none).equals(Arrays.asList("暂无记录")));
		ConnectivityManager cm = (ConnectivityManager) none.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the list built next shows the not-connected message instead of
		// loading rows.
		shadowOf(cm).setActiveNetworkInfo(null);
		final Activity offline = Robolectric.buildActivity(JKZXListActivity.class, keyword("血压")).setup().get();
		TestSupport.waitUntil(() -> shown(offline).equals(Arrays.asList(offline.getString(R.string.not_network_connected))));
	}

	@Test
	public void articleLoadsItsPageAndTheStarCollectsItForMyCollection() {
		// Category 102 holds a single seed article, so the list ends with the no-more row after
		// one title.
		Intent category = new Intent().putExtra("KeyWord", "糖尿病").putExtra("ClaCode", "102").putExtra("SelectType", 1015);
		JKZXListActivity list = Robolectric.buildActivity(JKZXListActivity.class, category).setup().get();
		String title = titles("102").get(0);
		assertEquals(Arrays.asList(title, NO_MORE), rows(list, NO_MORE));
		click(list.findViewById(R.id.ScrollViewMain), title);
		JKZXWebViewActivity article = follow(list, JKZXWebViewActivity.class);
		// Article ids are 1-based seed positions, as articleId() computes.
		int id = articleId(title);
		assertEquals(PAGE + id, shadowOf(webView(article)).getLastLoadedUrl());
		assertEquals(title, ((TextView) article.findViewById(R.id.ActivityTitle)).getText());

		ImageView star = (ImageView) article.findViewById(R.id.top_right_btn);
		assertEquals(R.drawable.top_right_sc, icon(star));
		star.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.top_right_sc_active, icon(star));
		// The star changes at once, but the stored row appears asynchronously.
		TestSupport.waitUntil(() -> stored(id) == 1);

		MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		mine.findViewById(R.id.text_zx).performClick();
		final View pages = mine.findViewById(R.id.vPager);
		// The collection page loads asynchronously, so the test waits until the title is on the
		// pager.
		TestSupport.waitUntil(() -> TestSupport.texts(pages).contains(title));
		click(pages, title);
		JKZXWebViewActivity again = follow(mine, JKZXWebViewActivity.class);
		assertEquals(PAGE + id, shadowOf(webView(again)).getLastLoadedUrl());
		assertEquals(title, ((TextView) again.findViewById(R.id.ActivityTitle)).getText());
		ImageView star2 = (ImageView) again.findViewById(R.id.top_right_btn);
		star2.performClick();
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		TestSupport.waitUntil(() -> stored(id) == 0);
	}

	@Test
	public void historyKeepsOneRowPerKeywordNewestFirst() {
		final JKZXActivity news = Robolectric.buildActivity(JKZXActivity.class, new Intent()).setup().get();
		// The apostrophe checks that keywords are stored and matched intact; repeating the search
		// must move the keyword to the top without adding a row.
		search(news, "it's");
		search(news, "血压");
		search(news, "it's");
		List<String> shown = history(news, () -> historyRows(news));
		assertEquals(Arrays.asList("it's", "血压"), shown.subList(0, 2));
		assertEquals(1, Collections.frequency(shown, "it's"));
		assertEquals(1, Collections.frequency(shown, "血压"));
	}

	@Test
	public void aLinkOffTheArticleSiteOpensInTheBrowserNotInThePage() {
		Intent open = new Intent().putExtra("Url", PAGE + 1).putExtra("PageTitle", "文章").putExtra("Id", 1);
		JKZXWebViewActivity article = Robolectric.buildActivity(JKZXWebViewActivity.class, open).setup().get();
		WebView page = webView(article);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// A link on the article site returns true and is loaded into the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(page, PAGE + 2));
		assertEquals(PAGE + 2, shadowOf(page).getLastLoadedUrl());
		// An off-site link also returns true, but it leaves the WebView's last URL unchanged and
		// starts an ACTION_VIEW intent instead.
		assertTrue(client.shouldOverrideUrlLoading(page, "http://www.example.org/other"));
		assertEquals(PAGE + 2, shadowOf(page).getLastLoadedUrl());
		Intent browser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.org/other", browser.getDataString());
	}

	@Test
	public void aSecondTapWhileAPageLoadsIsIgnored() {
		// an empty keyword lists every article; two quick taps load page 2 once, in order
		final JKZXListActivity list = Robolectric.buildActivity(JKZXListActivity.class, keyword("")).setup().get();
		rows(list, MORE);
		click(list.findViewById(R.id.ScrollViewMain), MORE);
		click(list.findViewById(R.id.ScrollViewMain), MORE);
		// The wait ends once more than 20 rows are shown; exactly 20 titles plus MORE then proves
		// the second tap loaded neither a third page nor duplicates.
		TestSupport.waitUntil(() -> shown(list).size() > 20);
		List<String> expected = new ArrayList<String>();
		for (String[] a : seedRows("articles").subList(0, 20)) {
			expected.add(a[1]);
		}
		expected.add(MORE);
		assertEquals(expected, rows(list, MORE));
	}

	@Test
	public void clearingHistoryWhileItsRowsArriveLeavesItEmpty() throws InterruptedException {
		JKZXActivity news = Robolectric.buildActivity(JKZXActivity.class, new Intent()).setup().get();
		// Four searches leave several history rows, so some are still arriving when the clear
		// happens.
		for (String k : new String[] { "血压", "糖", "感冒", "胃" }) {
			search(news, k);
		}
		clearWhileRowsArrive(news);
	}

	// ---- steps ----

	static Intent keyword(String k) {
		// The intent a keyword search passes to the article list, with SelectType 1014.
		return new Intent().putExtra("KeyWord", k).putExtra("SelectType", 1014);
	}

	static WebView webView(Activity a) {
		// Returns the first WebView directly under the page container, or null if there is none.
		ViewGroup main = (ViewGroup) a.findViewById(R.id.MastPage_1_Main);
		for (int i = 0; i < main.getChildCount(); i++) {
			if (main.getChildAt(i) instanceof WebView) {
				return (WebView) main.getChildAt(i);
			}
		}
		return null;
	}

	static int stored(int id) {
		// The application context is used because this static helper has no activity.
		JKZX_ArticleDbManage db = new JKZX_ArticleDbManage(org.robolectric.RuntimeEnvironment.getApplication());
		int n = db.GetRsCount("Id=" + id);
		db.CloseDB();
		return n;
	}

	static int historyRows(Context c) {
		JKZXSearchHistoryDbManage db = new JKZXSearchHistoryDbManage(c);
		// The count is the size of the full history list.
		int n = db.SelectAll().size();
		db.CloseDB();
		return n;
	}

	static List<String> titles(String category) {
		List<String> out = new ArrayList<String>();
		for (String[] a : seedRows("articles")) {
			// Column 0 of an article row is its category code.
			if (a[0].equals(category)) {
				out.add(a[1]);
			}
		}
		return out;
	}

	static int articleId(String title) {
		List<String[]> all = seedRows("articles");
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i)[1].equals(title)) {
				// Seed position plus one is the article id, so the first seed row is id 1; 0 means
				// no article has that title.
				return i + 1;
			}
		}
		return 0;
	}
}
