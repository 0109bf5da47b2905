/*
 * Site notification row; zntzid is the id YJJKService uses to skip duplicates and to track the
 * newest message.
 */
package Model;

/**
 * 站内通知（本地表 UserMsg，f_state 1未读 2已读）
 */
public class UserMsg {
	public int zntzid;
	public int f_uid;
	public int f_state;
	public String f_content;
	public String f_title;
	public String f_create_date;
}
