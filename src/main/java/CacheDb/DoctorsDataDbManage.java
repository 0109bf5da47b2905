/*
 * Reads and writes doctor rows in the DoctorsData table and keeps each doctor's DoctorZZJL records
 * in step, linking DoctorsData.ysid to DoctorZZJL.ysbh. Every doctor read goes through
 * CursorToDoctorsData, which also loads that doctor's zzjl list with a query on DoctorZZJL, so
 * reading n doctors runs n extra queries. Insert, InsertList and Update build a DoctorZZJLDbManage
 * on the same handle. Its nested transactions join the outer one, so a doctor and its records are
 * stored or rolled back together. The handle opened in the constructor serves all methods until
 * CloseDB.
 */
package CacheDb;

import Model.DoctorsData;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DoctorsDataDbManage {

    private DbHelper DH;
    public SQLiteDatabase DB;
    public Context Context;
    public DoctorsDataDbManage(Context context) {
        DH = new DbHelper(context);
        DB = DH.OpenDatabase();
        Context = context;
    }

    /**
     * Filter is raw SQL after WHERE and must be a full condition, such as "SsyyID=2 and SsksID=5".
     * count(*) yields one row, so no match returns 0; unlike the select methods, this loads no
     * zzjl records.
     */
    public int GetRsCount(String Filter) {
        int rc;
        Cursor c = DB.rawQuery("SELECT count(*) from DoctorsData where " + Filter, null);
        c.moveToFirst();
        rc = c.getInt(0);
        c.close();
        return rc;
    }

    /**
     * The cursor must be on a DoctorsData row holding all eleven columns, which are read by name.
     * zzjl is filled by a second query on the same handle, so it holds this doctor's DoctorZZJL
     * rows, or an empty list when there are none. sortLetter has no column and stays null.
     */
    public DoctorsData CursorToDoctorsData(Cursor c) {
        DoctorsData DoctorsData = new DoctorsData();
        DoctorsData.ysid = c.getInt(c.getColumnIndex("ysid"));
        DoctorsData.Ysxm = c.getString(c.getColumnIndex("Ysxm"));
        DoctorsData.FaceImg = c.getString(c.getColumnIndex("FaceImg"));
        DoctorsData.Ssyy = c.getString(c.getColumnIndex("Ssyy"));
        DoctorsData.SsyyID = c.getInt(c.getColumnIndex("SsyyID"));
        DoctorsData.Ssks = c.getString(c.getColumnIndex("Ssks"));
        DoctorsData.SsksID = c.getInt(c.getColumnIndex("SsksID"));
        DoctorsData.Zc = c.getString(c.getColumnIndex("Zc"));
        DoctorsData.Xb = c.getString(c.getColumnIndex("Xb"));
        DoctorsData.Jsfw = c.getString(c.getColumnIndex("Jsfw"));
        DoctorsData.Zzsj = c.getString(c.getColumnIndex("Zzsj"));
        DoctorsData.zzjl = null;
        // Passes DH and DB rather than a Context, so no second database handle is opened while the
        // outer cursor is still being read.
        DoctorZZJLDbManage DoctorZZJLDbManage = new DoctorZZJLDbManage(DH,DB);
        DoctorsData.zzjl = DoctorZZJLDbManage.SelectByYSID(DoctorsData.ysid);
        DoctorsData.sortLetter = null;
        return DoctorsData;
    }

    public DoctorsData Select(int ysid) {
        DoctorsData DoctorsData = null;
        Cursor c = DB.rawQuery("SELECT * from DoctorsData where ysid=" + ysid, null);
        // Returns null when no doctor has this ysid.
        if (c.getCount() > 0) {
            c.moveToFirst();
            DoctorsData = CursorToDoctorsData(c);
        }
        c.close();
        return DoctorsData;
    }

    public List<DoctorsData> SelectBySsYyAndSsKs(int SsyyID, int SsksID){
        List<DoctorsData> DoctorsDataList = new ArrayList<DoctorsData>();
        // Both ids must match. For example, SsyyID 2 with SsksID 5 returns only doctors with
        // exactly that pair, each with its zzjl list loaded.
        Cursor c = DB.rawQuery("SELECT * from DoctorsData where SsyyID=" + SsyyID +" and SsksID="+SsksID, null);
        while (c.moveToNext()) {
            DoctorsData DoctorsData = CursorToDoctorsData(c);
            DoctorsDataList.add(DoctorsData);
        }
        c.close();
        return DoctorsDataList;
    }

    public List<DoctorsData> SelectAll() {
        List<DoctorsData> DoctorsDataList = new ArrayList<DoctorsData>();
        Cursor c = DB.rawQuery("SELECT * from DoctorsData ", null);
        while (c.moveToNext()) {
            DoctorsData DoctorsData = CursorToDoctorsData(c);
            DoctorsDataList.add(DoctorsData);
        }
        c.close();
        return DoctorsDataList;
    }

    public List<DoctorsData> SelectByFilter(String Filter) {
        List<DoctorsData> DoctorsDataList = new ArrayList<DoctorsData>();
        Cursor c = DB.rawQuery("SELECT * From DoctorsData where " + Filter, null);
        while (c.moveToNext()) {
            DoctorsData DoctorsData = CursorToDoctorsData(c);
            DoctorsDataList.add(DoctorsData);
        }
        c.close();
        return DoctorsDataList;
    }

    public List<DoctorsData> SelectByFilter(int TopCount, String Filter) {
        List<DoctorsData> DoctorsDataList = new ArrayList<DoctorsData>();
        // limit 0,N caps the result at the first N matches, and each doctor returned still costs
        // one DoctorZZJL query.
        Cursor c = DB.rawQuery("SELECT  * From DoctorsData where " + Filter + " limit 0," + TopCount, null);
        while (c.moveToNext()) {
            DoctorsData DoctorsData = CursorToDoctorsData(c);
            DoctorsDataList.add(DoctorsData);
        }
        c.close();
        return DoctorsDataList;
    }

    /**
     * Each doctor row and its zzjl records are inserted inside one outer transaction. The nested
     * InsertList transaction on the same handle joins it, so a failure anywhere discards the whole
     * list. A null list, or a doctor whose zzjl is null, throws NullPointerException and nothing
     * is kept.
     */
    public void InsertList(List<DoctorsData> DoctorsDataList) {
        DB.beginTransaction();
        try {
            for (DoctorsData DoctorsData : DoctorsDataList) {
                DB.execSQL("INSERT INTO DoctorsData(ysid,Ysxm,FaceImg,Ssyy,SsyyID,Ssks,SsksID,Zc,Xb,Jsfw,Zzsj) VALUES(?, ?, ?, ?,?,?,?, ?, ?, ?, ?)",
                        new Object[]{DoctorsData.ysid, DoctorsData.Ysxm, DoctorsData.FaceImg, DoctorsData.Ssyy,DoctorsData.SsyyID,DoctorsData.Ssks, DoctorsData.SsksID,DoctorsData.Zc, DoctorsData.Xb, DoctorsData.Jsfw, DoctorsData.Zzsj});
                DoctorZZJLDbManage DoctorZZJLDbManage = new DoctorZZJLDbManage(DH,DB);
                DoctorZZJLDbManage.InsertList(DoctorsData.zzjl);
            }
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }
    }

    public void Insert(DoctorsData DoctorsData) {
        DB.beginTransaction();
        try {
            // A null doctor leaves the transaction unmarked, so neither the doctor nor any record
            // is written.
            if (DoctorsData != null) {
                DB.execSQL("INSERT INTO DoctorsData(ysid,Ysxm,FaceImg,Ssyy,SsyyID,Ssks,SsksID,Zc,Xb,Jsfw,Zzsj) VALUES(?, ?, ?, ?,?,?,?, ?, ?, ?, ?)",
                        new Object[]{DoctorsData.ysid, DoctorsData.Ysxm, DoctorsData.FaceImg, DoctorsData.Ssyy,DoctorsData.SsyyID,DoctorsData.Ssks, DoctorsData.SsksID,DoctorsData.Zc, DoctorsData.Xb, DoctorsData.Jsfw, DoctorsData.Zzsj});
                DoctorZZJLDbManage DoctorZZJLDbManage = new DoctorZZJLDbManage(DH,DB);
                DoctorZZJLDbManage.InsertList(DoctorsData.zzjl);
                DB.setTransactionSuccessful();
            }
        } finally {
            DB.endTransaction();
        }

    }

    public void Update(DoctorsData DoctorsData) {

        DB.beginTransaction();
        try {
            if (DoctorsData != null) {
                // ysid is set to itself and used as the match key, so the doctor's key stays
                // fixed.
                DB.execSQL("Update DoctorsData set ysid=? ,Ysxm=? , FaceImg=? ,Ssyy=?  , SsyyID=?, Ssks=?,SsksID=?,Zc=?,Xb=?,Jsfw=?,Zzsj=? where ysid=?",
                        new Object[]{DoctorsData.ysid, DoctorsData.Ysxm, DoctorsData.FaceImg, DoctorsData.Ssyy, DoctorsData.SsyyID,DoctorsData.Ssks,DoctorsData.SsksID,DoctorsData.Zc, DoctorsData.Xb, DoctorsData.Jsfw, DoctorsData.Zzsj, DoctorsData.ysid});
                DoctorZZJLDbManage DoctorZZJLDbManage = new DoctorZZJLDbManage(DH,DB);
                // Old records are deleted before the current list is inserted; without the delete,
                // the doctor's earlier rows would stay alongside the new ones. Both steps share
                // the outer transaction, so if the insert throws, the deleted rows are restored.
                DoctorZZJLDbManage.DelByYSID(DoctorsData.ysid);
                DoctorZZJLDbManage.InsertList(DoctorsData.zzjl);
                DB.setTransactionSuccessful();
            }
        } finally {
            DB.endTransaction();
        }
    }


    /**
     * Empties DoctorsData only; this method does not touch DoctorZZJL rows.
     */
    public void DelAll() {
        DB.beginTransaction();
        try {
            DB.execSQL("Delete from DoctorsData");
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }
    }

    /**
     * Removes one doctor row by ysid and leaves that doctor's DoctorZZJL rows as they are, unlike
     * Del(int, int).
     */
    public void Del(int Key) {
        DB.beginTransaction();
        try {
            DB.execSQL("Delete from DoctorsData where ysid=" + Key);
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }
    }

    /**
     * The matching doctors are read first because their ysid values are needed to clear DoctorZZJL
     * by ysbh, and that lookup would find nothing once the DoctorsData rows were gone. All deletes
     * share one transaction, so if one fails, both tables stay as they were.
     */
    public void Del(int SsyyID,int SsksID) {
        DB.beginTransaction();
        try {
            List<DoctorsData> List1 = SelectBySsYyAndSsKs(SsyyID,SsksID);
            for(DoctorsData doctor:List1){
                DB.execSQL("Delete from DoctorZZJL where ysbh=" + doctor.ysid + " ");
            }
            DB.execSQL("Delete from DoctorsData where SsyyID=" + SsyyID +" and SsksID="+SsksID);
            DB.setTransactionSuccessful();
        } finally {
            DB.endTransaction();
        }
    }

    /**
     * Closes the handle that is also lent to the DoctorZZJLDbManage instances this class creates,
     * so none of them can be used afterward.
     */
    public void CloseDB() {
        DB.close();
    }
}
