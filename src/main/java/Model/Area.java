/*
 * Plain data holder for a city or region record, with public fields assigned directly.
 */
package Model;

/**
 * 城市/地区
 */
public class Area {
	public int AreaCode;
	public int ParentCode;
	public String Name;
	public String PostCode;
	public int DisplayOrder;
	public int Depth;
	public int ChildCount;
	public String sortLetter;
}
