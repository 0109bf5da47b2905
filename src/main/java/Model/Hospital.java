/*
 * Plain hospital record; yyLocation and yyUid are kept as strings, and sschengshi as an int code.
 */
package Model;

/**
 * 医院
 * sortLetters 为列表分组用的拼音首字母，不入库
 */
public class Hospital {
	public int yyid;
	public String yymc;
	public String yyLocation;
	public String yyUid;
	public int sschengshi;
	public String yynotes;
	public String sortLetters;
}
