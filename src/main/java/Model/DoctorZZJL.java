/*
 * One consultation slot; for example, rsxz 20 and yyyrs 15 leave 5 numbers that can still be
 * booked.
 */
package Model;

/**
 * 医生坐诊记录（号源）
 * 剩余号数 = rsxz - yyyrs，zt 为 "开诊" 时可预约
 */
public class DoctorZZJL {
	public int zzid;
	public String rq;
	public String sj;
	public int ysbh;
	public int rsxz;
	public int yyyrs;
	public String zt;
}
