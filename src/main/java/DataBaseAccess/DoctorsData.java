/*
 * Looks up doctors by hospital and department, by name search, or by a single id. The list queries
 * go through HttpGetList, which takes "DoctorsData" as raw text and lets Gson map it to
 * Model.DoctorsData objects by field name. The single-doctor lookup goes through
 * httpGetDoctorsData, which reads the first array element by hand, including its nested "zzjl"
 * entries as DoctorZZJL. A JSON error on the list path is logged and gives an empty list. A
 * failure of any kind on the single path prints a stack trace and returns a partly filled object.
 */
package DataBaseAccess;

import Model.DoctorZZJL;

import android.net.Uri;
import android.util.Log;

import com.Dx.yjjk.Class.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 医生
 */
public class DoctorsData
{

	//根据医院ID,科室id查询医生
	public static ArrayList<Model.DoctorsData> Select_By_zzks_zzyy(
			int zzyy, int zzks )
	{

		//用于存放URL数据的字符串变量
		String Url = "http://203.0.113.10/interface/getDoctorsByYyKs.aspx";
		// Both ids must be positive; if either is 0 or below, the request goes out with no
		// parameters at all.
		if (zzks > 0 && zzyy > 0)
		{
			Url = Url + "?zzks=" + zzks + "&zzyy=" + zzyy;
		}
		return HttpGetList(Url);
	}

	//医生搜索
	public static ArrayList<Model.DoctorsData> Select_By_Search(
			String name, String type, int AreaCode )
	{

		//用于存放URL数据的字符串变量
		String Url = "http://203.0.113.10/interface/getDoctorsBySearch.aspx";
		// type selects the query: "主治" sends a plain search and "医生" adds mode=d, while any other
		// type or a null name leaves the URL bare. type is dereferenced only when name is
		// non-null, so it must not be null whenever a name is given.
		if (name != null && type.equals("主治"))
		{
			Url = Url + "?search=" + Uri.encode(name) + "&AreaCode=" + AreaCode;
		} else if (name != null && type.equals("医生"))
		{
			Url = Url + "?search=" + Uri.encode(name) + "&mode=d&AreaCode=" + AreaCode;
		}
		Log.v("URL",Url);
		return HttpGetList(Url);
	}

	//通过医生ID,查询单个医生
	public static Model.DoctorsData Select_By_Doctor_Id( int ID )
	{

		//用于存放URL数据的字符串变量
		String Url = "http://203.0.113.10/interface/getDoctorsBySearch.aspx";
		if(ID != 0){
			// The id is sent in the search parameter with mode=i; an ID of 0 sends the request
			// with no parameters.
			Url = Url + "?search=" + ID +"&mode=i";
		}
		return httpGetDoctorsData(Url);
	}
	
	private static ArrayList<Model.DoctorsData> HttpGetList(
			String Url )
	{
		ArrayList<Model.DoctorsData> DoctorsDataList = new ArrayList<Model.DoctorsData>();
		try
		{
			String JsonData = HttpUtil.HttpGet(Url, "UTF-8");
			Log.i("DoctorsData", JsonData);
			// The array is pulled out as text so that Gson can deserialize it in one call; the
			// anonymous TypeToken subclass carries the generic List type, which a plain class
			// literal would lose.
			String DoctorsDataJson = new JSONObject(JsonData)
					.getString("DoctorsData");
			Gson gson = new Gson();
			DoctorsDataList = gson
					.fromJson(
							DoctorsDataJson,
							new TypeToken<List<Model.DoctorsData>>()
							{
							}.getType());

		} catch (JSONException e)
		{
			Log.e("ExJson", e.getMessage());
		}
		return DoctorsDataList;
	}
	
	private static Model.DoctorsData httpGetDoctorsData(String url)
	{  
		 Model.DoctorsData doctorsData = new Model.DoctorsData();
		 //解析JSON返回对象
		 try
		 {
			String JsonData = HttpUtil.HttpGet(url, "UTF-8");
			Log.i("doctorsDataById", JsonData);
			// Only the first element is used; on an empty array opt(0) yields null, the next
			// getInt throws, and control lands in the catch.
			JSONObject jsonObject = (JSONObject) new JSONObject(JsonData).getJSONArray("DoctorsData").opt(0);
			doctorsData.ysid = jsonObject.getInt("ysid");
			doctorsData.Ysxm = jsonObject.getString("Ysxm");
			doctorsData.FaceImg = jsonObject.getString("FaceImg");
			doctorsData.SsyyID = jsonObject.getInt("SsyyID");
			doctorsData.Ssyy = jsonObject.getString("Ssyy");
			doctorsData.SsksID = jsonObject.getInt("SsksID");
			doctorsData.Ssks = jsonObject.getString("Ssks");
			doctorsData.Zc = jsonObject.getString("Zc");
			doctorsData.Xb = jsonObject.getString("Xb"); 
			doctorsData.Jsfw = jsonObject.getString("Jsfw");
			doctorsData.Zzsj = jsonObject.getString("Zzsj");
			doctorsData.bz = jsonObject.getString("bz"); 
			// zzjl is nulled before the nested parse, so if the schedule loop fails, the returned
			// object has its doctor fields but no schedule list.
			doctorsData.zzjl = null;
			 
			JSONArray doctorZZJL = jsonObject.getJSONArray("zzjl");
			
			//把从JSON中获取的value值循环存放到List中
			List<DoctorZZJL> list =  new ArrayList<DoctorZZJL>();
			// Each zzjl element must carry all seven keys; one missing key aborts the whole loop,
			// and zzjl stays null.
			for(int i = 0; i < doctorZZJL.length(); i++) {
				//依次获取每个对象
				JSONObject zzjlObject = (JSONObject) doctorZZJL.opt(i);
				DoctorZZJL zzjl = new DoctorZZJL();
				zzjl.zzid = zzjlObject.getInt("zzid");
				zzjl.rq = zzjlObject.getString("rq");
				zzjl.sj = zzjlObject.getString("sj");
				zzjl.ysbh = zzjlObject.getInt("ysbh");
				zzjl.rsxz = zzjlObject.getInt("rsxz");
				zzjl.yyyrs = zzjlObject.getInt("yyyrs");
				zzjl.zt = zzjlObject.getString("zt");
				list.add(zzjl);
			}
			doctorsData.zzjl = list;   
			doctorsData.sortLetter = null;
			return doctorsData;
		}  catch (Exception e)
		{
			e.printStackTrace();
		}
		return  doctorsData;
	}
}
