/*
 * Plain department record; all fields are public and start with Java's default values.
 */
package Model;

/**
 * 科室
 * ssyymsc 为所属医院名称（仅搜索结果带有），sortLetter 为拼音首字母，二者都不入库
 */
public class Division {
	public int ksid;
	public String ksmc;
	public int kssuyy;
	public String ksnotes;
	public String sortLetter;
	public String ssyymsc;
}
