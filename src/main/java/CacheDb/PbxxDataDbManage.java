/*
 * Keeps PbxxData records in a local SQLite table keyed by zzid, and can drop rows by the pair
 * zzyyid and zzksid. The constructor opens one database handle through DbHelper, and every method
 * uses it until CloseDB. Queries map each row to a new PbxxData through CursorToPbxxData. All
 * writes run in a transaction that commits only when setTransactionSuccessful is reached before
 * endTransaction. Filter methods take raw SQL conditions that are placed after WHERE.
 */
package CacheDb;

import Model.PbxxData;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PbxxDataDbManage {
    private DbHelper DH;
    /**
     * This handle is shared by all methods of the instance, and it is public, so outside code can
     * also run statements on it.
     */
    public SQLiteDatabase DB;

    public PbxxDataDbManage(Context ctx)
    {
        DH=new DbHelper(ctx);
        DB=DH.OpenDatabase();
    }

    public int GetRsCount(String Filter)
    {
        // The filter follows WHERE unchanged, so it must be a whole condition; an empty string
        // produces invalid SQL. The count query always returns one row, so reading column 0 is
        // always valid.
        Cursor c=DB.rawQuery("SELECT count(*) from PbxxData where "+Filter,null);
        c.moveToFirst();
        int rc =c.getInt(0);
        c.close();
        return rc;
    }
    /**
     * Reads the current cursor row by column name, so the cursor must already be positioned. zzid,
     * zzyyid, zzksid, ysbh, rsxz and yyyrs become integers; the rest stay strings.
     */
    public PbxxData CursorToPbxxData(Cursor c)
    {
        PbxxData PbxxData=new PbxxData();
        PbxxData.zzid=c.getInt(c.getColumnIndex("zzid"));
        PbxxData.rq=c.getString(c.getColumnIndex("rq"));
        PbxxData.sj=c.getString(c.getColumnIndex("sj"));
        PbxxData.zzyy=c.getString(c.getColumnIndex("zzyy"));
        PbxxData.zzyyid=c.getInt(c.getColumnIndex("zzyyid"));
        PbxxData.zzks=c.getString(c.getColumnIndex("zzks"));
        PbxxData.zzksid=c.getInt(c.getColumnIndex("zzksid"));
        PbxxData.ysbh=c.getInt(c.getColumnIndex("ysbh"));
        PbxxData.ysxm=c.getString(c.getColumnIndex("ysxm"));
        PbxxData.rsxz=c.getInt(c.getColumnIndex("rsxz"));
        PbxxData.yyyrs=c.getInt(c.getColumnIndex("yyyrs"));
        PbxxData.zzfw=c.getString(c.getColumnIndex("zzfw"));
        PbxxData.zc=c.getString(c.getColumnIndex("zc"));
        PbxxData.xb=c.getString(c.getColumnIndex("xb"));

        return PbxxData;
    }

    public PbxxData Select(int zzid)
    {
        PbxxData PbxxData=null;
        Cursor c=DB.rawQuery("SELECT * from PbxxData where zzid="+zzid,null);
        // When zzid matches nothing, the method returns null. With duplicates, only the first row
        // is mapped.
        if (c.getCount()>0)
        {
            c.moveToFirst();
            PbxxData=CursorToPbxxData(c);
        }
        c.close();
        return PbxxData;
    }

    public List<PbxxData> SelectAll()
    {
        List<PbxxData> PbxxDataList =new ArrayList<PbxxData>();
        Cursor c=DB.rawQuery("SELECT * from PbxxData ",null);
        // moveToNext moves from before the first row, so an empty table yields an empty list.
        while (c.moveToNext())
        {
            PbxxData PbxxData=CursorToPbxxData(c);
            PbxxDataList.add(PbxxData);
        }
        c.close();
        return PbxxDataList;
    }

    public List<PbxxData> SelectByFilter(String Filter)
    {
        List<PbxxData> PbxxDataList =new ArrayList<PbxxData>();
        Cursor c=DB.rawQuery("SELECT * From PbxxData where "+Filter,null);
        while (c.moveToNext())
        {
            PbxxData PbxxData=CursorToPbxxData(c);
            PbxxDataList.add(PbxxData);
        }
        c.close();
        return PbxxDataList;
    }

    public List<PbxxData> SelectByFilter(int TopCount, String Filter)
    {
        List<PbxxData> PbxxDataList =new ArrayList<PbxxData>();
        // "limit 0,N" keeps at most N rows from offset 0. For example, TopCount 20 with filter
        // "zzyyid=3" returns up to the first 20 such rows.
        Cursor c=DB.rawQuery("SELECT  * From PbxxData where "+Filter+" limit 0,"+TopCount,null);
        while (c.moveToNext())
        {
            PbxxData PbxxData=CursorToPbxxData(c);
            PbxxDataList.add(PbxxData);
        }
        c.close();
        return PbxxDataList;
    }

    public void InsertList(List<PbxxData> PbxxDataList)
    {
        // All inserts share one transaction. A failure on any row skips setTransactionSuccessful,
        // so endTransaction discards the whole batch.
        DB.beginTransaction();
        try
        {
            for (PbxxData PbxxData:PbxxDataList)
            {
                // The values are bound by position, so the array must follow the 14-column list
                // exactly, with 14 placeholders and 14 values in the same order.
                DB.execSQL("INSERT INTO PbxxData(zzid,rq,sj,zzyy,zzyyid,zzks,zzksid,ysbh,ysxm,rsxz,yyyrs,zzfw,zc,xb) " +
                                "VALUES(?, ?, ?, ?,?,?,?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{PbxxData.zzid,PbxxData.rq, PbxxData.sj, PbxxData.zzyy,PbxxData.zzyyid, PbxxData.zzks, PbxxData.zzksid,PbxxData.ysbh,
                                PbxxData.ysxm,PbxxData.rsxz, PbxxData.yyyrs,PbxxData.zzfw,PbxxData.zc, PbxxData.xb});
            }
            DB.setTransactionSuccessful();
        }
        finally
        {
            DB.endTransaction();
        }
    }
    public void Insert(PbxxData PbxxData)
    {
        DB.beginTransaction();
        try
        {
            // setTransactionSuccessful sits at the end of the execSQL statement but still inside
            // this if block. A null argument therefore ends the transaction without committing.
            if (PbxxData!=null)
            {
                DB.execSQL("INSERT INTO PbxxData(zzid,rq,sj,zzyy,zzyyid,zzks,zzksid,ysbh,ysxm,rsxz,yyyrs,zzfw,zc,xb) " +
                                "VALUES(?, ?, ?, ?,?,?,?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{PbxxData.zzid,PbxxData.rq, PbxxData.sj, PbxxData.zzyy,PbxxData.zzyyid, PbxxData.zzks, PbxxData.zzksid,PbxxData.ysbh,
                                PbxxData.ysxm,PbxxData.rsxz, PbxxData.yyyrs,PbxxData.zzfw,PbxxData.zc, PbxxData.xb});                    DB.setTransactionSuccessful();
            }
        }
        finally
        {
            DB.endTransaction();
        }
    }
    public void Update(PbxxData PbxxData)
    {
        DB.beginTransaction();
        try
        {
            if (PbxxData!=null)
            {
                // The final zzid fills the WHERE placeholder while zzid is also set to itself, so
                // the key never changes. An unknown zzid updates no rows.
                DB.execSQL("Update PbxxData set zzid=? ,rq=? , sj=? ,zzyy=?  , zzyyid=?, zzks=?,zzksid=?,ysbh=?,ysxm=?,rsxz=?," +
                                "yyyrs=?,zzfw=?,zc=?,xb=? where zzid=?",
                        new Object[]{PbxxData.zzid, PbxxData.rq, PbxxData.sj, PbxxData.zzyy,PbxxData.zzyyid, PbxxData.zzks,
                                PbxxData.zzksid, PbxxData.ysbh, PbxxData.ysxm, PbxxData.rsxz, PbxxData.yyyrs,PbxxData.zzfw,
                                PbxxData.zc,PbxxData.xb, PbxxData.zzid});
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
            DB.execSQL("Delete from PbxxData");
            DB.setTransactionSuccessful();
        }
        finally
        {
            DB.endTransaction();
        }
    }
    public void Del(int Key)
    {
        DB.beginTransaction();
        try
        {
            // Deletes rows whose zzid equals Key. If none match, nothing changes and no error
            // occurs.
            DB.execSQL("Delete from PbxxData where zzid="+Key);
            DB.setTransactionSuccessful();
        }
        finally
        {
            DB.endTransaction();
        }
    }

    /**
     * The first argument is compared with zzyyid and the second with zzksid, although the SQL
     * lists zzksid first. For example, Del(3, 7) deletes rows where zzyyid is 3 and zzksid is 7.
     */
    public void Del(int zzyy,int zzks)
    {
        DB.beginTransaction();
        try
        {
            DB.execSQL("Delete from PbxxData where zzksid="+zzks+" and zzyyid="+zzyy);
            DB.setTransactionSuccessful();
        }
        finally
        {
            DB.endTransaction();
        }

    }
    public void CloseDB()
    {
        // Closes the shared handle, after which every method of this instance fails. Create a new
        // instance to reopen the database.
        DB.close();
    }
    
}
