/*
 * Minimal symptom list row: an id and the name field NamCh.
 */
package Model;

/**
 * 症状列表项
 */
public class JKZC_Symptom_Item {
	public int Id;
	public String NamCh;
}
