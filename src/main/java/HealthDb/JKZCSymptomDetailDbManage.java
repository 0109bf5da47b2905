/*
 * Wraps the SymptomDetail table, turning its rows into JKZC_SymptomDetails objects and writing
 * those objects back. The constructor opens one connection through DbHelper, and every method
 * reuses the shared DB field until CloseDB closes it. Reads go through rawQuery and the shared
 * CursorToModel mapper. Each write runs in its own transaction, which commits only if
 * setTransactionSuccessful is reached before endTransaction. The IsCollection column, a 0/1 flag,
 * has its own query and update path.
 */
package HealthDb;

import Model.JKZC_SymptomDetails;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class JKZCSymptomDetailDbManage {
    private DbHelper DH;
    /**
     * Public, so code outside this class can use the same connection; it is set once in the
     * constructor and read by every method here.
     */
    public SQLiteDatabase DB;


    public JKZCSymptomDetailDbManage(Context context) {
        DH = new DbHelper(context);
        DB = DH.OpenDatabase();
    }

    /**
     * Filter is pasted after "where", so it must be a complete, non-empty SQL condition; for
     * example, "IsCollection=1" gives SELECT count(*) from SymptomDetail where IsCollection=1.
     * count(*) always returns exactly one row, so moveToFirst and getInt(0) always find a value,
     * and a filter that matches nothing gives 0.
     */
    public int GetRsCount(String Filter) {
        String sql = "SELECT count(*) from SymptomDetail where " + Filter;
        Cursor c = DB.rawQuery(sql, null);
        c.moveToFirst();
        int rc = c.getInt(0);
        c.close();
        return rc;
    }

    /**
     * Returns the first row whose Id equals the argument, or null when none matches; the getCount
     * check keeps CursorToModel from reading a cursor that has no current row.
     */
    public JKZC_SymptomDetails Select(int Id) {
        JKZC_SymptomDetails SymptomDetail = null;
        Cursor c = DB.rawQuery("SELECT * from SymptomDetail where Id=" + Id, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            SymptomDetail = CursorToModel(c);
        }
        c.close();
        return SymptomDetail;
    }

    /**
     * Reads the current cursor row by column name, so column order does not matter, but every
     * listed column must be present, which SELECT * provides. Callers must position the cursor
     * before calling.
     */
    private JKZC_SymptomDetails CursorToModel(Cursor c) {
        JKZC_SymptomDetails SymptomDetail = new JKZC_SymptomDetails();
        SymptomDetail.Id = c.getInt(c.getColumnIndex("Id"));
        SymptomDetail.nameCh = c.getString(c.getColumnIndex("nameCh"));
        SymptomDetail.nameGiven = c.getString(c.getColumnIndex("nameGiven"));
        SymptomDetail.Pidtype = c.getString(c.getColumnIndex("Pidtype"));
        SymptomDetail.PositionCls = c.getString(c.getColumnIndex("PositionCls"));
        SymptomDetail.CrowdCls = c.getString(c.getColumnIndex("CrowdCls"));
        SymptomDetail.Introduction = c.getString(c.getColumnIndex("Introduction"));
        SymptomDetail.IsCollection = c.getInt(c.getColumnIndex("IsCollection"));
        return SymptomDetail;
    }

    /**
     * There is no ORDER BY, so rows come back in whatever order SQLite scans them; an empty table
     * gives an empty list, never null.
     */
    public List<JKZC_SymptomDetails> SelectAll() {
        List<JKZC_SymptomDetails> SymptomDetailsList = new ArrayList<JKZC_SymptomDetails>();
        Cursor c = DB.rawQuery("SELECT * from SymptomDetail ", null);
        while (c.moveToNext()) {
            JKZC_SymptomDetails SymptomDetail = CursorToModel(c);
            SymptomDetailsList.add(SymptomDetail);
        }
        c.close();
        return SymptomDetailsList;
    }
    /**
     * Same as SelectAll but keeps only rows whose flag is 1, the value UpdateIsCollection writes.
     */
    public List<JKZC_SymptomDetails> SelectAll_IsCollection() {
        List<JKZC_SymptomDetails> SymptomDetailsList = new ArrayList<JKZC_SymptomDetails>();
        Cursor c = DB.rawQuery("SELECT * from SymptomDetail where  IsCollection=1", null);
        while (c.moveToNext()) {
            JKZC_SymptomDetails SymptomDetail = CursorToModel(c);
            SymptomDetailsList.add(SymptomDetail);
        }
        c.close();
        return SymptomDetailsList;
    }

    public List<JKZC_SymptomDetails> SelectByFilter(int TopCount, String Filter) {
        List<JKZC_SymptomDetails> SymptomDetailsList = new ArrayList<JKZC_SymptomDetails>();
        // LIMIT 0,TopCount skips no rows and returns at most TopCount; with TopCount 5 and 12
        // matches, the list holds the first 5. Filter follows the same rules as in GetRsCount.
        String sql = "SELECT  * From SymptomDetail where " + Filter + " limit 0," + TopCount;


        Cursor c = DB.rawQuery(sql, null);
        while (c.moveToNext()) {
            JKZC_SymptomDetails SymptomDetail = CursorToModel(c);
            SymptomDetailsList.add(SymptomDetail);
        }
        c.close();
        return SymptomDetailsList;
    }

    /**
     * The whole list goes in one transaction: if any INSERT throws, setTransactionSuccessful is
     * skipped and the finally block rolls back every row inserted so far, so the list is stored
     * whole or not at all.
     */
    public void InsertList(List<JKZC_SymptomDetails> SymptomDetailList) {
        DB.beginTransaction();

        try {
            for (JKZC_SymptomDetails SymptomDetails : SymptomDetailList) {
                DB.execSQL("INSERT INTO SymptomDetail(Id,nameCh,nameGiven,Pidtype,PositionCls,CrowdCls,Introduction,IsCollection) VALUES(?,?,?,?,?,?,?,?)",
                        new Object[]{SymptomDetails.Id, SymptomDetails.nameCh, SymptomDetails.nameGiven, SymptomDetails.Pidtype, SymptomDetails.PositionCls, SymptomDetails.CrowdCls, SymptomDetails.Introduction, SymptomDetails.IsCollection});
            }
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }
    }

    /**
     * A null argument still opens and ends a transaction, but nothing is marked successful, so
     * nothing is written. If the INSERT fails, the catch ends the transaction and rethrows, which
     * skips the final endTransaction so it runs only once.
     */
    public void Insert(JKZC_SymptomDetails SymptomDetail) {
        DB.beginTransaction();
        if (SymptomDetail != null) {
            try {
                DB.execSQL("INSERT INTO SymptomDetail(Id,nameCh,nameGiven,Pidtype,PositionCls,CrowdCls,Introduction,IsCollection) VALUES(?,?,?,?,?,?,?,?)",
                        new Object[]{SymptomDetail.Id, SymptomDetail.nameCh, SymptomDetail.nameGiven, SymptomDetail.Pidtype, SymptomDetail.PositionCls, SymptomDetail.CrowdCls, SymptomDetail.Introduction, SymptomDetail.IsCollection});
                DB.setTransactionSuccessful();
            } catch (Throwable e) {
                DB.endTransaction();
                throw e;
            }
        }
        DB.endTransaction();
    }

    public void Update(JKZC_SymptomDetails SymptomDetails) {
        DB.beginTransaction();
        if (SymptomDetails != null) {
            try {
                // Matches the row by the model's Id and writes that same Id back, so the key stays
                // the same; every other column is overwritten with the model's values. Null input
                // and failures are handled as in Insert.
                DB.execSQL("Update SymptomDetail set Id=? ,nameCh=?, nameGiven=?,Pidtype=?,PositionCls=?,CrowdCls=?, Introduction=?,IsCollection=? where Id=?", new Object[]{SymptomDetails.Id, SymptomDetails.nameCh, SymptomDetails.nameGiven, SymptomDetails.Pidtype, SymptomDetails.PositionCls, SymptomDetails.CrowdCls, SymptomDetails.Introduction,  SymptomDetails.IsCollection,SymptomDetails.Id});
                DB.setTransactionSuccessful();
            } catch (Throwable e) {
                DB.endTransaction();
                throw e;
            }
        }
        DB.endTransaction();
    }

    public void UpdateIsCollection(int Id,int IsCollection) {
        DB.beginTransaction();
        try {
            // Changes only the flag and leaves the other columns as they are; an Id with no row
            // updates nothing and the transaction still commits.
            DB.execSQL("Update SymptomDetail set IsCollection=?  where Id=?",
                    new Object[]{IsCollection, Id});
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }

    }

    public void DelAll()
    {
        DB.beginTransaction();
        try {
            DB.execSQL("Delete from SymptomDetail");
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }

    }
    public void Del(int Id)
    {
        DB.beginTransaction();
        try {
            // Id is an int, so concatenating it yields a plain numeric literal in the SQL.
            DB.execSQL("Delete from SymptomDetail where Id=" + Id);
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }

    }
    /**
     * Closes the shared connection; every other method uses DB, so this must be the last call on
     * the object.
     */
    public void CloseDB()
    {
        DB.close();
    }



}
