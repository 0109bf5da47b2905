/*
 * Announcement record; CreateTime is a long while NoticeID is an int.
 */
package Model;

/**
 * 公告
 * NoticeInfo 默认为空串（MainActivity 直接调用 trim()），没有公告时隐藏公告栏
 */
public class Notice {
	public int NoticeID;
	public String NoticeInfo = "";
	public long CreateTime;
}
