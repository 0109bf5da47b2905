/*
 * Drives the collect star on the doctor, article and symptom screens and the three-page collection
 * screen under Robolectric, checking every step against row counts read back through the app's own
 * database managers. setUp clears all three items before each test because the local database
 * outlives a single test. Each test collects with collect(), which checks the star drawable and
 * toast and then waits for the stored count, and removes rows with delete(), which selects a row
 * by long press and confirms with the bottom button. Pages come from the collection pager's
 * adapter, and rows are found by their id tag, so every lookup waits until a page's asynchronous
 * load has produced them.
 */
package com.Dx.yjjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import Model.JKZC_SymptomDetails;
import Model.JKZX_Article;
import CollectionDb.DoctorCollectionDbManage;
import HealthDb.JKZCSymptomDetailDbManage;
import HealthDb.JKZX_ArticleDbManage;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	// the symptom and the article share an Id: each collection page deletes only its own row
	private static final int DOCTOR = 1008, SYMPTOM = 9, ARTICLE = 9;
	/**
	 * Application context from Robolectric, used to open every database manager and to build the
	 * screen intents.
	 */
	private Context app;
	/**
	 * Filled in setUp from the same data the app shows, so on-screen titles can be compared
	 * exactly.
	 */
	private String doctorName, symptomName, articleTitle;

	@Before
	public void setUp() {
		// The server must be running before any screen is built: the symptom screen only shows its
		// star after its details arrive.
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// The same doctor record is serialized again in doctorScreen(), so the title checked later
		// matches what that screen was given.
		doctorName = DataBaseAccess.DoctorsData.Select_By_Doctor_Id(DOCTOR).Ysxm;
		// Seed arrays are zero-based while ids start at 1, so id 9 is entry 8; a symptom row keeps
		// its name in column 0 and an article row its title in column 1.
		symptomName = TestSupport.seed().getAsJsonArray("symptoms").get(SYMPTOM - 1).getAsJsonArray().get(0).getAsString();
		articleTitle = TestSupport.seed().getAsJsonArray("articles").get(ARTICLE - 1).getAsJsonArray().get(1).getAsString();
		// start with none of the three collected (the local database lives for the whole test run)
		DoctorCollectionDbManage doctors = new DoctorCollectionDbManage(app);
		doctors.Del(String.valueOf(DOCTOR));
		doctors.CloseDB();
		JKZX_ArticleDbManage articles = new JKZX_ArticleDbManage(app);
		articles.Del(ARTICLE);
		articles.CloseDB();
		JKZCSymptomDetailDbManage symptoms = new JKZCSymptomDetailDbManage(app);
		// The symptom is uncollected by clearing its flag rather than deleting it, because its row
		// stays in the table; the second test counts on that row surviving.
		symptoms.UpdateIsCollection(SYMPTOM, 0);
		symptoms.CloseDB();
	}

	@Test
	public void starsCollectAndTheCollectionPagesReopenAndDelete() {
		collect(doctorScreen(), () -> doctors() == 1);
		collect(articleScreen(), () -> articles() == 1);
		collect(symptomScreen(), () -> symptoms(" and IsCollection=1") == 1);

		MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		// Pages are used as index 0 for doctors, 1 for symptoms and 2 for articles.
		List<View> pages = pages(mine);

		View doctor = row(pages.get(0), DOCTOR);
		assertTrue(TestSupport.texts(doctor).contains(doctorName));
		doctor.findViewById(R.id.Row).performClick();
		// getNextStartedActivity consumes the recorded intent, so each tap below is read exactly
		// once.
		Intent again = shadowOf(mine).getNextStartedActivity();
		assertEquals("FromCollection", again.getStringExtra("IsComeFromCollection"));
		DoctorInfoActivity info = Robolectric.buildActivity(DoctorInfoActivity.class, again).setup().get();
		assertEquals(doctorName, ((TextView) info.findViewById(R.id.ActivityTitle)).getText().toString());
		// A screen reopened from the collection shows the active star, because the doctor is still
		// stored at this point.
		assertEquals(R.drawable.top_right_sc_active, star(info));
		delete(pages.get(0), doctor, () -> doctors() == 0);

		// Switches to the symptom tab before the symptom and article rows are looked up.
		mine.findViewById(R.id.text_zz).performClick();
		// The article row is taken now, while symptom and article still share id 9, so the check
		// after the symptom delete can prove that only the symptom page lost its row.
		View symptom = row(pages.get(1), SYMPTOM);
		View article = row(pages.get(2), ARTICLE);
		assertEquals(symptomName, ((TextView) symptom.findViewById(R.id.Name)).getText().toString());
		symptom.findViewById(R.id.Row).performClick();
		again = shadowOf(mine).getNextStartedActivity();
		assertEquals(SYMPTOM, again.getIntExtra("ID", 0));
		delete(pages.get(1), symptom, () -> symptoms(" and IsCollection=1") == 0);
		assertEquals(View.VISIBLE, article.getVisibility());

		mine.findViewById(R.id.text_zx).performClick();
		assertEquals(articleTitle, ((TextView) article.findViewById(R.id.Name)).getText().toString());
		article.findViewById(R.id.Row).performClick();
		again = shadowOf(mine).getNextStartedActivity();
		// The Url extra is the fixed article address with the article id appended, the same form
		// articleScreen() uses.
		assertEquals("http://apps.familydoctor.com.cn/Article3g/ArticleHteml?id=" + ARTICLE, again.getStringExtra("Url"));
		assertEquals(articleTitle, again.getStringExtra("PageTitle"));
		delete(pages.get(2), article, () -> articles() == 0);
	}

	@Test
	public void starsShowTheStoredStateAndUncollectKeepingOneRow() {
		collect(doctorScreen(), () -> doctors() == 1);
		collect(articleScreen(), () -> articles() == 1);
		collect(symptomScreen(), () -> symptoms(" and IsCollection=1") == 1);
		// Each screen is built fresh, so its active star must come from the stored state rather
		// than from the earlier click.
		for (Activity again : new Activity[] { doctorScreen(), articleScreen(), symptomScreen() }) {
			assertEquals(R.drawable.top_right_sc_active, star(again));
			again.findViewById(R.id.top_right_btn).performClick();
			assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
			assertEquals(R.drawable.top_right_sc, star(again));
		}
		// Uncollecting writes asynchronously, so all three counts are awaited together before the
		// table is inspected.
		TestSupport.waitUntil(() -> doctors() == 0 && articles() == 0 && symptoms(" and IsCollection=1") == 0);
		// the symptom keeps its one row, and collecting it again uses that row
		assertEquals(1, symptoms(""));
		collect(symptomScreen(), () -> symptoms(" and IsCollection=1") == 1);
		assertEquals(1, symptoms(""));
	}

	@Test
	public void emptyArticlePageSaysNoArticleIsCollected() {
		JKZX_ArticleDbManage articles = new JKZX_ArticleDbManage(app);
		articles.DelAll();
		articles.CloseDB();
		MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		mine.findViewById(R.id.text_zx).performClick();
		View page = pages(mine).get(2);
		// The empty message view exists only once the page has finished loading with no rows, so
		// the test waits for it to appear.
		TestSupport.waitUntil(() -> page.findViewById(R.id.textView1) != null);
		assertEquals("您还没有收藏任何资讯", ((TextView) page.findViewById(R.id.textView1)).getText().toString());
	}

	/** A second delete comes while the reload after the first still sends its rows: those rows are dropped. */
	@Test
	public void deletingWhileAPageFillsLeavesEachRowOnce() throws Exception {
		JKZX_ArticleDbManage articles = new JKZX_ArticleDbManage(app);
		JKZCSymptomDetailDbManage symptoms = new JKZCSymptomDetailDbManage(app);
		// Ids 900 to 909 give ten rows in each table, well away from the seeded ids 9 used by the
		// other tests.
		for (int id = 900; id < 910; id++) {
			JKZX_Article a = new JKZX_Article();
			a.Id = id;
			a.Title = "t" + id;
			articles.Insert(a);
			JKZC_SymptomDetails d = new JKZC_SymptomDetails();
			d.Id = id;
			d.nameCh = "s" + id;
			d.IsCollection = 1;
			symptoms.Insert(d);
		}
		MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		for (int p = 1; p <= 2; p++) {
			mine.findViewById(p == 1 ? R.id.text_zz : R.id.text_zx).performClick();
			View page = pages(mine).get(p);
			TestSupport.waitUntil(() -> list(page) != null && list(page).getChildCount() == 10);
			// The two deletes run back to back, so the second starts while the reload triggered by
			// the first is still adding rows.
			for (int i = 0; i < 2; i++) {
				View row = list(page).getChildAt(i).findViewById(R.id.Row);
				row.performLongClick();
				row.performClick();
				page.findViewById(R.id.button_bottom_1).performClick();
			}
			TestSupport.waitUntil(() -> list(page).getChildCount() >= 8);
			// After the count reaches 8, the sleep and the main-looper idle let any late rows from
			// the first reload arrive; a count still at 8 shows they were dropped and not
			// appended.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(8, list(page).getChildCount());
		}
		// The rows are removed by hand because the database persists across tests.
		for (int id = 900; id < 910; id++) {
			articles.Del(id);
			symptoms.Del(id);
		}
		articles.CloseDB();
		symptoms.CloseDB();
	}

	private static ViewGroup list(View page) {
		// The page's rows are the direct children of this container, so its child count is the
		// number of rows shown.
		return (ViewGroup) page.findViewById(R.id.ScrollViewMain);
	}

	/** The screens the app's lists open, with the extras those lists give. */
	private Activity doctorScreen() {
		// The extras copy what the doctor list passes: the doctor record as JSON and page index 0.
		return Robolectric.buildActivity(DoctorInfoActivity.class, new Intent(app, DoctorInfoActivity.class)
				.putExtra("DoctorsDataJsonStr", new Gson().toJson(DataBaseAccess.DoctorsData.Select_By_Doctor_Id(DOCTOR)))
				.putExtra("CurPageIndex", 0)).setup().get();
	}

	private Activity articleScreen() {
		return Robolectric.buildActivity(JKZXWebViewActivity.class, new Intent(app, JKZXWebViewActivity.class)
				.putExtra("Url", "http://apps.familydoctor.com.cn/Article3g/ArticleHteml?id=" + ARTICLE)
				.putExtra("Id", ARTICLE).putExtra("PageTitle", articleTitle)).setup().get();
	}

	private Activity symptomScreen() {
		Activity a = Robolectric.buildActivity(SymptomDetailActivity.class, new Intent(app, SymptomDetailActivity.class)
				.putExtra("ID", SYMPTOM).putExtra("nameCh", symptomName)).setup().get();
		// the star shows once the details have come from the server
		TestSupport.waitUntil(() -> a.findViewById(R.id.top_right_btn).getVisibility() == View.VISIBLE);
		return a;
	}

	private static void collect(Activity screen, BooleanSupplier stored) {
		// Precondition: the item must not be collected yet, otherwise the click would uncollect
		// it.
		assertEquals(R.drawable.top_right_sc, star(screen));
		screen.findViewById(R.id.top_right_btn).performClick();
		// The toast and the star change are checked at once, but the database write is only
		// awaited afterwards.
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.top_right_sc_active, star(screen));
		TestSupport.waitUntil(stored);
	}

	private static int star(Activity screen) {
		ImageView star = (ImageView) screen.findViewById(R.id.top_right_btn);
		// The shadow reports the resource id the drawable was inflated from, which is compared
		// with the two star drawables.
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	private static List<View> pages(Activity mine) {
		// mListViews holds the pager's page views in tab order.
		return ((MyCollectionActivity.MyPagerAdapter) ((ViewPager) mine.findViewById(R.id.vPager)).getAdapter()).mListViews;
	}

	/** The row of that id on a collection page, once the page has loaded it. */
	private static View row(View page, int id) {
		// Rows are tagged with their id as a string, and the tag appears only once the
		// asynchronous load has added the row.
		TestSupport.waitUntil(() -> page.findViewWithTag(String.valueOf(id)) != null);
		return page.findViewWithTag(String.valueOf(id));
	}

	/** Long press selects the row, then the bottom button deletes the selection. */
	private static void delete(View page, View row, BooleanSupplier gone) {
		View r = row.findViewById(R.id.Row);
		r.performLongClick();
		r.performClick();
		View button = page.findViewById(R.id.button_bottom_1);
		// The bottom button is shown only while a selection exists, so seeing it proves the long
		// press and click selected the row.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The row is hidden at once, before the database delete finishes; the two waits then cover
		// the stored count and the page reload dropping the tag.
		assertEquals(View.GONE, row.getVisibility());
		TestSupport.waitUntil(gone);
		TestSupport.waitUntil(() -> page.findViewWithTag(row.getTag()) == null);
	}

	/** The stored rows, counted through the app's own table managers. */
	private int doctors() {
		DoctorCollectionDbManage db = new DoctorCollectionDbManage(app);
		// GetRsCount takes a where clause; here it matches the doctor's id column.
		int n = db.GetRsCount("DOCTOR_ID=" + DOCTOR);
		db.CloseDB();
		return n;
	}

	private int articles() {
		JKZX_ArticleDbManage db = new JKZX_ArticleDbManage(app);
		int n = db.GetRsCount("Id=" + ARTICLE);
		db.CloseDB();
		return n;
	}

	private int symptoms(String also) {
		JKZCSymptomDetailDbManage db = new JKZCSymptomDetailDbManage(app);
		// The suffix is appended to the where clause: "" counts the row whatever its flag, and "
		// and IsCollection=1" counts it only while it is collected.
		int n = db.GetRsCount("Id=" + SYMPTOM + also);
		db.CloseDB();
		return n;
	}
}
