/*
 * Retrieves area records, either unfiltered or as the children of one parent code. Both public
 * methods build the URL and pass it to HttpGetList. HttpGetList fetches and logs the reply, then
 * walks the "AreaData" array rather than "Data" and builds a Model.Area from each element. JSON
 * errors are logged, and the partly filled list is returned.
 */
package DataBaseAccess;

import android.util.Log;

import com.Dx.yjjk.Class.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Area
{

	public static ArrayList<Model.Area> SelectAll()
	{
		//声明并初始化用于存放URL数据的字符串变量 
		String Url = "http://203.0.113.10/interface/getAreasByParentCode.aspx";
		return HttpGetList(Url);
	}

	public static ArrayList<Model.Area> SelectByParentCode(int ParentCode)
	{
		String Url = "http://203.0.113.10/interface/getAreasByParentCode.aspx";  
		// Codes of 0 or below fall back to the bare URL, so SelectByParentCode(0) sends the same
		// request as SelectAll.
		if (ParentCode > 0)
		{
			Url = Url + "?ParentCode=" + ParentCode;
		}
		return HttpGetList(Url);
	}

	private static ArrayList<Model.Area> HttpGetList(String Url)
	{
		ArrayList<Model.Area> AreaList = new ArrayList<Model.Area>();
		try
		{
			String JsonData = HttpUtil.HttpGet(Url, "UTF-8");
			Log.i("AreaJsonData",JsonData);
			//声明名称为jsonObjs的JSONArray对象
			JSONArray jsonObjs = new JSONObject(JsonData).getJSONArray("AreaData");
			for (int i = 0; i < jsonObjs.length(); i++)
			{
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				Model.Area area = new Model.Area();
				area.AreaCode = jsonObj.getInt("AreaCode"); 
				area.ParentCode = jsonObj.getInt("ParentCode");
				area.Name = jsonObj.getString("Name");
				area.PostCode = jsonObj.getString("PostCode");
				area.DisplayOrder = jsonObj.getInt("DisplayOrder");
				area.Depth = jsonObj.getInt("Depth");
				area.ChildCount = jsonObj.getInt("ChildCount");
				// sortLetter is never filled from the reply; every area leaves this method with it
				// set to null.
				area.sortLetter = null;
				AreaList.add(area);
			}
			return AreaList;
		} catch (JSONException e)
		{
			Log.e("ExJson", e.getMessage());
		}
		return  AreaList;
	}
}
