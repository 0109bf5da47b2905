/*
 * Holds the helpers the app's tests share: starting the server, reading the seed data and waiting
 * on the app's threads. waitUntil alternates idling the main looper, where the app's worker
 * threads post their results, with checking a condition, until it holds or 15 seconds pass. texts
 * gives a screen's visible non-empty texts depth-first, and tests compare these with seed rows.
 */
package com.Dx.yjjk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps the app's tests share: the stand-in server, and waiting for the app's worker threads. */
public final class TestSupport {

	/** What a server that fails answers in place of the expected JSON. */
	public static final String ERROR_PAGE = "<html><body>503 Service Unavailable</body></html>";

	private TestSupport() {
	}

	public static void startServer() {
		standin.StandInServer.ensureStarted();
	}

	/** The stand-in server's seed data, to compare what the screens show with what the server holds. */
	public static JsonObject seed() {
		return JsonParser.parseReader(new InputStreamReader(
				TestSupport.class.getResourceAsStream("/standin/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** Runs the main looper until cond holds: the app's threads hand their results to it. */
	public static void waitUntil(BooleanSupplier cond) {
		// The deadline is wall-clock time. The condition is checked after each idle, so one that
		// already holds returns after a single pass, and fail ends the test with an
		// AssertionError.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The texts of the visible TextViews below v, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not visible is skipped together with its whole subtree. Empty TextViews
		// are left out too, so blank labels never count as rows.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
