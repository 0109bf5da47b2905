/*
 * Doctor record; zzjl holds the doctor's slots as DoctorZZJL objects and stays null unless
 * something assigns it, since it has no initialiser.
 */
package Model;

import java.util.List;

/**
 * 医生
 * bz 备注、zzjl 坐诊记录、sortLetter 拼音首字母不在 DoctorsData 表中
 */
public class DoctorsData {
	public int ysid;
	public String Ysxm;
	public String FaceImg;
	public String Ssyy;
	public int SsyyID;
	public String Ssks;
	public int SsksID;
	public String Zc;
	public String Xb;
	public String Jsfw;
	public String Zzsj;
	public String bz;
	public List<DoctorZZJL> zzjl;
	public String sortLetter;
}
