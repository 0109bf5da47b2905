/*
 * Plain record of a favourited doctor, keeping each name alongside the matching numeric id for
 * hospital, department and area.
 */
package Model;

/**
 * 收藏的医生
 */
public class DoctorCollection {
	public int DoctorId;
	public String DoctorName;
	public String DoctorSex;
	public String DoctorTitle;
	public String DoctorHospital;
	public int DoctorHospitalId;
	public String DoctorDivition;
	public int DoctorDivitionId;
	public String DoctorArea;
	public int DoctorAreaCode;
	public String DoctorFaceImg;
}
