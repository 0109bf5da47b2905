/*
 * Stores article entries (Id, Title, Wtime) in the JKZX_Article table and maps them to
 * JKZX_Article objects. The constructor opens one connection through DbHelper, DB shares it across
 * all methods, and CloseDB releases it. Reads go through CursorToModel, and writes run in per-call
 * transactions that commit only after setTransactionSuccessful. Inserts, updates and deletes work
 * by Id, while Select looks rows up by a KeyWord column.
 */
package HealthDb;

import Model.JKZX_Article;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class JKZX_ArticleDbManage {
    private DbHelper DH;
    public SQLiteDatabase DB;


    public JKZX_ArticleDbManage(Context context) {
        DH = new DbHelper(context);
        DB = DH.OpenDatabase();
    }

    /**
     * Filter must be a complete condition placed after "where"; count(*) always yields one row,
     * holding 0 when nothing matches.
     */
    public int GetRsCount(String Filter) {
        String sql = "SELECT count(*) from JKZX_Article where " + Filter;
        Cursor c = DB.rawQuery(sql, null);
        c.moveToFirst();
        int rc = c.getInt(0);
        c.close();
        return rc;
    }

    public JKZX_Article Select(String KeyWord) {
        JKZX_Article article = null;
        // Binds the keyword as a parameter and returns the first matching row, or null; a null
        // keyword becomes the text "null" through String.valueOf.
        Cursor c = DB.rawQuery("SELECT * from JKZX_Article where KeyWord=?", new String[]{String.valueOf(KeyWord)});
        if (c.getCount() > 0) {
            c.moveToFirst();
            article = CursorToModel(c);
        }
        c.close();
        return article;
    }

    /**
     * Reads only Id, Title and Wtime, the same three columns the insert statements write; the
     * caller must position the cursor first.
     */
    private JKZX_Article CursorToModel(Cursor c) {
        JKZX_Article article = new JKZX_Article();

        article.Id = c.getInt(c.getColumnIndex("Id"));
        article.Title = c.getString(c.getColumnIndex("Title"));
        article.Wtime = c.getLong(c.getColumnIndex("Wtime"));


        return article;
    }

    public List<JKZX_Article> SelectAll() {
        List<JKZX_Article> articleList = new ArrayList<JKZX_Article>();
        // Rows with the largest Wtime come first; SQLite treats wtime and Wtime as the same
        // column.
        Cursor c = DB.rawQuery("SELECT * from JKZX_Article order by wtime desc", null);
        while (c.moveToNext()) {
            JKZX_Article article = CursorToModel(c);
            articleList.add(article);
        }
        c.close();
        return articleList;
    }

    public List<JKZX_Article> SelectByFilter(int TopCount, String Filter) {
        List<JKZX_Article> articleList = new ArrayList<JKZX_Article>();
        // LIMIT 0,TopCount returns at most TopCount matching rows, starting from the first.
        String sql = "SELECT  * From JKZX_Article where " + Filter + " limit 0," + TopCount;


        Cursor c = DB.rawQuery(sql, null);
        while (c.moveToNext()) {
            JKZX_Article article = CursorToModel(c);
            articleList.add(article);
        }
        c.close();
        return articleList;
    }

    public void InsertList(List<JKZX_Article> JKZX_ArticleList) {
        // All items go in one transaction, so one failing insert rolls back the whole list.
        DB.beginTransaction();

        try {
            for (JKZX_Article item : JKZX_ArticleList) {
                DB.execSQL("INSERT INTO JKZX_Article(Id,Title,Wtime) VALUES(?,?,?)",
                        new Object[]{item.Id, item.Title,item.Wtime});
            }
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }
    }

    /**
     * Null input leaves nothing written. A failure ends the transaction in the catch and rethrows,
     * skipping the final endTransaction.
     */
    public void Insert(JKZX_Article article) {
        DB.beginTransaction();
        if (article != null) {
            try {
                DB.execSQL("INSERT INTO JKZX_Article(Id,Title,Wtime) VALUES(?,?,?)",
                        new Object[]{article.Id,article.Title, article.Wtime});
                DB.setTransactionSuccessful();
            } catch (Throwable e) {
                DB.endTransaction();
                throw e;
            }
        }
        DB.endTransaction();
    }

    public void Update(JKZX_Article article) {
        DB.beginTransaction();
        if (article != null) {
            try {
                // Finds the row by the article's Id and writes that same Id back, so only Title
                // and Wtime really change.
                DB.execSQL("Update JKZX_Article set Id=? , Title=?,Wtime=? where Id=?", new Object[]{article.Id, article.Title, article.Wtime, article.Id});
                DB.setTransactionSuccessful();
            } catch (Throwable e) {
                DB.endTransaction();
                throw e;
            }
        }
        DB.endTransaction();
    }

    public void DelAll()
    {
        DB.beginTransaction();
        try {
            DB.execSQL("Delete from JKZX_Article");
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }

    }
    public void Del(int  Id)
    {
        DB.beginTransaction();
        try {
            // Id is an int, so concatenation produces a plain numeric literal.
            DB.execSQL("Delete from JKZX_Article where Id=" + Id);
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }

    }
    /**
     * Closes the shared connection; no other method may be called after this.
     */
    public void CloseDB()
    {
        DB.close();
    }



}
