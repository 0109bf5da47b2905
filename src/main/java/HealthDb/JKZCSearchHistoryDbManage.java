/*
 * Keeps a search history in the JKZCSearchHistory table of the shared jk_new.db3 database, one row
 * per search term (nameCh) with the time it was last searched (wtime). The constructor opens the
 * database through DbHelper and holds it in the public DB field until CloseDB. Reads map rows
 * through CursorToModel, and SelectAll lists the newest first. Every write is its own transaction,
 * and UpdateWtime refreshes a term's time so it moves back to the top.
 */
package HealthDb;

import Model.JKZCSearchHistory;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Dx.yjjk.Class.function;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JKZCSearchHistoryDbManage {
	private DbHelper DH;
	public SQLiteDatabase DB;
	public JKZCSearchHistoryDbManage(Context context) {
		DH=new DbHelper(context);
		this.DB=DH.OpenDatabase();
	}
	/**
     * 查询表的记录总数
     * @param Filter (condiction)
     * 查询条件
     */
	public int GetRsCount(String Filter){
    	int rc;
    	// Filter must be a full SQL condition placed after WHERE, such as nameCh like '%a%'.
    	// count(*) always returns one row.
    	Cursor c = DB.rawQuery("SELECT count(*) from JKZCSearchHistory where "+Filter, null);
        c.moveToFirst();
        rc=c.getInt(0);
        c.close();
        return rc;
    }
	/**
	 * 按 nameCh 查询某一条记录，如果没有满足条件的则返回 Null。
	 * @param nameCh
	 * @return JKZCSearchHistory
	 */
	public JKZCSearchHistory Select(String nameCh) {
		JKZCSearchHistory JKZCSearchHistory=null;
		// The term is bound as a parameter, so any text, including quotes, is matched exactly. No
		// match returns null.
		Cursor c = DB.rawQuery("SELECT * from JKZCSearchHistory where nameCh=?", new String[]{String.valueOf(nameCh)});
		if(c.getCount()>0){
			c.moveToFirst();
			JKZCSearchHistory=CursorToModel(c);
		}
	    c.close();
	    return JKZCSearchHistory;
	}
	/**
	 * 在 Cursor上读取出 JKZCSearchHistory 内容
	 * @param c
	 * 游标
	 * @return JKZCSearchHistory
	 */
	private JKZCSearchHistory CursorToModel(Cursor c){
		JKZCSearchHistory JKZCSearchHistory=new JKZCSearchHistory();        
		JKZCSearchHistory.nameCh=c.getString(c.getColumnIndex("nameCh"));
		JKZCSearchHistory.Wtime=c.getLong(c.getColumnIndex("Wtime"));
		return JKZCSearchHistory;
	}
	/**
	 * 查询 JKZCSearchHistory 表中所有记录
	 * @return List<JKZCSearchHistory>
	 */
	public List<JKZCSearchHistory> SelectAll() {
		List<JKZCSearchHistory> SearchHistoryList = new ArrayList<JKZCSearchHistory>(); 
	    // Sorts by largest wtime first, so the most recently searched term heads the list.
	    Cursor c = DB.rawQuery("SELECT * from JKZCSearchHistory order by wtime desc", null);
	    while (c.moveToNext()) {
	    	JKZCSearchHistory JKZCSearchHistory =CursorToModel(c);
	        SearchHistoryList.add(JKZCSearchHistory);
	    }
	    c.close();
	    return SearchHistoryList;
	}
	/**
	 * 按条件查询
	 * @param TopCount
	 * 返回的记录条数
	 * @param Filter
	 * 查询条件
	 * @return List<JKZCSearchHistory>
	 */
	public List<JKZCSearchHistory> SelectByFilter(int TopCount,String Filter){
	    List<JKZCSearchHistory> SearchHistoryList = new ArrayList<JKZCSearchHistory>(); 
	    // LIMIT 0,TopCount returns at most TopCount rows, in no fixed order since there is no
	    // ORDER BY. A negative TopCount makes SQLite apply no limit.
	    Cursor c = DB.rawQuery("SELECT  * From JKZCSearchHistory where "+Filter+" limit 0,"+TopCount, null);
	    while (c.moveToNext()) {
	    	JKZCSearchHistory JKZCSearchHistory =CursorToModel(c);
	    	SearchHistoryList.add(JKZCSearchHistory);
	    }
	    c.close();
	    return SearchHistoryList;
	}
	/**
	 * 插入 JKZCSearchHistoryList 到 JKZCSearchHistory 表中
	 * @param JKZCSearchHistoryList
	 */
	public void InsertList(List<JKZCSearchHistory> JKZCSearchHistoryList) {
	    this.DB.beginTransaction();
	    try {
	        for (JKZCSearchHistory SearchHistory : JKZCSearchHistoryList) {
	            this.DB.execSQL("INSERT INTO JKZCSearchHistory(nameCh,wtime) VALUES(?,?)",
	                    new Object[]{SearchHistory.nameCh,SearchHistory.Wtime});
	        }
	        this.DB.setTransactionSuccessful();
	    } finally {
	        this.DB.endTransaction();
	    }
	}
	/**
	 * 插入 JKZCSearchHistory 到 JKZCSearchHistory 表中
	 * @param JKZCSearchHistory
	 */
	public void Insert(JKZCSearchHistory JKZCSearchHistory){
		this.DB.beginTransaction();
		try{
			// A null entry never reaches setTransactionSuccessful, so endTransaction ends the
			// transaction without writing anything.
			if (JKZCSearchHistory != null) {
				this.DB.execSQL("INSERT INTO JKZCSearchHistory(nameCh,wtime) VALUES(?,?)"
						, new Object[]{JKZCSearchHistory.nameCh,JKZCSearchHistory.Wtime});
		        this.DB.setTransactionSuccessful();
		    }
		}finally {
		    this.DB.endTransaction();
		}
	}
	/**
	 * 更新 JKZCSearchHistory 到 JKZCSearchHistory 表中
	 * @param SearchHistory
	 */
	public void Update(JKZCSearchHistory SearchHistory){
		this.DB.beginTransaction();
		try{
			if (SearchHistory != null) {
				// nameCh is both the new value and the key, so in effect only wtime changes, and
				// only for rows already holding that term.
				this.DB.execSQL("Update JKZCSearchHistory set nameCh=? ,wtime=? where nameCh=?"
						, new Object[]{SearchHistory.nameCh,SearchHistory.Wtime,SearchHistory.nameCh});
		        this.DB.setTransactionSuccessful();
		    }
		}finally {
		   this.DB.endTransaction();
		}
	}
	/**
	 * 更新搜索时间
	 * @param nameCh
	 */
	public void UpdateWtime(String nameCh){
		this.DB.beginTransaction();
		try{
			// The new time comes from function.GetTimestamp for the current moment. If nameCh is
			// not stored, no row changes and nothing is inserted.
			long Timestamp=function.GetTimestamp(new Date());
			this.DB.execSQL("Update JKZCSearchHistory set wtime=? where nameCh=?"
							, new Object[]{Timestamp,nameCh});
			this.DB.setTransactionSuccessful();
		}finally {
		   this.DB.endTransaction();
		}
	}
	/**
	 * 删除全部记录
	 */
	public void DelAll() {
		this.DB.beginTransaction();
		try {
			this.DB.execSQL("Delete from JKZCSearchHistory");
		    this.DB.setTransactionSuccessful();
		} finally {
		    this.DB.endTransaction();
		}
	}
	/**
	 * 按 nameCh 删除记录
	 */
	public void Del(String nameCh){
		this.DB.beginTransaction();
		try {
			 // Removes every row with this term, so duplicates left by repeated Insert calls are
			 // deleted together.
			 this.DB.execSQL("Delete from JKZCSearchHistory where nameCh=?", new Object[]{String.valueOf(nameCh)});						
		     this.DB.setTransactionSuccessful();						
		}finally{
			 this.DB.endTransaction();						
		}  
	}
	/**
	 * 关闭数据库
	 */
	public void CloseDB(){
		this.DB.close();
	}
}
