/*
 * Tests the patient screens: MyPatientActivity lists the current user's patients,
 * PatientEditActivity adds, edits and deletes them, and the list reloads when the edit screen's
 * result intent, carrying a Moden of Add or Del, is fed back to it. Each test registers a fresh
 * account in setUp and stores its id and name in MyPreferences, so server-side lists start empty
 * and belong to this test only. Server state is checked through DataBaseAccess.Patient, and the
 * local cache through PatientDbManage and UpdateStateDbManage.
 */
package com.Dx.yjjk;

import static com.Dx.yjjk.AccountTest.badReply;
import static com.Dx.yjjk.AccountTest.click;
import static com.Dx.yjjk.AccountTest.follow;
import static com.Dx.yjjk.AccountTest.lastIntent;
import static com.Dx.yjjk.AccountTest.toast;
import static com.Dx.yjjk.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.Dx.yjjk.function.IdcardValidator;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.List;

import CacheDb.PatientDbManage;
import CacheDb.UpdateStateDbManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user's patients: listed, added, edited and deleted from MeActivity, and picked for a booking. */
@RunWith(RobolectricTestRunner.class)
public class PatientTest {

	/**
	 * The application context, set in setUp and used for preferences and the local databases.
	 */
	private Context app;
	/**
	 * The id of the account registered for this test; every patient added here belongs to it.
	 */
	private int uid;

	@Before
	public void setUp() {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// The nanoTime suffix gives each test its own account name.
		String name = "pt" + System.nanoTime();
		uid = AccountTest.register(name, "pw");
		// Storing the id and name makes the activities act for this user.
		MyPreferences.PutCurUserID(app, uid);
		MyPreferences.PutCurUserName(app, name);
	}

	@Test
	public void addPatientFromMe() {
		MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent()).setup().get();
		click(me, R.id.Patient_layout);
		MyPatientActivity list = follow(me, MyPatientActivity.class, -1);
		// Kept so that the list's own starting intent can be checked at the end, after later
		// navigation.
		Intent toList = lastIntent;
		assertEquals(list.getString(R.string.title_activity_PatientManage), text(list, R.id.ActivityTitle));
		TestSupport.waitUntil(() -> shown(list).contains("还没有就诊者，请点击下方按钮添加"));
		click(list, R.id.button_bottom_1);
		PatientEditActivity add = follow(list, PatientEditActivity.class, 2009);
		// Validation runs in order: empty name, then empty ID number, then an ID number that fails
		// the check, each with its own toast.
		click(add, R.id.button_bottom_1);
		toast("请正确填写姓名");
		type(add, R.id.EditText_Name, "王五");
		click(add, R.id.button_bottom_1);
		toast("请填写身份证号码");
		type(add, R.id.EditText_hzidcard, "110105194912310021");
		click(add, R.id.button_bottom_1);
		// That number differs from the valid one only in its last character, which fails the
		// check-character test shown in idcardValidator.
		toast("请正确填写身份证号码");
		type(add, R.id.EditText_hzidcard, "11010519491231002X");
		type(add, R.id.EditText_age, "30");
		type(add, R.id.EditText_hzphone, "13900000000");
		// The woman button is what makes the stored sex 女.
		click(add, R.id.button_woman);
		click(add, R.id.button_bottom_1);
		TestSupport.waitUntil(add::isFinishing);
		toast("添加就诊者成功");
		Intent result = shadowOf(add).getResultIntent();
		assertEquals("Add", result.getStringExtra("Moden"));
		// Handing the result back to the list is what makes it reload and show the new patient.
		shadowOf(list).receiveResult(lastIntent, Activity.RESULT_OK, result);
		TestSupport.waitUntil(() -> shown(list).contains("王五"));
		Model.Patient held = DataBaseAccess.Patient.SelectByPortalUserid(uid).get(0);
		assertEquals("王五|30|女|11010519491231002X|13900000000",
				held.name + "|" + held.age + "|" + held.sex + "|" + held.idNum + "|" + held.phone);
		assertEquals("MyPatientManage", toList.getStringExtra("Moden"));
	}

	@Test
	public void editThenDeletePatient() {
		int hzid = addOnServer("赵六", "11010519491231002X");
		// Makes this patient the current one, so the delete below can be shown to clear it.
		MyPreferences.PutCurPatientID(app, hzid);
		MyPatientActivity list = openList("MyPatientManage");
		TestSupport.waitUntil(() -> shown(list).contains("赵六"));
		row(list, "赵六").findViewById(R.id.Edit_Layout).performClick();
		PatientEditActivity edit = follow(list, PatientEditActivity.class, 2009);
		assertEquals("11010519491231002X", ((EditText) edit.findViewById(R.id.EditText_hzidcard)).getText().toString());
		type(edit, R.id.EditText_Name, "赵六一");
		click(edit, R.id.button_bottom_1);
		TestSupport.waitUntil(edit::isFinishing);
		toast("修改就诊者成功");
		shadowOf(list).receiveResult(lastIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		TestSupport.waitUntil(() -> shown(list).contains("赵六一"));
		assertEquals("赵六一", DataBaseAccess.Patient.SelectByPortalUserid(uid).get(0).name);

		row(list, "赵六一").findViewById(R.id.Edit_Layout).performClick();
		PatientEditActivity del = follow(list, PatientEditActivity.class, 2009);
		click(del, R.id.top_right_btn);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.texts(confirm.getWindow().getDecorView()).contains("确定要删除此就诊者吗？"));
		confirm.findViewById(R.id.mydialog_button_no).performClick();
		assertFalse(confirm.isShowing());
		// Answering "no" leaves the edit screen open.
		assertFalse(del.isFinishing());
		click(del, R.id.top_right_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_button_yes).performClick();
		TestSupport.waitUntil(del::isFinishing);
		toast("删除成功");
		Intent result = shadowOf(del).getResultIntent();
		assertEquals("Del", result.getStringExtra("Moden"));
		shadowOf(list).receiveResult(lastIntent, Activity.RESULT_OK, result);
		TestSupport.waitUntil(() -> shown(list).contains("还没有就诊者，请点击下方按钮添加"));
		assertTrue(DataBaseAccess.Patient.SelectByPortalUserid(uid).isEmpty());
		// After the delete the stored current patient reads as the default 0.
		assertEquals(0, MyPreferences.GetCurPatientID(app, 0));
	}

	/** A malformed reply to a save and a failed delete close the progress with a message; the screen stays. */
	@Test
	public void badRepliesToSaveAndDeleteCloseTheProgress() {
		addOnServer("周九", "11010519491231002X");
		MyPatientActivity list = openList("MyPatientManage");
		TestSupport.waitUntil(() -> shown(list).contains("周九"));
		row(list, "周九").findViewById(R.id.Edit_Layout).performClick();
		PatientEditActivity edit = follow(list, PatientEditActivity.class, 2009);
		badReply(edit, R.id.button_bottom_1, "/interface/DIFXgHzxx.aspx", TestSupport.ERROR_PAGE, R.string.http_error);
		// Clears the toasts of the failed save, so the check below sees only the delete's message.
		ShadowToast.reset();
		click(edit, R.id.top_right_btn);
		// An empty reply to the delete request is the failing case here.
		standin.StandInServer.answerNext("/interface/DIFDelHzxx.aspx", "");
		ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_button_yes).performClick();
		toast(edit.getString(R.string.http_error));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void pickPatientForBooking() {
		int hzid = addOnServer("钱七", "11010519491231002X");
		// A null Moden opens the list for picking rather than managing, with its own title.
		MyPatientActivity list = openList(null);
		assertEquals(list.getString(R.string.title_activity_MyPatient), text(list, R.id.ActivityTitle));
		TestSupport.waitUntil(() -> shown(list).contains("钱七"));
		row(list, "钱七").findViewById(R.id.Name_Layout).performClick();
		// Tapping a name finishes at once, returning the patient's otherHzid and name.
		assertTrue(list.isFinishing());
		ShadowActivity s = shadowOf(list);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		assertEquals(hzid, s.getResultIntent().getIntExtra("otherHzid", 0));
		assertEquals("钱七", s.getResultIntent().getStringExtra("name"));
	}

	@Test
	public void idcardValidator() {
		IdcardValidator v = new IdcardValidator();
		assertTrue(v.isValidate18Idcard("11010519491231002X"));
		assertFalse("bad check character", v.isValidate18Idcard("110105194912310021"));
		// The date part here cannot exist as a calendar date.
		assertFalse("no 30 February", v.isValidate18Idcard("530102198902301231"));
		assertFalse("17 characters", v.isValidate18Idcard("11010519491231002"));
		assertFalse("19 characters", v.isValidate18Idcard("11010519491231002X1"));
	}

	@Test
	public void emptyAgeIsComputedFromTheIdNumber() {
		// birthdays yesterday (already reached this year) and tomorrow (not yet)
		for (LocalDate birth : new LocalDate[] { LocalDate.now().minusDays(1).withYear(1990),
				LocalDate.now().plusDays(1).withYear(1990) }) {
			PatientEditActivity add = Robolectric.buildActivity(PatientEditActivity.class, new Intent()).setup().get();
			type(add, R.id.EditText_Name, "孙八");
			type(add, R.id.EditText_hzidcard, idNumber(birth));
			// Saving with the age left empty fills the age field from the ID number's birth date.
			click(add, R.id.button_bottom_1);
			String age = String.valueOf(Period.between(birth, LocalDate.now()).getYears());
			assertEquals(age, ((EditText) add.findViewById(R.id.EditText_age)).getText().toString());
			TestSupport.waitUntil(add::isFinishing);
		}
	}

	@Test
	public void cachedListShowsOnlyTheCurrentUsersPatients() {
		// another user's patient, cached before this user's
		int other = (int) (System.nanoTime() % 100000000) + 500000000;
		PatientDbManage db = new PatientDbManage(app);
		db.Insert(patient(other, other, "他人"));
		// This user's cached patient takes the next id after the other one.
		db.Insert(patient(other + 1, uid, "本人"));
		db.CloseDB();
		UpdateStateDbManage state = new UpdateStateDbManage(app);
		// Stamps the key "Patient_" + uid in the update table; the list then shows the cached row
		// although nothing was added on the server for this user.
		state.IsUpdate("Patient_" + uid, 1440);
		state.Update_UpdateTime("Patient_" + uid);
		state.CloseDB();
		MyPatientActivity list = openList("MyPatientManage");
		TestSupport.waitUntil(() -> shown(list).contains("本人"));
		// Exactly one row: the other user's cached patient is not shown.
		assertEquals(1, ((ViewGroup) list.findViewById(R.id.ScrollViewMain)).getChildCount());
	}

	private MyPatientActivity openList(String moden) {
		return Robolectric.buildActivity(MyPatientActivity.class, new Intent().putExtra("Moden", moden)).setup().get();
	}

	private int addOnServer(String name, String idNum) {
		Model.Patient p = patient(0, uid, name);
		p.idNum = idNum;
		new DataBaseAccess.Patient().AddPatient(p);
		// The account is new, so its only patient is the one just added.
		return DataBaseAccess.Patient.SelectByPortalUserid(uid).get(0).otherHzid;
	}

	private static Model.Patient patient(int otherHzid, int user, String name) {
		Model.Patient p = new Model.Patient();
		p.otherHzid = otherHzid;
		p.yygh_hz_UserID = user;
		p.name = name;
		p.sex = "男";
		// One chained assignment sets all six text fields to the empty string.
		p.age = p.phone = p.phoneA = p.phoneB = p.address = p.jzCard = "";
		return p;
	}

	/** An 18-character ID number with that birth date and its GB 11643 check character. */
	private static String idNumber(LocalDate birth) {
		// Six digits, the eight-digit yyyyMMdd date and "123" make the 17 characters the check is
		// computed over; for example a 1990 birthday on the seventeenth of May gives
		// 53010219900517123.
		String s = "530102" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (s.charAt(i) - '0') * w[i];
		}
		// The remainder 0..10 picks the check character from the string, for example a remainder
		// of 2 picks X.
		return s + "10X98765432".charAt(sum % 11);
	}

	private static List<String> shown(Activity a) {
		return TestSupport.texts(a.findViewById(R.id.MastPage_1_Main));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View row(MyPatientActivity list, String name) {
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.ScrollViewMain);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.Name)).getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}
}
