/*
 * Records when a local cache table was last updated and how long its data lasts.
 */
package Model;

/**
 * 本地缓存更新时间（ExpiresIn 单位为分钟）
 */
public class UpdateState {
	public String TableName;
	public long UpdateTime;
	public int ExpiresIn;
}
