package com.Dx.yjjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void activitiesOfTheCurrentCityAndAfterChangingIt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_hdtj).performClick();
		TjhdActivity kunming = Robolectric.buildActivity(TjhdActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		assertEquals(kunming.getString(R.string.title_activity_tjhdlist), text(kunming, R.id.ActivityTitle));
		assertEquals("昆明", text(kunming, R.id.text_curcity));
		List<String> want = activities(53010000);
		TestSupport.waitUntil(() -> rows(kunming).size() == want.size());
		assertEquals(want, rows(kunming));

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
	public void activityListFollowsTheStoredAreaCode() {
		Context app = RuntimeEnvironment.getApplication();
		MyPreferences.PutMyCity(app, "大理");
		MyPreferences.PutAreaCode(app, 53290000);
		TjhdActivity dali = Robolectric.buildActivity(TjhdActivity.class).setup().get();
		List<String> want = activities(53290000);
		TestSupport.waitUntil(() -> rows(dali).size() == want.size());
		assertEquals(want, rows(dali));

		MyPreferences.PutMyCity(app, "红河");
		MyPreferences.PutAreaCode(app, 53250000);
		TjhdActivity none = Robolectric.buildActivity(TjhdActivity.class).setup().get();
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
		assertEquals("file:///android_asset/html/YbSearch.htm", shadowOf(web.WV).getLastLoadedUrl());
		assertTrue(page(web).contains("<form"));
	}

	@Test
	public void insuranceSiteAnswersTheFormWithTheAccountOrARefusal() throws Exception {
		YbCxActivity query = Robolectric.buildActivity(YbCxActivity.class).setup().get();
		// the query page's form asks the same site, with the same fields, as the app's own query screen
		String form = page(query);
		assertTrue(form.contains("action=\"http://www.kmlss.gov.cn/requ.jsp\""));
		assertTrue(form.contains("src=\"" + query.VialImgUrl + "\""));
		for (String field : new String[] { "icno", "idnum", "rand" }) {
			assertTrue(form.contains("name=\"" + field + "\""));
		}

		ImageView image = (ImageView) query.findViewById(R.id.imageView_vaiCode);
		TestSupport.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		String captcha = read(((BitmapDrawable) image.getDrawable()).getBitmap());
		JsonObject holder = TestSupport.seed().getAsJsonArray("insured").get(0).getAsJsonObject();
		String card = holder.get("icno").getAsString(), id = holder.get("idnum").getAsString();

		String answer = ask(query, card, id, captcha);
		assertTrue(answer, answer.contains(holder.get("name").getAsString()));
		assertTrue(answer, answer.contains(holder.get("balance").getAsString()));
		String wrong = captcha.equals("0000") ? "1111" : "0000";
		assertTrue(ask(query, card, id, wrong).contains("验证码错误"));
		assertTrue(ask(query, "530100009999", id, captcha).contains("医保卡号或身份证号不正确"));
	}

	/** Fills the query screen, presses search and returns the site's answer (which the screen logs). */
	private static String ask(Activity query, String card, String id, String captcha) {
		ShadowLog.clear();
		((EditText) query.findViewById(R.id.EditText_ybkh)).setText(card);
		((EditText) query.findViewById(R.id.EditText_sfz)).setText(id);
		((EditText) query.findViewById(R.id.EditText_VailCode)).setText(captcha);
		query.findViewById(R.id.button_search).performClick();
		TestSupport.waitUntil(() -> !ShadowLog.getLogsForTag("PostResult").isEmpty());
		return ShadowLog.getLogsForTag("PostResult").get(0).msg;
	}

	/** The captcha as a user reads it: digits drawn as 3x5 dots of 4 px, 16 px apart, from (4,4). */
	private static String read(Bitmap b) {
		String[] glyphs = { "111101101101111", "010110010010111", "111001111100111", "111001111001111",
				"101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111",
				"111101111001111" };
		StringBuilder code = new StringBuilder();
		for (int n = 0; n * 16 + 16 <= b.getWidth(); n++) {
			StringBuilder dots = new StringBuilder();
			for (int k = 0; k < 15; k++) {
				int px = b.getPixel(4 + n * 16 + k % 3 * 4 + 1, 4 + k / 3 * 4 + 1);
				dots.append(((px >> 16) & 0xff) < 0x80 ? '1' : '0');
			}
			code.append(Arrays.asList(glyphs).indexOf(dots.toString()));
		}
		return code.toString();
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
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			out.add(((TextView) row.findViewById(R.id.Title)).getText().toString());
			out.add(((TextView) row.findViewById(R.id.content)).getText().toString());
		}
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
