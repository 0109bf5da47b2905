/*
 * Robolectric tests that book an appointment by walking the real screens. GuahaoActivity starts
 * pickers for city, hospital, division, doctor and patient. Each picker is built from the Intent
 * its shadow recorded, and its result is handed back to the parent. next and back share the
 * started map, so a child's result returns with the Intent that started it. click idles the main
 * looper, so work a click posts runs before the next check. Users and patients are created
 * directly over HTTP. The tests then cover picked texts, submit order, full and closed slots, sort
 * letters, searches and malformed replies.
 */
package com.Dx.yjjk;

import static com.Dx.yjjk.TestSupport.texts;
import static com.Dx.yjjk.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Model.Area;
import Model.Division;
import Model.DoctorZZJL;
import Model.DoctorsData;
import Model.Hospital;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Dx.yjjk.Class.HttpUtil;
import com.Dx.yjjk.function.ChineseToPinyin;
import com.Dx.yjjk.function.CityListSortAdapter;
import com.Dx.yjjk.function.DivisionsComparatorByHospital;
import com.Dx.yjjk.function.DivisionsSortAdapter;
import com.Dx.yjjk.function.HospitalPinyinComparator;
import com.Dx.yjjk.function.HospitalSortAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import CollectionDb.DoctorCollectionDbManage;
import CacheDb.PatientDbManage;

/** Booking an appointment (issue 7): the whole path through the real screens, then its rules. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	/** The Intent each followed screen was started with, to hand its result back. */
	private final Map<Activity, Intent> started = new IdentityHashMap<Activity, Intent>();

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void bookThroughTheScreens() throws Exception {
		// The nanoTime suffix keeps each run's user distinct on the shared server. The patient
		// name below uses the remainder modulo 100000 to stay short.
		String user = "bk" + System.nanoTime();
		int uid = register(user);
		String patient = "钱" + (System.nanoTime() % 100000);
		int hzid = addPatient(uid, patient);
		// An Intent carrying only an empty tag starts the booking screen the plain way. The
		// collected-doctor test instead uses the Intent DoctorInfoActivity sends.
		GuahaoActivity g = guahao(new Intent().putExtra("tag", ""));

		click(g, R.id.MyLoacl);
		CityListActivity city = next(g, CityListActivity.class);
		ListView cities = loaded(city, R.id.city_list);
		// Cities arrive in pinyin-initial order (D, K, Q), so position 1 is 昆明.
		assertEquals(Arrays.asList("大理", "昆明", "曲靖"), items(cities, a -> ((Area) a).Name));
		pick(cities, 1, city, g);
		assertEquals("昆明", text(g, R.id.MyLoacl));
		// Picking a city also stores its area code, which later pickers read.
		assertEquals(53010000, MyPreferences.GetAreaCode(g, 0));

		click(g, R.id.Hospital_Layout);
		HospitalsListActivity hl = next(g, HospitalsListActivity.class);
		ListView hospitals = loaded(hl, R.id.hospital_list);
		assertEquals(4, hospitals.getAdapter().getCount());
		((EditText) hl.findViewById(R.id.hospital_edit)).setText("滇池");
		assertEquals(Arrays.asList("昆明滇池人民医院"), items(hospitals, h -> ((Hospital) h).yymc));
		pick(hospitals, 0, hl, g);
		assertEquals("昆明滇池人民医院", text(g, R.id.Hospital_TextView));
		// Picking a hospital shows its notes with the 预约注意事项： prefix.
		assertEquals("预约注意事项：就诊当日提前30分钟到门诊一楼取号，过时作废。", text(g, R.id.textView_notes));

		click(g, R.id.Division_Layout);
		DivisionsListActivity dv = next(g, DivisionsListActivity.class);
		ListView divisions = loaded(dv, R.id.divisions_list);
		assertEquals(Arrays.asList("普通外科", "心血管内科", "消化内科", "眼科"), items(divisions, d -> ((Division) d).ksmc));
		pick(divisions, 1, dv, g);
		assertEquals("心血管内科", text(g, R.id.Division_TextView));

		click(g, R.id.Doctor_Layout);
		DoctorsDatasListActivity dl = next(g, DoctorsDatasListActivity.class);
		ListView doctors = loaded(dl, R.id.doctors_list);
		assertEquals(Arrays.asList("李秀兰", "王建国"), items(doctors, d -> ((DoctorsData) d).Ysxm));
		shadowOf(doctors).performItemClick(1);
		DoctorInfoActivity info = next(dl, DoctorInfoActivity.class);
		click(info, R.id.text_zzjl);
		View slot = slot(info, "可以预约");
		String when = texts(slot).get(0);
		// The slot's second text reads like 共有号源：2  剩余号源：1. Removing everything up to 剩余号源： leaves
		// the places left, here 1.
		int left = Integer.parseInt(texts(slot).get(1).replaceAll(".*剩余号源：", ""));
		((Button) find(slot, v -> "可以预约".equals(text(v))).get(0)).performClick();
		// The slot button finishes DoctorInfoActivity with zzid in its result, which is read
		// before that result is passed up.
		int zzid = shadowOf(info).getResultIntent().getIntExtra("zzid", 0);
		// The result travels up one level at a time, first into the doctor list and then into
		// GuahaoActivity, because each screen was started for a result.
		back(dl, info);
		back(g, dl);
		// GuahaoActivity shows two spaces between date and time, so the one-space slot text is
		// widened to match.
		String zzDate = when.replace(" ", "  ");
		assertEquals("王建国" + zzDate, text(g, R.id.Doctor_TextView));

		choosePatient(g, user, hzid);
		assertEquals("就诊者：" + patient, text(g, R.id.Patient_TextView));

		click(g, R.id.button_submit_ghxx);
		CheckGuahaoInfoActivity check = next(g, CheckGuahaoInfoActivity.class);
		assertTrue(texts(check.getWindow().getDecorView()).containsAll(
				Arrays.asList(zzDate, patient, "昆明滇池人民医院", "心血管内科", "王建国")));
		// null means the success dialog appeared, not a toast.
		assertNull(save(check));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_button_ok));
		MyGuahaoAcitivity mine = next(check, MyGuahaoAcitivity.class);
		waitUntil(() -> texts(mine.getWindow().getDecorView()).contains(patient));
		assertTrue(texts(mine.getWindow().getDecorView()).containsAll(Arrays.asList(when, "未就诊")));
		// The booking took exactly one place from the chosen slot.
		assertEquals(left - 1, placesLeft(1001, zzid));
	}

	@Test
	public void bookFromACollectedDoctor() throws Exception {
		String user = "bc" + System.nanoTime();
		String patient = "孙" + (System.nanoTime() % 100000);
		int hzid = addPatient(register(user), patient);
		// A plain Activity supplies a Context for preferences and the collection database.
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		MyPreferences.PutMyCity(any, "大理");
		MyPreferences.PutAreaCode(any, 53290000);
		DoctorsData doctor = DataBaseAccess.DoctorsData.Select_By_Doctor_Id(1023);
		DoctorCollectionDbManage db = new DoctorCollectionDbManage(any);
		// Deleting first lets the star tap add the doctor even if an earlier run left it
		// collected.
		db.Del("1023");
		db.CloseDB();
		DoctorInfoActivity star = Robolectric.buildActivity(DoctorInfoActivity.class, new Intent()
				.putExtra("DoctorsDataJsonStr", new Gson().toJson(doctor)).putExtra("CurPageIndex", 0)).setup().get();
		click(star, R.id.top_right_btn);
		// The collection is written after the click returns, so the test waits for the row to
		// exist.
		waitUntil(() -> collected(1023) > 0);
		// Switching to 昆明 before opening the collection shows that booking from a collected doctor
		// puts back the doctor's own city 大理 and its area code.
		MyPreferences.PutMyCity(any, "昆明");
		MyPreferences.PutAreaCode(any, 53010000);

		MyCollectionActivity mc = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		View root = mc.getWindow().getDecorView();
		waitUntil(() -> root.findViewWithTag("1023") != null);
		click(root.findViewWithTag("1023").findViewById(R.id.Row));
		DoctorInfoActivity info = next(mc, DoctorInfoActivity.class);
		click(info, R.id.text_zzjl);
		View slot = slot(info, "可以预约");
		String when = texts(slot).get(0);
		click(slot.findViewById(R.id.Row));
		// Tapping the slot row here starts GuahaoActivity directly, with hospital, division and
		// doctor already filled in.
		GuahaoActivity g = guahao(shadowOf(info).getNextStartedActivity());
		assertEquals("大理", text(g, R.id.MyLoacl));
		assertEquals(53290000, MyPreferences.GetAreaCode(g, 0));
		assertEquals("大理苍山人民医院", text(g, R.id.Hospital_TextView));
		assertEquals("呼吸内科", text(g, R.id.Division_TextView));
		assertEquals("段志华" + when.replace(" ", "  "), text(g, R.id.Doctor_TextView));

		choosePatient(g, user, hzid);
		click(g, R.id.button_submit_ghxx);
		CheckGuahaoInfoActivity check = next(g, CheckGuahaoInfoActivity.class);
		assertNull(save(check));
		MyGuahaoAcitivity mine = Robolectric.buildActivity(MyGuahaoAcitivity.class).setup().get();
		waitUntil(() -> texts(mine.getWindow().getDecorView()).contains(patient));
		assertTrue(texts(mine.getWindow().getDecorView()).containsAll(Arrays.asList(when, "未就诊")));
	}

	@Test
	public void submitChecksHospitalDivisionDoctorPatientInOrder() {
		GuahaoActivity g = guahao(new Intent().putExtra("tag", ""));
		// Division and doctor are set first, so the missing hospital is the only reason for the
		// first refusal. Each later step supplies the item the previous toast asked for.
		result(g, R.id.Division_Layout, new Intent().putExtra("ksid", 101).putExtra("ksmc", "心血管内科"));
		result(g, R.id.Doctor_Layout, new Intent().putExtra("zzid", 5).putExtra("ysxm", "王建国").putExtra("zzDate", "x"));
		assertEquals("请先选择医院", submitToast(g));
		result(g, R.id.Hospital_Layout, new Intent().putExtra("HospitalID", 1).putExtra("HospitalName", "昆明滇池人民医院")
				.putExtra("yynotes", "null"));
		assertEquals("预约注意事项：无", text(g, R.id.textView_notes));
		assertEquals("请先选择科室", submitToast(g));
		result(g, R.id.Division_Layout, new Intent().putExtra("ksid", 101).putExtra("ksmc", "心血管内科"));
		assertEquals("请先选择要预约的医生", submitToast(g));
		result(g, R.id.Doctor_Layout, new Intent().putExtra("zzid", 5).putExtra("ysxm", "王建国").putExtra("zzDate", "x"));
		assertEquals("请先选择就诊者", submitToast(g));
		// None of the refused submits may start the confirm screen.
		assertNull(shadowOf(g).getNextStartedActivity());
		// Changing the city resets the doctor row to its default text and drops the hospital, so
		// submit asks for a hospital again.
		result(g, R.id.MyLoacl, new Intent().putExtra("AreaCode", 53290000).putExtra("Name", "大理"));
		assertEquals(g.getString(R.string.select_doctor_default_text), text(g, R.id.Doctor_TextView));
		assertEquals("请先选择医院", submitToast(g));
	}

	@Test
	public void aFullSlotIsRefusedAndCannotBePicked() throws Exception {
		int uid = register("bf" + System.nanoTime());
		// Three patients of one user let three bookings be tried on the same slot.
		int[] hz = { addPatient(uid, "甲" + uid), addPatient(uid, "乙" + uid), addPatient(uid, "丙" + uid) };
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		PatientDbManage db = new PatientDbManage(any);
		// The server's patients are copied into the local PatientDbManage and the current user is
		// set, the state a logged-in user with patients has.
		db.InsertList(DataBaseAccess.Patient.SelectByPortalUserid(uid));
		db.CloseDB();
		MyPreferences.PutCurUserID(any, uid);
		DoctorZZJL s = null;
		for (DoctorZZJL z : DataBaseAccess.DoctorsData.Select_By_Doctor_Id(1002).zzjl) {
			// s becomes the first slot of doctor 1002 with a place left, and the assertion below
			// requires its limit rsxz to be 2.
			if (s == null && z.rsxz > z.yyyrs) {
				s = z;
			}
		}
		assertEquals(2, s.rsxz);
		for (int i = 0; i < 3; i++) {
			MyPreferences.PutCurPatientID(any, hz[i]);
			CheckGuahaoInfoActivity check = Robolectric.buildActivity(CheckGuahaoInfoActivity.class, new Intent()
					.putExtra("ysxm", "李秀兰").putExtra("zzDate", s.rq).putExtra("ZzID", s.zzid)).setup().get();
			// Only rsxz - yyyrs bookings succeed. With 2 places and none taken, i = 0 and 1
			// succeed and i = 2 gets 该号源已约满.
			assertEquals(i < s.rsxz - s.yyyrs ? null : "该号源已约满", save(check));
		}
		assertEquals(0, placesLeft(1002, s.zzid));

		// CurPageIndex 1 opens the slot page directly.
		DoctorInfoActivity info = Robolectric.buildActivity(DoctorInfoActivity.class, new Intent().putExtra("DoctorsDataJsonStr",
				new Gson().toJson(DataBaseAccess.DoctorsData.Select_By_Doctor_Id(1002))).putExtra("CurPageIndex", 1)).setup().get();
		View full = slot(info, s.rq + " " + s.sj);
		// A full slot lists its time, the totals and an 已预约完 label in place of a booking button.
		assertEquals(Arrays.asList(s.rq + " " + s.sj, "共有号源：2  剩余号源：0", "已预约完"), texts(full));
		click(full.findViewById(R.id.Row));
		// Neither the row nor the 已预约完 control may finish the screen for a full slot, and the same
		// holds below for a 不可预约 slot of doctor 1006.
		click(find(full, v -> "已预约完".equals(text(v))).get(0));
		assertFalse(info.isFinishing());
		DoctorInfoActivity closed = Robolectric.buildActivity(DoctorInfoActivity.class, new Intent().putExtra("DoctorsDataJsonStr",
				new Gson().toJson(DataBaseAccess.DoctorsData.Select_By_Doctor_Id(1006))).putExtra("CurPageIndex", 1)).setup().get();
		click(slot(closed, "不可预约").findViewById(R.id.Row));
		assertFalse(closed.isFinishing());
	}

	@Test
	public void sortLettersPutHashLastAndFindSections() {
		// getFirstSpell keeps digits as they are and turns each Chinese character into its pinyin
		// initial.
		assertEquals("KMDCRMYY", ChineseToPinyin.getFirstSpell("昆明滇池人民医院"));
		assertEquals("120JJZX", ChineseToPinyin.getFirstSpell("120急救中心"));
		CityListActivity city = Robolectric.buildActivity(CityListActivity.class).setup().get();
		ListView cities = loaded(city, R.id.city_list);
		assertEquals(Arrays.asList("D", "K", "Q"), items(cities, a -> ((Area) a).sortLetter));
		// getPositionForSection returns the first position carrying that letter, or -1 when none
		// does.
		assertEquals(2, ((CityListSortAdapter) cities.getAdapter()).getPositionForSection('Q'));
		assertEquals(-1, ((CityListSortAdapter) cities.getAdapter()).getPositionForSection('Z'));

		List<Hospital> hs = new ArrayList<Hospital>();
		for (String[] h : new String[][] { { "#", "120急救中心" }, { "Q", "曲靖麒麟人民医院" }, { "D", "大理洱海医院" } }) {
			Hospital x = new Hospital();
			x.sortLetters = h[0];
			x.yymc = h[1];
			hs.add(x);
		}
		Collections.sort(hs, new HospitalPinyinComparator());
		HospitalSortAdapter ha = new HospitalSortAdapter(city, hs);
		// HospitalPinyinComparator orders letters alphabetically and puts # after all of them.
		assertEquals(Arrays.asList("D", "Q", "#"), Arrays.asList(hs.get(0).sortLetters, hs.get(1).sortLetters, hs.get(2).sortLetters));
		assertEquals(2, ha.getPositionForSection('#'));
		assertEquals(1, ha.getPositionForSection('Q'));

		List<Division> ds = new ArrayList<Division>();
		for (Object[] d : new Object[][] { { 2, "#" }, { 1, "#" }, { 2, "A" }, { 1, "X" } }) {
			Division x = new Division();
			x.kssuyy = (Integer) d[0];
			x.sortLetter = (String) d[1];
			x.ksmc = "k";
			x.ssyymsc = "h" + d[0];
			ds.add(x);
		}
		Collections.sort(ds, new DivisionsComparatorByHospital());
		List<String> order = new ArrayList<String>();
		for (Division d : ds) {
			order.add(d.kssuyy + d.sortLetter);
		}
		// DivisionsComparatorByHospital groups by kssuyy first and puts # last within each group,
		// giving 1X, 1#, 2A, 2#.
		assertEquals(Arrays.asList("1X", "1#", "2A", "2#"), order);
		// The earliest # is at position 1, so the lookup returns the first match, not the last.
		assertEquals(1, new DivisionsSortAdapter(city, ds, false).getPositionForSection('#'));
	}

	@Test
	public void searchesReplaceHospitalAndDivision() {
		GuahaoActivity g = guahao(new Intent().putExtra("tag", ""));
		// The area code is set after the screen starts, and the hospital picker reads it when it
		// opens.
		MyPreferences.PutAreaCode(g, 53010000);

		click(g, R.id.Hospital_Layout);
		HospitalsListActivity hl = next(g, HospitalsListActivity.class);
		loaded(hl, R.id.hospital_list);
		// An "&" in a key is part of the key: it matches nothing, not everything.
		search(hl, R.id.hospital_edit, R.id.hospital_search_btn, R.id.progressBar_hospitals, "&");
		assertEquals(View.VISIBLE, hl.findViewById(R.id.hospital_state_norecord).getVisibility());
		((EditText) hl.findViewById(R.id.hospital_edit)).setText("翠湖");
		click(hl, R.id.hospital_search_btn);
		ListView hospitals = (ListView) hl.findViewById(R.id.hospital_list);
		waitUntil(() -> hospitals.getAdapter().getCount() == 1 && hospitals.getVisibility() == View.VISIBLE);
		pick(hospitals, 0, hl, g);
		// Picking the single 翠湖 match stores its id as the selected hospital.
		assertEquals(2, MyPreferences.GetMySelectHospitalID(g, 0));

		click(g, R.id.Division_Layout);
		DivisionsListActivity dv = next(g, DivisionsListActivity.class);
		loaded(dv, R.id.divisions_list);
		search(dv, R.id.divisions_edit, R.id.divisions_search_btn, R.id.progressBar_divisions, "&");
		// A search with no match hides the division list.
		assertEquals(View.GONE, dv.findViewById(R.id.divisions_list).getVisibility());
		((EditText) dv.findViewById(R.id.divisions_edit)).setText("消化");
		click(dv, R.id.divisions_search_btn);
		ListView divisions = (ListView) dv.findViewById(R.id.divisions_list);
		waitUntil(() -> divisions.getAdapter().getCount() == 1 && divisions.getVisibility() == View.VISIBLE);
		// Search results hide the letter sidebar.
		assertEquals(View.GONE, dv.findViewById(R.id.division_sidrbar).getVisibility());
		pick(divisions, 0, dv, g);
		assertEquals("昆明滇池人民医院", text(g, R.id.Hospital_TextView));
		assertEquals("消化内科", text(g, R.id.Division_TextView));
		// Picking a searched division replaces both hospital and division, and the stored hospital
		// id follows the division's hospital.
		assertEquals(1, MyPreferences.GetMySelectHospitalID(g, 0));

		// A doctor found by name in another division of the same hospital replaces the division.
		click(g, R.id.Doctor_Layout);
		DoctorsDatasListActivity dl = next(g, DoctorsDatasListActivity.class);
		loaded(dl, R.id.doctors_list);
		// The doctor search type spinner starts on 医生, so the key below is taken as a doctor name.
		assertEquals("医生", ((Spinner) dl.findViewById(R.id.spinner_doctor)).getSelectedItem());
		search(dl, R.id.doctors_edit, R.id.doctors_search_btn, R.id.progressBar_doctors, "&");
		assertEquals(View.GONE, dl.findViewById(R.id.doctors_list).getVisibility());
		((EditText) dl.findViewById(R.id.doctors_edit)).setText("王建国");
		click(dl, R.id.doctors_search_btn);
		ListView doctors = (ListView) dl.findViewById(R.id.doctors_list);
		waitUntil(() -> doctors.getAdapter().getCount() == 1 && doctors.getVisibility() == View.VISIBLE);
		shadowOf(doctors).performItemClick(0);
		DoctorInfoActivity info = next(dl, DoctorInfoActivity.class);
		click(info, R.id.text_zzjl);
		click(slot(info, "可以预约").findViewById(R.id.Row));
		back(dl, info);
		back(g, dl);
		assertEquals("昆明滇池人民医院", text(g, R.id.Hospital_TextView));
		assertEquals("心血管内科", text(g, R.id.Division_TextView));
		// The doctor's division is also written to the preferences, both id and name.
		assertEquals(101, MyPreferences.GetMySelectDivisionID(g, 0));
		assertEquals("心血管内科", MyPreferences.GetMySelectDivisionName(g, ""));
	}

	/** A reply that is not the expected JSON ends the wait with a message instead of spinning on. */
	@Test
	public void aReplyThatIsNotTheExpectedJsonEndsTheWait() throws Exception {
		GuahaoActivity g = guahao(new Intent().putExtra("tag", ""));
		click(g, R.id.Division_Layout);
		DivisionsListActivity dv = next(g, DivisionsListActivity.class);
		// An OfficeData array holding null is not data the screen can use. The search must end in
		// the no-record state.
		standin.StandInServer.answerNext("/interface/getOfficeBySerarch.aspx", "{\"OfficeData\":[null]}");
		search(dv, R.id.divisions_edit, R.id.divisions_search_btn, R.id.progressBar_divisions, "内科");
		assertEquals(View.VISIBLE, dv.findViewById(R.id.division_state_norecord).getVisibility());

		int uid = register("bn" + System.nanoTime());
		int hz = addPatient(uid, "周" + uid);
		PatientDbManage db = new PatientDbManage(g);
		db.InsertList(DataBaseAccess.Patient.SelectByPortalUserid(uid));
		db.CloseDB();
		MyPreferences.PutCurUserID(g, uid);
		MyPreferences.PutCurPatientID(g, hz);
		// answerNext sets TestSupport.ERROR_PAGE as the reply to the next booking request, so save
		// must return http_error as the toast.
		standin.StandInServer.answerNext("/interface/DIFYygh.aspx", TestSupport.ERROR_PAGE);
		CheckGuahaoInfoActivity check = Robolectric.buildActivity(CheckGuahaoInfoActivity.class, new Intent()
				.putExtra("ysxm", "李秀兰").putExtra("zzDate", "x").putExtra("ZzID", 1)).setup().get();
		assertEquals(g.getString(R.string.http_error), save(check));
		// After the error, no dialog may be left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ---- steps ----

	private static GuahaoActivity guahao(Intent intent) {
		// setClass keeps the caller's extras and points the Intent at GuahaoActivity.
		return Robolectric.buildActivity(GuahaoActivity.class, intent.setClass(RuntimeEnvironment.getApplication(),
				GuahaoActivity.class)).setup().get();
	}

	/** Logged out, the patient row asks for a log-in first, then offers the user's patients. */
	private void choosePatient(GuahaoActivity g, String user, int hzid) {
		click(g, R.id.Patient_Layout);
		// Logged out, tapping the patient row toasts selectPatient_action and starts
		// LoginActivity.
		assertEquals(g.getString(R.string.selectPatient_action), ShadowToast.getTextOfLatestToast());
		LoginActivity login = next(g, LoginActivity.class);
		((EditText) login.findViewById(R.id.EditText_UserName)).setText(user);
		((EditText) login.findViewById(R.id.EditText_pwd)).setText("123456");
		click(login, R.id.button_login);
		waitUntil(login::isFinishing);
		// Returning the login result is what makes GuahaoActivity start MyPatientActivity.
		back(g, login);
		MyPatientActivity mp = next(g, MyPatientActivity.class);
		View root = mp.getWindow().getDecorView();
		// Patient rows are tagged with their hzid, and the test waits for the row because the list
		// loads after a reply.
		waitUntil(() -> root.findViewWithTag(hzid) != null);
		click(root.findViewWithTag(hzid).findViewById(R.id.Name_Layout));
		back(g, mp);
	}

	/** Types the key into a search screen, presses its button and waits until the progress bar goes. */
	private static void search(Activity a, int edit, int button, int progress, String key) {
		((EditText) a.findViewById(edit)).setText(key);
		click(a, button);
		// The progress bar going GONE marks the end of the search, whatever it found.
		waitUntil(() -> a.findViewById(progress).getVisibility() == View.GONE);
	}

	/** Presses 确认预约; null when the booking succeeded, otherwise the message shown. */
	private static String save(CheckGuahaoInfoActivity check) {
		ShadowToast.reset();
		// The previous latest dialog is kept so that a dialog left from an earlier step cannot
		// count as success.
		Dialog before = ShadowDialog.getLatestDialog();
		click(check, R.id.button_save);
		// A toast means failure and a new success dialog means success, and either one ends the
		// wait.
		waitUntil(() -> ShadowToast.getLatestToast() != null || successShown(before));
		return successShown(before) ? null : ShadowToast.getTextOfLatestToast();
	}

	private static boolean successShown(Dialog before) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Success is a dialog that differs from the earlier one, is showing, and has the title
		// 预约成功提示：.
		return d != before && d.isShowing() && "预约成功提示：".equals(text(d.findViewById(R.id.title)));
	}

	private static String submitToast(GuahaoActivity g) {
		ShadowToast.reset();
		click(g, R.id.button_submit_ghxx);
		// click idles the looper, so a refusal's toast has already been recorded when it is read.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the picker behind the row and hands back the result it gives. */
	private static void result(GuahaoActivity g, int row, Intent data) {
		click(g, row);
		// The recorded Intent is handed back with the result, as the picker itself would return
		// it.
		shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivity(), Activity.RESULT_OK, data);
	}

	/** The slot row whose texts include the given one, once the slots page has shown it. */
	private static View slot(Activity info, String text) {
		View root = info.getWindow().getDecorView();
		// The whole window is searched, and the first Row whose texts contain the given one is
		// returned once it exists.
		waitUntil(() -> !find(root, v -> v.getId() == R.id.Row && texts(v).contains(text)).isEmpty());
		return find(root, v -> v.getId() == R.id.Row && texts(v).contains(text)).get(0);
	}

	private static int placesLeft(int ysid, int zzid) {
		for (DoctorZZJL z : DataBaseAccess.DoctorsData.Select_By_Doctor_Id(ysid).zzjl) {
			if (z.zzid == zzid) {
				return z.rsxz - z.yyyrs;
			}
		}
		// -1 when the doctor has no slot with that zzid.
		return -1;
	}

	private static int collected(int ysid) {
		DoctorCollectionDbManage db = new DoctorCollectionDbManage(RuntimeEnvironment.getApplication());
		// GetRsCount takes a where clause, so the id is written into it as DOCTOR_ID=<id>.
		int n = db.GetRsCount("DOCTOR_ID=" + ysid);
		db.CloseDB();
		return n;
	}

	private static int register(String name) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("loginName", name);
		p.put("loginpassword", "123456");
		// Registering over HTTP skips the screens. The first entry of the reply's RegisterData
		// array holds the new Userid.
		String r = HttpUtil.HttpPost("http://203.0.113.10/interface/DIFRegister.aspx", "utf-8", p);
		return new JSONObject(r).getJSONArray("RegisterData").getJSONObject(0).getInt("Userid");
	}

	private static int addPatient(int uid, String name) throws Exception {
		Model.Patient p = new Model.Patient();
		p.yygh_hz_UserID = uid;
		p.name = name;
		p.age = "30";
		p.sex = "男";
		p.idNum = "530102199001011234";
		p.phone = "13800000000";
		p.phoneA = p.address = p.jzCard = "";
		String r = new DataBaseAccess.Patient().AddPatient(p);
		// The first entry of AddHzxxData holds the new patient's Hzid.
		return new JSONObject(r).getJSONArray("AddHzxxData").getJSONObject(0).getInt("Hzid");
	}

	// ---- following the user between screens ----

	private <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// The started Intent must name the expected class, or the test fails before building the
		// screen.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, i).setup().get();
		// The map keeps the Intent so back can return the child's result against the same request.
		started.put(a, i);
		return a;
	}

	private void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The child must have finished. Its own result code and data go to the parent together
		// with the Intent that started it.
		shadowOf(parent).receiveResult(started.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private void pick(ListView list, int position, Activity picker, Activity parent) {
		// performItemClick runs the list's item listener, which sets the picker's result and
		// finishes it.
		shadowOf(list).performItemClick(position);
		back(parent, picker);
	}

	private static ListView loaded(Activity a, int id) {
		ListView l = (ListView) a.findViewById(id);
		// The list is loaded once it has an adapter and is visible, since it is shown only after
		// the reply.
		waitUntil(() -> l.getAdapter() != null && l.getVisibility() == View.VISIBLE);
		return l;
	}

	private static List<String> items(ListView l, Function<Object, String> f) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			out.add(f.apply(l.getAdapter().getItem(i)));
		}
		return out;
	}

	private static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	private static void click(View v) {
		v.performClick();
		// Idling the main looper runs whatever the click posted before the caller checks the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static String text(View v) {
		// null for views that are not TextViews, so predicates can compare without a cast.
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	/**
	 * Walks the tree depth first, testing each view before its children, and returns every match
	 * in that order.
	 */
	private static List<View> find(View v, Predicate<View> p) {
		List<View> out = new ArrayList<View>();
		if (p.test(v)) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(find(((ViewGroup) v).getChildAt(i), p));
			}
		}
		return out;
	}
}
