/*
 * Keeps Hospital records in a local SQLite table and converts rows to and from Hospital objects.
 * The constructor opens one database handle through DbHelper, and every query and write reuses it
 * until CloseDB closes it. Reads use rawQuery and then CursorToHospital, which copies the current
 * row into a new object. Writes run execSQL inside a transaction that commits only when
 * setTransactionSuccessful is reached before endTransaction. Several methods place a
 * caller-supplied condition after WHERE, so those callers pass SQL text rather than plain values.
 */
package CacheDb;

import Model.Hospital;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class HospitalDbManage {
    private DbHelper DH;
    /**
     * The database handle is opened once in the constructor and stays open until CloseDB. It is
     * public, so other code may run statements on it directly.
     */
    public SQLiteDatabase DB;

    public HospitalDbManage(Context ctx)
    {
        DH=new DbHelper(ctx);
        DB=DH.OpenDatabase();
    }

    public int GetRsCount(String Filter)
    {
        // The filter is appended after WHERE as raw SQL, so it must be a complete condition. An
        // empty string leaves a bare WHERE and the query fails. count(*) always yields exactly one
        // row, so moveToFirst needs no check.
        Cursor c=DB.rawQuery("SELECT count(*) from Hospital where "+Filter,null);
        c.moveToFirst();
        int rc =c.getInt(0);
        c.close();
        return rc;
    }
    /**
     * Reads the row the cursor currently points at, so callers must position the cursor first.
     * Columns are looked up by name, so the result does not depend on the column order in the
     * table.
     */
    public Hospital CursorToHospital(Cursor c)
    {
        Hospital Hospital=new Hospital();
        Hospital.yyid=c.getInt(c.getColumnIndex("yyid"));
        Hospital.yymc=c.getString(c.getColumnIndex("yymc"));
        Hospital.yyLocation=c.getString(c.getColumnIndex("yyLocation"));
        Hospital.yyUid=c.getString(c.getColumnIndex("yyUid"));
        Hospital.sschengshi=c.getInt(c.getColumnIndex("sschengshi"));
        Hospital.yynotes =c.getString(c.getColumnIndex("yynotes"));
        // sortLetters has no column in the table, so this mapping always returns it as null.
        Hospital.sortLetters =null;
        return Hospital;
    }
    public Hospital Select(int yyid)
    {
        Hospital Hospital=null;
        Cursor c=DB.rawQuery("SELECT * from Hospital where yyid="+yyid,null);
        // When nothing matches, the method returns null. If several rows share the yyid, only the
        // first is mapped.
        if (c.getCount()>0)
        {
            c.moveToFirst();
            Hospital=CursorToHospital(c);
        }
        c.close();
        return Hospital;
    }

    public List<Hospital> SelectAll()
    {
        List<Hospital> HospitalList =new ArrayList<Hospital>();
        Cursor c=DB.rawQuery("SELECT * from Hospital ",null);
        // The cursor starts before the first row, so moveToNext both advances the cursor and ends
        // the loop. An empty table gives an empty list.
        while (c.moveToNext())
        {
            Hospital Hospital=CursorToHospital(c);
            HospitalList.add(Hospital);
        }
        c.close();
        return HospitalList;
    }

    public List<Hospital> SelectByFilter(String Filter)
    {
        List<Hospital> HospitalList =new ArrayList<Hospital>();
        Cursor c=DB.rawQuery("SELECT * From Hospital where "+Filter,null);
        while (c.moveToNext())
        {
            Hospital Hospital=CursorToHospital(c);
            HospitalList.add(Hospital);
        }
        c.close();
        return HospitalList;
    }

    public List<Hospital> SelectByFilter(int TopCount, String Filter)
    {
        List<Hospital> HospitalList =new ArrayList<Hospital>();
        // "limit 0,N" means offset 0 and at most N rows. For example, TopCount 10 returns the
        // first 10 matching rows in the order SQLite yields them.
        Cursor c=DB.rawQuery("SELECT  * From Hospital where "+Filter+" limit 0,"+TopCount,null);
        while (c.moveToNext())
        {
            Hospital Hospital=CursorToHospital(c);
            HospitalList.add(Hospital);
        }
        c.close();
        return HospitalList;
    }

    public void InsertList(List<Hospital> HospitalList)
    {
        // All rows are inserted under one transaction. If any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row from this
        // call.
        DB.beginTransaction();
        try
        {
            for (Hospital Hospital:HospitalList)
            {
                DB.execSQL("INSERT INTO Hospital(yyid,yymc,yyLocation,yyUid,sschengshi,yynotes) VALUES(?, ?, ?, ?,?,?)",
                        new Object[]{Hospital.yyid, Hospital.yymc, Hospital.yyLocation,Hospital.yyUid,Hospital.sschengshi, Hospital.yynotes});
            }
            DB.setTransactionSuccessful();
        }
        finally
        {
            DB.endTransaction();
        }
    }
    public void Insert(Hospital Hospital)
    {
        DB.beginTransaction();
        try
        {
        // A null argument skips both the insert and the success mark, so the transaction ends with
        // no change.
        if (Hospital!=null)
        {
            DB.execSQL("INSERT INTO Hospital(yyid,yymc,yyLocation,yyUid,sschengshi,yynotes) VALUES(?, ?, ?, ?,?,?)",
                    new Object[]{Hospital.yyid, Hospital.yymc, Hospital.yyLocation,Hospital.yyUid,Hospital.sschengshi, Hospital.yynotes});
            DB.setTransactionSuccessful();
        }
        }
        finally
        {
            DB.endTransaction();
        }
    }
    public void Update(Hospital Hospital)
    {
        DB.beginTransaction();
        try
        {
        if (Hospital!=null)
        {
            // yyid is both assigned and used as the WHERE key, so the row keeps its id. A Hospital
            // whose yyid matches no row changes nothing and raises no error.
            DB.execSQL("Update Hospital set yyid=? ,yymc=? , yyLocation=? ,yyUid=? , sschengshi=? ,yynotes=?  where yyid=?",
                    new Object[]{Hospital.yyid, Hospital.yymc, Hospital.yyLocation ,Hospital.yyUid,Hospital.sschengshi, Hospital.yynotes, Hospital.yyid});
            DB.setTransactionSuccessful();
        }
        }
        finally
        {
            DB.endTransaction();
        }
    }
    public void DelAll()
    {
        DB.beginTransaction();
        try
        {
            DB.execSQL("Delete from Hospital");
            DB.setTransactionSuccessful();
        }
        finally
        {
            DB.endTransaction();
        }
    }
    public void Del(int yyid)
    {
        DB.beginTransaction();
        try
        {
            // Removes only rows whose yyid equals the argument. If no row matches, the table is
            // unchanged and no error occurs.
            DB.execSQL("Delete from Hospital where yyid="+yyid);
            DB.setTransactionSuccessful();
        }
        finally
        {
            DB.endTransaction();
        }

    }

    public void DelByAreaCode(int sschengshi)
    {
        DB.beginTransaction();
        try
        {
            // Removes every row whose sschengshi equals the argument. For example, 5 clears all
            // rows stored with sschengshi 5 in one statement.
            DB.execSQL("Delete from Hospital where sschengshi="+sschengshi);
            DB.setTransactionSuccessful();
        }
        finally
        {
            DB.endTransaction();
        }
    }

    public void CloseDB()
    {
        // After this call every method of this instance fails on the closed handle. Construct a
        // new instance to reopen the database.
        DB.close();
    }
}
