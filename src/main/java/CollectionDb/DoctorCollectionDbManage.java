/*
 * Stores a user's collected doctors in the Doctor_Collection table of the shared jk_new.db3
 * database. The constructor opens the database through DBHelper, which may first copy it from the
 * app resources, and keeps the handle in the public DB field that every method uses until CloseDB
 * closes it. Reads turn cursor rows into DoctorCollection objects through CursorToModel. Each
 * write runs inside its own transaction, so a write either commits whole or leaves the table
 * unchanged.
 */
package CollectionDb;

import Model.DoctorCollection;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DoctorCollectionDbManage {
	private DBHelper DH;
	/**
	 * Public handle that callers may also query directly. It stays open from construction until
	 * CloseDB; after that, every method here works on a closed database and throws.
	 */
	public SQLiteDatabase DB;
	public DoctorCollectionDbManage(Context context) {
		DH=new DBHelper(context);
		this.DB=DH.OpenDatabase();
	}
	/**
     * 查询表的记录总数
     * @param Filter (condiction)
     * 查询条件
     */
	public int GetRsCount(String Filter){
    	int rc;
    	// Filter is pasted after WHERE as raw SQL, so it must be a complete condition such as
    	// DOCTOR_ID>10. An empty string leaves a bare WHERE and the query raises an error.
    	// count(*) yields exactly one row, so moveToFirst always lands on the result.
    	Cursor c = DB.rawQuery("SELECT count(*) from Doctor_Collection where "+Filter, null);
        c.moveToFirst();
        rc=c.getInt(0);
        c.close();
        return rc;
    }
	/**
	 * 按 DOCTOR_ID 查询某一条记录，如果没有满足条件的则返回 Null。
	 * @param DoctorId (DOCTOR_ID)
	 * @return DoctorCollection
	 */
	public DoctorCollection Select(int DoctorId) {
		DoctorCollection DoctorCollection=null;
		Cursor c = DB.rawQuery("SELECT * from Doctor_Collection where DOCTOR_ID="+DoctorId, null);
		// With no matching row the method returns null rather than an object. If several rows
		// share one DOCTOR_ID, only the first is mapped.
		if(c.getCount()>0){
			c.moveToFirst();
			DoctorCollection=CursorToModel(c);   
		}
	    c.close();
	    return DoctorCollection;
	}
	/**
	 * 在 Cursor上读取出 DoctorCollection 内容
	 * @param c
	 * 游标
	 * @return DoctorCollection
	 */
	public DoctorCollection CursorToModel(Cursor c){
		DoctorCollection DoctorCollection=new DoctorCollection();        
		// Columns are looked up by name, so a cursor from a narrower SELECT or a count query,
		// which lacks these eleven columns, cannot be mapped here.
		DoctorCollection.DoctorId=c.getInt(c.getColumnIndex("DOCTOR_ID"));
		DoctorCollection.DoctorName=c.getString(c.getColumnIndex("DOCTOR_NAME"));
		DoctorCollection.DoctorSex=c.getString(c.getColumnIndex("DOCTOR_SEX"));
        DoctorCollection.DoctorTitle=c.getString(c.getColumnIndex("DOCTOR_TITLE"));
        DoctorCollection.DoctorHospital=c.getString(c.getColumnIndex("DOCTOR_HOSPITAL"));
        DoctorCollection.DoctorHospitalId=c.getInt(c.getColumnIndex("DOCTOR_HOSPITALID"));
        DoctorCollection.DoctorDivition=c.getString(c.getColumnIndex("DOCTOR_DIVITION"));
        DoctorCollection.DoctorDivitionId=c.getInt(c.getColumnIndex("DOCTOR_DIVITIONID"));
        DoctorCollection.DoctorArea=c.getString(c.getColumnIndex("DOCTOR_AREA"));
        DoctorCollection.DoctorAreaCode=c.getInt(c.getColumnIndex("DOCTOR_AREACODE"));
        DoctorCollection.DoctorFaceImg=c.getString(c.getColumnIndex("DOCTOR_FACEIMG"));
        return DoctorCollection;
	}
	/**
	 * 查询 DoctorCollection 表中所有记录
	 * @return List<DoctorCollection>
	 */
	public List<DoctorCollection> SelectAll() {
		List<DoctorCollection> DocotorCollectionList = new ArrayList<DoctorCollection>(); 
	    Cursor c = DB.rawQuery("SELECT * from Doctor_Collection order by DOCTOR_ID asc", null);
	    // The cursor starts before the first row, so moveToNext visits every row. An empty table
	    // yields an empty list, never null.
	    while (c.moveToNext()) {
	    	DoctorCollection DoctorCollection =CursorToModel(c);
	        DocotorCollectionList.add(DoctorCollection);
	    }
	    c.close();
	    return DocotorCollectionList;
	}
	/**
	 * 按条件查询
	 * @param TopCount
	 * 返回的记录条数
	 * @param Filter
	 * 查询条件
	 * @return List<DoctorCollection>
	 */
	public List<DoctorCollection> SelectByFilter(int TopCount,String Filter){
	    List<DoctorCollection> DoctorCollectionsList = new ArrayList<DoctorCollection>(); 
	    // LIMIT 0,TopCount skips nothing and returns at most TopCount rows. For example, TopCount
	    // 5 on 12 matches gives 5 rows in whatever order SQLite produces, since there is no ORDER
	    // BY.
	    Cursor c = DB.rawQuery("SELECT  * From Doctor_Collection where "+Filter+" limit 0,"+TopCount, null);
	    while (c.moveToNext()) {
	    	DoctorCollection DoctorCollection =CursorToModel(c);
	        DoctorCollectionsList.add(DoctorCollection);
	    }
	    c.close();
	    return DoctorCollectionsList;
	}
	/**
	 * 插入 DoctorCollectionList 到 DoctorCollection 表中
	 * @param DoctorCollectionList
	 */
	public void InsertList(List<DoctorCollection> DoctorCollectionList) {
	    // One transaction covers the whole list. If any insert throws, setTransactionSuccessful is
	    // never reached and endTransaction rolls back the rows already added. An empty list
	    // commits nothing.
	    this.DB.beginTransaction();
	    try {
	        for (DoctorCollection DoctorCollection : DoctorCollectionList) {
	            this.DB.execSQL("INSERT INTO Doctor_Collection(DOCTOR_ID,DOCTOR_NAME,DOCTOR_SEX,DOCTOR_TITLE,DOCTOR_HOSPITAL,DOCTOR_HOSPITALID,DOCTOR_DIVITION,DOCTOR_DIVITIONID,DOCTOR_AREA,DOCTOR_AREACODE,DOCTOR_FACEIMG) VALUES(?,?,?,?,?,?,?,?,?,?,?)",
	                    new Object[]{DoctorCollection.DoctorId,DoctorCollection.DoctorName,DoctorCollection.DoctorSex,DoctorCollection.DoctorTitle,DoctorCollection.DoctorHospital,DoctorCollection.DoctorHospitalId,DoctorCollection.DoctorDivition,DoctorCollection.DoctorDivitionId,DoctorCollection.DoctorArea,DoctorCollection.DoctorAreaCode,DoctorCollection.DoctorFaceImg});
	        }
	        this.DB.setTransactionSuccessful();
	    } finally {
	        this.DB.endTransaction();
	    }
	}
	/**
	 * 插入 DoctorCollection 到 DoctorCollection 表中
	 * @param DoctorCollection
	 */
	public void Insert(DoctorCollection DoctorCollection){
		this.DB.beginTransaction();
		try{
			// A null argument skips both the insert and setTransactionSuccessful, so
			// endTransaction just closes an empty transaction.
			if (DoctorCollection != null) {
				this.DB.execSQL("INSERT INTO Doctor_Collection(DOCTOR_ID,DOCTOR_NAME,DOCTOR_SEX,DOCTOR_TITLE,DOCTOR_HOSPITAL,DOCTOR_HOSPITALID,DOCTOR_DIVITION,DOCTOR_DIVITIONID,DOCTOR_AREA,DOCTOR_AREACODE,DOCTOR_FACEIMG) VALUES(?,?,?,?,?,?,?,?,?,?,?)"
						, new Object[]{DoctorCollection.DoctorId,DoctorCollection.DoctorName,DoctorCollection.DoctorSex,DoctorCollection.DoctorTitle,DoctorCollection.DoctorHospital,DoctorCollection.DoctorHospitalId,DoctorCollection.DoctorDivition,DoctorCollection.DoctorDivitionId,DoctorCollection.DoctorArea,DoctorCollection.DoctorAreaCode,DoctorCollection.DoctorFaceImg});
		        this.DB.setTransactionSuccessful();
		    }
		}finally {
		    this.DB.endTransaction();
		}
	}
	/**
	 * 更新 DoctorCollection 到 DoctorCollection 表中
	 * @param doctorCollection
	 */
	public void Update(DoctorCollection doctorCollection){
		this.DB.beginTransaction();
		try{
			if (doctorCollection != null) {
				// DoctorId is both the new value and the WHERE key, so the row keeps its id while
				// the other ten columns are overwritten. When no row has that id, nothing changes
				// and nothing is inserted.
				this.DB.execSQL("Update Doctor_Collection set DOCTOR_ID=? ,DOCTOR_NAME=? ,DOCTOR_SEX=? ,DOCTOR_TITLE=? ,DOCTOR_HOSPITAL=? ,DOCTOR_HOSPITALID=? ,DOCTOR_DIVITION=? ,DOCTOR_DIVITIONID=? ,DOCTOR_AREA=? ,DOCTOR_AREACODE=? ,DOCTOR_FACEIMG=? where DOCTOR_ID=?"
						, new Object[]{doctorCollection.DoctorId,doctorCollection.DoctorName,doctorCollection.DoctorSex,doctorCollection.DoctorTitle,doctorCollection.DoctorHospital,doctorCollection.DoctorHospitalId,doctorCollection.DoctorDivition,doctorCollection.DoctorDivitionId,doctorCollection.DoctorArea,doctorCollection.DoctorAreaCode,doctorCollection.DoctorFaceImg,doctorCollection.DoctorId});
		        this.DB.setTransactionSuccessful();
		    }
		}finally {
		   this.DB.endTransaction();
		}
	}
	/**
	 * 删除 DoctorCollection 表中全部记录
	 */
	public void DelAll() {
		this.DB.beginTransaction();
		try {
			this.DB.execSQL("Delete from Doctor_Collection");
		    this.DB.setTransactionSuccessful();
		} finally {
		    this.DB.endTransaction();
		}
	}
	/**
	 * 按医生ID删除Doctor_Collection表中的记录
	 * @param DoctorID
	 * 删除条件
	 */
	public void Del(String DoctorID){
		this.DB.beginTransaction();
		try {
			 // The id is bound as a parameter rather than concatenated into the SQL, so the caller
			 // passes it in text form, for example "42".
			 this.DB.execSQL("Delete from Doctor_Collection where DOCTOR_ID=?", new Object[]{String.valueOf(DoctorID)});						
		     this.DB.setTransactionSuccessful();						
		}finally{
			 this.DB.endTransaction();						
		}  
	}
	/**
	 * 关闭数据库
	 */
	public void CloseDB(){
		// Closes the handle that all methods share. Call this last, because any later call on this
		// object uses a closed database.
		this.DB.close();
	}
}
