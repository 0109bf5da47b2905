/*
 * One symptom-search history entry: the searched name and a long Wtime value.
 */
package Model;

/**
 * 健康自查搜索历史
 */
public class JKZCSearchHistory {
	public String nameCh;
	public long Wtime;
}
