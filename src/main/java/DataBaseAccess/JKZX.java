/*
 * Fetches article lists from a remote content API, by keyword search or by category. Page number
 * and page size go straight into the query. Both searches append to a URL that already carries a
 * token query parameter, so extra parameters start with "&". Both then hand the URL to
 * HttpGetList, which maps the JSON array to articles with Gson.
 */
package DataBaseAccess;

import Model.JKZX_Article;

import android.util.Log;

import com.Dx.yjjk.Class.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class JKZX {

	public static ArrayList<JKZX_Article> SelectByKeyWord(String KeyWord,int PageSize,int CurPage){
		String Url="http://api.cms.familydoctor.com.cn/article/search?token=YOUR_API_TOKEN";
		try {
			// If encoding fails, keyword, page and size are all left off the URL.
			KeyWord = URLEncoder.encode(KeyWord, "utf8");
			Url=Url+"&keyword="+KeyWord+
					"&page="+CurPage+
					"&size="+PageSize;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return HttpGetList(Url);	
	}
	
	public static ArrayList<JKZX_Article> SelectByCls(String categoryid,int PageSize,int CurPage){
		String Url="http://api.cms.familydoctor.com.cn/article/list?token=YOUR_API_TOKEN";
		// categoryid is appended without encoding, so the caller must pass a URL-safe value.
		Url=Url+"&categoryid="+categoryid
				+"&page="+CurPage
				+"&size="+PageSize;
		return HttpGetList(Url);
	}
	
	/**
	 * Gives null, not an empty list, for an empty reply or any exception.
	 */
	private static ArrayList<JKZX_Article> HttpGetList(String Url) {
		ArrayList<JKZX_Article> ArticleList = null;
		try {
			String JsonData = HttpUtil.HttpGet(Url, "UTF-8");
			if (JsonData != null && JsonData.length() > 0) {
				Gson gson = new Gson();
				ArticleList = gson.fromJson(JsonData,
						new TypeToken<List<JKZX_Article>>() {
						}.getType());
			}

		} catch (Exception e) {
			Log.e("ExJson", e.getMessage());
		}
		return ArticleList;

	}
}
