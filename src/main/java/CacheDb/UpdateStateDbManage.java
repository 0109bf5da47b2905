/*
 * Tracks, for each table name, when that table's data was last refreshed (UpdateTime) and how many
 * minutes it stays fresh (ExpiresIn), one row per name in UpdateState. IsUpdate is the main check:
 * it looks the name up, inserts a row with UpdateTime 0 when none exists, syncs the stored span to
 * the one asked for, and reports whether a refresh is due. Update_UpdateTime stamps the current
 * time, which restarts the freshness window. Every write runs in its own transaction on the
 * database opened in the constructor, which stays open until CloseDB.
 */
package CacheDb;

import Model.UpdateState;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.Dx.yjjk.Class.function;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UpdateStateDbManage {

	private DbHelper DH;
	public SQLiteDatabase DB;

	public UpdateStateDbManage(Context context) {
		DH = new DbHelper(context);
		DB = DH.OpenDatabase();
	}

	/**
	 * Filter is appended after WHERE as it stands, so it must be a complete condition; count(*)
	 * always yields one row, so moveToFirst always lands on it.
	 */
	public int GetRsCount(String Filter) {
		Cursor c = DB.rawQuery("SELECT count(*) from UpdateState where "
				+ Filter, null);
		c.moveToFirst();
		int rc = c.getInt(0);
		c.close();
		return rc;
	}

	/**
	 * Columns are read by name, so their order in the table does not matter; the cursor must
	 * already sit on a row.
	 */
	public UpdateState CursorToUpdateState(Cursor c) {
		UpdateState updateState = new UpdateState();
		updateState.TableName = c.getString(c.getColumnIndex("TableName"));
		updateState.UpdateTime = c.getLong(c.getColumnIndex("UpdateTime"));
		updateState.ExpiresIn = c.getInt(c.getColumnIndex("ExpiresIn"));

		return updateState;
	}

	/**
	 * Returns null when no row matches; if several rows share the name, only the first is mapped.
	 */
	public UpdateState Select(String TableName) {
		UpdateState UpdateState = null;
		Cursor c = DB.rawQuery("SELECT * from UpdateState where TableName='"
				+ TableName + "'", null);
		// Checking the count first keeps moveToFirst and the reads off an empty cursor.
		if (c.getCount() > 0) {
			c.moveToFirst();
			UpdateState = this.CursorToUpdateState(c);
		}
		c.close();
		return UpdateState;
	}

	public List<UpdateState> SelectAll() {
		List<UpdateState> UpdateStateList = new ArrayList<UpdateState>();
		Cursor c = DB.rawQuery("SELECT * from UpdateState ", null);
		// A fresh cursor starts before the first row, so moveToNext visits each row once; an empty
		// table gives an empty list.
		while (c.moveToNext()) {
			UpdateState UpdateState = this.CursorToUpdateState(c);
			UpdateStateList.add(UpdateState);
		}
		c.close();
		return UpdateStateList;
	}

	public List<UpdateState> SelectByFilter(String Filter) {
		List<UpdateState> UpdateStateList = new ArrayList<UpdateState>();
		Cursor c = DB.rawQuery("SELECT * From UpdateState where " + Filter,
				null);
		while (c.moveToNext()) {
			UpdateState UpdateState = CursorToUpdateState(c);
			UpdateStateList.add(UpdateState);
		}
		c.close();
		return UpdateStateList;
	}

	/**
	 * SQLite reads "limit 0,N" as offset 0 and count N, so TopCount 5 returns at most the first
	 * five matching rows.
	 */
	public List<UpdateState> SelectByFilter(int TopCount, String Filter) {
		List<UpdateState> UpdateStateList = new ArrayList<UpdateState>();
		Cursor c = DB.rawQuery("SELECT  * From UpdateState where " + Filter
				+ " limit 0," + TopCount, null);
		while (c.moveToNext()) {
			UpdateState UpdateState = CursorToUpdateState(c);
			UpdateStateList.add(UpdateState);
		}
		c.close();
		return UpdateStateList;
	}

	/**
	 * All inserts share one transaction: if any of them throws, endTransaction runs without the
	 * success mark and every row of the list is rolled back.
	 */
	public void InsertList(List<UpdateState> UpdateStateList) {
		DB.beginTransaction();
		try {
			for (UpdateState updateState : UpdateStateList) {
				DB.execSQL(
						"INSERT INTO UpdateState(TableName,UpdateTime,ExpiresIn) VALUES(?, ?, ?)",
						new Object[] { updateState.TableName,
								updateState.UpdateTime, updateState.ExpiresIn });
			}
			DB.setTransactionSuccessful();
		} finally {
			DB.endTransaction();
		}

	}

	/**
	 * For a null argument the transaction is never marked successful, so endTransaction rolls it
	 * back and nothing is written.
	 */
	public void Insert(UpdateState updateState) {
		DB.beginTransaction();
		try {
			if (updateState != null) {
				DB.execSQL(
						"INSERT INTO UpdateState(TableName,UpdateTime,ExpiresIn) VALUES(?, ?, ?)",
						new Object[] { updateState.TableName,
								updateState.UpdateTime, updateState.ExpiresIn });
				DB.setTransactionSuccessful();
			}
		} finally {
			DB.endTransaction();
		}
	}

	/**
	 * Rows are matched on the same TableName that is set, so only UpdateTime and ExpiresIn change;
	 * no match leaves the table as it was.
	 */
	public void Update(UpdateState updateState) {
		DB.beginTransaction();
		try {
			if (updateState != null) {
				DB.execSQL("Update UpdateState set "
						+ "TableName='"
						+ updateState.TableName
						+ "' "
						+ ",UpdateTime="
						+ updateState.UpdateTime
						+ " "
						+ ", ExpiresIn="
						+ updateState.ExpiresIn
						+ "  where TableName='" + updateState.TableName + "'");
				DB.setTransactionSuccessful();
			}
		} finally {
			DB.endTransaction();
		}
	}

	public void DelAll() {
		DB.beginTransaction();
		try {
			DB.execSQL("Delete from UpdateState");
			DB.setTransactionSuccessful();
		} finally {
			DB.endTransaction();
		}
	}

	public void Del(String TableName) {
		DB.beginTransaction();
		try {
			DB.execSQL("Delete from UpdateState where TableName='" + TableName
					+ "'");
			DB.setTransactionSuccessful();
		} finally {
			DB.endTransaction();
		}
	}

	public void CloseDB() {
		DB.close();
	}

	/**
	 * Returns true when the named table's data should be refreshed: no row yet, a row never
	 * stamped, or a window that has run out.
	 */
	public boolean IsUpdate(String TableName, int TimeSpan) {
		boolean b = false;
		UpdateState US = Select(TableName);
		if (US == null) {
			US = new UpdateState();
			US.TableName = TableName;
			US.ExpiresIn = TimeSpan;
			US.UpdateTime = 0L;
			this.Insert(US);
			Log.d("IsInsert", "1");
			b = true;
		} else {
			// The stored span is rewritten, but the check below still uses the ExpiresIn read
			// before the change, so a new span counts from the next call.
			if (US.ExpiresIn != TimeSpan) {
				this.Update_ExpiresIn(TableName, TimeSpan);
			}

			// Zero marks a row that has never been stamped, as the insert above creates it.
			if (US.UpdateTime == 0L) {
				b = true;
			} else {
				Calendar UpdateTime_Calender = Calendar.getInstance();
				Date UpdateTime = function.GetDate2ByTimestamp(US.UpdateTime);
				UpdateTime_Calender.setTime(UpdateTime);

				// ExpiresIn is given in minutes
				UpdateTime_Calender.add(Calendar.MINUTE,
						US.ExpiresIn);
				// Example: a stamp that converts to 10:00 with ExpiresIn 30 gives a deadline of
				// 10:30; at 10:31 the deadline is before now and the result is true, at 10:29 it
				// stays false.
				if (UpdateTime_Calender.getTime().before(new Date())) {
					b = true;
				}

			}
		}
		return b;
	}

	public void Update_UpdateTime(String TableName) {
		DB.beginTransaction();
		try {

			// Stored in the form function.GetTimestamp gives, which IsUpdate turns back into a
			// date with function.GetDate2ByTimestamp.
			Long Timestamp = function.GetTimestamp(new Date());

			DB.execSQL("Update UpdateState set " + "UpdateTime=" + Timestamp
					+ "  where TableName='" + TableName + "'");
			DB.setTransactionSuccessful();

		} finally {
			DB.endTransaction();
		}
	}

	/**
	 * Only ExpiresIn changes; UpdateTime is kept, so the running window is stretched or shortened
	 * rather than restarted.
	 */
	public void Update_ExpiresIn(String TableName, int ExpiresIn) {
		DB.beginTransaction();
		try {

			DB.execSQL("Update UpdateState set " + "ExpiresIn=" + ExpiresIn
					+ "  where TableName='" + TableName + "'");
			DB.setTransactionSuccessful();

		} finally {
			DB.endTransaction();
		}
	}

}
