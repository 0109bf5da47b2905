/*
 * Gson target for a search reply whose fields start out non-null, so a ResponsePoi built with new
 * already carries an empty docs list.
 */
package LBS.Model;

import java.util.ArrayList;
import java.util.List;

/** The POI search reply: {"response":{"error":"","docs":[Poi...]}}. error is "" on success. */
public class ResponsePoi {
	public Response response = new Response();

	public static class Response {
		public String error = "";
		public List<Poi> docs = new ArrayList<Poi>();
	}
}
