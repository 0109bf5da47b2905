/*
 * Fetches hospital records: all of them, those in one city code, or those matching search text
 * within an area. The three entry points only build URLs, and HttpGetList does the shared work.
 * HttpGetList GETs and logs the reply, reads "HospitalData" and maps each element to a
 * Model.Hospital with sortLetters set to null. JSON errors are logged, and whatever was parsed
 * before them is returned.
 */
package DataBaseAccess;

import android.net.Uri;
import android.util.Log;

import com.Dx.yjjk.Class.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hospital
{

	public static ArrayList<Model.Hospital> SelectAll()
	{  
		//声明并初始化用于存放URL数据的字符串变量 
		String Url = "http://203.0.113.10/interface/getHospitalBySsChengshi.aspx";
		return HttpGetList(Url);
	}

	public static ArrayList<Model.Hospital> SelectBySscs(int Sscs)
	{
		String Url = "http://203.0.113.10/interface/getHospitalBySsChengshi.aspx";
		// A city code of 0 or below falls back to the unfiltered URL, which matches SelectAll.
		if (Sscs > 0)
		{
			Url = Url + "?Sscs=" + Sscs;
		}
		return HttpGetList(Url);
	}

	public static ArrayList<Model.Hospital> SelectBySearch(String search,int AreaCode)
	{
		String Url = "http://203.0.113.10/interface/getHospitalBySearch.aspx";
		// A null search sends the search endpoint no parameters; otherwise the text is escaped
		// with Uri.encode and AreaCode is appended even when it is 0.
		if (search != null)
		{
			Url = Url + "?Search=" + Uri.encode(search)+"&AreaCode=" + AreaCode;
		}
		return HttpGetList(Url);
	}
	
	
	private static ArrayList<Model.Hospital> HttpGetList(String Url)
	{
		
		ArrayList<Model.Hospital> HospitalList = new ArrayList<Model.Hospital>();
		try
		{
			String JsonData = HttpUtil.HttpGet(Url, "UTF-8");
			Log.i("HospitalJsonData", JsonData);
			// Each endpoint names its array differently, and this one must be "HospitalData"; a
			// reply without that key throws, and the method returns an empty list.
			JSONArray jsonObjs = new JSONObject(JsonData).getJSONArray("HospitalData");
			for (int i = 0; i < jsonObjs.length(); i++)
			{
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				Model.Hospital hospital = new Model.Hospital();
				hospital.yyid = jsonObj.getInt("yyid");
				hospital.yymc = jsonObj.getString("yymc");
				hospital.yyLocation = jsonObj.getString("yyLocation");
				hospital.yyUid = jsonObj.getString("yyUid"); 
				hospital.sschengshi = jsonObj.getInt("sschengshi");
				hospital.yynotes = jsonObj.getString("yynotes");
				hospital.sortLetters = null;
				HospitalList.add(hospital);
			}
			return HospitalList;
		} catch (JSONException e)
		{
			Log.e("ExJson", e.getMessage());
		}
		return HospitalList;
	}	
}
