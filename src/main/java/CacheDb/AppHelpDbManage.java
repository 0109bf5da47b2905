/*
 * Wraps the AppHelp table of the database opened through DbHelper. The constructor opens one
 * SQLiteDatabase, and every method reuses it until CloseDB. Reads map each cursor row to an
 * AppHelp through CursorToAppHelp. Writes each run inside their own transaction. Several reads
 * splice the caller's Filter text straight after "where ", so Filter must be a complete SQL
 * condition and cannot be empty.
 */
package CacheDb;

import Model.AppHelp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AppHelpDbManage {
	private DbHelper DH = null;// DbHelper辅助类对象
	/**
	 * This handle is public and shared by every method; it is opened once in the constructor and
	 * released only by CloseDB.
	 */
	public SQLiteDatabase DB = null;// 数据库操作对象

	public AppHelpDbManage(Context context) {// 初始
		DH = new DbHelper(context);
		DB = DH.OpenDatabase();
	}

	/**
	 * For example, Filter "Help_Type=1" gives SELECT count(*) from AppHelp where Help_Type=1.
	 * count(*) always yields exactly one row, so moveToFirst needs no check.
	 */
	public int GetRsCount(String Filter) {// 获取总条数
		Cursor c = DB.rawQuery("SELECT count(*) from AppHelp where " + Filter,
				null);
		c.moveToFirst();
		int rc = c.getInt(0);
		c.close();
		return rc;
	}

	/**
	 * Reads only the cursor's current row and never moves it, so the caller must position it
	 * first. Columns are looked up by name, so column order in the query does not matter.
	 */
	public AppHelp CursorToAppHelp(Cursor c) {// Cursor对象转换为AppHelp对象方法
		// Cursor对象c-要转换的Cursor对象

		AppHelp AppHelp = new AppHelp();
		// AppHelp-相关数据类
		AppHelp.AppHelpID = c.getInt(c.getColumnIndex("AppHelpID"));
		AppHelp.Help_Title = c.getString(c.getColumnIndex("Help_Title"));
		AppHelp.Help_Type = c.getInt(c.getColumnIndex("Help_Type"));
		AppHelp.OrderNum = c.getInt(c.getColumnIndex("OrderNum"));
		AppHelp.Help_Content = c.getString(c.getColumnIndex("Help_Content"));
		AppHelp.CreateTime = c.getString(c.getColumnIndex("CreateTime"));

		return AppHelp;
	}

	public AppHelp Select(int AppHelpID) {// 根据ID索引获得AppHelp
		Cursor c = DB.rawQuery("SELECT * from AppHelp where AppHelpID="
				+ AppHelpID, null);
		AppHelp AppHelp = null;
		// Returns null when nothing matches; if several rows share the ID, only the first is
		// mapped.
		if (c.getCount() > 0) {
			c.moveToFirst();
			AppHelp = CursorToAppHelp(c);
		}
		c.close();
		return AppHelp;
	}

	/**
	 * Rows come highest OrderNum first, and an empty table gives an empty list, never null.
	 */
	public List<AppHelp> SelectAll() {// 获得所有的AppHelp
		List<AppHelp> AppHelpList = new ArrayList<AppHelp>();
		AppHelp AppHelp;

		// Cursor对象c-保存查询结果的集合记录
		Cursor c = DB.rawQuery("SELECT * from AppHelp order by OrderNum desc",
				null);
		while (c.moveToNext()) {// 从查询结果集第一条记录开始，逐条将数据转换为AppHelp对象

			AppHelp = CursorToAppHelp(c);
			AppHelpList.add(AppHelp);
		}

		c.close();

		return AppHelpList;
	}

	public List<AppHelp> SelectByFilter(String Filter) {// 自定义查询条件方法获得指定的AppHelp

		List<AppHelp> AppHelpList = new ArrayList<AppHelp>();
		AppHelp AppHelp;

		Cursor c = DB.rawQuery("SELECT * From AppHelp where " + Filter, null);
		while (c.moveToNext()) {// 从查询结果集第一条记录开始，逐条将数据转换为AppHelp对象

			AppHelp = CursorToAppHelp(c);
			AppHelpList.add(AppHelp);
		}
		c.close();

		return AppHelpList;
	}

	public List<AppHelp> SelectByFilter(int TopCount, String Filter) {// 自定义查询条件方法获得指定的AppHelp
		// int
		// TopCount-筛选的top条数
		List<AppHelp> AppHelpList = new ArrayList<AppHelp>();
		AppHelp AppHelp;

		// The limit uses offset 0 and count TopCount, so TopCount=5 returns at most the first five
		// matches. Without an order by in Filter, which rows those are is left to SQLite.
		Cursor c = DB.rawQuery("SELECT  * From AppHelp where " + Filter
				+ " limit 0," + TopCount, null);
		while (c.moveToNext()) {// 从查询结果集第一条记录开始，逐条将数据转换为AppHelp对象

			AppHelp = CursorToAppHelp(c);
			AppHelpList.add(AppHelp);
		}
		c.close();
		return AppHelpList;
	}

	public void InsertList(List<AppHelp> AppHelpList) {// 插入指定数据库集合
		// All rows go in one transaction. If any insert throws, endTransaction runs without
		// setTransactionSuccessful and the earlier rows of the list roll back too. An empty list
		// commits nothing.
		DB.beginTransaction();
		try {
			for (AppHelp item : AppHelpList) {
				DB.execSQL(
						"INSERT INTO AppHelp(AppHelpID,Help_Title,Help_Type,OrderNum,Help_Content,CreateTime) VALUES( ?, ?, ?,?,?,?)",
						new Object[] { item.AppHelpID, item.Help_Title,
								item.Help_Type, item.OrderNum,
								item.Help_Content,item.CreateTime });
			}
			DB.setTransactionSuccessful();
		} finally {
			DB.endTransaction();
		}
	}

	public void Insert(AppHelp item) {// 添加一条AppHelp数据
		DB.beginTransaction();
		try {
			if (item != null) {
				DB.execSQL(
						"INSERT INTO AppHelp(AppHelpID,Help_Title,Help_Type,OrderNum,Help_Content,CreateTime) VALUES( ?, ?, ?,?,?,?)",
						new Object[] { item.AppHelpID, item.Help_Title,
								item.Help_Type, item.OrderNum,
								item.Help_Content,item.CreateTime });

				// This is reached only for a non-null item; with null, the finally block ends the
				// transaction unmarked and nothing is written.
				DB.setTransactionSuccessful();
			}
		} finally {
			DB.endTransaction();
		}
	}

	public void Update(AppHelp item) {// 根据AppHelpID更新对应的AppHelp数据
		DB.beginTransaction();
		try {
			if (item != null) {
				// AppHelpID is both the new value and the where key, so the row keeps its ID. If
				// no row has that ID, nothing changes and no error is raised.
				DB.execSQL("Update AppHelp set AppHelpID=? ,Help_Title=? , Help_Type=? ,OrderNum=? , Help_Content=? ,CreateTime=?  where AppHelpID=?",
						new Object[] { item.AppHelpID, item.Help_Title,
								item.Help_Type, item.OrderNum,
								item.Help_Content, item.CreateTime,
								item.AppHelpID });
				DB.setTransactionSuccessful();
			}
		} finally {
			DB.endTransaction();
		}
	}

	public void DelAll() {// 删除所有AppHelp
		DB.beginTransaction();
		try {
			DB.execSQL("Delete from AppHelp");
			DB.setTransactionSuccessful();
		} finally {
			DB.endTransaction();
		}
	}

	public void Del(int AppHelpID) {// 根据AppHelpID删除数据
		DB.beginTransaction();
		try {
			DB.execSQL("Delete from AppHelp where AppHelpID="
					+ AppHelpID);
			DB.setTransactionSuccessful();
		} finally {
			DB.endTransaction();
		}
	}

	public void CloseDB() {// 关闭DB的连接
		DB.close();
	}

}
