/*
 * Reads and writes messages in the UserMsg table, each keyed by zntzid and holding a user id, a
 * state, a title, content and a creation date string. Every query maps rows through CursorToModel
 * into UserMsg objects; SelectAll and SelectAllBystate return the newest ids first. Every write
 * runs in its own transaction, and the database opened by the constructor stays open until
 * CloseDB.
 */
package CacheDb;

import Model.UserMsg;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UserMsgDbManage {

	private DbHelper DH;
	public SQLiteDatabase DB;

	public UserMsgDbManage(Context context) {
		DH = new DbHelper(context);
		DB = DH.OpenDatabase();
	}

	/**
	 * Filter is appended after WHERE as it stands and must be a complete condition; count(*)
	 * always yields exactly one row.
	 */
	public int GetRsCount(String Filter) {
		Cursor c = DB.rawQuery("SELECT count(*) from UserMsg where " + Filter,
				null);
		c.moveToFirst();
		int rc = c.getInt(0);
		c.close();
		return rc;
	}

	/**
	 * Columns are read by name, and the cursor must already sit on a row; f_create_date stays a
	 * string.
	 */
	public UserMsg CursorToModel(Cursor c) {
		UserMsg model = new UserMsg();
		model.zntzid = c.getInt(c.getColumnIndex("zntzid"));
		model.f_uid = c.getInt(c.getColumnIndex("f_uid"));
		model.f_state = c.getInt(c.getColumnIndex("f_state"));
		model.f_content = c.getString(c.getColumnIndex("f_content"));
		model.f_title = c.getString(c.getColumnIndex("f_title"));
		model.f_create_date = c.getString(c.getColumnIndex("f_create_date"));

		return model;
	}

	/**
	 * Returns null when no message has this id; with duplicates only the first row is mapped.
	 */
	public UserMsg Select(final int zntzid) {
		UserMsg UserMsg = null;
		Cursor c = DB.rawQuery("SELECT * from UserMsg where zntzid=" + zntzid,
				null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			UserMsg = CursorToModel(c);
		}
		c.close();
		return UserMsg;
	}

	/**
	 * Sorted by zntzid descending, so ids 3, 7 and 5 come back as 7, 5, 3.
	 */
	public List<UserMsg> SelectAll() {
		List<UserMsg> UserMsgList = new ArrayList<UserMsg>();
		Cursor c = DB.rawQuery("SELECT * from UserMsg order by zntzid desc",
				null);
		while (c.moveToNext()) {
			UserMsg UserMsg = this.CursorToModel(c);
			UserMsgList.add(UserMsg);
		}
		c.close();
		return UserMsgList;
	}

	/**
	 * Only rows whose f_state equals state exactly, in the same descending id order.
	 */
	public List<UserMsg> SelectAllBystate(int state) {
		List<UserMsg> UserMsgList = new ArrayList<UserMsg>();
		Cursor c = DB.rawQuery("SELECT * from UserMsg where f_state=" + state
				+ " order by zntzid desc ", null);
		while (c.moveToNext()) {
			UserMsg UserMsg = this.CursorToModel(c);
			UserMsgList.add(UserMsg);
		}
		c.close();
		return UserMsgList;
	}

	/**
	 * No ORDER BY here, so row order is whatever SQLite returns.
	 */
	public List<UserMsg> SelectByFilter(String Filter) {
		List<UserMsg> UserMsgList = new ArrayList<UserMsg>();
		Cursor c = DB.rawQuery("SELECT * From UserMsg where " + Filter, null);
		while (c.moveToNext()) {
			UserMsg UserMsg = CursorToModel(c);
			UserMsgList.add(UserMsg);
		}
		c.close();
		return UserMsgList;
	}

	/**
	 * "limit 0,N" means offset 0 and at most N rows, taken before any ordering the filter does not
	 * supply.
	 */
	public List<UserMsg> SelectByFilter(int TopCount, String Filter) {
		List<UserMsg> UserMsgList = new ArrayList<UserMsg>();
		Cursor c = DB.rawQuery("SELECT  * From UserMsg where " + Filter
				+ " limit 0," + TopCount, null);
		while (c.moveToNext()) {
			UserMsg UserMsg = CursorToModel(c);
			UserMsgList.add(UserMsg);
		}
		c.close();
		return UserMsgList;
	}

	/**
	 * One transaction for the whole list: a failing insert rolls back every row of it.
	 */
	public void InsertList(List<UserMsg> UserMsgList) {
		DB.beginTransaction();
		try {
			for (UserMsg model : UserMsgList) {
				DB.execSQL(
						"INSERT INTO UserMsg(zntzid,f_uid,f_state,f_content,f_title,f_create_date) VALUES( ?, ?, ?,?,?,?)",
						new Object[] { model.zntzid, model.f_uid, model.f_state,
								model.f_content, model.f_title,
								model.f_create_date });
			}
			DB.setTransactionSuccessful();
		} finally {
			DB.endTransaction();
		}

	}

	/**
	 * A null model leaves the transaction unmarked, so nothing is written.
	 */
	public void Insert(UserMsg model) {
		DB.beginTransaction();
		try {
			if (model != null) {
				DB.execSQL(
						"INSERT INTO UserMsg(zntzid,f_uid,f_state,f_content,f_title,f_create_date) VALUES( ?, ?, ?,?,?,?)",
						new Object[] { model.zntzid, model.f_uid, model.f_state,
								model.f_content, model.f_title,
								model.f_create_date });
				DB.setTransactionSuccessful();
			}
		} finally {
			DB.endTransaction();
		}
	}

	/**
	 * zntzid is both set and matched, so the key itself never changes; only the row with that id
	 * is touched.
	 */
	public void Update(UserMsg model) {
		DB.beginTransaction();
		try {
			if (model != null) {
				// text fields are bound so quotes in them cannot break the statement
				DB.execSQL("Update UserMsg set " + "zntzid=?"
						+ " " + ",f_uid=?" + " " + ", f_state=?"
						+ " " + ",f_content=?"
						+ " " + ", f_title=?"
						+ " " + ",f_create_date=?"
						+ "  where " + "zntzid =?",
						new Object[] { model.zntzid, model.f_uid, model.f_state,
								model.f_content, model.f_title,
								model.f_create_date, model.zntzid });
				DB.setTransactionSuccessful();
			}
		} finally {
			DB.endTransaction();
		}
	}

	/**
	 * Changes only f_state of the one message; an unknown id changes nothing.
	 */
	public void UpdateState(int zntzid,int State) {
		DB.beginTransaction();
		try {
			DB.execSQL("Update UserMsg set " + " f_state=" + State + "  where "+ "zntzid="+zntzid);
				DB.setTransactionSuccessful();
		} finally {
			DB.endTransaction();
		}
	}

	public void DelAll() {
		DB.beginTransaction();
		try {
			DB.execSQL("Delete from UserMsg");
			DB.setTransactionSuccessful();
		} finally {
			DB.endTransaction();
		}
	}

	/**
	 * Deleting an id that is not present changes nothing and raises no error.
	 */
	public void Del(int Key) {
		DB.beginTransaction();
		try {
			DB.execSQL("Delete from UserMsg where zntzid=" + Key);
			DB.setTransactionSuccessful();
		} finally {
			DB.endTransaction();
		}
	}

	public void CloseDB() {
		DB.close();
	}

}
