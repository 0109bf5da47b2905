// Stand-in for the outside map SDK (com.mapabc.mapapi), which cannot be had: only what the app calls.
package com.mapabc.mapapi.core;

/** A point of interest shown by a PoiOverlay. */
public class PoiItem {
	private final String poiId;
	private GeoPoint point;
	private final String title;
	private final String snippet;
	private int distance;
	private String tel;
	private String typeCode;
	private String typeDes;

	public PoiItem(String poiId, GeoPoint point, String title, String snippet) {
		this.poiId = poiId;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getPoiId() { return poiId; }
	public GeoPoint getPoint() { return point; }
	public void setPoint(GeoPoint point) { this.point = point; }
	public String getTitle() { return title; }
	public String getSnippet() { return snippet; }
	public int getDistance() { return distance; }
	public void setDistance(int distance) { this.distance = distance; }
	public String getTel() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
	public String getTypeCode() { return typeCode; }
	public void setTypeCode(String typeCode) { this.typeCode = typeCode; }
	public String getTypeDes() { return typeDes; }
	public void setTypeDes(String typeDes) { this.typeDes = typeDes; }
}
