/*
 * Fetches the activities for one area code over HTTP and turns the JSON reply into Model.Active
 * objects. GetActivityList builds the query URL and hands it to HttpGetList. HttpGetList issues a
 * GET through HttpUtil, decodes the reply as UTF-8, reads the "Data" array and copies ten fields
 * from each element. A JSON error is logged, and the items parsed before it are still returned, so
 * callers get a possibly partial list instead of an exception.
 */
package DataBaseAccess;

import android.util.Log;

import com.Dx.yjjk.Class.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Active
{

	public static List<Model.Active> GetActivityList(int AreaCode)
	{
		
		//声明并初始化用于存放URL数据的字符串变量
		String Url = "http://203.0.113.10:90/API/Activity/GetActivityList?AreaCode=" + AreaCode;
		return HttpGetList(Url);
	}

	private static List<Model.Active> HttpGetList(String Url)
	{
		List<Model.Active> ActivityList = new ArrayList<Model.Active>();
		try
		{
			String JsonData = HttpUtil.HttpGet(Url, "UTF-8");
			//声明名称为jsonObjs的JSONArray对象
			JSONArray jsonObjs = new JSONObject(JsonData).getJSONArray("Data");
			for (int i = 0; i < jsonObjs.length(); i++)
			{
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				Model.Active Activity = new Model.Active();					
				Activity.ActivityID = jsonObj.getInt("ActivityID");
				Activity.Title = jsonObj.getString("Title");
				Activity.AreaCode = jsonObj.getInt("AreaCode"); 
				Activity.LogoImg = jsonObj.getString("LogoImg");
				// The three time fields are read with getInt, so the reply must send them as
				// numbers; a missing or non-numeric key throws and ends the loop, keeping only the
				// earlier items.
				Activity.CreateTime = jsonObj.getInt("CreateTime");
				Activity.BeginTime = jsonObj.getInt("BeginTime");
				Activity.EndTime = jsonObj.getInt("EndTime");
				Activity.OutUrl = jsonObj.getString("OutUrl");
				Activity.ImgList = jsonObj.getString("ImgList");
				Activity.InfoContent = jsonObj.getString("InfoContent");
				ActivityList.add(Activity);
			}
			return ActivityList;
		} catch (JSONException e)
		{
			Log.e("ExJson", e.getMessage());
		}
		return ActivityList;
	}
}
