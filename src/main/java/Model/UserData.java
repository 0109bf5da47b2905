/*
 * User returned by login or registration: three separate int ids and the user name.
 */
package Model;

/**
 * 登录/注册返回的用户
 */
public class UserData {
	public int hz_id;
	public int yygh_hzid;
	public int yygh_userid;
	public String UserName;
}
