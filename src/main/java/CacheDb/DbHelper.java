/*
 * Keeps a SQLite cache database under Share.AppPackagePath/DataBases in step with a copy bundled
 * as the raw resource yjjk_cache. OpenDatabase makes the folder and reads the stored user version
 * of any existing file. When the file is missing or below version 5, CreateNewDb overwrites it
 * byte for byte from the resource before OpenDatabase reopens it. Only a complete copy gets the
 * version stamped, so a failed copy leaves an empty database at version 0 that the next open
 * replaces.
 */
package CacheDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.Dx.yjjk.Class.Share;
import com.Dx.yjjk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DbHelper {	
	private static final String DATABASE_NAME = Share.AppPackagePath + "/DataBases/YJJK_cache.db3";// 定义数据库名称
	private static final int DATABASE_VERSION = 5;// 定义数据库的版本
	private final Context context;// Context上下文对象

	public DbHelper(Context _context) {
		context = _context;
	}

	public SQLiteDatabase OpenDatabase() {
		boolean IsCreateNewDb = false;

		SQLiteDatabase db = null;

		// 判断是否存在新的数据库文件，如果没有则创建

		String DATABASE_PATH = Share.AppPackagePath + "/DataBases";// 数据库文件夹的路径

		File DataBasesPath = new File(DATABASE_PATH);

		if (!DataBasesPath.exists()) {
			DataBasesPath.mkdir();
		}

		if ((new File(DATABASE_NAME)).exists()) {
			db = SQLiteDatabase.openOrCreateDatabase(DATABASE_NAME, null);
			// 版本低于预设值时重新创建数据库
			int i = db.getVersion();
			// A file at version 5 or above is kept as it is, so raising DATABASE_VERSION forces
			// one recopy of any file stamped lower.
			if (i < DATABASE_VERSION) {
				IsCreateNewDb = true;
			}
		} else {
			IsCreateNewDb = true;
		}

		if (IsCreateNewDb) {
			// The handle used for the version check is closed before the copy overwrites that same
			// file.
			if (db != null) db.close();
			// 复制失败时不写版本号，下次打开时重新复制
			boolean copied = CreateNewDb(DATABASE_NAME);
			db = SQLiteDatabase.openOrCreateDatabase(DATABASE_NAME, null);
			if (copied) db.setVersion(DATABASE_VERSION);
		}
		return db;
	}

	// 创建新的数据库：从资源文件复制
	private boolean CreateNewDb(String DbFileName) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getResources().openRawResource(R.raw.yjjk_cache);
			fos = new FileOutputStream(DbFileName);
			byte[] buffer = new byte[8192];
			int count = 0;

			// read returns -1 at end of stream, which ends the loop.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			
			fos.close();
			is.close();
			return true;
		} catch (Exception e) {
			// 复制不完整的文件删掉，免得被当成完整的数据库
			new File(DbFileName).delete();
			return false;
		} finally {
			try { if (fos != null) fos.close(); } catch (Exception e) { }
			try { if (is != null) is.close(); } catch (Exception e) { }
		}
	}
	
}
