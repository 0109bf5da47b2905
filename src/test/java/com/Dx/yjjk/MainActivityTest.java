package com.Dx.yjjk;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void startShowsEntriesCityAndNotice() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] entries = { R.id.btn_yygh, R.id.btn_zbss, R.id.btn_jkzc, R.id.btn_ybcx, R.id.btn_hdtj,
				R.id.btn_grzx, R.id.btn_jkzx, R.id.btn_wdsc };
		for (int id : entries) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertEquals(activity.getString(R.string.mycity),
				((TextView) activity.findViewById(R.id.MyLoacl)).getText().toString());
		assertEquals(53010000, MyPreferences.GetAreaCode(activity, 0));
		final View bar = activity.findViewById(R.id.linearLayout_btn_notice);
		TestSupport.waitUntil(() -> bar.getVisibility() == View.VISIBLE);
		assertEquals(TestSupport.seed().getAsJsonObject("notice").get("NoticeInfo").getAsString(),
				((TextView) activity.findViewById(R.id.textView_notice)).getText().toString());
	}
}
