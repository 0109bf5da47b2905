/*
 * Fetches a single notice from a remote API and copies the fields of its "Data" object into a
 * Model.Notice.
 */
package DataBaseAccess;

import android.util.Log;

import com.Dx.yjjk.Class.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice {
	public static Model.Notice GetNotice(){
		String Url="http://203.0.113.10:90/API/Notice/GetNotice";
		return HttpGetList(Url);
	}
	private static Model.Notice  HttpGetList(String Url) {
		// A new Notice is always returned. After a JSONException its fields keep whatever values
		// they had when the error occurred.
		Model.Notice notice=new Model.Notice();
		
		try {
			String JsonData = HttpUtil.HttpGet(Url, "UTF-8");
			

			JSONObject jsonObjs = new JSONObject(JsonData);
			JSONObject jsonObj = jsonObjs.getJSONObject("Data");
			if(jsonObj.equals(null))
			{
				
			}else{
				
			notice.NoticeID=jsonObj.getInt("NoticeID");
			notice.NoticeInfo=jsonObj.getString("NoticeInfo");
			notice.CreateTime=jsonObj.getLong("CreateTime");
			}

		} catch (JSONException e) {
			Log.e("ExJson", e.getMessage());
		}
		return notice;

	}
}
