/*
 * Minimal article record: id, title and the long Wtime.
 */
package Model;

/**
 * 健康资讯文章（收藏时记录 Wtime）
 */
public class JKZX_Article {
	public int Id;
	public String Title;
	public long Wtime;
}
