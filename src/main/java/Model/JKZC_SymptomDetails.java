/*
 * Symptom detail record; IsCollection defaults to 0, so a freshly parsed record counts as not
 * collected.
 */
package Model;

/**
 * 症状详情（IsCollection 1 为已收藏，仅本地）
 */
public class JKZC_SymptomDetails {
	public int Id;
	public String nameCh;
	public String nameGiven;
	public String Pidtype;
	public String PositionCls;
	public String CrowdCls;
	public String Introduction;
	public int IsCollection;
}
