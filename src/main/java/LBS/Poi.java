/*
 * Runs the POI search. SearchPoi builds a GET URL from the parameters, fetches it through
 * HttpUtil.HttpGet, parses the JSON with Gson, and normalises the result so callers only need to
 * test response.error and iterate docs. Every failure becomes a fresh ResponsePoi whose error
 * holds a user-facing message.
 */
package LBS;

import LBS.Model.ResponsePoi;

import android.util.Log;

import com.Dx.yjjk.Class.HttpUtil;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/** The POI search service. */
public class Poi {
	public static final String SearchUrl = "http://poi.lbs.example/search";

	/**
	 * Blocking GET of SearchUrl with the params (UTF-8 encoded, by name) as its query string. Never
	 * returns null: a network or parse failure comes back in response.error.
	 */
	public static ResponsePoi SearchPoi(Map<String, String> params) {
		ResponsePoi res = null;
		try {
			StringBuilder url = new StringBuilder(SearchUrl);
			char sep = '?';
			// Copying into a TreeMap orders the query by key, so the same parameters always give
			// the same URL; for example {q=a, city=b} gives ?city=b&q=a. Only values are encoded,
			// not keys.
			for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
				url.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
				sep = '&';
			}
			String json = HttpUtil.HttpGet(url.toString(), "UTF-8");
			// HttpGet returns an empty string on any network or HTTP failure, and that maps to the
			// connection message here.
			if (json.equals(""))
				return Failed("网络连接失败，请稍后再试");
			res = new Gson().fromJson(json, ResponsePoi.class);
		} catch (Exception e) {
			Log.d("SearchPoi", String.valueOf(e));
		}
		// Also reached when the try block threw, because res is still null then.
		if (res == null || res.response == null)
			return Failed("数据解析失败");
		if (res.response.error == null)
			res.response.error = "";
		if (res.response.docs == null)
			res.response.docs = new ArrayList<LBS.Model.Poi>();
		return res;
	}

	private static ResponsePoi Failed(String error) {
		ResponsePoi res = new ResponsePoi();
		res.response.error = error;
		return res;
	}
}
