/*
 * Drives the nearby-search screens end to end through Robolectric against the server started
 * before each test. PoiSearchActivity is reached from the main screen, picks a category, a typed
 * keyword or a history row, and starts PoiListActivity with the extras SearchKeyWord, ClaCode,
 * PoiLocal and PoiSelectType. The list loads pages of ten and hands POIs to the map or to
 * PoiDetailsActivity as JSON. The static helpers wait for rows, read their texts and pop the
 * intents each screen started, so every test follows a chain of screens by building each activity
 * from the previous one's intent.
 */
package com.Dx.yjjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import LBS.Model.Poi;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import LBSDb.SearchHistoryDbManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test finds the server up before any activity sends a
		// request.
		TestSupport.startServer();
	}

	/** Follows the user from the main screen's 周边搜索 entry. */
	static PoiSearchActivity openSearch() {
		// The search screen is built from the intent the main screen actually started, so it gets
		// whatever extras the main entry passes rather than an empty intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_zbss).performClick();
		return Robolectric.buildActivity(PoiSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** The rows (category rows or history rows) of a pager page once they are there. */
	static ViewGroup rowsOf(View page, int count) {
		// Waits for an exact child count, so a page holding more or fewer rows than expected never
		// satisfies the condition.
		TestSupport.waitUntil(() -> page.findViewById(R.id.ScrollViewMain) != null
				&& ((ViewGroup) page.findViewById(R.id.ScrollViewMain)).getChildCount() == count);
		return (ViewGroup) page.findViewById(R.id.ScrollViewMain);
	}

	/**
	 * Matches the first row whose Name text equals the name exactly; the AssertionError names the
	 * missing row so a failure says which one was absent.
	 */
	static View rowNamed(ViewGroup rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			View r = rows.getChildAt(i);
			if (((TextView) r.findViewById(R.id.Name)).getText().toString().equals(name)) {
				return r;
			}
		}
		throw new AssertionError("no row " + name);
	}

	static Intent next(Activity a) {
		// Robolectric removes the intent it returns, so each call yields the next started screen
		// in order, or null once none is left.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The screen a started next, which must be a c. */
	static Intent next(Activity a, Class<?> c) {
		Intent i = next(a);
		// A null intent or component fails here with an exception rather than an assertion
		// message.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Shows page 1 (history) and returns it once it shows every row the app keeps (or none). */
	static View history(PoiSearchActivity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.vPager);
		pager.setCurrentItem(1);
		// Lets the pager finish switching pages before its child is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		View page = pager.getChildAt(0);
		// The expected row count comes from the app's own history table, so this works whether
		// earlier searches in the test left rows or not.
		SearchHistoryDbManage db = new SearchHistoryDbManage(a);
		int n = db.SelectAll().size();
		db.CloseDB();
		// With no history the page shows the textView1 message instead of a row list, so that view
		// is what is awaited.
		if (n == 0) {
			TestSupport.waitUntil(() -> page.findViewById(R.id.textView1) != null);
		} else {
			rowsOf(page, n);
		}
		return page;
	}

	static List<String> names(View page) {
		List<String> names = new ArrayList<String>();
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.ScrollViewMain);
		for (int i = 0; i < rows.getChildCount(); i++) {
			names.add(((TextView) rows.getChildAt(i).findViewById(R.id.Name)).getText().toString());
		}
		return names;
	}

	static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Gives the fix the current time as its timestamp.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void nearbySearchHome() throws Exception {
		PoiSearchActivity a = openSearch();
		assertEquals(a.getString(R.string.zbss), ((TextView) a.findViewById(R.id.ActivityTitle)).getText().toString());
		// the first fix from the host is kept as the user's location ("lng,lat"); later ones are not
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix(25.05, 102.72));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("102.72,25.05", MyPreferences.GetMyLocaltion(a, ""));
		shadowOf(lm).simulateLocation(fix(25.06, 102.73));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("102.72,25.05", MyPreferences.GetMyLocaltion(a, ""));

		// page 0: the categories; a first-level row opens its second level and closes the others
		ViewGroup cats = rowsOf(a.findViewById(R.id.vPager), 5);
		assertEquals("[医疗, 餐饮, 交通, 住宿, 生活服务]", TestSupport.texts(cats).toString());
		View medical = rowNamed(cats, "医疗"), food = rowNamed(cats, "餐饮");
		View medicalKids = medical.findViewById(R.id.ChildrenViewContain);
		medical.findViewById(R.id.Row).performClick();
		assertEquals(View.VISIBLE, medicalKids.getVisibility());
		assertEquals("[医院, 药店, 诊所, 急救中心]", TestSupport.texts(medicalKids).toString());
		food.findViewById(R.id.Row).performClick();
		assertEquals(View.GONE, medicalKids.getVisibility());
		assertEquals(View.VISIBLE, food.findViewById(R.id.ChildrenViewContain).getVisibility());
		// Tapping the open first-level row again closes its second level.
		food.findViewById(R.id.Row).performClick();
		assertEquals(View.GONE, food.findViewById(R.id.ChildrenViewContain).getVisibility());

		// a second-level category lists the POIs nearby
		medical.findViewById(R.id.Row).performClick();
		rowNamed((ViewGroup) medicalKids, "医院").findViewById(R.id.Row).performClick();
		Intent list = next(a, PoiListActivity.class);
		assertEquals("医院", list.getStringExtra("SearchKeyWord"));
		assertEquals("090100", list.getStringExtra("ClaCode"));
		assertEquals(1012, list.getIntExtra("PoiSelectType", 0));
		// Spaces this search apart in time from the category search before page 1 is expected to
		// list them newest first.
		Thread.sleep(5);
		// so does a typed keyword
		((EditText) a.findViewById(R.id.editText1)).setText("米线");
		a.findViewById(R.id.button1).performClick();
		list = next(a, PoiListActivity.class);
		assertEquals("米线", list.getStringExtra("SearchKeyWord"));
		// A typed keyword carries an empty ClaCode rather than leaving the extra out.
		assertEquals("", list.getStringExtra("ClaCode"));

		// page 1: both are in the history, newest first; a row searches again
		View page = history(a);
		assertEquals("米线", names(page).get(0));
		assertEquals("医院", names(page).get(1));
		rowNamed((ViewGroup) page.findViewById(R.id.ScrollViewMain), "医院").findViewById(R.id.Row).performClick();
		list = next(a, PoiListActivity.class);
		assertEquals("医院", list.getStringExtra("SearchKeyWord"));
		assertEquals("090100", list.getStringExtra("ClaCode"));
		assertEquals(1012, list.getIntExtra("PoiSelectType", 0));

		// clearing asks first: "no" keeps the rows, "yes" empties the history
		Button clear = (Button) page.findViewById(R.id.button_bottom_1);
		assertEquals(a.getString(R.string.clear_search_histroy), clear.getText().toString());
		clear.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.texts(ask.getWindow().getDecorView()).contains("确定要清空搜索历史吗？"));
		// The row count before the dialog, so answering "no" can be shown to delete nothing.
		int kept = names(page).size();
		ask.findViewById(R.id.mydialog_button_no).performClick();
		assertFalse(ask.isShowing());
		assertEquals(kept, names(page).size());
		clear.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_button_yes).performClick();
		TestSupport.waitUntil(() -> page.findViewById(R.id.textView1) != null);
		assertEquals("没有任何搜索历史记录", ((TextView) page.findViewById(R.id.textView1)).getText().toString());
		// and it stays empty when the page is shown again
		((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The empty page has no row list at all, only the message.
		assertEquals(null, history(a).findViewById(R.id.ScrollViewMain));
	}

	@Test
	public void leavingBeforeAFixStopsLocationUpdates() {
		ActivityController<PoiSearchActivity> c = Robolectric.buildActivity(PoiSearchActivity.class).setup();
		// The activity is torn down before any fix arrives.
		c.pause().stop().destroy();
		LocationManager lm = (LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix(25.05, 102.72));
		shadowOf(Looper.getMainLooper()).idle();
		// The fix delivered after destroy never reaches the preference, which still returns the ""
		// default.
		assertEquals("", MyPreferences.GetMyLocaltion(c.get(), ""));
	}

	static PoiListActivity list(Intent i) {
		return Robolectric.buildActivity(PoiListActivity.class, i).setup().get();
	}

	/**
	 * PoiLocal is put even when null; a type of 0 leaves PoiSelectType out entirely, which is how
	 * the keyword box is mimicked.
	 */
	static Intent search(String keyWord, String claCode, String poiLocal, int type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PoiListActivity.class);
		i.putExtra("SearchKeyWord", keyWord);
		i.putExtra("ClaCode", claCode);
		i.putExtra("PoiLocal", poiLocal);
		return type == 0 ? i : i.putExtra("PoiSelectType", type);
	}

	/** Waits until the list shows n POI rows and its footer shows the given text; returns the rows. */
	static List<View> rows(PoiListActivity a, int n, String footer) {
		// The footer row is what tells a finished page load apart, so both the POI count and the
		// footer text must match.
		TestSupport.waitUntil(() -> poiRows(a).size() == n && a.findViewById(R.id.ListRowLoadingContain) != null
				&& footer.equals(((TextView) a.findViewById(R.id.ListRowLoadingContain).findViewById(R.id.Name)).getText().toString()));
		return poiRows(a);
	}

	static List<View> poiRows(PoiListActivity a) {
		List<View> out = new ArrayList<View>();
		ViewGroup list = (ViewGroup) a.findViewById(R.id.ScrollViewMain);
		// Only children with an address view count as POIs, which leaves out the footer row; a
		// missing list yields an empty result.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.TextView_addr) != null) {
				out.add(list.getChildAt(i));
			}
		}
		return out;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The distances shown, in metres; checks they are nearest first. */
	static List<Integer> distances(List<View> rows) {
		List<Integer> out = new ArrayList<Integer>();
		for (View r : rows) {
			String d = text(r, R.id.textView_distance);
			assertTrue(d, d.endsWith("米"));
			// Strips the trailing 米, for example "350米" gives 350; a distance without that suffix
			// fails the assertion above instead.
			out.add(Integer.parseInt(d.substring(0, d.length() - 1)));
			// Each distance must be no smaller than the one before it.
			assertTrue(out.toString(), out.size() == 1 || out.get(out.size() - 2) <= out.get(out.size() - 1));
		}
		return out;
	}

	@Test
	public void poiList() {
		PoiListActivity a = list(search("医院", "090100", null, 1012));
		assertEquals("周边的医院", text(a, R.id.ActivityTitle));
		String more = a.getString(R.string.morers), noMore = a.getString(R.string.nomorers);
		// A full first page of ten shows the "more" footer.
		List<View> rows = rows(a, 10, more);
		assertEquals("昆明五华社区医院", text(rows.get(0), R.id.Name));
		assertEquals("医疗保健服务;社区医院", text(rows.get(0), R.id.textView_subject));
		assertEquals("五华区人民中路12号", text(rows.get(0), R.id.TextView_addr));
		distances(rows);
		// load more: the one hospital left within 5 km, then no more
		a.findViewById(R.id.ListRowLoadingContain).findViewById(R.id.Row).performClick();
		rows = rows(a, 11, noMore);
		// The eleventh hospital is within 5000 m, matching the range=5000 the server is asked for
		// in searchParametersByType.
		assertTrue(distances(rows).get(10) <= 5000);
		// the map shows every row loaded; a row opens its details
		a.findViewById(R.id.top_right_btn).performClick();
		Intent map = next(a, HBMapActivity.class);
		// The map gets every loaded row, all eleven, not only the first page.
		assertEquals(11, new Gson().fromJson(map.getStringExtra("PoiListJsonData"), Poi[].class).length);
		rows.get(0).findViewById(R.id.Row).performClick();
		Intent details = next(a, PoiDetailsActivity.class);
		assertEquals("H05", new Gson().fromJson(details.getStringExtra("PoiJsonData"), Poi.class).poiid);

		// no result: the server's message fills the screen
		PoiListActivity none = list(search("没有这样的地方", "", null, 0));
		// Without results there is no row list; the message appears in textView1.
		TestSupport.waitUntil(() -> none.findViewById(R.id.textView1) != null);
		assertEquals("查询不到数据", text(none, R.id.textView1));
	}

	@Test
	public void poiDetails() {
		PoiListActivity list = list(search("医院", "090100", null, 1012));
		rows(list, 10, list.getString(R.string.morers)).get(0).findViewById(R.id.Row).performClick();
		PoiDetailsActivity a = Robolectric.buildActivity(PoiDetailsActivity.class, next(list)).setup().get();
		assertEquals("昆明五华社区医院", text(a, R.id.ActivityTitle));
		assertEquals("医疗保健服务;社区医院", text(a, R.id.TextView_subject));
		assertEquals("昆明五华社区医院", text(a, R.id.TextView_name));
		assertEquals("五华区人民中路12号", text(a, R.id.TextView_addr));
		// The distance is computed at run time, so only its digits-then-米 shape is checked.
		assertTrue(text(a, R.id.textView_distance).matches("\\d+米"));
		assertEquals("0871-63100005", text(a, R.id.TextView_tel));
		a.findViewById(R.id.imageView_call).performClick();
		Intent dial = next(a);
		// ACTION_DIAL with a tel: URI opens the dialer with the number filled in.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0871-63100005", dial.getDataString());
		// around: the nearby search around this POI
		a.findViewById(R.id.imageView_around).performClick();
		PoiSearchActivity around = Robolectric.buildActivity(PoiSearchActivity.class, next(a)).setup().get();
		assertEquals("昆明五华社区医院的周边搜索", text(around, R.id.ActivityTitle));
		ViewGroup cats = rowsOf(around.findViewById(R.id.vPager), 5);
		rowNamed(cats, "医疗").findViewById(R.id.Row).performClick();
		rowNamed((ViewGroup) rowNamed(cats, "医疗").findViewById(R.id.ChildrenViewContain), "药店").findViewById(R.id.Row).performClick();
		// PoiLocal is "lat,lng" of the POI; in searchParametersByType the same string becomes
		// cenx=102.7140 and ceny=25.0421, so the order is swapped when sent.
		assertEquals("25.0421,102.7140", next(around).getStringExtra("PoiLocal"));
		// map and route open the map with this POI, the route with Moden RouteSearch
		a.findViewById(R.id.imageView_viewmap).performClick();
		Intent map = next(a, HBMapActivity.class);
		assertEquals("H05", new Gson().fromJson(map.getStringExtra("PoiListJsonData"), Poi[].class)[0].poiid);
		// Only the route button sets Moden; the plain map intent has none.
		assertEquals(null, map.getStringExtra("Moden"));
		a.findViewById(R.id.imageView_route).performClick();
		Intent route = next(a, HBMapActivity.class);
		assertEquals("RouteSearch", route.getStringExtra("Moden"));
		assertEquals(map.getStringExtra("PoiListJsonData"), route.getStringExtra("PoiListJsonData"));

		// no phone: the phone row is hidden and call is off
		PoiListActivity cafes = list(search("咖啡", "", null, 0));
		rows(cafes, 1, cafes.getString(R.string.nomorers)).get(0).findViewById(R.id.Row).performClick();
		PoiDetailsActivity cafe = Robolectric.buildActivity(PoiDetailsActivity.class, next(cafes)).setup().get();
		assertEquals("翠湖咖啡", text(cafe, R.id.TextView_name));
		// With no phone the whole parent row is hidden, not just the number text.
		assertEquals(View.GONE, ((View) cafe.findViewById(R.id.TextView_tel).getParent()).getVisibility());
		assertFalse(cafe.findViewById(R.id.imageView_call).isEnabled());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lets the list load page 1 and returns the parameters the server got. */
	static String query(Intent i) {
		PoiListActivity a = list(i);
		// Either the result list or the message view means page 1 has finished, whatever the
		// server answered.
		TestSupport.waitUntil(() -> a.findViewById(R.id.ScrollView) != null || a.findViewById(R.id.textView1) != null);
		// Reads the parameters the server recorded for the last POI query, in the form the
		// assertions below compare.
		return standin.StandInServer.lastPoiQuery();
	}

	@Test
	public void searchParametersByType() {
		// nearby (a category or a history row): within 5 km around my location; a category code wins
		assertEquals("{cenx=102.7122510000, ceny=25.0406090000, city=530100, featcode=090100, geotype=0, "
				+ "page=1, range=5000, rows=10, sid=102, sort=1, srctype=POI:100}", query(search("医院", "090100", null, 1012)));
		// around a POI: its "lat,lng" is the centre; the keyword, trimmed, when there is no code
		assertEquals("{cenx=102.7140, ceny=25.0421, city=530100, geotype=0, keyword=药店, "
				+ "page=1, range=5000, rows=10, sid=102, sort=1, srctype=POI:100}", query(search(" 药店 ", "", "25.0421,102.7140", 1012)));
		// the route's POI picker: city-wide
		assertEquals("{apptype=0, cenx=102.7122510000, ceny=25.0406090000, city=530100, keyword=翠湖, "
				+ "page=1, rows=10, sid=101, sort=1, srctype=POI:100}", query(search("翠湖", null, null, 1011)));
		// the keyword box sends no type: neither range nor sid; the stored location and area
		Context c = RuntimeEnvironment.getApplication();
		// Stored as "lng,lat": 102.7060 comes back as cenx and 25.0468 as ceny.
		MyPreferences.PutMyLocaltion(c, "102.7060,25.0468");
		// The area code 53030000 shows up in the query as city=530300.
		MyPreferences.PutAreaCode(c, 53030000);
		assertEquals("{cenx=102.7060, ceny=25.0468, city=530300, keyword=米线, page=1, rows=10, sort=1, srctype=POI:100}", query(search("米线", "", null, 0)));
	}

	@Test
	public void historyKeepsOneRowPerKeyword() throws Exception {
		PoiSearchActivity a = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
		// The nanoTime suffix makes both keywords unique, so the frequency counts below see only
		// this test's searches.
		String k1 = "甲" + System.nanoTime(), k2 = "乙" + System.nanoTime();
		// k1 is searched twice, with k2 between, to check that a repeat moves to the top instead
		// of adding a row.
		for (String k : new String[] { k1, k2, k1 }) {
			Thread.sleep(5);
			((EditText) a.findViewById(R.id.editText1)).setText(k);
			a.findViewById(R.id.button1).performClick();
		}
		View page = history(a);
		List<String> names = names(page);
		assertEquals(k1, names.get(0));
		assertEquals(k2, names.get(1));
		assertEquals(1, java.util.Collections.frequency(names, k1));
		assertEquals(1, java.util.Collections.frequency(names, k2));
		// searching a kept keyword from its row moves it to the top again, still once
		rowNamed((ViewGroup) page.findViewById(R.id.ScrollViewMain), k2).findViewById(R.id.Row).performClick();
		((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		names = names(history(a));
		assertEquals(k2, names.get(0));
		assertEquals(1, java.util.Collections.frequency(names, k2));
	}

	@Test
	public void aPageThatFailedIsTheOneTheNextTapLoads() {
		PoiListActivity a = list(search("医院", "090100", null, 1012));
		rows(a, 10, a.getString(R.string.morers));
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the next tap cannot load.
		shadowOf(cm).setActiveNetworkInfo(null);
		View footer = a.findViewById(R.id.ListRowLoadingContain).findViewById(R.id.Row);
		footer.performClick();
		// The failed tap adds no rows and the footer shows the no-network text.
		rows(a, 10, a.getString(R.string.not_network_connected));
		shadowOf(cm).setActiveNetworkInfo(network);
		footer.performClick();
		// The data has eleven hospitals in range, so eleven rows prove page 2 was loaded after the
		// failure; had page 3 been asked for instead, it would come back empty and leave ten.
		assertEquals(11, rows(a, 11, a.getString(R.string.nomorers)).size());
	}

	@Test
	public void anEmptyNextPageSaysNoMore() {
		String more = RuntimeEnvironment.getApplication().getString(R.string.morers);
		String noMore = RuntimeEnvironment.getApplication().getString(R.string.nomorers);
		// exactly ten hospitals around this one: page 2 has none and the footer says so
		PoiListActivity a = list(search("医院", "090100", "25.0250,102.7400", 1012));
		rows(a, 10, more);
		a.findViewById(R.id.ListRowLoadingContain).findViewById(R.id.Row).performClick();
		// The second page comes back empty, so the list keeps its ten rows and the footer switches
		// to the "no more" text.
		assertEquals(10, rows(a, 10, noMore).size());
	}
}
