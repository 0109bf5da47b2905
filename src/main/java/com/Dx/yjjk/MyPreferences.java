/*
 * Static get, put and remove accessors over one SharedPreferences file named "YJJK", opened in
 * mode 0 (MODE_PRIVATE). Each getter returns the caller's default when its key is absent. Each
 * writer commits synchronously and ignores the boolean result. The current user ID is paired with
 * a sign: PutCurUserID also stores the MD5 of the ID followed by "YJJK" under "UserSign".
 * GetCurUserID recomputes that sign and returns 0 when the two differ. The message ID is kept
 * separately for each user, and the remaining keys hold plain values such as location, city, area
 * code, selected hospital and division, and card numbers.
 */
package com.Dx.yjjk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.Dx.yjjk.Class.MD5;

public class MyPreferences {
	
	/**
	 * 我的位置
	 */
	public static String GetMyLocaltion(Context context,String DefaultValue){
		// Every accessor reopens the file by name. Android returns the same in-memory instance for
		// a given name, so reads see earlier commits.
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		return Preferences.getString("MyLocaltion", DefaultValue);
	}
	public static void PutMyLocaltion(Context context,String MyLocaltion){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.putString("MyLocaltion", MyLocaltion);
		// commit writes to disk on the calling thread before returning.
		editor.commit();
	}
	public static void RemoveMyLocaltion(Context context){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.remove("MyLocaltion");
		editor.commit();
	}
	
	/**
	 * 当前用户ID
	 */
	public static int GetCurUserID(Context context,int DefaultValue){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		// When the key is absent, DefaultValue itself goes through the sign check below.
		int CurUserID= Preferences.getInt("CurUserID", DefaultValue);
		
		// Example: an ID of 25 is signed as MD5 of the bytes of "25YJJK", then compared with the
		// stored UserSign, or with "YJJK" if no sign is stored.
		String Sign=MD5.getMD5((CurUserID+"YJJK").getBytes());
		if (!Sign.equals(GetUserSign(context,"YJJK"))) {
			// A mismatch forces 0, so callers such as the patient cache then use user 0.
			CurUserID=0;
		}
		
		return CurUserID;
	}
	/**
	 * The ID is committed first and the sign second, as two separate commits.
	 */
	public static void PutCurUserID(Context context,int CurUserID){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.putInt("CurUserID", CurUserID);
		editor.commit();
		
		String Sign=MD5.getMD5((CurUserID+"YJJK").getBytes());
		PutUserSign(context,Sign);
	}
	/**
	 * Removes only the ID and leaves UserSign in place. A later GetCurUserID therefore checks
	 * DefaultValue against the old sign.
	 */
	public static void RemoveCurUserID(Context context){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.remove("CurUserID");
		editor.commit();
	}
	
	/**
	 * 已取到的该用户最大消息ID（YJJKService 以它取新消息）
	 */
	public static int GetMaxZntzID(Context context,int UserID,int DefaultValue){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		// The key carries the user, e.g. user 7 reads "MaxZntzID_7", so each user's value is kept
		// apart.
		return Preferences.getInt("MaxZntzID_"+UserID, DefaultValue);
	}
	public static void PutMaxZntzID(Context context,int UserID,int MaxZntzID){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.putInt("MaxZntzID_"+UserID, MaxZntzID);
		editor.commit();
	}
	
	/**
	 * 用户签名
	 */
	public static String GetUserSign(Context context,String DefaultValue){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		return Preferences.getString("UserSign", DefaultValue);
	}
	public static void PutUserSign(Context context,String UserSign){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.putString("UserSign", UserSign);
		editor.commit();
	}
	public static void RemoveUserSign(Context context){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.remove("UserSign");
		editor.commit();
	}
	
	
	/**
	 * 当前用户名称
	 */
	public static String GetCurUserName(Context context,String DefaultValue){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		// Stored independently of CurUserID, so the name is not covered by the sign check.
		return Preferences.getString("CurUserName", DefaultValue);
	}
	public static void PutCurUserName(Context context,String CurUserName){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.putString("CurUserName", CurUserName);
		editor.commit();
	}
	public static void RemoveCurUserName(Context context){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.remove("CurUserName");
		editor.commit();
	}
	
	/**
	 * 当前病人
	 */
	public static int GetCurPatientID(Context context,int DefaultValue){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		return Preferences.getInt("CurPatientID", DefaultValue);
	}
	public static void PutCurPatientID(Context context,int PatientID){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.putInt("CurPatientID", PatientID);
		editor.commit();
	}
	/**
	 * MyPatientActivity calls this together with RemoveCurPatientName when the current patient is
	 * deleted.
	 */
	public static void RemoveCurPatientID(Context context){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.remove("CurPatientID");
		editor.commit();
	}
	
	/**
	 * Kept apart from CurPatientID; callers must update both to keep them in step.
	 */
	public static String GetCurPatientName(Context context,String DefaultValue){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		return Preferences.getString("CurPatientName", DefaultValue);
	}
	public static void PutCurPatientName(Context context,String CurPatientName){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.putString("CurPatientName", CurPatientName);
		editor.commit();
	}
	public static void RemoveCurPatientName(Context context){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		// After removal, GetCurPatientName returns the caller's default.
		editor.remove("CurPatientName");
		editor.commit();
	}
	
	/**
	 * 我的城市
	 */
	public static String GetMyCity(Context context,String DefaultValue){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		return Preferences.getString("MyCity", DefaultValue);
	}
	public static void PutMyCity(Context context,String MyCity){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.putString("MyCity", MyCity);
		editor.commit();
	}
	public static void RemoveMyCity(Context context){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.remove("MyCity");
		editor.commit();
	}
	
	/**
	 * 我的中心城市编号
	 */
	public static int GetAreaCode(Context context,int DefaultValue){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		return Preferences.getInt("AreaCode", DefaultValue);
	}
	public static void PutAreaCode(Context context,int AreaCode){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.putInt("AreaCode", AreaCode);
		editor.commit();
	}
	public static void RemoveAreaCode(Context context){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.remove("AreaCode");
		editor.commit();
	}
	
	/**
	 * 我当前选择的医院名称
	 */
	public static String GetMySelectHospitalName(Context context,String DefaultValue){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		return Preferences.getString("MySelectHospitalName", DefaultValue);
	}
	public static void PutMySelectHospitalName(Context context,String MySelectHospitalName){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.putString("MySelectHospitalName", MySelectHospitalName);
		editor.commit();
	}
	public static void RemoveMySelectHospitalName(Context context){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.remove("MySelectHospitalName");
		editor.commit();
	}
	
	/**
	 * 我当前选择的医院ID
	 */
	public static int GetMySelectHospitalID(Context context,int DefaultValue){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		return Preferences.getInt("MySelectHospitalID", DefaultValue);
	}
	public static void PutMySelectHospitalID(Context context,int MySelectHospitalID){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.putInt("MySelectHospitalID", MySelectHospitalID);
		editor.commit();
	}
	public static void RemoveMySelectHospitalID(Context context){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.remove("MySelectHospitalID");
		editor.commit();
	}
	
	/**
	 * 对医院的点评Notes
	 */
	public static String GetMySelectHospitalNotes(Context context,String DefaultValue){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		return Preferences.getString("MySelectHospitalNotes", DefaultValue);
	}
	public static void PutMySelectHospitalNotes(Context context,String MySelectHospitalNotes){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.putString("MySelectHospitalNotes", MySelectHospitalNotes);
		editor.commit();
	}
	public static void RemoveMySelectHospitalNotes(Context context){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.remove("MySelectHospitalNotes");
		editor.commit();
	}

	/**
	 * 我当前选择的科室名称
	 */
	public static String GetMySelectDivisionName(Context context,String DefaultValue){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		return Preferences.getString("MySelectDivisionName", DefaultValue);
	}
	public static void PutMySelectDivisionName(Context context,String MySelectDivisionName){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.putString("MySelectDivisionName", MySelectDivisionName);
		editor.commit();
	}
	public static void RemoveMySelectDivisionName(Context context){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.remove("MySelectDivisionName");
		editor.commit();
	}
	
	/**
	 * 我当前选择的科室ID
	 */
	public static int GetMySelectDivisionID(Context context,int DefaultValue){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		return Preferences.getInt("MySelectDivisionID", DefaultValue);
	}
	public static void PutMySelectDivisionID(Context context,int MySelectDivisionID){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.putInt("MySelectDivisionID", MySelectDivisionID);
		editor.commit();
	}
	public static void RemoveMySelectDivisionID(Context context){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.remove("MySelectDivisionID");
		editor.commit();
	}
	
	
	/**
	 * 我当前选择的社保卡
	 */
	public static String GetMyYBCardNo(Context context,String DefaultValue){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		return Preferences.getString("MyYBCardNo", DefaultValue);
	}
	public static void PutMyYBCardNo(Context context,String MyYBCardNo){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.putString("MyYBCardNo", MyYBCardNo);
		editor.commit();
	}
	public static void RemoveMyYBCardNo(Context context){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.remove("MyYBCardNo");
		editor.commit();
	}
	
	
	/**
	 * 我当前选择的身份证
	 */
	public static String GetMySFZNo(Context context,String DefaultValue){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		return Preferences.getString("MySFZNo", DefaultValue);
	}
	public static void PutMySFZNo(Context context,String MySFZNo){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.putString("MySFZNo", MySFZNo);
		editor.commit();
	}
	/**
	 * Removes the key only; the other selection keys are left unchanged.
	 */
	public static void RemoveMySFZNo(Context context){
		SharedPreferences Preferences = context.getSharedPreferences("YJJK", 0);
		Editor editor = Preferences.edit();
		editor.remove("MySFZNo");
		editor.commit();
	}
}
