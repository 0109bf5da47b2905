/*
 * Plain data holder for one help question-and-answer entry, with its display order.
 */
package Model;

/**
 * 帮助问答
 */
public class AppHelp {
	public int AppHelpID;
	public String Help_Title;
	public int Help_Type;
	public int OrderNum;
	public String Help_Content;
	public String CreateTime;
}
