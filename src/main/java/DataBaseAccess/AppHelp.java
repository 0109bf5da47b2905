/*
 * Loads help entries from the AppHelp endpoint, either all of them or filtered by type. Both
 * public methods build a URL and delegate to HttpGetList. HttpGetList GETs the reply, logs the raw
 * text and maps each element of "Data" to a Model.AppHelp. A parse error is logged, and the list
 * built so far is returned.
 */
package DataBaseAccess;

import android.util.Log;

import com.Dx.yjjk.Class.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHelp
{

	public static ArrayList<Model.AppHelp> SelectAll()
	{
		String Url = "http://203.0.113.10:90/api/AppHelp/GetHelpList";
		return HttpGetList(Url);
	}
	public static ArrayList<Model.AppHelp> SelectByHelpType(int HelpType)
	{
		String Url = "http://203.0.113.10:90/api/AppHelp/GetHelpList";
		// A HelpType of 0 or below adds no filter, so the request matches the one SelectAll sends.
		if (HelpType > 0)
		{
			Url = Url + "?type=" + HelpType;
		}
		return HttpGetList(Url);
	}

	private static ArrayList<Model.AppHelp> HttpGetList(String Url)
	{
		
		ArrayList<Model.AppHelp> AppHelpList = new ArrayList<Model.AppHelp>();
		try
		{
			String JsonData = HttpUtil.HttpGet(Url, "UTF-8");
			Log.i("AppHelpJsonData", JsonData);
			JSONArray jsonObjs = new JSONObject(JsonData).getJSONArray("Data");
			for (int i = 0; i < jsonObjs.length(); i++)
			{
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				Model.AppHelp appHelp = new Model.AppHelp();
				appHelp.AppHelpID = jsonObj.getInt("AppHelpID");
				appHelp.Help_Title = jsonObj.getString("Help_Title");
				appHelp.Help_Type = jsonObj.getInt("Help_Type");
				appHelp.OrderNum = jsonObj.getInt("OrderNum"); 
				appHelp.Help_Content = jsonObj.getString("Help_Content");
				// CreateTime is kept as a string here, whereas Active reads its time fields with
				// getInt.
				appHelp.CreateTime = jsonObj.getString("CreateTime");
				AppHelpList.add(appHelp);
			}
			return AppHelpList;
		} catch (JSONException e)
		{
			Log.e("ExJson", e.getMessage());
		}
		return AppHelpList;
	}
}
