/*
 * Robolectric tests of the appointment screens, from booking a slot through the list, details,
 * cancel and rating screens to the doctor's comments. Helpers register a user with a patient, find
 * an open slot of DOCTOR and book it on CheckGuahaoInfoActivity. Each later screen is built from
 * the Intent the previous one started, read back through its shadow, so the tests follow the same
 * hand-offs as the app. Place counts are read back through DataBaseAccess.DoctorsData, so each
 * booking or cancel must move the slot's yyyrs by exactly one.
 */
package com.Dx.yjjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.DoctorZZJL;
import Model.MyGuahaoItem;
import Model.Patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My appointments, a booking's details, cancelling it, rating the doctor and the doctor's comments. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

	/** Doctor 林晓燕: open six days a week, ten places a slot. */
	static final int DOCTOR = 1012;

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Registers a fresh user through RegActivity (which logs in) and adds a patient through
	 *  PatientEditActivity; the patient becomes the current one, as GuahaoActivity does with MyPatientActivity's answer. */
	static String newUserWithPatient() {
		// The nanoTime suffix keeps repeated runs against the same server from reusing a user
		// name.
		String name = "u" + System.nanoTime();
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		type(reg, R.id.EditText_UserName, name);
		type(reg, R.id.EditText_pwd, "123456");
		type(reg, R.id.EditText_repwd, "123456");
		reg.findViewById(R.id.button_reg).performClick();
		// The wait lets the registration reply arrive and RegActivity finish before the patient is
		// added for that user.
		TestSupport.waitUntil(reg::isFinishing);
		PatientEditActivity edit = Robolectric.buildActivity(PatientEditActivity.class).setup().get();
		// The name's last four characters make the patient name differ from user to user as well.
		type(edit, R.id.EditText_Name, "病人" + name.substring(name.length() - 4));
		type(edit, R.id.EditText_hzidcard, "530102198901011232");
		type(edit, R.id.EditText_hzphone, "13900000000");
		edit.findViewById(R.id.button_bottom_1).performClick();
		TestSupport.waitUntil(edit::isFinishing);
		// The edit screen hands the new patient back as JSON in its result Intent. Its otherHzid
		// and name become the current patient, which the confirm screen books for.
		Patient p = new Gson().fromJson(shadowOf(edit).getResultIntent().getStringExtra("PatientJson"), Patient.class);
		MyPreferences.PutCurPatientID(app(), p.otherHzid);
		MyPreferences.PutCurPatientName(app(), p.name);
		return name;
	}

	/** A slot of the doctor after today with places left, as the doctor's schedule lists it. */
	static DoctorZZJL openSlot() {
		for (DoctorZZJL z : DataBaseAccess.DoctorsData.Select_By_Doctor_Id(DOCTOR).zzjl) {
			// A slot qualifies when its state is 开诊, its rq compares after today's date and at
			// least one place is left (yyyrs < rsxz). LocalDate.toString gives yyyy-MM-dd, so the
			// string comparison orders by date when rq uses the same form.
			if (z.zt.equals("开诊") && z.rq.compareTo(LocalDate.now().toString()) > 0 && z.yyyrs < z.rsxz) {
				return z;
			}
		}
		// Failing here points at the seed data, not at a null met later.
		throw new AssertionError("no open slot");
	}

	static DoctorZZJL slot(int zzid) {
		for (DoctorZZJL z : DataBaseAccess.DoctorsData.Select_By_Doctor_Id(DOCTOR).zzjl) {
			if (z.zzid == zzid) {
				return z;
			}
		}
		// null when the doctor's schedule has no slot with that id.
		return null;
	}

	/** Books the slot for the current patient on the confirm screen GuahaoActivity opens, and
	 *  follows its success dialog to my appointments. */
	static MyGuahaoAcitivity book(DoctorZZJL z) {
		Intent in = new Intent(app(), CheckGuahaoInfoActivity.class).putExtra("ysxm", "林晓燕")
				.putExtra("zzDate", z.rq + " " + z.sj).putExtra("ZzID", z.zzid);
		CheckGuahaoInfoActivity check = Robolectric.buildActivity(CheckGuahaoInfoActivity.class, in).setup().get();
		check.findViewById(R.id.button_save).performClick();
		// The dialog's yes container becomes visible once the reply has been handled, so the test
		// waits for it before pressing ok.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_btncontian_yes).isShown());
		ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_button_ok).performClick();
		// Pressing ok must finish the confirm screen and start MyGuahaoAcitivity, and openList
		// checks the started class by name.
		assertTrue(check.isFinishing());
		return openList(shadowOf(check).getNextStartedActivity());
	}

	static MyGuahaoAcitivity openList(Intent in) {
		assertEquals(MyGuahaoAcitivity.class.getName(), in.getComponent().getClassName());
		MyGuahaoAcitivity list = Robolectric.buildActivity(MyGuahaoAcitivity.class, in).setup().get();
		// Loading has finished when either the empty-list message textView1 or a first Row is
		// present.
		TestSupport.waitUntil(() -> list.findViewById(R.id.textView1) != null || list.findViewById(R.id.Row) != null);
		return list;
	}

	/** The list's row for a booking, once the list has added it. */
	static View row(MyGuahaoAcitivity list, int yyid) {
		// Rows are tagged with their booking's yyid. findViewWithTag compares with equals, so the
		// autoboxed Integer matches an Integer tag of the same value.
		TestSupport.waitUntil(() -> list.findViewById(R.id.MastPage_1_Main).findViewWithTag(yyid) != null);
		return list.findViewById(R.id.MastPage_1_Main).findViewWithTag(yyid);
	}

	static MyGuahaoItem newest() {
		// The first entry is taken as the newest booking. The current user id falls back to 0 when
		// none is stored.
		return DataBaseAccess.MyGaohao.GetMyGuahaoListByCurUserID(MyPreferences.GetCurUserID(app(), 0)).get(0);
	}

	/** Taps a list row and opens the detail screen it asks for. */
	static MyGuahaoDetailsActivity details(MyGuahaoAcitivity list, int yyid) {
		row(list, yyid).findViewById(R.id.Row).performClick();
		// The row opens the details for a result, so the Intent comes from the for-result queue,
		// not from getNextStartedActivity.
		Intent in = shadowOf(list).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(MyGuahaoDetailsActivity.class, in).setup().get();
	}

	@Test
	public void myAppointmentsAskForLoginThenListBookings() {
		String name = newUserWithPatient();
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// Logging out first makes the wdyy_layout tap ask for a login instead of opening the list.
		me.findViewById(R.id.button_UserOut).performClick();
		me.findViewById(R.id.wdyy_layout).performClick();
		Intent toLogin = shadowOf(me).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		type(login, R.id.EditText_UserName, name);
		type(login, R.id.EditText_pwd, "123456");
		login.findViewById(R.id.button_login).performClick();
		TestSupport.waitUntil(login::isFinishing);
		// Passing the login result back to MeActivity is what makes it start the list that the
		// next line reads.
		shadowOf(me).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		MyGuahaoAcitivity empty = openList(shadowOf(me).getNextStartedActivity());
		// A freshly registered user has no bookings, so there is no Row and only the textView1
		// message.
		assertNull(empty.findViewById(R.id.Row));
		assertNotNull(empty.findViewById(R.id.textView1));

		DoctorZZJL z = openSlot();
		MyGuahaoAcitivity list = book(z);
		MyGuahaoItem b = newest();
		assertEquals(z.zzid, b.zzid);
		List<String> shown = TestSupport.texts(row(list, b.yyid));
		// The row must show the slot's date and time joined by one space, the current patient's
		// name and the state 未就诊. If it fails, the message lists every text found.
		assertTrue(shown.toString(), shown.containsAll(List.of(z.rq + " " + z.sj, MyPreferences.GetCurPatientName(app(), ""), "未就诊")));
	}

	@Test
	public void openBookingShowsItsRowsAndOffersCancelNotRating() {
		newUserWithPatient();
		MyGuahaoAcitivity list = book(openSlot());
		MyGuahaoItem b = newest();
		MyGuahaoDetailsActivity d = details(list, b.yyid);
		// The title is the patient name followed by the visit time in parentheses, hzxm(jzsj).
		assertEquals(b.hzxm + "(" + b.jzsj + ")", ((TextView) d.findViewById(R.id.ActivityTitle)).getText().toString());
		List<String> shown = TestSupport.texts(d.findViewById(R.id.ScrollViewMain));
		// The detail rows alternate label and value in a fixed order. The doctor name is the
		// test's literal, not a field of b.
		assertEquals(List.of("就诊时间：", b.jzsj, "就诊者：", b.hzxm, "医院：", b.yy, "科室：", b.ks, "医生姓名：", "林晓燕",
				"当前状态：", "未就诊", "处理情况：", b.cl, "预约方式：", b.yyfs, "预约时间：", b.yysj), shown);
		assertTrue(d.findViewById(R.id.button_bottom_1).isShown());
		assertEquals("撤销预约", ((TextView) d.findViewById(R.id.button_bottom_1)).getText().toString());
	}

	@Test
	public void cancelAsksFirstThenFreesThePlaceAndLeavesTheList() {
		newUserWithPatient();
		DoctorZZJL z = openSlot();
		MyGuahaoAcitivity list = book(z);
		MyGuahaoItem b = newest();
		// Booking must take exactly one place from the slot as the server's schedule reports it.
		assertEquals(z.yyyrs + 1, slot(z.zzid).yyyrs);
		MyGuahaoDetailsActivity d = details(list, b.yyid);

		d.findViewById(R.id.button_bottom_1).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您确定要撤销此次预约吗？", ((TextView) ask.findViewById(R.id.msgcontent)).getText().toString());
		// Answering no must close the dialog, keep the details open and leave the booking as the
		// newest one.
		ask.findViewById(R.id.mydialog_button_no).performClick();
		assertFalse(ask.isShowing());
		assertFalse(d.isFinishing());
		assertEquals(b.yyid, newest().yyid);

		d.findViewById(R.id.button_bottom_1).performClick();
		Dialog yes = ShadowDialog.getLatestDialog();
		yes.findViewById(R.id.mydialog_button_yes).performClick();
		// After yes, the same dialog shows the outcome. The text 撤销成功 and the visible yes
		// container mark that the reply has been handled.
		TestSupport.waitUntil(() -> TestSupport.texts(yes.getWindow().getDecorView()).contains("撤销成功")
				&& yes.findViewById(R.id.mydialog_btncontian_yes).isShown());
		yes.findViewById(R.id.mydialog_button_ok).performClick();
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		// Cancelling gives the place back, so yyyrs returns to its value from before the booking.
		assertEquals(z.yyyrs, slot(z.zzid).yyyrs);

		// The list started the details for a result, and returning RESULT_OK makes it reload.
		// Afterwards the cancelled booking's tagged row must be gone, and with no bookings left
		// textView1 appears.
		shadowOf(list).receiveResult(new Intent(app(), MyGuahaoDetailsActivity.class), Activity.RESULT_OK,
				shadowOf(d).getResultIntent());
		TestSupport.waitUntil(() -> list.findViewById(R.id.textView1) != null);
		assertNull(list.findViewById(R.id.MastPage_1_Main).findViewWithTag(b.yyid));
	}

	/** The seeded user's past booking 900 is marked 就诊: its details offer rating, not cancelling. */
	@Test
	public void visitedBookingRatesTheDoctorAndTheCommentShows() {
		// User id 1 is the seeded user whose booking 900 is opened below.
		MyPreferences.PutCurUserID(app(), 1);
		MyGuahaoAcitivity list = openList(new Intent(app(), MyGuahaoAcitivity.class));
		MyGuahaoDetailsActivity d = details(list, 900);
		assertFalse(d.findViewById(R.id.button_bottom_1).isShown());
		LinearLayout rows = (LinearLayout) d.findViewById(R.id.ScrollViewMain);
		View pl = null;
		// Exactly one detail row may show its btn_pl, and the assertNull catches a second one.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View b = rows.getChildAt(i).findViewById(R.id.btn_pl);
			if (b.isShown()) {
				assertNull(pl);
				pl = b;
			}
		}
		assertEquals("医生姓名：", ((TextView) ((View) pl.getParent()).findViewById(R.id.TextView_key)).getText().toString());
		pl.performClick();
		Intent toRate = shadowOf(d).getNextStartedActivity();
		// The rate button passes yhid as a string, and for booking 900 the seed gives 11.
		assertEquals("11", toRate.getStringExtra("yhid"));

		String text = "评价" + System.nanoTime();
		AppraiseActivity rate = Robolectric.buildActivity(AppraiseActivity.class, toRate).setup().get();
		((RatingBar) rate.findViewById(R.id.pl_ratingbar_ys)).setRating(3);
		((RatingBar) rate.findViewById(R.id.pl_ratingbar_hwy)).setRating(4);
		((RatingBar) rate.findViewById(R.id.pl_ratingbar_xcry)).setRating(5);
		type(rate, R.id.personal_center_pl, text);
		String toast = submit(rate);
		assertEquals("评论提交成功 ！", toast);

		DoctorInfoActivity info = comments(1001);
		TestSupport.waitUntil(() -> TestSupport.texts(info.findViewById(R.id.vPager)).contains(text));
		List<String> shown = TestSupport.texts(info.findViewById(R.id.vPager));
		// The text after the comment is its date line. The score shown equals the pl_ratingbar_ys
		// value of 3, not the other two bars.
		assertEquals("日期：" + LocalDate.now() + "  评分：3分", shown.get(shown.indexOf(text) + 1));
	}

	/** Confirms the rating form and returns the toast that ends it. */
	static String submit(AppraiseActivity rate) {
		// Resetting first keeps a toast from an earlier step from ending the wait.
		ShadowToast.reset();
		rate.findViewById(R.id.btn_plComit).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认提交评论？", shadowOf(ask).getMessage().toString());
		// Nothing is sent until the confirmation's positive button is pressed.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void ratingWithoutAVisitShowsTheServersReply() {
		newUserWithPatient();
		book(openSlot());
		MyGuahaoItem b = newest();
		AppraiseActivity rate = rate(b);
		((RatingBar) rate.findViewById(R.id.pl_ratingbar_ys)).setRating(5);
		// A booking that has not been visited is refused, and the server's reply text becomes the
		// toast.
		assertEquals("提示：未找到您的就诊记录，不能评价", submit(rate));
	}

	/** A malformed reply to a cancel and an empty reply to a rating end the wait with a message. */
	@Test
	public void badRepliesToCancelAndRatingEndTheWait() {
		newUserWithPatient();
		MyGuahaoAcitivity list = book(openSlot());
		MyGuahaoItem b = newest();
		MyGuahaoDetailsActivity d = details(list, b.yyid);
		d.findViewById(R.id.button_bottom_1).performClick();
		Dialog yes = ShadowDialog.getLatestDialog();
		// answerNext sets TestSupport.ERROR_PAGE as the reply to the next cancel request. The
		// dialog must then show http_error instead of waiting on.
		standin.StandInServer.answerNext("/interface/DIFDellYygh.aspx", TestSupport.ERROR_PAGE);
		yes.findViewById(R.id.mydialog_button_yes).performClick();
		TestSupport.waitUntil(() -> TestSupport.texts(yes.getWindow().getDecorView()).contains(d.getString(R.string.http_error))
				&& yes.findViewById(R.id.mydialog_btncontian_yes).isShown());
		AppraiseActivity rate = rate(b);
		// An empty reply to the rating request must end in the 未知错误 toast, with no dialog left
		// showing.
		standin.StandInServer.answerNext("/interface/addYsdp.aspx", "");
		assertEquals("未知错误", submit(rate));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the rating screen for a booking as its details' rate button does. */
	static AppraiseActivity rate(MyGuahaoItem b) {
		// The booking's hzid and zzid travel as strings under yhid and ysid.
		Intent in = new Intent(app(), AppraiseActivity.class).putExtra("yhid", String.valueOf(b.hzid))
				.putExtra("ysid", String.valueOf(b.zzid));
		return Robolectric.buildActivity(AppraiseActivity.class, in).setup().get();
	}

	/** Opens the doctor's page as the doctor lists do and turns to the comments page. */
	static DoctorInfoActivity comments(int ysid) {
		Intent in = new Intent(app(), DoctorInfoActivity.class)
				.putExtra("DoctorsDataJsonStr", new Gson().toJson(DataBaseAccess.DoctorsData.Select_By_Doctor_Id(ysid)))
				.putExtra("CurPageIndex", 0);
		DoctorInfoActivity info = Robolectric.buildActivity(DoctorInfoActivity.class, in).setup().get();
		info.findViewById(R.id.text_pl).performClick();
		return info;
	}

	@Test
	public void commentsShowNoneOrAnAverageMatchingTheRatings() {
		DoctorInfoActivity none = comments(1005);
		TestSupport.waitUntil(() -> TestSupport.texts(none.findViewById(R.id.vPager)).contains("没有任何相关评论！"));

		DoctorInfoActivity info = comments(1001);
		TestSupport.waitUntil(() -> info.findViewById(R.id.ratingbar_pl) != null);
		// ratingbar_pl sits two levels inside the summary row. Child 0 of rows is that summary and
		// children 1..n are the comments, so n is the count minus one.
		LinearLayout rows = (LinearLayout) info.findViewById(R.id.ratingbar_pl).getParent().getParent();
		double sum = 0;
		int n = rows.getChildCount() - 1;
		for (int i = 1; i <= n; i++) {
			String s = ((TextView) rows.getChildAt(i).findViewById(R.id.txt_time_nums)).getText().toString();
			// Each comment line ends like 评分：3分. The digits between 评分： and the final character
			// are parsed, e.g. 评分：4分 adds 4.
			sum += Integer.parseInt(s.substring(s.indexOf("评分：") + 3, s.length() - 1));
		}
		assertTrue(n >= 2);
		// The summary shows the mean to one decimal, e.g. ratings 3, 4 and 5 give 4.0. Locale.ROOT
		// keeps the decimal separator a dot.
		String avg = String.format(Locale.ROOT, "%.1f", sum / n);
		assertEquals("综合评分：   " + avg + "分", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_dpnr)).getText().toString());
		// The bar is compared with a tolerance of half a star, so it may round the average to its
		// step.
		assertEquals(Float.parseFloat(avg), ((RatingBar) rows.getChildAt(0).findViewById(R.id.ratingbar_pl)).getRating(), 0.5f);
	}
}
