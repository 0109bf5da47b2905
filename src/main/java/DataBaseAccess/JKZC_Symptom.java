/*
 * Builds request URLs for a remote symptom service and turns its JSON replies into model objects
 * with Gson. The two paged searches work out an index window from the page size and page number,
 * append the URL-encoded text parameter, and pass the URL to HttpGetList. GetSymptomDetails
 * fetches one ID and keeps only the first element of the returned array. An empty reply gives null
 * in every method.
 */
package DataBaseAccess;

import Model.JKZC_SymptomDetails;
import Model.JKZC_Symptom_Item;

import android.util.Log;

import com.Dx.yjjk.Class.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class JKZC_Symptom {

	/**
	 * 查询某部位名称某页某一页内的症状
	 */
	public static ArrayList<JKZC_Symptom_Item> SelectByKeyWord(String nameCh,int PageSize,int CurPage){
		String Url="http://apps.familydoctor.com.cn/ZhZhK/GetZhZhKnameCh.aspx";
		// Page 1 asks for indices 0 to PageSize; for a later page, PageSize 10 and CurPage 3 give
		// startIndex (3-1)*10+1 = 21 and EndIndex 21+10-1 = 30.
		int startIndex=0;
		int EndIndex=PageSize;
		if(CurPage>1){
			startIndex=(CurPage-1)*PageSize+1;
			EndIndex=startIndex+PageSize-1;
		}
		try {
			// If encoding throws, the URL keeps no query string at all and is still requested.
			nameCh = URLEncoder.encode(nameCh, "utf8");
			Url=Url+"?nameCh="+nameCh+
					"&CurPage="+CurPage+
					"&startIndex="+startIndex+
					"&EndIndex="+EndIndex;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return HttpGetList(Url);
	} 
	/**
	 * 查询某大科下的症状
	 */
	public static ArrayList<JKZC_Symptom_Item> SelectBypositionCls(String positionCls,int PageSize,int CurPage){
		String Url="http://apps.familydoctor.com.cn/ZhZhK/GetZhZhKpositionCls.aspx";
		int startIndex=0;
		int EndIndex=PageSize;
		// Same window arithmetic as SelectByKeyWord, so both endpoints see identical start and end
		// values for the same page.
		if(CurPage>1){
			startIndex=(CurPage-1)*PageSize+1;
			EndIndex=startIndex+PageSize-1;
		}
		
		try {
			Log.d("CurPage", String.valueOf(CurPage));
			Log.d("ss", String.valueOf(startIndex)+" "+EndIndex);
			positionCls = URLEncoder.encode(positionCls, "utf8");
			Url=Url+"?positionCls="+positionCls+
					"&CurPage="+CurPage+
					"&startIndex="+startIndex+
					"&EndIndex="+EndIndex;
			Log.v("URL", Url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return HttpGetList(Url);
	}
	
	/**
	 * 根据ID 获取症状详细信息
	 */
	public static JKZC_SymptomDetails GetSymptomDetails(int ID) {
		JKZC_SymptomDetails Details = null;
		String Url = "http://apps.familydoctor.com.cn/ZhZhK/GetZhZhKId.aspx?ID="
				+ ID;
		Log.i("Url", Url);
		String JsonData = HttpUtil.HttpGet(Url, "UTF-8");
		Log.i("JsonData", JsonData);
		// The reply must be a JSON array; an empty array leaves Details null, as does an empty or
		// null reply.
		if (JsonData != null && JsonData.length() > 0) {
			Gson gson = new Gson();
			List<JKZC_SymptomDetails> DetailsList = gson.fromJson(JsonData,
					new TypeToken<List<JKZC_SymptomDetails>>() {
					}.getType());
			if (DetailsList.size() > 0)
				Details = DetailsList.get(0);
		}

		return Details;
	}
	
	/**
	 * Returns null rather than an empty list both for an empty reply and for any exception, so
	 * callers must check for null.
	 */
	private static ArrayList<JKZC_Symptom_Item> HttpGetList(String Url) {
		ArrayList<JKZC_Symptom_Item> SymptomList = null;
		try {
			String JsonData = HttpUtil.HttpGet(Url, "UTF-8");
			if (JsonData != null && JsonData.length() > 0) {
				Gson gson = new Gson();
				SymptomList = gson.fromJson(JsonData,
						new TypeToken<List<JKZC_Symptom_Item>>() {
						}.getType());
			}

		} catch (Exception e) {
			Log.e("ExJson", e.getMessage());
		}
		return SymptomList;

	}
}
