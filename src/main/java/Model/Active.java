/*
 * Plain data holder for a recommended activity; its times are int fields and its image list is a
 * single string.
 */
package Model;

/**
 * 推荐活动
 */
public class Active {
	public int ActivityID;
	public String Title;
	public int AreaCode;
	public String LogoImg;
	public int CreateTime;
	public int BeginTime;
	public int EndTime;
	public String OutUrl;
	public String ImgList;
	public String InfoContent;
}
