/*
 * One nearby-search history entry with its keyword, a long wtime and ClaCode.
 */
package Model;

/**
 * 周边搜索历史
 */
public class SearchHistory {
	public String KeyWord;
	public long wtime;
	public String ClaCode;
}
