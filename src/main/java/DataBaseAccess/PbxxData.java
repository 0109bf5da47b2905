/*
 * Fetches schedule entries for a zzyy and zzks pair from a remote endpoint. It maps each element
 * of the "PbxxData" array to Model.PbxxData with org.json.
 */
package DataBaseAccess;

import android.util.Log;

import com.Dx.yjjk.Class.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PbxxData {
	public static ArrayList<Model.PbxxData> Select_By_zzks_zzyy(int zzyy,int zzks){
		String Url="http://203.0.113.10/interface/getZzapByKs.aspx";
		// Both IDs must be positive, or the request goes out with no query string. The signature
		// takes zzyy first, although the URL lists zzks first.
		if(zzks>0&&zzyy>0){
			Url=Url+"?zzks="+zzks+"&zzyy="+zzyy;
		}
		return HttpGetList(Url);
	}
	private static ArrayList<Model.PbxxData> HttpGetList(String Url) {
		// The list starts empty and is returned on failure. Entries parsed before an error stay in
		// it.
		ArrayList<Model.PbxxData> PbxxDataList = new ArrayList<Model.PbxxData>();
		try {
			String JsonData = HttpUtil.HttpGet(Url, "UTF-8");
			Log.i("PbxxData", JsonData);

			JSONObject ODatas = new JSONObject(JsonData);

			JSONArray jsonObjs = ODatas.getJSONArray("PbxxData");

			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				Model.PbxxData item = new Model.PbxxData();
				
				item.zzid = jsonObj.getInt("zzid");
				item.rq=jsonObj.getString("rq");
				item.sj=jsonObj.getString("sj");
				item.zzyy=jsonObj.getString("zzyy");
				// zzyy and zzks arrive as text, while zzyyid and zzksid are numbers. getInt also
				// accepts numeric strings; any other value throws and stops parsing with the items
				// read so far.
				item.zzyyid=jsonObj.getInt("zzyyid");
				item.zzks=jsonObj.getString("zzks");
				item.zzksid=jsonObj.getInt("zzksid");
				item.ysbh=jsonObj.getInt("ysbh");
				item.ysxm=jsonObj.getString("ysxm");
				item.rsxz=jsonObj.getInt("rsxz");
				item.yyyrs=jsonObj.getInt("yyyrs");
				item.zzfw=jsonObj.getString("zzfw");
				item.zc=jsonObj.getString("zc");
				item.xb=jsonObj.getString("xb");
				PbxxDataList.add(item);
			}

		} catch (JSONException e) {
			
			Log.e("ExJson", e.getMessage());
		}
		return PbxxDataList;

	}
}
