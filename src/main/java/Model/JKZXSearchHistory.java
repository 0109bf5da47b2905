/*
 * One health-news search history entry: the keyword and a long Wtime value.
 */
package Model;

/**
 * 健康资讯搜索历史
 */
public class JKZXSearchHistory {
	public String KeyWord;
	public long Wtime;
}
