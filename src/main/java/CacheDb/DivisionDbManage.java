/*
 * Reads and writes rows of the Division table in a local SQLite database and maps each row to a
 * Division object with ksid, ksmc, kssuyy and ksnotes. The constructor opens the database once
 * through DbHelper, and every method reuses that one handle, so CloseDB must be the last call.
 * Reads build a raw SELECT, walk the cursor and pass each row to CursorToDivision. Each write runs
 * in its own transaction, which commits only when setTransactionSuccessful is reached before
 * endTransaction.
 */
package CacheDb;

import Model.Division;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DivisionDbManage {

    private DbHelper DH;
    /**
     * Every method uses this handle, so once CloseDB has closed it, no further call on this
     * manager can be made.
     */
    public SQLiteDatabase DB;

    public DivisionDbManage(Context context) {
        DH = new DbHelper(context);
        DB = DH.OpenDatabase();
    }

    /**
     * Filter is placed after WHERE as raw SQL, so it must be a complete condition; for example
     * "kssuyy=3" runs SELECT count(*) from Division where kssuyy=3. count(*) always returns
     * exactly one row, so moveToFirst needs no check and a filter with no matches returns 0.
     */
    public int GetRsCount(String Filter) {
        int rc;
        Cursor c = DB.rawQuery("SELECT count(*) from Division where " + Filter, null);
        c.moveToFirst();
        rc = c.getInt(0);
        c.close();
        return rc;
    }

    /**
     * The caller must have moved the cursor onto a row that holds the ksid, ksmc, kssuyy and
     * ksnotes columns. Columns are looked up by name, so their order in the query does not matter.
     * sortLetter has no column and is left null.
     */
    public Division CursorToDivision(Cursor c) {
        Division Division = new Model.Division();
        Division.ksid = c.getInt(c.getColumnIndex("ksid"));
        Division.ksmc = c.getString(c.getColumnIndex("ksmc"));
        Division.kssuyy = c.getInt(c.getColumnIndex("kssuyy"));
        Division.ksnotes = c.getString(c.getColumnIndex("ksnotes"));
        Division.sortLetter = null;

        return Division;
    }

    public Division Select(int ksid) {
        Division Division = null;
        Cursor c = DB.rawQuery("SELECT * from Division where ksid=" + ksid, null);
        // Returns null when no row has this ksid; if several rows match, only the first is mapped.
        if (c.getCount() > 0) {
            c.moveToFirst();
            Division = CursorToDivision(c);
        }
        c.close();
        return Division;
    }

    public List<Division> SelectAll() {
        List<Model.Division> DivisionList = new ArrayList<Model.Division>();
        Cursor c = DB.rawQuery("SELECT * from Division ", null);
        // A fresh cursor sits before the first row, so moveToNext visits each row once. An empty
        // table gives an empty list, not null.
        while (c.moveToNext()) {
            Division Division = CursorToDivision(c);
            DivisionList.add(Division);
        }
        c.close();
        return DivisionList;
    }

    public List<Division> SelectByFilter(String Filter) {
        List<Model.Division> DivisionList = new ArrayList<Model.Division>();
        Cursor c = DB.rawQuery("SELECT * From Division where " + Filter, null);
        while (c.moveToNext()) {
            Division Division = CursorToDivision(c);
            DivisionList.add(Division);
        }
        c.close();
        return DivisionList;
    }

    public List<Division> SelectByFilter(int TopCount, String Filter) {
        List<Model.Division> DivisionList = new ArrayList<Model.Division>();
        // limit 0,N skips no rows and returns at most N. For example, TopCount 5 with 12 matches
        // gives the first 5 in the order SQLite returns them, and TopCount 0 gives an empty list.
        Cursor c = DB.rawQuery("SELECT  * From Division where " + Filter + " limit 0," + TopCount, null);
        while (c.moveToNext()) {
            Division Division = CursorToDivision(c);
            DivisionList.add(Division);
        }
        c.close();
        return DivisionList;
    }

    public void InsertList(List<Division> DivisionList) {
        // All inserts share one transaction. If any insert throws, endTransaction runs without the
        // success mark and none of the list is kept. A null list throws inside the try, so the
        // transaction is still ended.
        DB.beginTransaction();
        try {
            for (Division Division : DivisionList) {
                DB.execSQL("INSERT INTO Division(ksid,ksmc,kssuyy,ksnotes) VALUES(?, ?, ?,?)",
                        new Object[]{Division.ksid, Division.ksmc, Division.kssuyy,Division.ksnotes});
            }
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }
    }

    public void Insert(Division Division) {
        DB.beginTransaction();
        try {
            // A null argument writes nothing, because the transaction ends without being marked
            // successful.
            if (Division != null) {
                DB.execSQL("INSERT INTO Division(ksid,ksmc,kssuyy,ksnotes) VALUES(?, ?, ?,?)",
                        new Object[]{Division.ksid, Division.ksmc, Division.kssuyy, Division.ksnotes});
                DB.setTransactionSuccessful();
            }
        } finally {
            DB.endTransaction();
        }

    }

    public void Update(Division Division) {

        DB.beginTransaction();
        try {
            if (Division != null) {

                // ksid is both set and matched, so this call cannot change the key. If no row has
                // that ksid, nothing is updated and no row is inserted.
                DB.execSQL("Update Division set ksid=? ,ksmc=? , kssuyy=? ,ksnotes=?   where ksid=?", new Object[]{Division.ksid, Division.ksmc, Division.kssuyy, Division.ksnotes, Division.ksid});
                DB.setTransactionSuccessful();
            }
        } finally {
            DB.endTransaction();
        }
    }



    public void DelAll() {
        DB.beginTransaction();
        try {
            DB.execSQL("Delete from Division");
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }
    }

    public void Del(int ksid) {
        DB.beginTransaction();
        try {
            DB.execSQL("Delete from Division where ksid=" + ksid);
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }
    }
    /**
     * Removes every row whose kssuyy equals the argument, which may be any number of rows.
     */
    public void DelBykssuyy(int kssuyy) {
        DB.beginTransaction();
        try {
            DB.execSQL("Delete from Division where kssuyy=" + kssuyy);
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }
    }

    /**
     * Closes the handle opened in the constructor; call it only after the last use of this
     * manager.
     */
    public void CloseDB() {
        DB.close();
    }
}
