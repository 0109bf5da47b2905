/*
 * Fetches messages for a user from a remote endpoint, passing the user ID and the Zntz value. It
 * maps each entry of the "ZntzData" array to Model.UserMsg.
 */
package DataBaseAccess;

import android.util.Log;

import com.Dx.yjjk.Class.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMsg {

	/**
	 * 获取消息
	 */
	public static List<Model.UserMsg> GetUserMsg(int CurUserID,int Zntz) {
		// Both arguments are ints, so they are appended without encoding.
		String Url= "http://203.0.113.10/interface/getZntzbyUser.aspx?PortalUserID="+CurUserID+"&Zntz="+Zntz;

		return HttpGetList(Url);
	}

	
	private static List<Model.UserMsg> HttpGetList(String Url) {
		// The list starts empty and is always returned, holding whatever was parsed before any
		// failure.
		List<Model.UserMsg> UserMsgList=new ArrayList<Model.UserMsg>() ;
		try {
			String JsonData = HttpUtil.HttpGet(Url, "UTF-8");
			Log.d("UserMsgJsonData", JsonData);
		
			JSONObject data=new JSONObject(JsonData);
			JSONArray jsonObjs=data.getJSONArray("ZntzData");
			
			for(int i=0;i<jsonObjs.length();i++){
				JSONObject jsonObj=(JSONObject) jsonObjs.opt(i);
				Model.UserMsg userMsg=new Model.UserMsg() ;
				userMsg.zntzid=jsonObj.getInt("zntzid");
				userMsg.f_uid=jsonObj.getInt("f_uid");
				userMsg.f_state=jsonObj.getInt("f_state");
				userMsg.f_content=jsonObj.getString("f_content");
				userMsg.f_title=jsonObj.getString("f_title");
				userMsg.f_create_date=jsonObj.getString("f_create_date");
				UserMsgList.add(userMsg);
				
			}

		} catch (Exception e) {
			Log.e("ExJson", e.getMessage());
		}
		return UserMsgList;

	}
}
