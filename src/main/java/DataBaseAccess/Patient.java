/*
 * Manages the patients bound to a logged-in user through remote endpoints. One GET lists them, and
 * three POSTs add, edit or delete one. The list call parses the "HzxxData" array field by field
 * into Model.Patient. Add and edit copy the same patient fields into form parameters; add keys the
 * record by the owning user ID, edit by otherHzid. Each write returns the server's reply text as
 * it arrives, for the caller to interpret.
 */
package DataBaseAccess;

import android.util.Log;

import com.Dx.yjjk.Class.HttpUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Patient {

	/**
	 * 获取登录用户绑定的就诊人信息
	 */
	public static ArrayList<Model.Patient> SelectByPortalUserid(
			int PortalUserid) {
		String Url = "http://203.0.113.10/interface/getHzxxByUser.aspx";
		// A non-positive ID sends the request with no query string.
		if (PortalUserid > 0) {
			Url = Url + "?PortalUserid=" + PortalUserid;
		}
		return HttpGetList(Url);
	}
	/**
	 * 登录用户绑定就诊人信息【新增】
	 */
	public String AddPatient(Model.Patient patient) {
		String Url = "http://203.0.113.10/interface/DIFHzxx.aspx";
		String PostResult = "";
		if (patient.equals(null))
		{}
		else {
			Map<String, String> parmas = new HashMap<String, String>();
			// String.valueOf turns a null String field into the text "null", which is then posted
			// as that value.
			parmas.put("PortalUserid", String.valueOf(patient.yygh_hz_UserID));
			parmas.put("hzname", String.valueOf(patient.name));
			parmas.put("hzage", String.valueOf(patient.age));
			parmas.put("hzgender", String.valueOf(patient.sex));
			parmas.put("hzidcard", String.valueOf(patient.idNum));
			parmas.put("hzphone", String.valueOf(patient.phone));
			parmas.put("hzphoneA", String.valueOf(patient.phoneA));
			parmas.put("hzadderss", String.valueOf(patient.address));
			parmas.put("hzjzkh", String.valueOf(patient.jzCard));
			PostResult = HttpUtil.HttpPost(Url, "utf-8", parmas);

			Gson gson = new Gson();
			// Only the parameter names are serialized and logged, not the values.
			String parmasJsonStr = gson.toJson(parmas.keySet());
			Log.d("parmasJsonStr", parmasJsonStr);
			Log.d("PostResult", PostResult);
		}
		return PostResult;
	}
	
	/**
	 * 登录用户绑定就诊人信息【编辑】
	 */
	public static String EditPatient(Model.Patient patient) {
		String Url = "http://203.0.113.10/interface/DIFXgHzxx.aspx";
		String PostResult = "";
		if (patient.equals(null))
		{}
		else {
			Map<String, String> parmas = new HashMap<String, String>();
			// Edit names the record by otherHzid under "Hzid" instead of sending the owning user
			// ID.
			parmas.put("Hzid", String.valueOf(patient.otherHzid));
			parmas.put("hzname", String.valueOf(patient.name));
			parmas.put("hzage", String.valueOf(patient.age));
			parmas.put("hzgender", String.valueOf(patient.sex));
			parmas.put("hzidcard", String.valueOf(patient.idNum));
			parmas.put("hzphone", String.valueOf(patient.phone));
			parmas.put("hzphoneA", String.valueOf(patient.phoneA));
			parmas.put("hzadderss", String.valueOf(patient.address));
			parmas.put("hzjzkh", String.valueOf(patient.jzCard));
			PostResult = HttpUtil.HttpPost(Url, "utf-8", parmas);
			Log.d("PostResult", PostResult);
			Gson gson = new Gson();
			String parmasJsonStr = gson.toJson(parmas.keySet());
			Log.v("parmasJsonStr", parmasJsonStr);
			
		}
		return PostResult;
	}
	
	/**
	 * 删除绑定的就诊人信息
	 * @param otherHzid 就诊人ID
	 * @param yygh_hz_UserID 登录用户ID
	 */
	public static String DelPatient(int otherHzid, int yygh_hz_UserID){
		String Url="http://203.0.113.10/interface/DIFDelHzxx.aspx";
		Map<String, String>  parmas=new HashMap<String, String>();
		// Delete sends both the owner's ID and the record ID, so the server can match the record
		// to its user.
		parmas.put("PortalUserID", String.valueOf(yygh_hz_UserID));
		parmas.put("YyghHzxxID", String.valueOf(otherHzid));
		String PostResult = HttpUtil.HttpPost(Url, "utf-8", parmas);
		Log.d("PostResult",PostResult);
		
		return PostResult;
	}
	

	private static ArrayList<Model.Patient> HttpGetList(String Url) {
		// The list starts empty and is returned on failure. A JSONException partway through leaves
		// the patients read so far.
		ArrayList<Model.Patient> PatientList = new ArrayList<Model.Patient>();
		try {
			String JsonData = HttpUtil.HttpGet(Url, "UTF-8");
			// Logs only the reply length.
			Log.i("HzxxData", String.valueOf(JsonData.length()));

			JSONObject ODatas = new JSONObject(JsonData);

			JSONArray jsonObjs = ODatas.getJSONArray("HzxxData");

			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				Model.Patient patient = new Model.Patient();
				patient.otherHzid=jsonObj.getInt("otherHzid");
				patient.yygh_hz_id = jsonObj.getInt("yygh_hz_id");
				patient.yygh_hz_UserID = jsonObj.getInt("yygh_hz_UserID");
				patient.name = jsonObj.getString("name");
				patient.age = jsonObj.getString("age");
				patient.sex = jsonObj.getString("sex");
				patient.idNum = jsonObj.getString("idNum");

				patient.phone = jsonObj.getString("phone");
				patient.phoneA = jsonObj.getString("phoneA");
				// phoneB is read here but never posted by AddPatient or EditPatient.
				patient.phoneB = jsonObj.getString("phoneB");
				patient.address = jsonObj.getString("address");
				// The reply key "jzkh" fills jzCard, the same field the writes post as "hzjzkh".
				patient.jzCard =jsonObj.getString("jzkh");
				
				PatientList.add(patient);
			}

		} catch (JSONException e) {
			Log.e("ExJson", e.getMessage());
		}
		return PatientList;

	}

}
