/*
 * Plain record of a person who can be booked for; age and every contact field are strings, with
 * three separate phone fields.
 */
package Model;

/**
 * 就诊人（otherHzid 为就诊人ID）
 */
public class Patient {
	public int otherHzid;
	public int yygh_hz_id;
	public int yygh_hz_UserID;
	public String name;
	public String age;
	public String sex;
	public String idNum;
	public String phone;
	public String phoneA;
	public String phoneB;
	public String address;
	public String jzCard;
}
