// Stand-in for the outside map SDK (com.mapabc.mapapi), which cannot be had: only what the app calls.
package com.mapabc.mapapi.core;

/** A point of interest shown by a PoiOverlay. */
public class PoiItem {
	private GeoPoint point;
	private final String title;
	private final String snippet;
	private String tel;
	private String typeDes;

	/** The stand-in shows no id, distance or type code: nothing reads them. */
	public PoiItem(String poiId, GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() { return point; }
	public void setPoint(GeoPoint point) { this.point = point; }
	public String getTitle() { return title; }
	public String getSnippet() { return snippet; }
	public void setDistance(int distance) { }
	public String getTel() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
	public void setTypeCode(String typeCode) { }
	public String getTypeDes() { return typeDes; }
	public void setTypeDes(String typeDes) { this.typeDes = typeDes; }
}
