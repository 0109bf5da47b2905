package CollectionDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.Dx.yjjk.Class.Share;
import com.Dx.yjjk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Copies the bundled jk_new database into the app's DataBases folder and opens it from there.
 * HealthDb.DbHelper uses the same file name, so both packages share one database file.
 */
public class DBHelper {
	private static final String DATABASE_NAME=Share.AppPackagePath+"/DataBases/jk_new.db3";
	private static final int DATABASE_VERSION=5;
	private final Context context;
	public DBHelper(Context _context) {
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
			sqldb=SQLiteDatabase.openOrCreateDatabase(DATABASE_NAME,null);
			int version=sqldb.getVersion();
			// A stored version below DATABASE_VERSION makes the file be overwritten from the
			// resource, which drops every row saved in it.
			if(version<DATABASE_VERSION) IsCreateNewDb=true;
		}
        
		if(IsCreateNewDb){
			if(sqldb!=null) sqldb.close();
			boolean copied=CreateNewDb(DATABASE_NAME);
			sqldb=SQLiteDatabase.openOrCreateDatabase(DATABASE_NAME,null);
			// Stamping the version after a complete copy stops the next open from copying again.
			// Raising DATABASE_VERSION forces exactly one recopy.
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
			// read returns -1 at end of stream, so the file is copied in 1024-byte chunks until
			// the resource is used up.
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
