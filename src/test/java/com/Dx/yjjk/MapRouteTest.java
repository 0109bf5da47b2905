/*
 * Exercises HBMapActivity in two ways: as the POI map opened from the nearby hospitals list, and
 * as the route dialog opened from a hospital's details. The route tests cover the dialog's start
 * and end fields, the POI picker used for typed points, and the bus and car mode lists. The
 * helpers chain NearbyTest's search and list helpers: hospitals loads page 1, and routeMap walks
 * list, details, then map and idles the main looper so the delayed dialog appears. A device fix is
 * injected through the shadow LocationManager before routeMap, so "我的位置" has a point. Routes are
 * found by polling the map's overlays, because the search is asynchronous, and points are compared
 * in E6 units with a tolerance of 2.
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
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.map.MapView;
import com.mapabc.mapapi.map.Overlay;
import com.mapabc.mapapi.map.RouteOverlay;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapRouteTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/** The nearby hospitals' list, page 1 loaded. */
	static PoiListActivity hospitals() {
		PoiListActivity list = NearbyTest.list(NearbyTest.search("医院", "090100", null, 1012));
		NearbyTest.rows(list, 10, list.getString(R.string.morers));
		return list;
	}

	/** Opens the first hospital's details and presses its route button; the dialog opens 300 ms later. */
	static HBMapActivity routeMap() {
		PoiListActivity list = hospitals();
		// Clicks the first hospital row; its name and point are the route's end, as the tests
		// check.
		NearbyTest.poiRows(list).get(0).findViewById(R.id.Row).performClick();
		PoiDetailsActivity details = Robolectric.buildActivity(PoiDetailsActivity.class, NearbyTest.next(list)).setup().get();
		details.findViewById(R.id.imageView_route).performClick();
		HBMapActivity map = Robolectric.buildActivity(HBMapActivity.class, NearbyTest.next(details)).setup().get();
		// Idling the main looper by 300 ms runs the delayed post that opens the route dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// forget the screens started so far
		while (shadowOf(map).getNextStartedActivityForResult() != null) {
		}
		return map;
	}

	static void giveFix(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// NearbyTest.fix builds the Location from degrees; for example, 25.05 and 102.72 later
		// show up as GeoPoint 25050000 and 102720000.
		shadowOf(lm).simulateLocation(NearbyTest.fix(lat, lng));
	}

	static String field(Dialog d, int id) {
		return ((EditText) d.findViewById(id)).getText().toString();
	}

	/** Clicks the row of the latest dialog (the route mode list) with this text. */
	static void chooseMode(List<String> expected, String mode) {
		ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_content_main);
		// The whole list of texts is compared first, so a changed mode list fails even if the
		// wanted row still exists.
		assertEquals(expected.toString(), TestSupport.texts(rows).toString());
		for (int i = 0; i < rows.getChildCount(); i++) {
			// List.contains needs a text equal to mode, so a longer text that only includes the
			// mode's words is not clicked.
			if (TestSupport.texts(rows.getChildAt(i)).contains(mode)) {
				rows.getChildAt(i).findViewById(R.id.Row).performClick();
			}
		}
	}

	static RouteOverlay waitRoute(HBMapActivity map) {
		// A one-element array, because the lambda cannot assign a local variable.
		RouteOverlay[] found = new RouteOverlay[1];
		TestSupport.waitUntil(() -> {
			// If several RouteOverlays are present, the last one in the overlay list is returned.
			for (Overlay o : map.mMapView.getOverlays()) {
				if (o instanceof RouteOverlay) {
					found[0] = (RouteOverlay) o;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static void assertAt(GeoPoint expected, GeoPoint actual) {
		// A tolerance of 2 in E6 units, that is 0.000002 degrees, allows for rounding, such as
		// through fromPixels.
		assertEquals(expected.getLatitudeE6(), actual.getLatitudeE6(), 2);
		assertEquals(expected.getLongitudeE6(), actual.getLongitudeE6(), 2);
	}

	static void tap(MapView v, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// DOWN and UP at the same pixel, 50 ms apart and sharing the down time t, make a single
		// tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void mapShowsPoisWithFirstPopup() {
		PoiListActivity list = hospitals();
		list.findViewById(R.id.top_right_btn).performClick();
		HBMapActivity map = Robolectric.buildActivity(HBMapActivity.class, NearbyTest.next(list)).setup().get();
		// Both the POI overlay and the my-location overlay must be on the map.
		assertTrue(map.mMapView.getOverlays().contains(map.poiOverlay));
		assertTrue(map.mMapView.getOverlays().contains(map.mLocationOverlay));
		// the popup stands over the first POI, where the map is centred
		List<String> shown = TestSupport.texts(map.mMapView);
		assertTrue(shown.toString(), shown.containsAll(List.of("昆明五华社区医院", "医疗保健服务;社区医院", "五华区人民中路12号")));
		MapView v = map.mMapView;
		// The centre pixel maps back to the first POI's point, 25.0421 and 102.714 degrees.
		assertAt(new GeoPoint(25042100, 102714000), v.getProjection().fromPixels(v.getWidth() / 2, v.getHeight() / 2));
		// no route dialog without Moden RouteSearch
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void routeFromMyLocationByBus() {
		// The fix has to exist before routeMap so that "我的位置" resolves to a point when the route
		// is asked for.
		giveFix(25.05, 102.72);
		HBMapActivity map = routeMap();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("我的位置", field(dialog, R.id.editText_beginPoint));
		assertEquals("昆明五华社区医院", field(dialog, R.id.EditText_endPoint));
		dialog.findViewById(R.id.imageView_SearchBus).performClick();
		// Bus offers five modes; choosing one closes the dialog and starts the search.
		chooseMode(List.of("系统推荐", "换乘次数最少", "步行长度最小", "乘坐最舒适的路线", "花费最少的路线"), "系统推荐");
		assertFalse(dialog.isShowing());
		RouteOverlay route = waitRoute(map);
		// The route starts at the injected fix, 25.05 and 102.72, in E6 units.
		assertAt(new GeoPoint(25050000, 102720000), route.getStartPos());
		assertAt(new GeoPoint(25042100, 102714000), route.getEndPos());
	}

	@Test
	public void routeFromMapPointSwappedToPickedPoiByCar() {
		giveFix(25.05, 102.72);
		HBMapActivity map = routeMap();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// set the start by tapping the map, then clicking the popup there
		dialog.findViewById(R.id.imageView_setBeginPoint).performClick();
		// Choosing to set the start on the map shows this toast and hides the dialog until a point
		// is chosen.
		assertEquals("在地图上点击您的起点", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		MapView v = map.mMapView;
		int children = v.getChildCount();
		// A tap at one eighth of the width and height adds two child views; the popup is the first
		// of them, at index children.
		tap(v, v.getWidth() / 8, v.getHeight() / 8);
		GeoPoint tapped = v.getProjection().fromPixels(v.getWidth() / 8, v.getHeight() / 8);
		assertEquals(children + 2, v.getChildCount());
		View popup = v.getChildAt(children);
		assertEquals("[点击即可选择此点]", TestSupport.texts(popup).toString());
		popup.performClick();
		// Clicking the popup removes it, reopens the dialog and fills the start with "地图上的点"; one
		// of the two added views stays.
		assertEquals(children + 1, v.getChildCount());
		assertTrue(dialog.isShowing());
		assertEquals("地图上的点", field(dialog, R.id.editText_beginPoint));
		// swap: the POI is the start, the map point the end
		dialog.findViewById(R.id.imageView_ChangeRoute).performClick();
		assertEquals("昆明五华社区医院", field(dialog, R.id.editText_beginPoint));
		assertEquals("地图上的点", field(dialog, R.id.EditText_endPoint));
		// a typed start is looked up through the POI picker, then the route is asked for by car
		((EditText) dialog.findViewById(R.id.editText_beginPoint)).setText("翠湖");
		dialog.findViewById(R.id.imageView_SearchNav).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(map).getNextStartedActivityForResult();
		// The request code 1009 and the 8002 and 1011 extras are passed through to the picker, and
		// the typed start becomes SearchKeyWord.
		assertEquals(1009, ask.requestCode);
		assertEquals(8002, ask.intent.getIntExtra("ActivityMode", 0));
		assertEquals(1011, ask.intent.getIntExtra("PoiSelectType", 0));
		assertEquals("翠湖", ask.intent.getStringExtra("SearchKeyWord"));
		PoiListActivity picker = NearbyTest.list(ask.intent);
		assertEquals("请选择起始点", NearbyTest.text(picker, R.id.ActivityTitle));
		// the picker shows neither the map button nor distances; a row is handed back
		assertEquals(View.GONE, picker.findViewById(R.id.top_right_btn).getVisibility());
		// The picker search yields 3 rows ending in the nomorers text, and no row shows a
		// distance.
		List<View> rows = NearbyTest.rows(picker, 3, picker.getString(R.string.nomorers));
		assertEquals(View.GONE, rows.get(0).findViewById(R.id.textView_distance).getVisibility());
		NearbyTest.rowNamed((ViewGroup) rows.get(0).getParent(), "翠湖咖啡").findViewById(R.id.Row).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The picker's result is handed to the map by hand, as with any activity built separately
		// here.
		shadowOf(map).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("翠湖咖啡", field(dialog, R.id.editText_beginPoint));
		chooseMode(List.of("系统推荐", "行驶距离最短的路线", "绕开高速路", "最省钱的路线"), "行驶距离最短的路线");
		RouteOverlay route = waitRoute(map);
		// The picked POI at 25.049 and 102.7055 is the start, and the tapped map point stays the
		// end.
		assertAt(new GeoPoint(25049000, 102705500), route.getStartPos());
		assertAt(tapped, route.getEndPos());
	}

	@Test
	public void routeDialogEmptyFields() {
		// no fix yet: 我的位置 has no point
		HBMapActivity map = routeMap();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText begin = (EditText) dialog.findViewById(R.id.editText_beginPoint);
		EditText end = (EditText) dialog.findViewById(R.id.EditText_endPoint);
		// A start of one space counts as empty, so the dialog asks for the start.
		begin.setText(" ");
		dialog.findViewById(R.id.imageView_SearchBus).performClick();
		assertEquals("请选择起始点", ShadowToast.getTextOfLatestToast());
		// With both fields empty the start message still shows, so the start is checked before the
		// end.
		end.setText("");
		dialog.findViewById(R.id.imageView_SearchNav).performClick();
		assertEquals("请选择起始点", ShadowToast.getTextOfLatestToast());
		begin.setText("我的位置");
		dialog.findViewById(R.id.imageView_SearchNav).performClick();
		// Once the start is filled, an empty end gives the end message instead.
		assertEquals("请选择终点", ShadowToast.getTextOfLatestToast());
		// Nothing is started for a result while a field is empty, and the dialog stays open.
		assertNull(shadowOf(map).getNextStartedActivityForResult());
		assertTrue(dialog.isShowing());
		// both filled, but my location is unknown: the start is looked up through the picker
		end.setText("昆明五华社区医院");
		// With no fix, "我的位置" has no point, so it is sent to the picker as a search keyword under
		// a title asking for the start.
		dialog.findViewById(R.id.imageView_SearchBus).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(1009, ask.requestCode);
		assertEquals("请选择起始点", ask.intent.getStringExtra("PageTitle"));
		assertEquals("我的位置", ask.intent.getStringExtra("SearchKeyWord"));
	}
}
