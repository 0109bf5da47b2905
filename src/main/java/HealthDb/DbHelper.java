/*
 * Opens the app's jk_new.db3 database under Share.AppPackagePath/DataBases. It first copies the
 * bundled R.raw.jk_new resource there when the file is missing or its stored version is below
 * DATABASE_VERSION. OpenDatabase decides whether a copy is needed, CreateNewDb streams the bytes,
 * and the version is stamped only after a complete copy.
 */
package HealthDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.Dx.yjjk.Class.Share;
import com.Dx.yjjk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Same file and version as CollectionDb.DBHelper. Both helpers check and stamp the
 * one version stored in jk_new.db3.
 */
public class DbHelper {
	private static final String DATABASE_NAME=Share.AppPackagePath+"/DataBases/jk_new.db3";
	private static final int DATABASE_VERSION=5;
	private final Context context;
	public DbHelper(Context _context) {
		context=_context;
	}
	
	//打开数据库，如果数据库不存在或版本过旧则从资源中重新创建
	public SQLiteDatabase OpenDatabase(){
		SQLiteDatabase sqldb=null;
		boolean IsCreateNewDb=false;
		String DATABASE_PATH=Share.AppPackagePath+"/DataBases";
		File filepath=new File(DATABASE_PATH);
		if(!filepath.exists()) {
			//创建目录
			filepath.mkdir();   
         }  
		File file=new File(DATABASE_NAME);
        if(!file.exists()){
			IsCreateNewDb=true;
		}else{
			// Opened only to read the stored version. For example, a database at version 4 gives
			// 4<5 and is replaced; it is closed first so the file is not overwritten under an open
			// handle.
			sqldb=SQLiteDatabase.openOrCreateDatabase(DATABASE_NAME,null);
			int version=sqldb.getVersion();
			if(version<DATABASE_VERSION) IsCreateNewDb=true;
		}
        
		if(IsCreateNewDb){
			if(sqldb!=null) sqldb.close();
			boolean copied=CreateNewDb(DATABASE_NAME);
			// If the copy failed, the file was deleted, so this call creates an empty database
			// left at version 0. That makes the next open attempt the copy again.
			sqldb=SQLiteDatabase.openOrCreateDatabase(DATABASE_NAME,null);
			if(copied) sqldb.setVersion(DATABASE_VERSION);
		}
		return sqldb;
	}

	private boolean CreateNewDb(String DbFileName){				
		InputStream is=null;
		FileOutputStream fos=null;
		try{   
			is=context.getResources().openRawResource(R.raw.jk_new);    
			fos=new FileOutputStream(DbFileName);    
			byte[] buffer=new byte[1024];    
			int count=0;    
			while((count=is.read(buffer))>0){    
				fos.write(buffer,0,count);    
			}    
			fos.close();    
			is.close();            
			return true;
		}catch(Exception e){
			// A partial copy would carry the resource's version and pass as current, so it goes.
			new File(DbFileName).delete();
			return false;
		}finally{
			try{ if(fos!=null) fos.close(); }catch(Exception e){}
			try{ if(is!=null) is.close(); }catch(Exception e){}
		}
	}

	 
}
