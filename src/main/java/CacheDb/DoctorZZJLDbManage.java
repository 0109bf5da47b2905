/*
 * Reads and writes DoctorZZJL rows (zzid, rq, sj, ysbh, rsxz, yyyrs, zt) in the local SQLite
 * database, and CursorToDoctorZZJL maps each row read to a DoctorZZJL object. Each row is tied to
 * a doctor through ysbh, which SelectByYSID and DelByYSID use to load or clear one doctor's
 * records. An instance either opens its own handle or borrows one through the second constructor.
 * With a borrowed handle, its transactions nest inside any transaction the lender has open. Every
 * write commits only when setTransactionSuccessful runs before endTransaction.
 */
package CacheDb;

import Model.DoctorZZJL;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DoctorZZJLDbManage {

    private DbHelper DH;
    public SQLiteDatabase DB;

    public DoctorZZJLDbManage(Context context) {
        DH = new DbHelper(context);
        DB = DH.OpenDatabase();
    }
    /**
     * Shares an already open handle instead of opening another. DoctorsDataDbManage builds one of
     * these per call, so its reads and writes join that class's transaction. CloseDB on an
     * instance built this way closes the lender's handle as well.
     */
    public DoctorZZJLDbManage(DbHelper Dh, SQLiteDatabase Db) {
        DH = Dh;
        DB = Db;
    }

    /**
     * Filter is raw SQL placed after WHERE and must be a full condition, such as "ysbh=7".
     * count(*) returns one row, so 0 comes back when nothing matches.
     */
    public int GetRsCount(String Filter) {
        int rc;
        Cursor c = DB.rawQuery("SELECT count(*) from DoctorZZJL where " + Filter, null);
        c.moveToFirst();
        rc = c.getInt(0);
        c.close();
        return rc;
    }

    /**
     * The cursor must be on a row that holds all seven columns, which are read by name. rq, sj and
     * zt are read as text; the other four are read as ints.
     */
    public DoctorZZJL CursorToDoctorZZJL(Cursor c) {
        DoctorZZJL DoctorZZJL = new DoctorZZJL();
        DoctorZZJL.zzid = c.getInt(c.getColumnIndex("zzid"));
        DoctorZZJL.rq = c.getString(c.getColumnIndex("rq"));
        DoctorZZJL.sj = c.getString(c.getColumnIndex("sj"));
        DoctorZZJL.ysbh = c.getInt(c.getColumnIndex("ysbh"));
        DoctorZZJL.rsxz = c.getInt(c.getColumnIndex("rsxz"));
        DoctorZZJL.yyyrs = c.getInt(c.getColumnIndex("yyyrs"));
        DoctorZZJL.zt = c.getString(c.getColumnIndex("zt"));
        return DoctorZZJL;
    }

    public DoctorZZJL Select(int zzid) {
        DoctorZZJL DoctorZZJL = null;
        Cursor c = DB.rawQuery("SELECT * from DoctorZZJL where zzid=" + zzid, null);
        // Returns null when no row has this zzid; if more than one row matches, only the first is
        // used.
        if (c.getCount() > 0) {
            c.moveToFirst();
            DoctorZZJL = CursorToDoctorZZJL(c);
        }
        c.close();
        return DoctorZZJL;
    }

    public List<DoctorZZJL> SelectAll() {
        List<DoctorZZJL> DoctorZZJLList = new ArrayList<DoctorZZJL>();
        Cursor c = DB.rawQuery("SELECT * from DoctorZZJL ", null);
        while (c.moveToNext()) {
            DoctorZZJL DoctorZZJL = CursorToDoctorZZJL(c);
            DoctorZZJLList.add(DoctorZZJL);
        }
        c.close();
        return DoctorZZJLList;
    }

    public List<DoctorZZJL> SelectByFilter(String Filter) {
        List<DoctorZZJL> DoctorZZJLList = new ArrayList<DoctorZZJL>();
        Cursor c = DB.rawQuery("SELECT * From DoctorZZJL where " + Filter, null);
        while (c.moveToNext()) {
            DoctorZZJL DoctorZZJL = CursorToDoctorZZJL(c);
            DoctorZZJLList.add(DoctorZZJL);
        }
        c.close();
        return DoctorZZJLList;
    }

    public List<DoctorZZJL> SelectByYSID(int YSID) {
        List<DoctorZZJL> DoctorZZJLList = new ArrayList<DoctorZZJL>();
        // SQLite matches column names regardless of case, so YSbh refers to the ysbh column.
        // Returns every record for that doctor, or an empty list.
        Cursor c = DB.rawQuery("SELECT * From DoctorZZJL where YSbh=" + YSID, null);
        while (c.moveToNext()) {
            DoctorZZJL DoctorZZJL = CursorToDoctorZZJL(c);
            DoctorZZJLList.add(DoctorZZJL);
        }
        c.close();
        return DoctorZZJLList;
    }

    public List<DoctorZZJL> SelectByFilter(int TopCount, String Filter) {
        List<DoctorZZJL> DoctorZZJLList = new ArrayList<DoctorZZJL>();
        // limit 0,N returns at most the first N matching rows; for example, TopCount 3 with 10
        // matches yields 3.
        Cursor c = DB.rawQuery("SELECT  * From DoctorZZJL where " + Filter + " limit 0," + TopCount, null);
        while (c.moveToNext()) {
            DoctorZZJL DoctorZZJL = CursorToDoctorZZJL(c);
            DoctorZZJLList.add(DoctorZZJL);
        }
        c.close();
        return DoctorZZJLList;
    }

    /**
     * The loop runs inside one transaction, so either every record in the list is stored or, if
     * one insert throws, none is. When this is nested in a caller's transaction on the same
     * handle, a failure here also stops the caller's transaction from committing. A null list
     * throws NullPointerException; an empty list writes nothing.
     */
    public void InsertList(List<DoctorZZJL> DoctorZZJLList) {
        DB.beginTransaction();
        try {
            for (DoctorZZJL DoctorZZJL : DoctorZZJLList) {
                DB.execSQL("INSERT INTO DoctorZZJL(zzid,rq,sj,ysbh,rsxz,yyyrs,zt) VALUES(?, ?, ?, ?,?,?,?)",
                        new Object[]{DoctorZZJL.zzid, DoctorZZJL.rq, DoctorZZJL.sj, DoctorZZJL.ysbh, DoctorZZJL.rsxz,DoctorZZJL.yyyrs, DoctorZZJL.zt});
            }
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }
    }

    public void Insert(DoctorZZJL DoctorZZJL) {
        DB.beginTransaction();
        try {
            // A null record leaves the transaction unmarked, so nothing is written.
            if (DoctorZZJL != null) {
                DB.execSQL("INSERT INTO DoctorZZJL(zzid,rq,sj,ysbh,rsxz,yyyrs,zt) VALUES(?, ?, ?, ?,?,?,?)",
                        new Object[]{DoctorZZJL.zzid, DoctorZZJL.rq, DoctorZZJL.sj,DoctorZZJL.ysbh, DoctorZZJL.rsxz,DoctorZZJL.yyyrs, DoctorZZJL.zt});
                DB.setTransactionSuccessful();
            }
        } finally {
            DB.endTransaction();
        }

    }

    public void Update(DoctorZZJL DoctorZZJL) {

        DB.beginTransaction();
        try {
            if (DoctorZZJL != null) {

                // zzid is set to itself and also used as the match key, so the key never changes.
                // A zzid with no row changes nothing.
                DB.execSQL("Update DoctorZZJL set zzid=? ,rq=? , sj=? ,ysbh=?  , rsxz=?, yyyrs=?, zt=?  where zzid=?",
                        new Object[]{DoctorZZJL.zzid, DoctorZZJL.rq, DoctorZZJL.sj, DoctorZZJL.ysbh, DoctorZZJL.rsxz, DoctorZZJL.yyyrs, DoctorZZJL.zt, DoctorZZJL.zzid});
                DB.setTransactionSuccessful();
            }
        } finally {
            DB.endTransaction();
        }
    }


    public void DelAll() {
        DB.beginTransaction();
        try {
            DB.execSQL("Delete from DoctorZZJL");
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }
    }

    public void Del(int Key) {
        DB.beginTransaction();
        try {
            DB.execSQL("Delete from DoctorZZJL where zzid=" + Key);
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }
    }
    /**
     * Clears every record for one doctor. DoctorsDataDbManage.Update calls this before it
     * reinserts the doctor's current list.
     */
    public void DelByYSID(int YSID) {
        DB.beginTransaction();
        try {
            DB.execSQL("Delete from DoctorZZJL where ysbh=" + YSID + " ");
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }
    }

    /**
     * Closes DB; for an instance built with the second constructor, this is the handle of the
     * manager that lent it.
     */
    public void CloseDB() {
        DB.close();
    }
}
