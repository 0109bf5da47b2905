/*
 * Checks MainActivity's first start: the default city, area code and location it writes to
 * MyPreferences, and the screen and TabTag each main button starts. It also covers choosing a city
 * through CityListActivity, the exit dialog on the back key, and the notice bar filled from the
 * server's notice. pickCity and settle are static so other tests can reuse them. pickCity builds
 * CityListActivity from the captured Intent and hands its result back with receiveResult. settle
 * waits for plain worker threads that the activity starts outside AsyncTask.
 */
package com.Dx.yjjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import MyDialog.MyDialog_2;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void firstStartEntriesCityLineAndBackKey() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first setup stores the default city string, area code 53010000 and this location
		// string.
		assertEquals(main.getString(R.string.mycity), MyPreferences.GetMyCity(main, ""));
		assertEquals(53010000, MyPreferences.GetAreaCode(main, 0));
		assertEquals("102.7122510000,25.0406090000", MyPreferences.GetMyLocaltion(main, ""));

		// Three parallel arrays share an index: button id, the screen it starts, and the TabTag
		// extra it passes, null where none is passed; four buttons open MyTab and differ only by
		// TabTag.
		int[] ids = { R.id.btn_yygh, R.id.btn_zbss, R.id.btn_jkzc, R.id.btn_jkzx, R.id.btn_hdtj, R.id.btn_ybcx,
				R.id.btn_grzx, R.id.btn_wdsc };
		Class<?>[] screens = { MyTab.class, PoiSearchActivity.class, JKZCActivity.class, MyTab.class,
				TjhdActivity.class, MyTab.class, MyTab.class, MyCollectionActivity.class };
		String[] tabs = { "GuahaoTab", null, null, "InformationTab", null, "YbcxTab", "MeTab", null };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			// getNextStartedActivity pops the Intent, so each pass sees only the one its own click
			// started.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(tabs[i], next.getStringExtra("TabTag"));
		}

		// the city line: a new city clears the chosen hospital and division
		MyPreferences.PutMySelectHospitalID(main, 1);
		MyPreferences.PutMySelectDivisionID(main, 101);
		pickCity(main, "曲靖");
		// Picking 曲靖 shows it on the city line and stores area code 53030000; the hospital and
		// division ids set just before read back as 0.
		assertEquals("曲靖", ((TextView) main.findViewById(R.id.MyLoacl)).getText().toString());
		assertEquals(53030000, MyPreferences.GetAreaCode(main, 0));
		assertEquals(0, MyPreferences.GetMySelectHospitalID(main, 0));
		assertEquals(0, MyPreferences.GetMySelectDivisionID(main, 0));

		// the back key asks first: "no" stays, "yes" leaves
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key does not finish the activity; it opens MyDialog_2 with the exit question.
		MyDialog_2 ask = (MyDialog_2) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertTrue(TestSupport.texts(ask.MyDialogMainView).contains("确定要退出程序吗？"));
		ask.MyDialogMainView.findViewById(R.id.mydialog_button_no).performClick();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((MyDialog_2) ShadowDialog.getLatestDialog()).MyDialogMainView.findViewById(R.id.mydialog_button_yes)
				.performClick();
		// Yes both kills the process, as recorded by ShadowProcess, and finishes the activity.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(main.isFinishing());
	}

	@Test
	public void noticeOpensInDialogAndEmptyNoticeHidesTheBar() {
		// The expected text is read from the seed, the same data the server serves.
		String info = TestSupport.seed().getAsJsonObject("notice").get("NoticeInfo").getAsString();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View bar = main.findViewById(R.id.linearLayout_btn_notice);
		// The notice loads in the background; the bar becomes visible only once it has arrived.
		TestSupport.waitUntil(() -> bar.getVisibility() == View.VISIBLE);
		bar.performClick();
		MyDialog_2 dialog = (MyDialog_2) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.notice_text),
				((TextView) dialog.MyDialogMainView.findViewById(R.id.title)).getText().toString());
		assertEquals(info, ((TextView) dialog.MyDialogMainView.findViewById(R.id.msgcontent)).getText().toString());
		dialog.MyDialogMainView.findViewById(R.id.mydialog_button_ok).performClick();
		assertFalse(dialog.isShowing());

		// A notice of only spaces must count as empty: the bar is GONE and its text is "".
		standin.StandInServer.setNotice("  ");
		try {
			// A snapshot taken before the build lets settle pick out only the threads this
			// activity starts.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
			settle(before);
			assertEquals(View.GONE, other.findViewById(R.id.linearLayout_btn_notice).getVisibility());
			assertEquals("", ((TextView) other.findViewById(R.id.textView_notice)).getText().toString());
		} finally {
			// Runs even when an assertion fails, so later tests get the normal notice back.
			standin.StandInServer.setNotice(null);
		}
	}

	/** Through the city line: CityListActivity lists the server's cities; the one named is picked. */
	static void pickCity(Activity main, String name) {
		main.findViewById(R.id.MyLoacl).performClick();
		Intent toList = shadowOf(main).getNextStartedActivity();
		CityListActivity list = Robolectric.buildActivity(CityListActivity.class, toList).setup().get();
		ListView cities = (ListView) list.findViewById(R.id.city_list);
		// The adapter is set only once the server's cities have arrived.
		TestSupport.waitUntil(() -> cities.getAdapter() != null);
		// at stays -1 if no city has that name; if several match, the last one wins.
		int at = -1;
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			if (name.equals(((Model.Area) cities.getAdapter().getItem(i)).Name)) {
				at = i;
			}
		}
		cities.performItemClick(null, at, 0);
		// The list finishes itself after a pick, and its result code and Intent are handed to main
		// by hand.
		assertTrue(list.isFinishing());
		shadowOf(main).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Waits for the plain worker threads started since before, then runs what they handed over. */
	static void settle(Set<Thread> before) {
		// Copied into a HashSet so removeAll and removeIf can change it.
		Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		// Keeps only threads whose names start with "Thread-", the default names Java gives new
		// Thread() objects, which leaves out pool, looper and framework threads.
		started.removeIf(t -> !t.getName().startsWith("Thread-"));
		TestSupport.waitUntil(() -> started.stream().noneMatch(Thread::isAlive));
		// The condition holds at once; the call is made for the main-thread work waitUntil runs,
		// which the note above says applies what the threads handed over.
		TestSupport.waitUntil(() -> true);
	}
}
