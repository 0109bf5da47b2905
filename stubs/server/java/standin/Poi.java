// Stand-in: not part of the app. The POI search service that LBS.Poi calls
// (GET http://poi.lbs.example/search), answered from the "pois" rows of seed.json.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Poi {

	/** One seed row: poiid, name, addr, lat, lng, tel, featcode, subject, city (6-digit code). */
	private final List<String[]> rows;

	Poi(List<String[]> rows) {
		this.rows = rows;
	}

	boolean answers(String host, String path) {
		return host.equals("poi.lbs.example") && path.equals("/search");
	}

	/**
	 * Filters by city, featcode or keyword, measures the distance from cenx (lng), ceny (lat), keeps
	 * those within range, sorts by distance (sort=1), then returns page "page" of "rows" docs.
	 */
	Map<String, Object> search(Map<String, String> p) {
		System.setProperty("standin.poi.query", new java.util.TreeMap<>(p).toString());
		double lng = num(p.get("cenx")), lat = num(p.get("ceny"));
		String city = p.get("city"), feat = p.get("featcode"), key = p.get("keyword");
		List<Map<String, Object>> hits = new ArrayList<>();
		for (String[] r : rows) {
			double m = metres(lat, lng, num(r[3]), num(r[4]));
			if ((city == null || city.isEmpty() || r[8].equals(city))
					&& (feat == null || feat.isEmpty() || r[6].equals(feat))
					&& (key == null || key.isEmpty() || (r[1] + r[2] + r[7]).contains(key))
					&& (p.get("range") == null || m <= num(p.get("range")))) {
				hits.add(Api.map("poiid", r[0], "name", r[1], "addr", r[2], "coord", r[3] + "," + r[4],
						"distance", String.valueOf(Math.round(m)), "tel", r[5], "featcode", r[6], "subject", r[7]));
			}
		}
		if ("1".equals(p.get("sort"))) {
			hits.sort(Comparator.comparingLong(h -> Long.parseLong((String) h.get("distance"))));
		}
		int size = p.get("rows") == null ? 10 : (int) num(p.get("rows"));
		int from = (Math.max(1, (int) num(p.get("page"))) - 1) * size;
		boolean none = from >= hits.size();
		return Api.map("response", Api.map("error", none ? "查询不到数据" : "",
				"docs", none ? hits.subList(0, 0) : hits.subList(from, Math.min(hits.size(), from + size))));
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Great-circle distance in metres. */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}
}
