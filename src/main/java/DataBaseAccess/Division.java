/*
 * Queries department (科室) records in three ways: all of them, by owning hospital, or by search
 * text within an area. Each entry point builds a URL and passes HttpGetList a marker, and that
 * marker decides whether the hospital name key "yymc" is read. HttpGetList GETs and logs the
 * reply, walks "OfficeData" and maps each element to a Model.Division. Errors are logged, and the
 * partial list is returned.
 */
package DataBaseAccess;

import android.net.Uri;
import android.util.Log;

import com.Dx.yjjk.Class.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科室
 */
public class Division
{

	public static ArrayList<Model.Division> SelectAll()
	{
		//声明并初始化用于存放URL数据的字符串变量 
		String Url = "http://203.0.113.10/interface/getOfficeByYyid.aspx";
		return HttpGetList(Url ,null);
	}

	public static ArrayList<Model.Division> SelectBySsyy(int Ssyy)
	{
		String Url = "http://203.0.113.10/interface/getOfficeByYyid.aspx";
		// An Ssyy of 0 or below sends the unfiltered request, the same as SelectAll.
		if (Ssyy > 0)
		{
			Url = Url + "?ssyy=" + Ssyy;
		} 
		return HttpGetList(Url ,null);
	}
	
	public static ArrayList<Model.Division> SelectBySearch(String key ,int AreaCode)
	{
		String Url = "http://203.0.113.10/interface/getOfficeBySerarch.aspx";
		if (key != null)
		{
			// Uri.encode percent-escapes the key, so spaces, & or Chinese characters cannot break
			// the query string.
			Url = Url + "?Search=" + Uri.encode(key)+"&AreaCode="+AreaCode;
		} 
		return HttpGetList(Url ,"search");
	}
	

	/**
	 * search is only tested for null; its text is never used.
	 */
	private static ArrayList<Model.Division> HttpGetList(String Url,String search)
	{
		ArrayList<Model.Division> divisionList = new ArrayList<Model.Division>();
		try
		{
			String JsonData = HttpUtil.HttpGet(Url, "UTF-8");
			Log.i("OfficeData",JsonData);
			//声明名称为jsonObjs的JSONArray对象
			JSONArray jsonObjs = new JSONObject(JsonData).getJSONArray("OfficeData");
			for (int i = 0; i < jsonObjs.length(); i++)
			{
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				Model.Division division = new Model.Division();
				division.ksid = jsonObj.getInt("ksid");
				division.ksmc = jsonObj.getString("ksmc");
				division.ksnotes = jsonObj.getString("ksnotes");
				division.kssuyy = jsonObj.getInt("kssuyy");	
				
				// sortLetter always starts null. ssyymsc comes from yymc only when a marker was
				// passed (SelectBySearch), so replies to the other two calls need not carry yymc.
				division.sortLetter = null;
				// 搜索结果才带有所属医院名称
				if(search != null)
				{  
					division.ssyymsc = jsonObj.getString("yymc");
				}  
				else
				{
					division.ssyymsc = null;
				}
				 
				divisionList.add(division); 
			}
			return divisionList;
		} catch (JSONException e)
		{
			Log.e("ExJson", e.getMessage());
		}
		return  divisionList;
	}
	
}
