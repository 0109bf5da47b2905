/*
 * Plain Gson target for one search result; every field, coord and distance included, is kept as
 * the raw string from the reply.
 */
package LBS.Model;

/**
 * One place from the POI search service. coord is "latitude,longitude"; distance is in metres from
 * the search centre.
 */
public class Poi {
	public String poiid;
	public String name;
	public String addr;
	public String coord;
	public String distance;
	public String tel;
	public String featcode;
	public String subject;
}
