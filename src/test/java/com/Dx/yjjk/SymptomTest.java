/*
 * Drives the symptom checker screens through Robolectric against the server that TestSupport
 * starts, and checks what they show against the server's seed rows. Each test builds an activity
 * and acts on its views. It then takes the Intent that the activity started from
 * shadowOf(...).getNextStartedActivity() and builds the next screen from it, so screens are
 * chained with the same extras the app sends. Lists and details load on the app's own threads, so
 * checks on loaded content go through rows, history or TestSupport.waitUntil. These idle the main
 * looper until the expected texts appear. Search history and collection state are read straight
 * from the local tables through the HealthDb managers, and each helper closes the manager it
 * opened.
 */
package com.Dx.yjjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Predicate;

import HealthDb.JKZCSearchHistoryDbManage;
import HealthDb.JKZCSymptomDetailDbManage;
import standin.StandInServer;

/** Issue 13: the symptom checker, its result list and the symptom details, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SymptomTest {

	/**
	 * These are the texts that end the symptom list: MORE while another page can be asked for, and
	 * NO_MORE once the list is complete. rows waits for one of them as the sign that a page has
	 * finished loading.
	 */
	static final String MORE = "点击加载更多", NO_MORE = "没有更多数据了";

	@Before
	public void setUp() {
		// Every test needs the server running before its first activity asks for data.
		TestSupport.startServer();
	}

	@Test
	public void bodyPartMarksItselfPressedAndListsItsSymptoms() {
		// setup() takes the activity through create, start and resume, so its views exist and can
		// be clicked at once.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_jkzc).performClick();
		// follow fails unless the started Intent targets JKZCActivity, and then builds the checker
		// from that Intent.
		JKZCActivity checker = follow(main, JKZCActivity.class);
		assertEquals(main.getString(R.string.jkzc), ((TextView) checker.findViewById(R.id.ActivityTitle)).getText());
		View fubu = checker.findViewById(R.id.body_fubu);
		fubu.performClick();
		// bg gives the resource id the background was loaded from, so this checks that both the
		// tapped part and its label switched to their pressed drawables.
		assertEquals(R.drawable.body_fubu_press, bg(fubu));
		assertEquals(R.drawable.body_fubu_xiazhi_text_press, bg(checker.findViewById(R.id.body_fubu_text)));
		JKZCSymptomActivity list = follow(checker, JKZCSymptomActivity.class);
		// The first page is the first 10 seed rows whose part column r[3] is 腹部, in seed order,
		// followed by MORE. The subList is copied so that adding MORE does not write through into
		// the list from symptoms.
		List<String> expected = new ArrayList<String>(symptoms(r -> r[3].equals("腹部")).subList(0, 10));
		expected.add(MORE);
		assertEquals(expected, rows(list, MORE));
	}

	@Test
	public void keywordListsSymptomsIsKeptInHistoryAndClearingAsksFirst() {
		final JKZCActivity checker = Robolectric.buildActivity(JKZCActivity.class).setup().get();
		Intent search = search(checker, "腹");
		// A keyword search sends 1013, while a body-part tap sends 1014 (see
		// eachBodyPartSendsItsPositionClsAndTheHeadAsksForOne).
		assertEquals(1013, search.getIntExtra("SymptomSelectType", 0));
		JKZCSymptomActivity list = Robolectric.buildActivity(JKZCSymptomActivity.class, search).setup().get();
		// A keyword matches the name column r[0] or the other-name column r[1]. The list must end
		// in NO_MORE, so all matches arrive in one load.
		List<String> expected = symptoms(r -> r[0].contains("腹") || r[1].contains("腹"));
		expected.add(NO_MORE);
		assertEquals(expected, rows(list, NO_MORE));

		// history shows the history page and waits until it lists as many rows as the table holds.
		// The newest keyword comes first, so the search just made is at index 0.
		assertEquals("腹", history(checker, () -> historyRows(checker)).get(0));
		// Tapping a history row runs that keyword's search again, with the same extras as a typed
		// search.
		click(checker.findViewById(R.id.content_Main), "腹");
		Intent again = shadowOf(checker).getNextStartedActivity();
		assertEquals("腹", again.getStringExtra("nameCh"));
		assertEquals(1013, again.getIntExtra("SymptomSelectType", 0));

		// The clear button only opens a confirmation dialog. "No" must close it and leave every
		// row in place, and only "Yes" clears the table.
		checker.findViewById(R.id.button_bottom_1).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.texts(ask.getWindow().getDecorView()).contains("确定要清空搜索历史吗？"));
		ask.findViewById(R.id.mydialog_button_no).performClick();
		assertFalse(ask.isShowing());
		assertTrue(historyRows(checker) > 0);
		checker.findViewById(R.id.button_bottom_1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_button_yes).performClick();
		// Runs what the "Yes" tap posted to the main looper, before the table and the page are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, historyRows(checker));
		// An empty history shows one message text in place of rows.
		assertEquals(Arrays.asList("没有任何搜索历史记录"), TestSupport.texts(checker.findViewById(R.id.content_Main)));
	}

	@Test
	public void listSaysNoDataOrNoNetwork() {
		// No seed row matches this keyword, so the list shows only the no-data text and no rows or
		// loading row.
		Intent none = new Intent().putExtra("nameCh", "无此症状").putExtra("SymptomSelectType", 1013);
		final Activity empty = Robolectric.buildActivity(JKZCSymptomActivity.class, none).setup().get();
		TestSupport.waitUntil(() -> shown(empty).equals(Arrays.asList("查询不到数据")));

		ConnectivityManager cm = (ConnectivityManager) empty.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the activity built next in this test takes the offline path
		// and shows only the not-connected string.
		shadowOf(cm).setActiveNetworkInfo(null);
		final Activity offline = Robolectric.buildActivity(JKZCSymptomActivity.class, part("腹部")).setup().get();
		TestSupport.waitUntil(() -> shown(offline).equals(Arrays.asList(offline.getString(R.string.not_network_connected))));
	}

	@Test
	public void detailShowsTheSymptomAndTheCollectButtonStoresAndClearsIt() {
		Intent search = new Intent().putExtra("nameCh", "腹痛").putExtra("SymptomSelectType", 1013);
		JKZCSymptomActivity list = Robolectric.buildActivity(JKZCSymptomActivity.class, search).setup().get();
		// 腹痛 matches exactly one seed row, so the list is that row plus NO_MORE.
		assertEquals(Arrays.asList("腹痛", NO_MORE), rows(list, NO_MORE));
		click(list.findViewById(R.id.ScrollViewMain), "腹痛");
		final SymptomDetailActivity detail = follow(list, SymptomDetailActivity.class);
		final ImageView star = (ImageView) detail.findViewById(R.id.top_right_btn);
		// The collect star becomes visible only once the detail has loaded, so the texts are read
		// after it appears.
		TestSupport.waitUntil(() -> star.getVisibility() == View.VISIBLE);
		assertEquals("腹痛", ((TextView) detail.findViewById(R.id.ActivityTitle)).getText());
		// Index 16 is the 腹痛 row, and its Id is 17 because Ids count from 1. The detail shows a
		// label and its value for each of the columns 0 to 5, in column order.
		String[] row = seedRows("symptoms").get(16);
		assertEquals(Arrays.asList("症状名称", row[0], "其他名称", row[1], "症状类型", row[2], "所属部位", row[3], "相关人群",
				row[4], "症状简介", row[5]), shown(detail));
		// top_right_sc is the not-collected icon and top_right_sc_active the collected one; the
		// icon swaps at once on the tap, before the toast is checked.
		assertEquals(R.drawable.top_right_sc, icon(star));

		star.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.top_right_sc_active, icon(star));
		// The collect flag reaches the local symptom table a moment after the tap, so the count
		// for Id 17 is polled until it becomes 1.
		TestSupport.waitUntil(() -> collection(detail, 17) == 1);

		MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		// A freshly built MyCollectionActivity reads the collected symptoms from the table, so 腹痛
		// must be listed there.
		assertTrue(collectedSymptoms(mine).contains("腹痛"));
		click(mine.findViewById(R.id.vPager), "腹痛");
		final SymptomDetailActivity again = follow(mine, SymptomDetailActivity.class);
		// Opening from the collection list passes the symptom's Id as the "ID" extra, instead of a
		// keyword.
		assertEquals(17, again.getIntent().getIntExtra("ID", 0));
		final ImageView star2 = (ImageView) again.findViewById(R.id.top_right_btn);
		// This is checked before waiting for the load: the icon must already show the collected
		// state right after setup.
		assertEquals(R.drawable.top_right_sc_active, icon(star2));
		TestSupport.waitUntil(() -> star2.getVisibility() == View.VISIBLE);
		star2.performClick();
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		TestSupport.waitUntil(() -> collection(again, 17) == 0);
		// A new MyCollectionActivity is built so the list is read again after the symptom was
		// uncollected.
		assertFalse(collectedSymptoms(Robolectric.buildActivity(MyCollectionActivity.class).setup().get()).contains("腹痛"));
	}

	@Test
	public void eachBodyPartSendsItsPositionClsAndTheHeadAsksForOne() {
		final JKZCActivity checker = Robolectric.buildActivity(JKZCActivity.class).setup().get();
		// ids and parts run in parallel: parts[i] is the positionCls that a tap on ids[i] must
		// send. A part's label and its image sit next to each other and share a value.
		int[] ids = { R.id.body_jinbu_text, R.id.body_jinbu, R.id.body_skin_text, R.id.body_shangzhileft_text,
				R.id.body_shangzhiright_text, R.id.body_hand_left, R.id.body_hand_right, R.id.body_breath_t_text,
				R.id.body_breath, R.id.body_fubu_text, R.id.body_fubu, R.id.body_shengzhi_text, R.id.body_shengzhi,
				R.id.body_xiazhileft_text, R.id.body_xiazhiright_text, R.id.body_foot };
		String[] parts = { "颈部", "颈部", "皮肤", "上肢", "上肢", "上肢", "上肢", "胸部", "胸部", "腹部", "腹部", "生殖", "生殖",
				"下肢", "下肢", "下肢" };
		View before = null;
		for (int i = 0; i < ids.length; i++) {
			View v = checker.findViewById(ids[i]);
			v.performClick();
			assertTrue(pressed(v));
			// The previous view must lose its pressed state only when the part changes. For pairs
			// of the same part, such as the neck label followed by the neck image, no such check
			// is made.
			if (before != null && !parts[i].equals(parts[i - 1])) {
				assertFalse(pressed(before));
			}
			before = v;
			// Each tap starts the list at once with its part and 1014. Taking the Intent here also
			// empties the queue for the next iteration.
			Intent search = shadowOf(checker).getNextStartedActivity();
			assertEquals(parts[i], search.getStringExtra("positionCls"));
			assertEquals(1014, search.getIntExtra("SymptomSelectType", 0));
		}
		// The head differs from the other parts: a tap starts nothing and opens a chooser of four
		// sub-parts. Each choice then sends that sub-part as positionCls. The loop taps the head
		// once per sub-part.
		for (String sub : new String[] { "眼", "耳", "口", "鼻" }) {
			checker.findViewById(R.id.body_head).performClick();
			assertNull(shadowOf(checker).getNextStartedActivity());
			assertTrue(pressed(checker.findViewById(R.id.body_head_text)));
			// before still holds the last view in ids (body_foot), which must be released when the
			// head is pressed.
			assertFalse(pressed(before));
			Dialog ask = ShadowDialog.getLatestDialog();
			assertEquals(Arrays.asList("请选择部位", "眼", "耳", "口", "鼻"), TestSupport.texts(ask.getWindow().getDecorView()));
			click(ask.getWindow().getDecorView(), sub);
			assertFalse(ask.isShowing());
			assertEquals(sub, shadowOf(checker).getNextStartedActivity().getStringExtra("positionCls"));
		}
	}

	@Test
	public void pageTwoAsksForRows11To20AndShowsWhatTheServerReturns() {
		// part builds the same Intent that a tap on that body part would send.
		JKZCSymptomActivity list = Robolectric.buildActivity(JKZCSymptomActivity.class, part("腹部")).setup().get();
		rows(list, MORE);
		// Page 1 asks for startindex 0 to endindex 10, and page 2, below, for startindex 11 to
		// endindex 20. The expected strings fix both the indexes and the parameter order that
		// lastHealthQuery reports.
		assertEquals("/zhzhk/getzhzhkpositioncls.aspx{curpage=1, endindex=10, positioncls=腹部, startindex=0}",
				StandInServer.lastHealthQuery());
		click(list.findViewById(R.id.ScrollViewMain), MORE);
		List<String> shown = rows(list, NO_MORE);
		assertEquals("/zhzhk/getzhzhkpositioncls.aspx{curpage=2, endindex=20, positioncls=腹部, startindex=11}",
				StandInServer.lastHealthQuery());
		List<String> expected = symptoms(r -> r[3].equals("腹部"));
		// The seed holds 12 腹部 rows, so page 2 brings the 2 rows after the first 10. The list then
		// ends with NO_MORE: 10 + 2 rows, then NO_MORE.
		assertEquals(12, expected.size());
		expected.add(NO_MORE);
		assertEquals(expected, shown);
	}

	@Test
	public void historyKeepsOneRowPerKeywordNewestFirst() {
		final JKZCActivity checker = Robolectric.buildActivity(JKZCActivity.class).setup().get();
		// The single quote checks that a keyword containing one is stored and shown back exactly
		// as typed.
		search(checker, "头'痛");
		search(checker, "腹");
		// Searching a keyword again moves it to the front rather than adding a second row. The
		// frequency checks below catch a duplicate.
		search(checker, "头'痛");
		List<String> shown = history(checker, () -> historyRows(checker));
		assertEquals(Arrays.asList("头'痛", "腹"), shown.subList(0, 2));
		assertEquals(1, Collections.frequency(shown, "头'痛"));
		assertEquals(1, Collections.frequency(shown, "腹"));
	}

	@Test
	public void aSecondTapWhileAPageLoadsIsIgnored() {
		// an empty keyword lists every symptom; two quick taps load page 2 once, in order
		Intent all = new Intent().putExtra("nameCh", "").putExtra("SymptomSelectType", 1013);
		final JKZCSymptomActivity list = Robolectric.buildActivity(JKZCSymptomActivity.class, all).setup().get();
		rows(list, MORE);
		click(list.findViewById(R.id.ScrollViewMain), MORE);
		// This second tap lands while page 2 is still loading. If it were taken, rows would be
		// loaded twice or out of order, and the list would not be exactly the first 20.
		click(list.findViewById(R.id.ScrollViewMain), MORE);
		// More than 20 texts means 20 rows plus the loading row, so page 2 has arrived.
		TestSupport.waitUntil(() -> shown(list).size() > 20);
		List<String> expected = new ArrayList<String>(symptoms(r -> true).subList(0, 20));
		expected.add(MORE);
		assertEquals(expected, rows(list, MORE));
	}

	@Test
	public void clearingHistoryWhileItsRowsArriveLeavesItEmpty() throws InterruptedException {
		JKZCActivity checker = Robolectric.buildActivity(JKZCActivity.class).setup().get();
		// Four keywords give the history page several rows to still be filling when it is cleared.
		for (String k : new String[] { "头痛", "腹", "胸", "咳" }) {
			search(checker, k);
		}
		clearWhileRowsArrive(checker);
	}

	// ---- steps ----

	/** Shows the history page and clears it at once, while its rows are still arriving. */
	static void clearWhileRowsArrive(Activity a) throws InterruptedException {
		((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(1);
		// Advances the looper 300 ms, so the page change runs and the history load begins before
		// the clear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		a.findViewById(R.id.button_bottom_1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_button_yes).performClick();
		// Real time lets the app's worker thread finish. The idle that follows then delivers
		// whatever it posted, and none of it may bring rows back onto the emptied page.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("没有任何搜索历史记录"), TestSupport.texts(a.findViewById(R.id.content_Main)));
	}

	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the Intent off the shadow's queue. If nothing was started
		// it returns null, and the next line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The activity is built from the exact Intent the app sent, so it receives the app's
		// extras.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	static Intent part(String positionCls) {
		return new Intent().putExtra("positionCls", positionCls).putExtra("SymptomSelectType", 1014);
	}

	/** Types a keyword, taps search, and returns the Intent it starts (a moment later: Wtime is the wall clock). */
	static Intent search(Activity a, String keyword) {
		try {
			// The short pause keeps two searches in a row from sharing a wall-clock time, which
			// would leave the newest-first history order undecided.
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		((EditText) a.findViewById(R.id.editText1)).setText(keyword);
		a.findViewById(R.id.button1).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// Depending on the screen that searched, the keyword travels as "nameCh" or as "KeyWord",
		// and either is accepted.
		assertEquals(keyword, next.getStringExtra(next.hasExtra("nameCh") ? "nameCh" : "KeyWord"));
		return next;
	}

	/** The texts in the screen's main area. */
	static List<String> shown(Activity a) {
		return TestSupport.texts(a.findViewById(R.id.MastPage_1_Main));
	}

	/** Waits for the list to end with the given loading-row text and returns what it shows. */
	static List<String> rows(final Activity a, final String last) {
		TestSupport.waitUntil(() -> {
			List<String> t = shown(a);
			// An empty screen never matches, so a list that has not loaded yet keeps the wait
			// going.
			return !t.isEmpty() && t.get(t.size() - 1).equals(last);
		});
		return shown(a);
	}

	/** Swipes to the history page and returns its rows once all stored keywords are shown. */
	static List<String> history(final Activity a, IntSupplier stored) {
		((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(1);
		// Advancing the looper's clock 300 ms lets the page change finish before its content is
		// counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The table count is read once, before the wait. The page counts as ready only when its
		// ScrollViewMain exists and it shows exactly that many texts.
		final int n = stored.getAsInt();
		TestSupport.waitUntil(() -> a.findViewById(R.id.content_Main).findViewById(R.id.ScrollViewMain) != null
				&& TestSupport.texts(a.findViewById(R.id.content_Main)).size() == n);
		return TestSupport.texts(a.findViewById(R.id.content_Main));
	}

	static int historyRows(Context c) {
		// Opens its own manager on each call and closes it before returning the count.
		JKZCSearchHistoryDbManage db = new JKZCSearchHistoryDbManage(c);
		int n = db.SelectAll().size();
		db.CloseDB();
		return n;
	}

	/** Symptoms collected (with this Id, or all for 0). */
	static int collection(Context c, int id) {
		JKZCSymptomDetailDbManage db = new JKZCSymptomDetailDbManage(c);
		// For id 17 the condition is "Id=17 and IsCollection=1"; for 0 it is "IsCollection=1",
		// which counts every collected symptom.
		int n = db.GetRsCount((id > 0 ? "Id=" + id + " and " : "") + "IsCollection=1");
		db.CloseDB();
		return n;
	}

	/** Opens MyCollectionActivity's symptom page and returns what it shows once every collected symptom is listed. */
	static List<String> collectedSymptoms(MyCollectionActivity mine) {
		// text_zz switches to the symptom tab. Page 1 of the adapter's mListViews is the view
		// whose texts are then read.
		mine.findViewById(R.id.text_zz).performClick();
		final View page = ((MyCollectionActivity.MyPagerAdapter) ((ViewPager) mine.findViewById(R.id.vPager))
				.getAdapter()).mListViews.get(1);
		// At least one text is waited for, so even with nothing collected the page must show
		// something before it is read.
		final int n = Math.max(1, collection(mine, 0));
		TestSupport.waitUntil(() -> TestSupport.texts(page).size() == n);
		return TestSupport.texts(page);
	}

	/** Taps the row (R.id.Row) that holds the given text. */
	static void click(View root, String text) {
		View v = find(root, text);
		// Climbs from the matching TextView to the nearest ancestor with id R.id.Row, which is the
		// view that takes the click. If no view has the text, v is null and this throws.
		while (v.getId() != R.id.Row) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		// A depth-first search in child order that returns the first view whose whole text equals
		// text. Unlike TestSupport.texts, it also looks inside views that are not visible.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static int bg(View v) {
		// getCreatedFromResId is Robolectric's record of the resource a drawable was loaded from.
		// It gives the drawable's id, with no need to compare bitmaps.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static int icon(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static boolean pressed(View v) {
		// A view counts as pressed when its background's resource entry name ends in "_press", as
		// body_fubu_press does.
		return v.getResources().getResourceEntryName(bg(v)).endsWith("_press");
	}

	static List<String> symptoms(Predicate<String[]> which) {
		List<String> out = new ArrayList<String>();
		// Keeps seed order and returns column 0, the names, which is the order the list screens
		// are expected to show.
		for (String[] r : seedRows("symptoms")) {
			if (which.test(r)) {
				out.add(r[0]);
			}
		}
		return out;
	}

	/** The stand-in's seed rows of the given kind ("symptoms", "articles"); a row's Id is its position from 1. */
	static List<String[]> seedRows(String kind) {
		List<String[]> out = new ArrayList<String[]>();
		// Reads seed.json again on every call. Each row becomes an array of its fields as strings,
		// in column order.
		for (JsonElement e : TestSupport.seed().getAsJsonArray(kind)) {
			List<String> r = new ArrayList<String>();
			for (JsonElement f : e.getAsJsonArray()) {
				r.add(f.getAsString());
			}
			out.add(r.toArray(new String[0]));
		}
		return out;
	}
}
