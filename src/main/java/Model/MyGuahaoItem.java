/*
 * One appointment of the user; the state zt is kept as a raw string, as are the times yysj and
 * jzsj.
 */
package Model;

/**
 * 我的预约
 * jzsj 就诊时间，zt 状态（"未就诊" 可撤销，"就诊" 可评价）
 */
public class MyGuahaoItem {
	public int yyid;
	public int zzid;
	public int hzid;
	public String hzxm;
	public String yysj;
	public String jzsj;
	public String zt;
	public String cl;
	public String yyfs;
	public String yy;
	public String ks;
	public String ysxm;
}
