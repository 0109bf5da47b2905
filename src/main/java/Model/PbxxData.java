/*
 * Schedule slot that carries its doctor, hospital and department details inline, unlike
 * DoctorZZJL, which holds only ysbh.
 */
package Model;

/**
 * 排班信息
 */
public class PbxxData {
	public int zzid;
	public String rq;
	public String sj;
	public String zzyy;
	public int zzyyid;
	public String zzks;
	public int zzksid;
	public int ysbh;
	public String ysxm;
	public int rsxz;
	public int yyyrs;
	public String zzfw;
	public String zc;
	public String xb;
}
