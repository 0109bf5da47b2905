/*
 * Builds a clinic appointment request by letting the user pick a city, hospital, division, doctor
 * schedule slot and patient, each through a sub-activity whose result is stored via MyPreferences
 * and mirrored in a label. Choices cascade: a new city clears hospital, division and doctor; a new
 * hospital clears division and doctor; a new division clears the doctor. When the launch tag is
 * "fromCollection", the extras and a stored doctor record preload every choice before the labels
 * are read. Submitting checks the choices in order and then opens the confirmation screen with the
 * doctor's name, date and ZzID.
 */
package com.Dx.yjjk;

import Model.DoctorCollection;
import Model.Patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dx.yjjk.Class.AnimCommon;
import com.Dx.yjjk.Class.EventSign;
import com.Dx.yjjk.Class.function;

import CollectionDb.DoctorCollectionDbManage;

import CacheDb.PatientDbManage;

/**
 * Selections live in preferences rather than fields (apart from ZzID, ysxm and zzDate), so they
 * outlive this screen and are what both the labels and the submit check read.
 */
public class GuahaoActivity extends Activity {
	/**
	 * Alias for this activity, passed wherever a context is needed: preferences, dialogs, toasts
	 * and the database managers.
	 */
	Activity Context = this;
	Button SearchBtn, button_save;
	LinearLayout Hospital_Layout, Doctor_Layout, Patient_Layout,
			Division_Layout;
	TextView myLocation, Hospital_TextView, Doctor_TextView,
			Division_TextView, Patient_TextView, textView_notes;
	EditText Search_KeyWord;
	/**
	 * Zero means no doctor slot is chosen; submit refuses on zero, and every upstream change
	 * resets it to zero.
	 */
	private int ZzID = 0;// 要预约的专长ID
	/**
	 * Forwarded unchanged to the confirmation screen; filled either from the collection extras or
	 * from the doctor list result.
	 */
	String ysxm = "", zzDate = "";
	/**
	 * The {yynotes} placeholder is replaced with the hospital notes and the result goes through
	 * Html.fromHtml, so only the label prefix is drawn red.
	 */
	String notesTemp = "<font color='red'>预约注意事项：</font>{yynotes}";
	/**
	 * Holds the "tag" extra; GetPageControl calls equals on it, so the launching intent must carry
	 * extras with a "tag" string.
	 */
	private String IS_FORM_COLLECTION = null, HospitalName = null;
	/**
	 * Only the collection path fills these; afterwards the ids are read back from preferences.
	 */
	private int YYID = 0, KSID = 0;
	private String yynotes = null, yyszcs = "";
	/**
	 * City name and area code of the collected doctor, taken from the stored collection record.
	 */
	private int yyszAreacode = 0;
	private int ysid = 0;// 医生ID

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guahao);
		GetPageControl();
		// Must run after GetPageControl, because that is where textView_notes is bound.
		textView_notes.setSelected(true);
	}

	/**
	 * 获取页面控件
	 */
	private void GetPageControl() {
		// The collection branch below must finish before any view is bound, because the labels
		// read the preferences it writes.
		Intent intent = getIntent();
		IS_FORM_COLLECTION = intent.getExtras().getString("tag");
		Log.v("TAG", intent.getExtras().getString("tag"));
		if (IS_FORM_COLLECTION.equals("fromCollection")) {
			ZzID = intent.getExtras().getInt("zzid", 0);
			YYID = intent.getExtras().getInt("yyid", 0);
			KSID = intent.getExtras().getInt("ksid", 0);
			ysxm = intent.getExtras().getString("ysxm");
			zzDate = intent.getExtras().getString("zzDate");
			ysid = intent.getExtras().getInt("ysid", 0);
			yynotes = intent.getExtras().getString("notes");
			String yymc = intent.getExtras().getString("ssyy");
			String ksmc = intent.getExtras().getString("ssks");
			DoctorCollectionDbManage DHDb = new DoctorCollectionDbManage(
					Context);
			DoctorCollection DH = new DoctorCollection();
			// The record found by doctor ID supplies the city and area code that the extras lack;
			// the object created on the line above is replaced.
			DH = DHDb.Select(ysid);
			yyszcs = DH.DoctorArea;
			yyszAreacode = DH.DoctorAreaCode;

			// Each stored choice is removed and then rewritten, so the hospital, division and city
			// shown below become those of the collected doctor.
			MyPreferences.RemoveMySelectDivisionID(Context);
			MyPreferences.RemoveMySelectDivisionName(Context);
			MyPreferences.RemoveMySelectHospitalID(Context);
			MyPreferences.RemoveMySelectHospitalName(Context);
			MyPreferences.RemoveMySelectHospitalNotes(Context);
			MyPreferences.RemoveMyCity(Context);
			MyPreferences.RemoveAreaCode(Context);
			MyPreferences.PutMySelectDivisionID(Context, KSID);
			MyPreferences.PutMySelectDivisionName(Context, ksmc);
			MyPreferences.PutMySelectHospitalID(Context, YYID);
			MyPreferences.PutMySelectHospitalName(Context, yymc);
			MyPreferences.PutMySelectHospitalNotes(Context, yynotes);
			MyPreferences.PutMyCity(Context, yyszcs);
			MyPreferences.PutAreaCode(Context, yyszAreacode);

		}

		myLocation = (TextView) findViewById(R.id.MyLoacl);
		myLocation.setText(MyPreferences.GetMyCity(Context, ""));
		myLocation.setOnClickListener(ViewOnClickListener);
		Search_KeyWord = (EditText) findViewById(R.id.Search_KeyWord);

		SearchBtn = (Button) findViewById(R.id.SearchBtn);
		SearchBtn.setOnClickListener(ViewOnClickListener);

		Hospital_Layout = (LinearLayout) findViewById(R.id.Hospital_Layout);
		Hospital_TextView = (TextView) findViewById(R.id.Hospital_TextView);
		textView_notes = (TextView) findViewById(R.id.textView_notes);
		// The default text is the fallback, so an unset hospital yields exactly that text, which
		// the next check detects.
		HospitalName = MyPreferences.GetMySelectHospitalName(Context, Context
				.getString(R.string.select_hospital_default_text));
		Hospital_TextView.setText(HospitalName);
		// While no hospital is chosen, the notes line stays blank and a click on it opens nothing;
		// once a hospital is picked, the same listener opens its notes dialog.
		if (HospitalName
				.contains(Context.getString(R.string.select_hospital_default_text))) {
			textView_notes.setText("");
		} else {
			// This local shadows the field of the same name and holds only the stored notes.
			String yynotes = MyPreferences.GetMySelectHospitalNotes(Context,
					"");
			textView_notes.setText(Html.fromHtml(notesTemp.replace(
					"{yynotes}", yynotes)));
		}
		textView_notes.setOnClickListener(ViewOnClickListener);
		Hospital_Layout.setOnClickListener(ViewOnClickListener);

		Division_Layout = (LinearLayout) findViewById(R.id.Division_Layout);
		Division_TextView = (TextView) findViewById(R.id.Division_TextView);
		Division_TextView.setText(MyPreferences.GetMySelectDivisionName(
				Context, Context
						.getString(R.string.select_division_default_text)));
		Division_Layout.setOnClickListener(ViewOnClickListener);

		Doctor_Layout = (LinearLayout) findViewById(R.id.Doctor_Layout);
		Doctor_TextView = (TextView) findViewById(R.id.Doctor_TextView);
		// Name and date are joined with no separator, the same form the doctor result uses for
		// ZZInfo.
		if (IS_FORM_COLLECTION.equals("fromCollection")) {
			Doctor_TextView.setText(intent.getExtras().getString("ysxm")
					+ intent.getExtras().getString("zzDate"));
		} else {
			Doctor_TextView.setText(Context
					.getString(R.string.select_doctor_default_text));
		}
		Doctor_Layout.setOnClickListener(ViewOnClickListener);

		Patient_Layout = (LinearLayout) findViewById(R.id.Patient_Layout);
		Patient_TextView = (TextView) findViewById(R.id.Patient_TextView);
		// Patient ID 0 means none is chosen: the stored name is shown with the prompt as default;
		// otherwise the name gets the patient prefix.
		if (MyPreferences.GetCurPatientID(Context, 0) == 0) {
			Patient_TextView.setText(MyPreferences.GetCurPatientName(Context,
					Context.getString(R.string.select_Patient_default_text)));
		} else {
			Patient_TextView.setText("就诊者："
					+ MyPreferences.GetCurPatientName(Context, ""));
		}
		Patient_Layout.setOnClickListener(ViewOnClickListener);

		button_save = (Button) findViewById(R.id.button_submit_ghxx);
		button_save.setOnClickListener(ViewOnClickListener);
	}

	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener ViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Request codes: SelectCitySign city, SelectHospitalSign hospital, SelectDivisionSign
			// division, SelectDoctorSign doctor, ForLoginAndToSelectPatient login, SelectPatient
			// patient. Each is handled by the matching case in onActivityResult.
			switch (v.getId()) {
			case R.id.MyLoacl:
				intent = new Intent();
				intent.setClass(getApplicationContext(), CityListActivity.class);
				startActivityForResult(intent, EventSign.SelectCitySign);
				// A custom transition is set only for the city picker.
				AnimCommon.set(R.anim.push_top_in, R.anim.push_bottom_out);
				break;
			case R.id.textView_notes:
				// Equality with the default text is tested here, while GetPageControl tests
				// containment; the dialog opens only once a real hospital name is shown.
				if (!Hospital_TextView
						.getText()
						.toString()
						.equals(Context
								.getResources()
								.getString(R.string.select_hospital_default_text)))
					new AlertDialog.Builder(Context)
							.setTitle(
									MyPreferences.GetMySelectHospitalName(
											Context, "") + "预约注意事项")
							.setMessage(
									MyPreferences.GetMySelectHospitalNotes(
											Context, ""))
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Selection is set again after the dialog closes.
											textView_notes.setSelected(true);
										}
									}).show();
				break;
			case R.id.Hospital_Layout:
				intent = new Intent();
				intent.setClass(getApplicationContext(),
						HospitalsListActivity.class);
				startActivityForResult(intent, EventSign.SelectHospitalSign);
				break;
			case R.id.Division_Layout:
				intent = new Intent();
				intent.setClass(getApplicationContext(),
						DivisionsListActivity.class);
				startActivityForResult(intent, EventSign.SelectDivisionSign);
				break;
			case R.id.Doctor_Layout:
				intent = new Intent();
				// The current slot ID is passed to the doctor list, 0 when nothing is chosen yet.
				intent.putExtra("ZzID", ZzID);
				intent.setClass(getApplicationContext(),
						DoctorsDatasListActivity.class);
				startActivityForResult(intent, EventSign.SelectDoctorSign);
				break;
			// Choosing a patient needs a login. Without one, login opens under ForLoginAndToSelectPatient, and its
			// result continues to the picker.
			case R.id.Patient_Layout:
				if (function.CheackLogin(Context)) {
					intent = new Intent();
					intent.setClass(Context, MyPatientActivity.class);
					startActivityForResult(intent, EventSign.SelectPatient);
				} else {
					intent = new Intent();
					intent.setClass(Context, LoginActivity.class);
					startActivityForResult(intent, EventSign.ForLoginAndToSelectPatient);
					function.makeText(
							Context,
							Context.getString(R.string.selectPatient_action));
				}
				break;
			case R.id.button_submit_ghxx:
				// Checks run hospital, division, doctor, patient, and only the first missing
				// choice is reported.
				if (MyPreferences.GetMySelectHospitalID(Context, 0) == 0) {
					function.makeText(Context, "请先选择医院");
				} else if (MyPreferences.GetMySelectDivisionID(Context, 0) == 0) {
					function.makeText(Context, "请先选择科室");
				} else if (ZzID == 0) {
					function.makeText(Context, "请先选择要预约的医生");
				} else if (MyPreferences.GetCurPatientID(Context, 0) == 0) {
					function.makeText(Context, "请先选择就诊者");
				} else {
					// The patient record is loaded by the stored ID and the database is closed
					// before its fields are read.
					PatientDbManage pdbm = new PatientDbManage(Context);
					Patient Patient = pdbm.Select(MyPreferences
							.GetCurPatientID(Context, 0));
					pdbm.CloseDB();
					String jzCard = Patient.jzCard;
					// A hospital shown under that exact name needs a visit card number; with an
					// empty card the submit stops here and nothing opens.
					if (Hospital_TextView.getText().toString().equals("工人医院")
							&& jzCard.equals("")) {
						function.makeText(Context,
								"预约工人医院需要填写就诊卡号，请先修改就诊人信息！");
						return;
					}
					intent = new Intent();
					intent.setClass(Context, CheckGuahaoInfoActivity.class);
					intent.putExtra("ysxm", ysxm);
					intent.putExtra("zzDate", zzDate);
					intent.putExtra("ZzID", ZzID);
					// Started without a result, so this screen keeps its selections when the user
					// comes back.
					startActivity(intent);
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each case acts only on RESULT_OK, except SelectPatient, whose cancel branch may reset
		// the label.
		Bundle bundle = null;
		switch (requestCode) {
		case EventSign.SelectCitySign:// 城市
			if (resultCode == Activity.RESULT_OK) {
				bundle = data.getExtras();
				int AreaCode = bundle.getInt("AreaCode");
				String Name = bundle.getString("Name");
				// Example: stored code 0 and returned code 10 differ and 10 is non-zero, so
				// hospital, division and doctor are cleared; a returned code equal to the stored
				// one, or 0, clears nothing.
				if (MyPreferences.GetAreaCode(Context, 0) != AreaCode
						&& AreaCode != 0) {
					MyPreferences.RemoveMySelectHospitalName(Context);
					MyPreferences.RemoveMySelectHospitalID(Context);
					Hospital_TextView.setText(Context
							.getString(R.string.select_hospital_default_text));
					textView_notes.setText("");
					MyPreferences.RemoveMySelectDivisionName(Context);
					MyPreferences.RemoveMySelectDivisionID(Context);
					Division_TextView.setText(Context
							.getString(R.string.select_division_default_text));
					ZzID = 0;
					Doctor_TextView.setText(Context
							.getString(R.string.select_doctor_default_text));
				}
				// Name and code are stored even when nothing was cleared, including a returned
				// code of 0.
				MyPreferences.PutMyCity(Context, Name);
				MyPreferences.PutAreaCode(Context, AreaCode);
				myLocation.setText(MyPreferences.GetMyCity(Context, ""));
			}
			break;
		case EventSign.SelectHospitalSign:// 医院列表
			if (resultCode == Activity.RESULT_OK) {
				bundle = data.getExtras();
				final int HospitalID = bundle.getInt("HospitalID");
				final String HospitalName = bundle.getString("HospitalName");
				String yynotes = bundle.getString("yynotes");
				// Same rule as for city: only a different, non-zero hospital ID clears division
				// and doctor.
				if (MyPreferences.GetMySelectHospitalID(Context, 0) != HospitalID
						&& HospitalID != 0) {
					MyPreferences.RemoveMySelectDivisionName(Context);
					MyPreferences.RemoveMySelectDivisionID(Context);
					Division_TextView.setText(Context
							.getString(R.string.select_division_default_text));
					ZzID = 0;
					Doctor_TextView.setText(Context
							.getString(R.string.select_doctor_default_text));
				}
				MyPreferences.PutMySelectHospitalName(Context, HospitalName);
				MyPreferences.PutMySelectHospitalID(Context, HospitalID);
				Hospital_TextView.setText(MyPreferences.GetMySelectHospitalName(
						Context, ""));

				// Any notes text containing the substring "null" is replaced by the word for
				// "none".
				if (yynotes.contains("null")) {
					yynotes = "无";
				}
				MyPreferences.PutMySelectHospitalNotes(Context, yynotes);
				// With notes "Bring ID card", the label reads the red prefix followed by "Bring ID
				// card".
				textView_notes.setText(Html.fromHtml(notesTemp.replace(
						"{yynotes}", yynotes)));
			}
			break;
		case EventSign.SelectDivisionSign:// 科室列表
			if (resultCode == Activity.RESULT_OK) {
				bundle = data.getExtras();
				final int ksid = bundle.getInt("ksid");
				final String ksmc = bundle.getString("ksmc");
				final int hospitalId = bundle.getInt("hospitalId");
				final String hospitalName = bundle.getString("hospitalName");
				// A division picked from search can belong to another hospital; the flag marks
				// that case.
				final boolean isSearch = bundle.getBoolean("isSearch");
				final String notes = bundle.getString("notes");
				if (MyPreferences.GetMySelectDivisionID(Context, 0) != ksid
						&& ksid != 0) {
					ZzID = 0;
					Doctor_TextView.setText(Context
							.getString(R.string.select_doctor_default_text));
				}
				MyPreferences.PutMySelectDivisionName(Context, ksmc);
				MyPreferences.PutMySelectDivisionID(Context, ksid);
				// The hospital is replaced only for a search result whose non-zero hospital ID
				// differs from the stored one.
				if (isSearch
						&& MyPreferences.GetMySelectHospitalID(Context, 0) != hospitalId
						&& hospitalId != 0) {
					MyPreferences.RemoveMySelectHospitalName(Context);
					MyPreferences.RemoveMySelectHospitalID(Context);
					MyPreferences.RemoveMySelectHospitalNotes(Context);
					MyPreferences.PutMySelectHospitalName(Context, hospitalName);
					MyPreferences.PutMySelectHospitalID(Context, hospitalId);
					MyPreferences.PutMySelectHospitalNotes(Context, notes);
					Hospital_TextView
							.setText(MyPreferences.GetMySelectHospitalName(
									Context, Context
											.getString(R.string.select_hospital_default_text)));
					Division_TextView
							.setText(MyPreferences.GetMySelectDivisionName(
									Context, Context
											.getString(R.string.select_division_default_text)));
					// Unlike the hospital result, these notes are shown as plain text without the
					// notesTemp prefix.
					textView_notes.setText(MyPreferences
							.GetMySelectHospitalNotes(Context, ""));
				}
				// Runs in every case, so the division label always matches the stored name, with
				// an empty default.
				Division_TextView.setText(MyPreferences.GetMySelectDivisionName(
						Context, ""));
			}
			break;

		case EventSign.SelectDoctorSign:// 医生列表
			if (resultCode == Activity.RESULT_OK) {
				bundle = data.getExtras();
				// The slot ID, name and date are taken from the result before the hospital and
				// division checks, so they apply even when those checks fail.
				ZzID = bundle.getInt("zzid");
				ysxm = bundle.getString("ysxm");
				zzDate = bundle.getString("zzDate");
				final String ZZInfo = ysxm + zzDate;
				final int yyId = bundle.getInt("yyid");
				final String yyName = bundle.getString("yymc");
				final int ksId = bundle.getInt("ksid");
				final String ksName = bundle.getString("ksmc");
				final String notes = bundle.getString("notes");
				// The key here is lowercase "issearch", while the division result uses "isSearch".
				// Hospital and division are replaced when either differs from the stored one and
				// both are non-zero.
				boolean isSearch = bundle.getBoolean("issearch");
				if (isSearch
						&& (MyPreferences.GetMySelectHospitalID(Context, 0) != yyId
						|| MyPreferences.GetMySelectDivisionID(Context, 0) != ksId)
						&& yyId != 0
						&& ksId != 0) {
					MyPreferences.RemoveMySelectDivisionID(Context);
					MyPreferences.RemoveMySelectDivisionName(Context);
					MyPreferences.RemoveMySelectHospitalID(Context);
					MyPreferences.RemoveMySelectHospitalName(Context);
					MyPreferences.RemoveMySelectHospitalNotes(Context);
					MyPreferences.PutMySelectDivisionID(Context, ksId);
					MyPreferences.PutMySelectDivisionName(Context, ksName);
					MyPreferences.PutMySelectHospitalID(Context, yyId);
					MyPreferences.PutMySelectHospitalName(Context, yyName);
					MyPreferences.PutMySelectHospitalNotes(Context, notes);
					Hospital_TextView
							.setText(MyPreferences.GetMySelectHospitalName(
									Context, Context
											.getString(R.string.select_hospital_default_text)));
					Division_TextView
							.setText(MyPreferences.GetMySelectDivisionName(
									Context, Context
											.getString(R.string.select_division_default_text)));
					textView_notes.setText(MyPreferences
							.GetMySelectHospitalNotes(Context, ""));
				}
				// Set last, so the doctor label shows the new slot whichever branch ran above.
				Doctor_TextView.setText(ZZInfo);
			}
			break;
		case EventSign.ForLoginAndToSelectPatient:// case1004，注册/登陆返回
			if (resultCode == Activity.RESULT_OK) {
				// Login is checked again, so a RESULT_OK without a login leads to no picker.
				if (function.CheackLogin(Context)) {
					Intent intent = new Intent();
					intent.setClass(Context, MyPatientActivity.class);
					startActivityForResult(intent, EventSign.SelectPatient);
				}
			}
			break;

		case EventSign.SelectPatient:// case1005，选择就诊者返回
			if (resultCode == Activity.RESULT_OK) {
				bundle = data.getExtras();
				// The returned ID becomes the current patient that the submit check and the
				// patient lookup read.
				int otherHzid = bundle.getInt("otherHzid");
				String name = bundle.getString("name");
				MyPreferences.PutCurPatientID(Context, otherHzid);
				MyPreferences.PutCurPatientName(Context, name);
				Patient_TextView.setText("就诊者：" + name);
			} else {
				// On cancel the label is reset only when no patient has been stored yet.
				if (MyPreferences.GetCurPatientID(Context, 0) == 0)
					Patient_TextView.setText(MyPreferences.GetCurPatientName(
							Context,
							Context.getString(R.string.select_Patient_default_text)));
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the menu resource; returning true lets the menu be shown.
		getMenuInflater().inflate(R.menu.activity_guahao, menu);
		return true;
	}

}
