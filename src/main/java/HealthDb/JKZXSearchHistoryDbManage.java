/*
 * Keeps a history of search keywords in the JKZXSearchHistory table, one row per KeyWord with its
 * Wtime timestamp. The constructor opens a connection through DbHelper, and all methods share the
 * DB field until CloseDB. Rows are mapped by CursorToModel, and SelectAll lists them by descending
 * wtime. Keyword lookups, updates and deletes bind KeyWord as a parameter, and UpdateWtime
 * restamps a keyword with the current time, which sets its place in SelectAll.
 */
package HealthDb;

import Model.JKZXSearchHistory;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Dx.yjjk.Class.function;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JKZXSearchHistoryDbManage {
    private DbHelper DH;
    public SQLiteDatabase DB;

    public JKZXSearchHistoryDbManage(Context context) {
        DH = new DbHelper(context);
        DB = DH.OpenDatabase();
    }

    /**
     * Filter is appended after "where" and must be a full condition, for example "wtime>0". One
     * count row always comes back, holding 0 when nothing matches.
     */
    public int GetRsCount(String Filter) {
        String sql = "SELECT count(*) from JKZXSearchHistory where " + Filter;
        Cursor c = DB.rawQuery(sql, null);
        c.moveToFirst();
        int rc = c.getInt(0);
        c.close();
        return rc;
    }

    public JKZXSearchHistory Select(String KeyWord) {
        JKZXSearchHistory SearchHistory = null;
        // String.valueOf turns a null keyword into the text "null", so a null argument searches
        // for that literal. Returns the first match, or null when there is none.
        Cursor c = DB.rawQuery("SELECT * from JKZXSearchHistory where KeyWord=?", new String[]{String.valueOf(KeyWord)});
        if (c.getCount() > 0) {
            c.moveToFirst();
            SearchHistory = CursorToModel(c);
        }
        c.close();
        return SearchHistory;
    }

    /**
     * Reads KeyWord and Wtime by name from the row the caller has positioned; Wtime is read as a
     * long to hold the timestamp.
     */
    private JKZXSearchHistory CursorToModel(Cursor c) {
        JKZXSearchHistory SearchHistory = new JKZXSearchHistory();
        SearchHistory.KeyWord = c.getString(c.getColumnIndex("KeyWord"));
        SearchHistory.Wtime = c.getLong(c.getColumnIndex("Wtime"));
        return SearchHistory;
    }

    public List<JKZXSearchHistory> SelectAll() {
        List<JKZXSearchHistory> SearchHistoryList = new ArrayList<JKZXSearchHistory>();
        // Sorted by wtime descending, so the row with the largest timestamp comes first. SQLite
        // matches column names case-insensitively, so wtime and Wtime name the same column.
        Cursor c = DB.rawQuery("SELECT * from JKZXSearchHistory order by wtime desc", null);
        while (c.moveToNext()) {
            JKZXSearchHistory SearchHistory = CursorToModel(c);
            SearchHistoryList.add(SearchHistory);
        }
        c.close();
        return SearchHistoryList;
    }

    public List<JKZXSearchHistory> SelectByFilter(int TopCount, String Filter) {
        List<JKZXSearchHistory> SearchHistoryList = new ArrayList<JKZXSearchHistory>();
        // LIMIT 0,TopCount returns at most TopCount rows from the start. There is no ORDER BY, so
        // SQLite decides which rows those are.
        String sql = "SELECT  * From JKZXSearchHistory where " + Filter + " limit 0," + TopCount;


        Cursor c = DB.rawQuery(sql, null);
        while (c.moveToNext()) {
            JKZXSearchHistory SearchHistory = CursorToModel(c);
            SearchHistoryList.add(SearchHistory);
        }
        c.close();
        return SearchHistoryList;
    }

    public void InsertList(List<JKZXSearchHistory> JKZXSearchHistoryList) {
        // One transaction covers the whole list: a failing insert skips setTransactionSuccessful,
        // and the finally block rolls back everything inserted so far.
        DB.beginTransaction();

        try {
            for (JKZXSearchHistory SearchHistory : JKZXSearchHistoryList) {
                DB.execSQL("INSERT INTO JKZXSearchHistory(KeyWord,wtime) VALUES(?,?)",
                        new Object[]{SearchHistory.KeyWord, SearchHistory.Wtime});
            }
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }
    }

    /**
     * Null input opens and ends an empty transaction. On failure, the catch ends the transaction
     * and rethrows, which skips the trailing endTransaction.
     */
    public void Insert(JKZXSearchHistory SearchHistory) {
        DB.beginTransaction();
        if (SearchHistory != null) {
            try {
                DB.execSQL("INSERT INTO JKZXSearchHistory(KeyWord,wtime) VALUES(?,?)",
                        new Object[]{SearchHistory.KeyWord, SearchHistory.Wtime});
                DB.setTransactionSuccessful();
            } catch (Throwable e) {
                DB.endTransaction();
                throw e;
            }
        }
        DB.endTransaction();
    }

    public void Update(JKZXSearchHistory SearchHistory) {
        DB.beginTransaction();
        if (SearchHistory != null) {
            try {
                // Matches on KeyWord and writes the same KeyWord back, so in effect only wtime
                // changes; a keyword cannot be renamed through this method.
                DB.execSQL("Update JKZXSearchHistory set KeyWord=? ,wtime=? where KeyWord=?", new Object[]{SearchHistory.KeyWord, SearchHistory.Wtime, SearchHistory.KeyWord});
                DB.setTransactionSuccessful();
            } catch (Throwable e) {
                DB.endTransaction();
                throw e;
            }
        }
        DB.endTransaction();
    }

    public void UpdateWtime(String KeyWord) {
        DB.beginTransaction();
        try {
            // The new wtime is whatever function.GetTimestamp returns for the current Date, and
            // SelectAll sorts on this value. A keyword with no row updates nothing.
            long Timestamp =function.GetTimestamp(new Date());
            DB.execSQL("Update JKZXSearchHistory set wtime=? where KeyWord=?", new Object[]{ Timestamp,KeyWord});
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }

    }

    public void DelAll()
    {
        DB.beginTransaction();
        try {
            DB.execSQL("Delete from JKZXSearchHistory");
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }

    }
    public void Del(String  KeyWord)
    {
        DB.beginTransaction();
        try {
            // Removes every row with this keyword, which is bound as a parameter rather than
            // concatenated.
            DB.execSQL("Delete from JKZXSearchHistory where KeyWord=?", new Object[]{KeyWord});
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }

    }
    /**
     * Closes the shared connection; the other methods all need DB open, so call this last.
     */
    public void CloseDB()
    {
        DB.close();
    }



}
