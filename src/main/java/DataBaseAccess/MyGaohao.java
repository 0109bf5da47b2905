/*
 * Posts a user ID as a form parameter to a remote endpoint. It then converts the JSON reply into
 * MyGuahaoItem objects, reading each field by name with org.json.
 */
package DataBaseAccess;

import Model.MyGuahaoItem;

import android.util.Log;

import com.Dx.yjjk.Class.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGaohao {
	public static List<MyGuahaoItem> GetMyGuahaoListByCurUserID(int CurUserID){
		String Url="http://203.0.113.10/interface/getYyqkByUserID.aspx";
		Map<String, String>  parmas=new HashMap<String, String>();
		parmas.put("PortalUserID", String.valueOf(CurUserID));
		
		return HttpPostList(Url, parmas);
	}
	
	private static List<MyGuahaoItem> HttpPostList(String Url,Map<String, String> parmas) {
		// The list starts empty and is returned even when parsing fails. Items read before a
		// JSONException stay in it, so a partial list is possible.
		List<MyGuahaoItem> MyGuahaoList=new ArrayList<MyGuahaoItem>() ;
		try {
			String PostResult = HttpUtil.HttpPost(Url, "utf-8", parmas);
			// Renames the array key in the raw text before parsing, so the lookup below finds
			// "MyGuahaoList". replace changes every occurrence of that text, inside values too.
			PostResult=PostResult.replace("YygkData", "MyGuahaoList");
			
			Log.d("PostResult", PostResult);
			JSONObject ODatas=new JSONObject(PostResult);
			
			JSONArray jsonObjs=ODatas.getJSONArray("MyGuahaoList");
			
			for(int i=0;i<jsonObjs.length();i++){
				JSONObject jsonObj=(JSONObject) jsonObjs.opt(i);
				MyGuahaoItem item=new MyGuahaoItem() ;
				// getInt and getString throw JSONException when a key is missing, which ends the
				// loop at that item.
				item.yyid=jsonObj.getInt("yyid");
				item.zzid=jsonObj.getInt("zzid");
				item.hzid=jsonObj.getInt("hzid");
				item.hzxm=jsonObj.getString("hzxm");
				item.yysj=jsonObj.getString("yysj");
				item.jzsj=jsonObj.getString("jzsj");
				item.zt=jsonObj.getString("zt");
				item.cl=jsonObj.getString("cl");
				item.yyfs=jsonObj.getString("yyfs");
				item.yy=jsonObj.getString("yy");
				item.ks=jsonObj.getString("ks");
				item.ysxm=jsonObj.getString("ysxm");
				
				MyGuahaoList.add(item);
				
			}

		} catch (JSONException e) {
			Log.e("ExJson", e.getMessage());
		}
		return MyGuahaoList;

	}
}
