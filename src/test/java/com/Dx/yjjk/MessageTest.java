/*
 * Books and cancels appointments through AppointmentTest's helpers, then runs YJJKService until
 * the server's messages land in the local UserMsgDbManage table. It then drives MyMsgActivity's
 * two pages, where f_state 1 rows show on the unread page and f_state 2 rows on the read page;
 * opening a message moves it from 1 to 2. held filters the table by user, and fetch creates the
 * service and destroys it in a finally block. page waits for the ViewPager to lay out both pages
 * and picks one by its left edge. bookAndCancel starts each test with a fresh user, so only that
 * user's messages are counted.
 */
package com.Dx.yjjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.MyGuahaoItem;
import Model.UserMsg;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Dx.yjjk.Service.YJJKService;

import java.util.ArrayList;
import java.util.List;

import CacheDb.UserMsgDbManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The service that brings the user's messages, my messages with their two pages, and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/** The user's messages held in the local table, newest first. */
	static List<UserMsg> held(int uid) {
		// Reads every row and keeps those of this user, in the order SelectAll returns them.
		UserMsgDbManage db = new UserMsgDbManage(AppointmentTest.app());
		List<UserMsg> out = new ArrayList<UserMsg>();
		for (UserMsg m : db.SelectAll()) {
			if (m.f_uid == uid) {
				out.add(m);
			}
		}
		// Closed before returning, so held can be called over and over inside a waitUntil poll.
		db.CloseDB();
		return out;
	}

	/** Runs the service until the user holds the given number of messages. */
	static List<UserMsg> fetch(int uid, int count) {
		// create() alone is enough for the service to fetch; no start command is sent.
		ServiceController<YJJKService> s = Robolectric.buildService(YJJKService.class).create();
		try {
			// The wait uses at least count, so extra messages do not stall it; callers check the
			// exact size.
			TestSupport.waitUntil(() -> held(uid).size() >= count);
		} finally {
			// Destroyed in finally, so a timed-out wait does not leave the service running into
			// the next test.
			s.destroy();
		}
		return held(uid);
	}

	static int uid() {
		return MyPreferences.GetCurUserID(AppointmentTest.app(), 0);
	}

	/** Cancels a booking from its details, confirming both dialogs. */
	static void cancel(MyGuahaoAcitivity list, int yyid) {
		MyGuahaoDetailsActivity d = AppointmentTest.details(list, yyid);
		// The first dialog asks to cancel; yes sends the cancel, and the yes container shows only
		// once the reply is in, after which ok closes the details.
		d.findViewById(R.id.button_bottom_1).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.mydialog_button_yes).performClick();
		TestSupport.waitUntil(() -> dlg.findViewById(R.id.mydialog_btncontian_yes).isShown());
		dlg.findViewById(R.id.mydialog_button_ok).performClick();
		assertTrue(d.isFinishing());
	}

	/** A fresh user who booked and then cancelled: two messages wait on the server. */
	static MyGuahaoItem bookAndCancel() {
		AppointmentTest.newUserWithPatient();
		MyGuahaoAcitivity list = AppointmentTest.book(AppointmentTest.openSlot());
		// The newest booking supplies the yyid to cancel and the patient name and visit time the
		// messages must contain.
		MyGuahaoItem b = AppointmentTest.newest();
		cancel(list, b.yyid);
		return b;
	}

	/** My messages, opened from the Me page of a logged-in user. */
	static MyMsgActivity open() {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.mymsg_layout).performClick();
		Intent in = shadowOf(me).getNextStartedActivity();
		assertEquals(MyMsgActivity.class.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(MyMsgActivity.class, in).setup().get();
	}

	/** A page of the pager, once loaded: 0 unread, 1 read. The pager lays its pages side by side. */
	static ViewGroup page(MyMsgActivity a, int position, int rows) {
		ViewPager p = (ViewPager) a.findViewById(R.id.vPager);
		// The pager must be measured and hold both pages before the left edges mean anything.
		TestSupport.waitUntil(() -> p.getWidth() > 0 && p.getChildCount() == 2);
		// Pages sit side by side, so the page whose left edge equals position times the width is
		// the wanted one; for example, a width of 480 and position 1 picks the page at 480.
		ViewGroup pg = (ViewGroup) (p.getChildAt(0).getLeft() == position * p.getWidth() ? p.getChildAt(0) : p.getChildAt(1));
		assertEquals(position * p.getWidth(), pg.getLeft());
		// Loaded means either textView1 has appeared or the list holds the expected number of
		// visible rows.
		TestSupport.waitUntil(() -> pg.findViewById(R.id.textView1) != null || rows(pg).size() == rows);
		return pg;
	}

	static List<View> rows(ViewGroup page) {
		List<View> out = new ArrayList<View>();
		ViewGroup list = (ViewGroup) page.findViewById(R.id.ScrollViewMain);
		// An empty page has no ScrollViewMain; GONE rows, such as opened or deleted messages, are
		// left out.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			if (list.getChildAt(i).getVisibility() == View.VISIBLE) {
				out.add(list.getChildAt(i));
			}
		}
		return out;
	}

	static int count(int state) {
		UserMsgDbManage db = new UserMsgDbManage(AppointmentTest.app());
		// The filter is f_state only, so rows of every user in that state are counted.
		int n = db.GetRsCount("f_state=" + state);
		db.CloseDB();
		return n;
	}

	@Test
	public void serviceBringsTheBookingAndCancelMessagesUnread() {
		// Both MainActivity's setup and the BOOT_COMPLETED broadcast must start YJJKService.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(YJJKService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		new BootReceiver().onReceive(AppointmentTest.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(YJJKService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		MyGuahaoItem b = bookAndCancel();
		List<UserMsg> got = fetch(uid(), 2);
		assertEquals(2, got.size());
		// Newest first: the cancel message comes before the booking message.
		assertEquals("预约已撤销", got.get(0).f_title);
		assertEquals("预约成功", got.get(1).f_title);
		for (UserMsg m : got) {
			// Both arrive unread, and each names the patient and the visit time.
			assertEquals(1, m.f_state);
			assertTrue(m.f_content, m.f_content.contains(b.hzxm) && m.f_content.contains(b.jzsj));
		}
	}

	@Test
	public void aMessageOpenedMovesFromTheUnreadToTheReadPage() {
		bookAndCancel();
		UserMsg m = fetch(uid(), 2).get(0);
		// Rows are tagged with the message's zntzid as a string, which is how they are found on
		// either page.
		String tag = String.valueOf(m.zntzid);
		MyMsgActivity a = open();
		ViewGroup unread = page(a, 0, count(1));
		assertNull(page(a, 1, count(2)).findViewWithTag(tag));
		View row = unread.findViewWithTag(tag);
		// a message of today shows its time of day
		assertEquals(List.of(m.f_title, m.f_create_date.substring(11, 16), m.f_content), TestSupport.texts(row));

		row.findViewById(R.id.Row).performClick();
		// The opened row is hidden on the unread page at once, before the details screen is built.
		assertEquals(View.GONE, row.getVisibility());
		Intent in = shadowOf(a).getNextStartedActivity();
		MyMsgDetailActivity d = Robolectric.buildActivity(MyMsgDetailActivity.class, in).setup().get();
		assertEquals(m.f_title, ((TextView) d.findViewById(R.id.ActivityTitle)).getText().toString());
		assertEquals(List.of("标题：", m.f_title, "内容：", m.f_content, "收到时间：", m.f_create_date),
				TestSupport.texts(d.findViewById(R.id.ScrollViewMain)));
		// Opening writes state 2 to the table, and a new MyMsgActivity builds its pages from it.
		assertEquals(2, held(uid()).get(0).f_state);

		MyMsgActivity again = open();
		assertNull(page(again, 0, count(1)).findViewWithTag(tag));
		assertNotNull(page(again, 1, count(2)).findViewWithTag(tag));
	}

	@Test
	public void selectModeSelectsAllOrNoneAndDeletesTheChosen() {
		bookAndCancel();
		List<UserMsg> got = fetch(uid(), 2);
		MyMsgActivity a = open();
		ViewGroup unread = page(a, 0, count(1));
		View first = unread.findViewWithTag(String.valueOf(got.get(0).zntzid));
		View bottom = unread.findViewById(R.id.button_bottom_1);
		View select = a.findViewById(R.id.SelectCtrlLayout);
		TextView all = (TextView) a.findViewById(R.id.Button_SelectAll);

		// A long click enters select mode: SelectCtrlLayout replaces TopLayout, the delete button
		// shows, and every visible row shows a radio.
		first.findViewById(R.id.Row).performLongClick();
		assertTrue(select.isShown());
		assertFalse(a.findViewById(R.id.TopLayout).isShown());
		assertTrue(bottom.isShown());
		for (View r : rows(unread)) {
			assertTrue(r.findViewById(R.id.image_radio).isShown());
		}
		first.findViewById(R.id.Row).performClick();
		// A click in select mode toggles the radio: bg6 when chosen, bg5 when not.
		assertEquals(R.drawable.bg6, radio(first));
		first.findViewById(R.id.Row).performClick();
		assertEquals(R.drawable.bg5, radio(first));
		all.performClick();
		// Select all flips its own label, so a second click clears every choice.
		assertEquals("全不选", all.getText().toString());
		for (View r : rows(unread)) {
			assertEquals(R.drawable.bg6, radio(r));
		}
		all.performClick();
		assertEquals("全选", all.getText().toString());
		assertEquals(R.drawable.bg5, radio(first));
		// Cancel leaves select mode and hides the radios again.
		a.findViewById(R.id.button_cancel).performClick();
		assertFalse(select.isShown());
		assertFalse(first.findViewById(R.id.image_radio).isShown());

		first.findViewById(R.id.Row).performLongClick();
		first.findViewById(R.id.Row).performClick();
		// Deleting removes the chosen row from view and from the table, then leaves select mode.
		bottom.performClick();
		assertEquals(View.GONE, first.getVisibility());
		assertEquals(List.of(got.get(1).zntzid), ids(held(uid())));
		assertFalse(select.isShown());

		first.findViewById(R.id.Row).performLongClick();
		all.performClick();
		bottom.performClick();
		assertEquals(0, count(1));
		// Once every unread message is deleted, the page shows "还没有任何消息".
		TestSupport.waitUntil(() -> TestSupport.texts(unread).contains("还没有任何消息"));
	}

	static int radio(View row) {
		// getCreatedFromResId tells which drawable resource the radio's background came from.
		return shadowOf(row.findViewById(R.id.image_radio).getBackground()).getCreatedFromResId();
	}

	static List<Integer> ids(List<UserMsg> l) {
		List<Integer> out = new ArrayList<Integer>();
		for (UserMsg m : l) {
			out.add(m.zntzid);
		}
		return out;
	}

	/**
	 * Nothing is fetched while logged out; 全选 takes only the rows shown, not one just opened; a
	 * deleted message stays deleted, and later only newer messages come.
	 */
	@Test
	public void selectAllTakesTheShownRowsAndDeletedMessagesStayDeleted() throws Exception {
		AppointmentTest.newUserWithPatient();
		int uid = uid();
		MyGuahaoAcitivity list = AppointmentTest.book(AppointmentTest.openSlot());
		MyGuahaoItem b = AppointmentTest.newest();
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// After logging out, a service run of 1.5 s must store no messages for this user.
		me.findViewById(R.id.button_UserOut).performClick();
		ServiceController<YJJKService> s = Robolectric.buildService(YJJKService.class).create();
		Thread.sleep(1500);
		s.destroy();
		assertEquals(0, held(uid).size());

		// Logs the user back in by writing the id straight to MyPreferences.
		MyPreferences.PutCurUserID(AppointmentTest.app(), uid);
		cancel(list, b.yyid);
		List<UserMsg> got = fetch(uid, 2);
		MyMsgActivity a = open();
		ViewGroup unread = page(a, 0, count(1));
		// Opening the booking message hides its row, so the select all below takes only the cancel
		// message.
		unread.findViewWithTag(String.valueOf(got.get(1).zntzid)).findViewById(R.id.Row).performClick();
		Robolectric.buildActivity(MyMsgDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		unread.findViewWithTag(String.valueOf(got.get(0).zntzid)).findViewById(R.id.Row).performLongClick();
		a.findViewById(R.id.Button_SelectAll).performClick();
		unread.findViewById(R.id.button_bottom_1).performClick();
		// Only the message that had been opened is left.
		assertEquals(List.of(got.get(1).zntzid), ids(held(uid)));

		AppointmentTest.book(AppointmentTest.openSlot());
		// A new booking brings one new message, and the deleted cancel message does not come back;
		// the two held are the new booking message and the old read one.
		List<UserMsg> now = fetch(uid, 2);
		assertEquals(2, now.size());
		assertEquals("预约成功", now.get(0).f_title);
		assertEquals(got.get(1).zntzid, now.get(1).zntzid);
	}
}
