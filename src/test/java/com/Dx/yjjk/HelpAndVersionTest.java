/*
 * Drives MainActivity, MeActivity and AppHelpActivity under Robolectric against the server that
 * TestSupport.startServer brings up, checking the update offer and the help screen. setUp sends
 * every AsyncTask through a cached pool and counts finished tasks in tasksDone, so a test can wait
 * for a background check that ends without showing anything. Tests raise the server version with
 * StandInServer.setVersion, and tearDown sets it back to "1.0". stampHelp writes the help cache's
 * update mark straight into the UpdateStateDbManage table, and helpRows derives the expected rows
 * from TestSupport.seed() in the order the screen shows them.
 */
package com.Dx.yjjk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.Dx.yjjk.Class.Share;
import com.Dx.yjjk.Class.function;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import Model.UpdateState;
import MyDialog.MyDialog_2;
import CacheDb.UpdateStateDbManage;

@RunWith(RobolectricTestRunner.class)
public class HelpAndVersionTest {

	/**
	 * Incremented in a finally block, so tasks that throw are counted too; the tests read it as
	 * one count per MainActivity version check.
	 */
	private final AtomicInteger tasksDone = new AtomicInteger();
	/**
	 * A cached pool gives each task a thread as soon as it is queued, so a long download does not
	 * hold back a later task; it is shut down in tearDown.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();

	@Before
	public void setUp() {
		// Must be running before any activity is built, because MainActivity's setup already
		// starts its version check.
		TestSupport.startServer();
		// the app's AsyncTasks run on this pool, which counts the finished ones
		ShadowPausedAsyncTask.overrideExecutor(r -> pool.execute(() -> {
			try {
				r.run();
			} finally {
				tasksDone.incrementAndGet();
			}
		}));
	}

	@After
	public void tearDown() {
		// Later tests that build MainActivity at this version expect no update offer.
		standin.StandInServer.setVersion("1.0");
		// Drops the executor override, so a later test never posts to this pool after it is shut
		// down.
		ShadowPausedAsyncTask.reset();
		pool.shutdown();
	}

	@Test
	public void higherVersionOffersTheUpdateWhichIsDownloadedAndInstalled() throws Exception {
		// "1.1" is above the installed version, so MainActivity's setup check opens MyDialog_2;
		// the wait below is needed because the check runs on the pool.
		standin.StandInServer.setVersion("1.1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		MyDialog_2 offer = (MyDialog_2) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		// The title is "发现新版本-V" followed by the server's version string, here 1.1.
		assertEquals("发现新版本-V1.1", text(offer.MyDialogMainView, R.id.title));
		JsonObject version = TestSupport.seed().getAsJsonObject("version");
		// The dialog shows VerInfo with CRLF line ends turned into LF, so the seed's text gets the
		// same replace before it is compared.
		assertEquals(version.get("VerInfo").getAsString().replace("\r\n", "\n"), text(offer.MyDialogMainView, R.id.msgcontent));

		offer.MyDialogMainView.findViewById(R.id.mydialog_button_yes).performClick();
		// The progress bar shows as soon as yes is pressed, before the download ends.
		assertEquals(View.VISIBLE, offer.MyDialogMainView.findViewById(R.id.page_progressbar).getVisibility());
		// The install Intent is started only once the download has finished on the pool.
		TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The APK is saved as YJJK.apk under Share.DownLoadPath, which must be the activity's
		// external cache dir, and the Intent's data must point at that file.
		File apk = new File(Share.DownLoadPath, "YJJK.apk");
		assertEquals(main.getExternalCacheDir(), apk.getParentFile());
		assertEquals(apk.getPath(), install.getData().getPath());
		// A byte-for-byte comparison with what FilePath serves, so a truncated download fails
		// here.
		try (InputStream in = new URL(version.get("FilePath").getAsString()).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		assertFalse(offer.isShowing());
	}

	@Test
	public void updateIsOfferedOnlyForAHigherVersionAndMayBePutOff() {
		MainActivity same = Robolectric.buildActivity(MainActivity.class).setup().get();
		// At the same version nothing visible happens, so the one finished task is the only sign
		// that the check has run.
		TestSupport.waitUntil(() -> tasksDone.get() == 1);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(same).peekNextStartedActivity());

		standin.StandInServer.setVersion("1.1");
		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		MyDialog_2 offer = (MyDialog_2) ShadowDialog.getLatestDialog();
		// No puts the update off: the dialog closes and nothing is downloaded or started.
		offer.MyDialogMainView.findViewById(R.id.mydialog_button_no).performClick();
		assertFalse(offer.isShowing());
		// Waiting for the second check to finish means a download, had one started, would show in
		// the assertions below.
		TestSupport.waitUntil(() -> tasksDone.get() == 2);
		assertNull(shadowOf(later).peekNextStartedActivity());
		assertFalse(new File(Share.DownLoadPath, "YJJK.apk").exists());
	}

	@Test
	public void helpFromTheMeScreenShowsTheServersQuestionsAndAnswers() {
		// -1 drops the mark, so the help is due and is fetched from the server.
		stampHelp(-1);
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.help_layout).performClick();
		Intent next = shadowOf(me).getNextStartedActivity();
		assertEquals(AppHelpActivity.class.getName(), next.getComponent().getClassName());
		AppHelpActivity help = Robolectric.buildActivity(AppHelpActivity.class, next).setup().get();
		assertEquals(help.getString(R.string.title_activity_apphelp), text(help.getWindow().getDecorView(), R.id.ActivityTitle));
		List<String> want = helpRows();
		// Rows arrive asynchronously; waiting on the count keeps the equality check from comparing
		// a half-filled list.
		TestSupport.waitUntil(() -> rows(help).size() == want.size());
		assertEquals(want, rows(help));
	}

	@Test
	public void helpCacheServesWithinItsWeekAndOfflineWhenDueShowsNoNetwork() {
		stampHelp(-1);
		AppHelpActivity online = Robolectric.buildActivity(AppHelpActivity.class).setup().get();
		int n = helpRows().size();
		TestSupport.waitUntil(() -> rows(online).size() == n);
		List<String> shownOnline = rows(online);

		Context app = RuntimeEnvironment.getApplication();
		// With no active network the app sees itself offline, so any rows shown below can only
		// come from the cache.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// ExpiresIn is 10080 minutes; a mark 10079 minutes old is still inside it, so the cached
		// rows are shown unchanged.
		stampHelp(10080 - 1);
		AppHelpActivity cached = Robolectric.buildActivity(AppHelpActivity.class).setup().get();
		TestSupport.waitUntil(() -> rows(cached).size() == n);
		assertEquals(shownOnline, rows(cached));

		// At 10081 minutes the cache is past expiry, the app needs the network, finds none and
		// shows not_network_connected in MastPage_1_Main.
		stampHelp(10080 + 1);
		AppHelpActivity due = Robolectric.buildActivity(AppHelpActivity.class).setup().get();
		TestSupport.waitUntil(() -> TestSupport.texts(due.findViewById(R.id.MastPage_1_Main))
				.contains(due.getString(R.string.not_network_connected)));
	}

	/** Sets when the help cache was filled, that many minutes ago; below 0 drops the mark (due). */
	private static void stampHelp(long minutesAgo) {
		UpdateStateDbManage state = new UpdateStateDbManage(RuntimeEnvironment.getApplication());
		// Deleting first leaves at most one AppHelp mark, whatever an earlier test stored.
		state.Del("AppHelp");
		if (minutesAgo >= 0) {
			UpdateState s = new UpdateState();
			s.TableName = "AppHelp";
			s.ExpiresIn = 10080;
			// minutesAgo * 60000 turns minutes into milliseconds; for example, 10081 puts
			// UpdateTime 604,860,000 ms in the past.
			s.UpdateTime = function.GetTimestamp(new Date(System.currentTimeMillis() - minutesAgo * 60000));
			state.Insert(s);
		}
		state.CloseDB();
	}

	/** The seed's help as the screen numbers it, highest OrderNum first as the cache keeps it. */
	private static List<String> helpRows() {
		List<JsonObject> help = new ArrayList<JsonObject>();
		for (JsonElement e : TestSupport.seed().getAsJsonArray("help")) {
			help.add(e.getAsJsonObject());
		}
		// Sorts descending by OrderNum, so an entry with OrderNum 5 becomes Q1 ahead of one with
		// OrderNum 2.
		help.sort((a, b) -> b.get("OrderNum").getAsInt() - a.get("OrderNum").getAsInt());
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < help.size(); i++) {
			// Each entry yields two rows, "Q<n>、" plus the title, then "A：" plus the content, with
			// n counted from 1 in sorted order.
			out.add("Q" + (i + 1) + "、" + help.get(i).get("Help_Title").getAsString());
			out.add("A：" + help.get(i).get("Help_Content").getAsString());
		}
		return out;
	}

	private static List<String> rows(Activity help) {
		View list = help.findViewById(R.id.ScrollViewMain);
		// An empty list until ScrollViewMain exists, so waitUntil can poll the size before the
		// list is inflated.
		return list == null ? new ArrayList<String>() : TestSupport.texts(list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
