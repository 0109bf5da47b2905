/*
 * Robolectric tests of the recommended-activities screen and the insurance web tab. TjhdActivity
 * is opened the way MainActivity's button opens it, and its rows are compared with the seed's
 * activities for the current area code. The test then checks that picking another city changes the
 * list. activities reads the seed and rows reads the rendered screen, both as flat title/content
 * lists, so one equality check covers count, content and order.
 */
package com.Dx.yjjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void activitiesOfTheCurrentCityAndAfterChangingIt() {
		// setup takes the activity through create, start and resume, so the button and its
		// listener exist. The click only records an Intent, and the next line builds TjhdActivity
		// from it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_hdtj).performClick();
		TjhdActivity kunming = Robolectric.buildActivity(TjhdActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		assertEquals(kunming.getString(R.string.title_activity_tjhdlist), text(kunming, R.id.ActivityTitle));
		assertEquals("昆明", text(kunming, R.id.text_curcity));
		List<String> want = activities(53010000);
		// The rows appear only after a server reply, so the test waits for the count before
		// comparing. The expected list is the seed's entries for 53010000, the area code this
		// screen shows as 昆明.
		TestSupport.waitUntil(() -> rows(kunming).size() == want.size());
		assertEquals(want, rows(kunming));

		// After MainScreenTest.pickCity, the same button must open a list for 曲靖. A city or area
		// code left over from 昆明 would fail both assertions below.
		MainScreenTest.pickCity(main, "曲靖");
		main.findViewById(R.id.btn_hdtj).performClick();
		TjhdActivity qujing = Robolectric.buildActivity(TjhdActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		assertEquals("曲靖", text(qujing, R.id.text_curcity));
		List<String> other = activities(53030000);
		TestSupport.waitUntil(() -> rows(qujing).size() == other.size());
		assertEquals(other, rows(qujing));
	}

	@Test
	public void anAreaWithoutActivitiesSaysSo() {
		Context app = RuntimeEnvironment.getApplication();
		// Writing the city and area code straight into MyPreferences sets what TjhdActivity reads
		// on start, without going through a city picker.
		MyPreferences.PutMyCity(app, "红河");
		MyPreferences.PutAreaCode(app, 53250000);
		TjhdActivity none = Robolectric.buildActivity(TjhdActivity.class).setup().get();
		// textView1 exists only once the empty reply has been handled, so its presence is the
		// signal to read the message.
		TestSupport.waitUntil(() -> none.findViewById(R.id.textView1) != null);
		assertEquals("红河暂时没有推荐活动", text(none, R.id.textView1));
	}

	@Test
	public void insuranceTabShowsItsTitleAndLoadsTheQueryPage() throws Exception {
		// as MyTab's YbcxTab gives it
		Context app = RuntimeEnvironment.getApplication();
		Intent tab = new Intent(app, WebViewActivity.class).putExtra("Url", "file:///android_asset/html/YbSearch.htm")
				.putExtra("PageTitle", app.getString(R.string.ybcx));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, tab).setup().get();
		assertEquals(web.getString(R.string.ybcx), text(web, R.id.ActivityTitle));
		assertEquals(View.GONE, web.findViewById(R.id.top_right_btn).getVisibility());
		// getLastLoadedUrl is the shadow's record of what the WebView was asked to load. The
		// asset's content is read separately by page.
		assertEquals("file:///android_asset/html/YbSearch.htm", shadowOf(web.WV).getLastLoadedUrl());
		assertTrue(page(web).contains("<form"));
	}

	private static String page(Activity a) throws IOException {
		try (InputStream in = a.getAssets().open("html/YbSearch.htm")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Title and text of each activity the seed holds for that area, in the server's order. */
	private static List<String> activities(int area) {
		List<String> out = new ArrayList<String>();
		for (JsonElement e : TestSupport.seed().getAsJsonArray("activities")) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("AreaCode").getAsInt() == area) {
				out.add(a.get("Title").getAsString());
				out.add(a.get("InfoContent").getAsString());
			}
		}
		return out;
	}

	private static List<String> rows(Activity a) {
		List<String> out = new ArrayList<String>();
		ViewGroup list = (ViewGroup) a.findViewById(R.id.ScrollViewMain);
		// The null check lets this run before the list view exists, and in that case it returns an
		// empty list.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Each child must hold a Title and a content TextView. The pair is added in the same
			// order activities uses, e.g. [title1, text1, title2, text2].
			out.add(((TextView) row.findViewById(R.id.Title)).getText().toString());
			out.add(((TextView) row.findViewById(R.id.content)).getText().toString());
		}
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
