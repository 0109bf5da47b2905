/*
 * Keeps a search history of keywords, each with a long wtime stamp and a ClaCode, over one
 * SQLiteDatabase opened in the constructor. Lookups, updates and deletes by KeyWord bind the
 * keyword as a parameter, while Filter strings are still spliced after "where ". UpdateWtime
 * restamps an existing keyword with the current time from function.GetTimestamp. SelectAll then
 * lists larger wtime values first, so restamped keywords move to the top.
 */
package LBSDb;

import Model.SearchHistory;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Dx.yjjk.Class.function;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchHistoryDbManage {
	private DbHelper DH = null;// DbHelper辅助类对象
	public SQLiteDatabase DB = null;// 数据库操作对象

	public SearchHistoryDbManage(Context context) {// 初始
		DH = new DbHelper(context);
		DB = DH.OpenDatabase();
	}

	/**
	 * For example, Filter "wtime>0" yields SELECT count(*) from SearchHistory where wtime>0, which
	 * always has one result row.
	 */
	public int GetRsCount(String Filter) {// 获取总条数
		Cursor c = DB
				.rawQuery("SELECT count(*) from SearchHistory where " + Filter,
						null);
		c.moveToFirst();
		int rc = c.getInt(0);
		c.close();
		return rc;
	}

	/**
	 * wtime is read with getLong, so stored stamps keep their full long range. The cursor must
	 * already sit on a row.
	 */
	public SearchHistory CursorToSearchHistory(Cursor c) {// Cursor对象转换为SearchHistory对象方法
		// Cursor对象c-要转换的Cursor对象

		SearchHistory SearchHistory = new SearchHistory();
		// SearchHistory-相关数据类
		SearchHistory.KeyWord = c.getString(c.getColumnIndex("KeyWord"));
		SearchHistory.wtime = c.getLong(c.getColumnIndex("wtime"));
		SearchHistory.ClaCode = c.getString(c.getColumnIndex("ClaCode"));

		return SearchHistory;
	}

	public SearchHistory Select(String KeyWord) {// 根据关键字获得SearchHistory
		Cursor c = DB.rawQuery("SELECT * from SearchHistory where KeyWord=?",
				new String[] { String.valueOf(KeyWord) });
		SearchHistory SearchHistory = null;
		if (c.getCount() > 0) {
			c.moveToFirst();
			SearchHistory = CursorToSearchHistory(c);
		}
		c.close();
		return SearchHistory;
	}

	/**
	 * Ordered by wtime descending; an empty table gives an empty list.
	 */
	public List<SearchHistory> SelectAll() {// 获得所有的SearchHistory
		List<SearchHistory> SearchHistoryList = new ArrayList<SearchHistory>();
		SearchHistory SearchHistory;

		// Cursor对象c-保存查询结果的集合记录
		Cursor c = DB.rawQuery("SELECT * from SearchHistory order by wtime desc",
				null);
		while (c.moveToNext()) {// 从查询结果集第一条记录开始，逐条将数据转换为SearchHistory对象

			SearchHistory = CursorToSearchHistory(c);
			SearchHistoryList.add(SearchHistory);
		}

		c.close();

		return SearchHistoryList;
	}

	public List<SearchHistory> SelectByFilter(String Filter) {// 自定义查询条件方法获得指定的SearchHistory

		List<SearchHistory> SearchHistoryList = new ArrayList<SearchHistory>();
		SearchHistory SearchHistory;

		Cursor c = DB.rawQuery("SELECT * From SearchHistory where " + Filter,
				null);
		while (c.moveToNext()) {// 从查询结果集第一条记录开始，逐条将数据转换为SearchHistory对象

			SearchHistory = CursorToSearchHistory(c);
			SearchHistoryList.add(SearchHistory);
		}
		c.close();

		return SearchHistoryList;
	}

	public List<SearchHistory> SelectByFilter(int TopCount, String Filter) {// 自定义查询条件方法获得指定的SearchHistory
		// int
		// TopCount-筛选的top条数
		List<SearchHistory> SearchHistoryList = new ArrayList<SearchHistory>();
		SearchHistory SearchHistory;

		// Passing TopCount=10 with Filter "1=1 order by wtime desc" yields "... where 1=1 order by
		// wtime desc limit 0,10", which gives the ten largest stamps.
		Cursor c = DB.rawQuery("SELECT  * From SearchHistory where " + Filter
				+ " limit 0," + TopCount, null);
		while (c.moveToNext()) {// 从查询结果集第一条记录开始，逐条将数据转换为SearchHistory对象

			SearchHistory = CursorToSearchHistory(c);
			SearchHistoryList.add(SearchHistory);
		}
		c.close();
		return SearchHistoryList;
	}

	public void InsertList(List<SearchHistory> SearchHistoryList) {// 插入指定数据库集合
		// All inserts share one transaction, so a failure on any item rolls back the whole list.
		DB.beginTransaction();
		try {
			for (SearchHistory item : SearchHistoryList) {
				DB.execSQL(
						"INSERT INTO SearchHistory(KeyWord,wtime,ClaCode) VALUES(?,?,?)",
						new Object[] { item.KeyWord, item.wtime, item.ClaCode });
			}
			DB.setTransactionSuccessful();
		} finally {
			DB.endTransaction();
		}
	}

	public void Insert(SearchHistory item) {// 添加一条SearchHistory数据
		DB.beginTransaction();
		try {
			if (item != null) {
				DB.execSQL(
						"INSERT INTO SearchHistory(KeyWord,wtime,ClaCode) VALUES(?,?,?)",
						new Object[] { item.KeyWord, item.wtime, item.ClaCode });
				// For a null item the commit flag is never set, so nothing is written.
				DB.setTransactionSuccessful();
			}
		} finally {
			DB.endTransaction();
		}
	}

	public void Update(SearchHistory item) {// 根据KeyWord更新对应的SearchHistory数据
		DB.beginTransaction();
		try {
			if (item != null) {
				// KeyWord is both the set value and the where key, so the keyword stays the same.
				// If no row has it, nothing is inserted.
				DB.execSQL(
						"Update SearchHistory set KeyWord=? ,wtime=?,ClaCode=? where KeyWord=?",
						new Object[] { item.KeyWord, item.wtime, item.ClaCode, item.KeyWord });
				DB.setTransactionSuccessful();
			}
		} finally {
			DB.endTransaction();
		}
	}
	
	public void UpdateWtime(String KeyWord) {// 根据本地时间更新查询关键字搜索时间戳
		DB.beginTransaction();
		try {
			// The stamp is taken inside the transaction from the current Date. KeyWord is bound as
			// given, so a null keyword binds as SQL NULL, and "KeyWord=NULL" matches no row.
			long Timestamp=function.GetTimestamp(new Date());
			DB.execSQL(
					"Update SearchHistory set wtime=? where KeyWord=?",
					new Object[] {Timestamp, KeyWord });
			DB.setTransactionSuccessful();
			
		} finally {
			DB.endTransaction();
		}
	}

	public void DelAll() {// 删除所有SearchHistory
		DB.beginTransaction();
		try {
			DB.execSQL("Delete from SearchHistory");
			DB.setTransactionSuccessful();
		} finally {
			DB.endTransaction();
		}
	}

	public void Del(String KeyWord) {// 根据KeyWord删除数据
		DB.beginTransaction();
		try {
			// As in Select, a null keyword becomes the text "null" and deletes only a row stored
			// with that exact text.
			DB.execSQL("Delete from SearchHistory where KeyWord=?",
					new Object[] { String.valueOf(KeyWord) });
			DB.setTransactionSuccessful();
		} finally {
			DB.endTransaction();
		}
	}

	/**
	 * This closes the shared handle, and no other method works after it.
	 */
	public void CloseDB() {// 关闭DB的连接
		DB.close();
	}

}
