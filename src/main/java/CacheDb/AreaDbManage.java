/*
 * Wraps the Area table, keyed by AreaCode, over one SQLiteDatabase obtained from DbHelper in the
 * constructor and held until CloseDB. Reads turn rows into Area objects through CursorToArea.
 * Inserts, updates and deletes each run in their own transaction. Filter strings are appended
 * after "where ", so they must be full SQL conditions; they may also carry trailing clauses such
 * as an order by.
 */
package CacheDb;

import Model.Area;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AreaDbManage {
	private DbHelper DH = null;// DbHelper辅助类对象
	public SQLiteDatabase DB = null;// 数据库操作对象

	public AreaDbManage(Context context) {// 初始
		DH = new DbHelper(context);
		DB = DH.OpenDatabase();
	}

	/**
	 * For example, Filter "Depth=1" counts the rows at that depth; count(*) always returns one
	 * row, so reading column 0 after moveToFirst is sound.
	 */
	public int GetRsCount(String Filter) {// 获取总条数
		Cursor c = DB.rawQuery("SELECT count(*) from Area where " + Filter,
				null);
		c.moveToFirst();
		int rc = c.getInt(0);
		c.close();
		return rc;
	}

	/**
	 * Maps only the cursor's current row, and the caller must have moved it there. sortLetter has
	 * no column and is always reset to null, so it is left for callers to set.
	 */
	public Area CursorToArea(Cursor c) {// Cursor对象转换为Area对象方法
		// Cursor对象c-要转换的Cursor对象

		Area Area = new Area();
		// Area-相关数据类
		Area.AreaCode = c.getInt(c.getColumnIndex("AreaCode"));
		Area.ParentCode = c.getInt(c.getColumnIndex("ParentCode"));
		Area.Name = c.getString(c.getColumnIndex("Name"));
		Area.PostCode = c.getString(c.getColumnIndex("PostCode"));
		Area.DisplayOrder = c.getInt(c.getColumnIndex("DisplayOrder"));
		Area.Depth = c.getInt(c.getColumnIndex("Depth"));
		Area.ChildCount = c.getInt(c.getColumnIndex("ChildCount"));
		Area.sortLetter=null;
		
		return Area;
	}

	public Area Select(int AreaCode) {// 根据ID索引获得Area
		Cursor c = DB.rawQuery("SELECT * from Area where AreaCode="
				+ AreaCode, null);
		Area Area = null;
		// Returns null when no row has that AreaCode.
		if (c.getCount() > 0) {
			c.moveToFirst();
			Area = CursorToArea(c);
		}
		c.close();
		return Area;
	}

	/**
	 * There is no order by, so rows come in whatever order SQLite returns. For DisplayOrder order,
	 * pass "1=1 order by DisplayOrder" to SelectByFilter instead.
	 */
	public List<Area> SelectAll() {// 获得所有的Area
		List<Area> AreaList = new ArrayList<Area>();
		Area Area;

		// Cursor对象c-保存查询结果的集合记录
		Cursor c = DB.rawQuery("SELECT * from Area ",
				null);
		while (c.moveToNext()) {// 从查询结果集第一条记录开始，逐条将数据转换为Area对象

			Area = CursorToArea(c);
			AreaList.add(Area);
		}

		c.close();

		return AreaList;
	}

	public List<Area> SelectByFilter(String Filter) {// 自定义查询条件方法获得指定的Area

		List<Area> AreaList = new ArrayList<Area>();
		Area Area;

		Cursor c = DB.rawQuery("SELECT * From Area where " + Filter, null);
		while (c.moveToNext()) {// 从查询结果集第一条记录开始，逐条将数据转换为Area对象

			Area = CursorToArea(c);
			AreaList.add(Area);
		}
		c.close();

		return AreaList;
	}

	public List<Area> SelectByFilter(int TopCount, String Filter) {// 自定义查询条件方法获得指定的Area
		// int
		// TopCount-筛选的top条数
		List<Area> AreaList = new ArrayList<Area>();
		Area Area;

		// The TopCount=20 example becomes "limit 0,20", which gives the first twenty matching rows
		// at most, starting from offset 0.
		Cursor c = DB.rawQuery("SELECT  * From Area where " + Filter
				+ " limit 0," + TopCount, null);
		while (c.moveToNext()) {// 从查询结果集第一条记录开始，逐条将数据转换为Area对象

			Area = CursorToArea(c);
			AreaList.add(Area);
		}
		c.close();
		return AreaList;
	}

	public void InsertList(List<Area> AreaList) {// 插入指定数据库集合
		// The whole list commits or none of it does: an exception skips setTransactionSuccessful,
		// and endTransaction then rolls back every row already inserted.
		DB.beginTransaction();
		try {
			for (Area item : AreaList) {
				DB.execSQL(
						"INSERT INTO Area(AreaCode,ParentCode,Name,PostCode,DisplayOrder,Depth,ChildCount) VALUES(?, ?, ?, ?,?,?,?)",
						new Object[] { item.AreaCode, item.ParentCode,
								item.Name, item.PostCode, item.DisplayOrder,
								item.Depth, item.ChildCount });
			}
			DB.setTransactionSuccessful();
		} finally {
			DB.endTransaction();
		}
	}

	public void Insert(Area item) {// 添加一条Area数据
		DB.beginTransaction();
		try {
			if (item != null) {
				DB.execSQL(
						"INSERT INTO Area(AreaCode,ParentCode,Name,PostCode,DisplayOrder,Depth,ChildCount) VALUES(?, ?, ?, ?,?,?,?)",
						new Object[] { item.AreaCode, item.ParentCode,
								item.Name, item.PostCode, item.DisplayOrder,
								item.Depth, item.ChildCount });

				// A null item leaves the transaction unmarked, so endTransaction commits nothing.
				DB.setTransactionSuccessful();
			}
		} finally {
			DB.endTransaction();
		}
	}

	public void Update(Area item) {// 根据AreaCode更新对应的Area数据
		DB.beginTransaction();
		try {
			if (item != null) {
				// AreaCode appears both in the set list and in the where clause, so the key never
				// changes. An absent AreaCode updates no rows.
				DB.execSQL("Update Area set AreaCode=? ,ParentCode=? , Name=? ,PostCode=? , DisplayOrder=? ,Depth=? ,ChildCount=? where AreaCode=?",
						new Object[] { item.AreaCode, item.ParentCode,
								item.Name, item.PostCode, item.DisplayOrder,
								item.Depth, item.ChildCount, item.AreaCode });
				DB.setTransactionSuccessful();
			}
		} finally {
			DB.endTransaction();
		}
	}

	public void DelAll() {// 删除所有Area
		DB.beginTransaction();
		try {
			DB.execSQL("Delete from Area");
			DB.setTransactionSuccessful();
		} finally {
			DB.endTransaction();
		}
	}

	public void Del(int AreaCode) {// 根据AreaCode删除数据
		DB.beginTransaction();
		try {
			DB.execSQL("Delete from Area where AreaCode="
					+ AreaCode);
			DB.setTransactionSuccessful();
		} finally {
			DB.endTransaction();
		}
	}

	/**
	 * This closes the handle every method shares; any later call on this object uses a closed
	 * database.
	 */
	public void CloseDB() {// 关闭DB的连接
		DB.close();
	}

}
