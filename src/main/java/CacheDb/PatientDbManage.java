/*
 * Keeps Patient records in a local SQLite table keyed by otherHzid, with extra lookups and deletes
 * by yygh_hz_UserID. The constructor opens a single database handle from DbHelper, and all methods
 * share it until CloseDB closes it. Reads run a query and turn each row into a new Patient through
 * CursorToPatient. Writes execute inside a transaction that commits only if
 * setTransactionSuccessful runs before endTransaction. Methods taking a Filter place it after
 * WHERE as SQL text, whereas SelectByUserID binds its value as a parameter.
 */
package CacheDb;

import Model.Patient;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PatientDbManage {
    private DbHelper DH;
    /**
     * This shared handle is opened in the constructor and is public, so other code can use or
     * close it directly.
     */
    public SQLiteDatabase DB;

    public PatientDbManage(Context ctx)
    {
        DH=new DbHelper(ctx);
        DB=DH.OpenDatabase();
    }

    public int GetRsCount(String Filter)
    {
        // Filter must be a full SQL condition, such as "yygh_hz_UserID=3", because it follows
        // WHERE verbatim. count(*) always returns one row, so reading column 0 after moveToFirst
        // is valid.
        Cursor c=DB.rawQuery("SELECT count(*) from Patient where "+Filter,null);
        c.moveToFirst();
        int rc =c.getInt(0);
        c.close();
        return rc;
    }
    /**
     * Copies the cursor's current row, so the cursor must already sit on a row. Each column is
     * found by name, so the field order here need not match the table or the INSERT column list.
     */
    public Patient CursorToPatient(Cursor c)
    {
        Patient Patient=new Patient();
        // otherHzid, yygh_hz_id and yygh_hz_UserID are read as integers. age and every other field
        // are read as strings.
        Patient.otherHzid=c.getInt(c.getColumnIndex("otherHzid"));
        Patient.yygh_hz_id=c.getInt(c.getColumnIndex("yygh_hz_id"));
        Patient.yygh_hz_UserID=c.getInt(c.getColumnIndex("yygh_hz_UserID"));
        Patient.name=c.getString(c.getColumnIndex("name"));
        Patient.age=c.getString(c.getColumnIndex("age"));
        Patient.sex=c.getString(c.getColumnIndex("sex"));
        Patient.idNum=c.getString(c.getColumnIndex("idNum"));
        Patient.phone=c.getString(c.getColumnIndex("phone"));
        Patient.phoneA=c.getString(c.getColumnIndex("phoneA"));
        Patient.phoneB=c.getString(c.getColumnIndex("phoneB"));
        Patient.address=c.getString(c.getColumnIndex("address"));
        Patient.jzCard=c.getString(c.getColumnIndex("jzCard"));
        return Patient;
    }
    public Patient Select(int otherHzid)
    {
        Patient Patient=null;
        Cursor c=DB.rawQuery("SELECT * from Patient where otherHzid="+otherHzid,null);
        // Returns null when no row has this otherHzid. With duplicate keys, only the first row is
        // returned.
        if (c.getCount()>0)
        {
            c.moveToFirst();
            Patient=CursorToPatient(c);
        }
        c.close();
        return Patient;
    }

    public List<Patient> SelectAll()
    {
        List<Patient> PatientList =new ArrayList<Patient>();
        // The loop starts before the first row, so an empty table yields an empty list rather than
        // null.
        Cursor c=DB.rawQuery("SELECT * from Patient ",null);
        while (c.moveToNext())
        {
            Patient Patient=CursorToPatient(c);
            PatientList.add(Patient);
        }
        c.close();
        return PatientList;
    }

    public List<Patient> SelectByUserID(int UserID)
    {
        List<Patient> PatientList =new ArrayList<Patient>();
        // The user id is bound to the "?" placeholder in its decimal text form, so 42 is passed as
        // "42" instead of being spliced into the SQL.
        Cursor c=DB.rawQuery("SELECT * from Patient where yygh_hz_UserID=?",new String[]{String.valueOf(UserID)});
        while (c.moveToNext())
        {
            Patient Patient=CursorToPatient(c);
            PatientList.add(Patient);
        }
        c.close();
        return PatientList;
    }

    public List<Patient> SelectByFilter(String Filter)
    {
        List<Patient> PatientList =new ArrayList<Patient>();
        Cursor c=DB.rawQuery("SELECT * From Patient where "+Filter,null);
        while (c.moveToNext())
        {
            Patient Patient=CursorToPatient(c);
            PatientList.add(Patient);
        }
        c.close();
        return PatientList;
    }

    public List<Patient> SelectByFilter(int TopCount, String Filter)
    {
        List<Patient> PatientList =new ArrayList<Patient>();
        // "limit 0,N" starts at offset 0 and returns at most N rows. For example, TopCount 5
        // returns the first 5 matches of the filter.
        Cursor c=DB.rawQuery("SELECT  * From Patient where "+Filter+" limit 0,"+TopCount,null);
        while (c.moveToNext())
        {
            Patient Patient=CursorToPatient(c);
            PatientList.add(Patient);
        }
        c.close();
        return PatientList;
    }

    public void InsertList(List<Patient> PatientList)
    {
        // One transaction covers the whole list. If any row fails, setTransactionSuccessful is
        // skipped and all rows from this call are rolled back. An empty list commits nothing.
        DB.beginTransaction();
        try
        {
            for (Patient Patient:PatientList)
            {
                // Placeholders are filled by position, so the value array must follow the column
                // list exactly. Here idNum comes before name, and the statement has 12 columns, 12
                // placeholders and 12 values.
                DB.execSQL("INSERT INTO Patient(otherHzid,yygh_hz_id,yygh_hz_UserID,idNum,name,age,sex,phone,phoneA,phoneB,address,jzCard) " +
                                "VALUES(?, ?, ?, ?,?,?,?, ?, ?,?,?,?)",
                        new Object[]{Patient.otherHzid,Patient.yygh_hz_id, Patient.yygh_hz_UserID, Patient.idNum, Patient.name, Patient.age,
                                Patient.sex,Patient.phone,Patient.phoneA,Patient.phoneB, Patient.address,Patient.jzCard});
            }
            DB.setTransactionSuccessful();
        }
        finally
        {
            DB.endTransaction();
        }
    }
    public void Insert(Patient Patient)
    {
        DB.beginTransaction();
        try
        {
            // A null argument leaves the transaction unmarked, so it ends without writing
            // anything.
            if (Patient!=null)
            {
                DB.execSQL("INSERT INTO Patient(otherHzid,yygh_hz_id,yygh_hz_UserID,idNum,name,age,sex,phone,phoneA,phoneB,address,jzCard) " +
                                "VALUES(?, ?, ?, ?,?,?,?, ?, ?,?,?,?)",
                        new Object[]{Patient.otherHzid,Patient.yygh_hz_id, Patient.yygh_hz_UserID, Patient.idNum, Patient.name, Patient.age,
                                Patient.sex,Patient.phone,Patient.phoneA,Patient.phoneB, Patient.address,Patient.jzCard});
                DB.setTransactionSuccessful();
            }
        }
        finally
        {
            DB.endTransaction();
        }
    }
    public void Update(Patient Patient)
    {
        DB.beginTransaction();
        try
        {
            if (Patient!=null)
            {

                // The trailing otherHzid fills the WHERE placeholder, so the record keeps its key.
                // If no stored row has that key, nothing changes.
                DB.execSQL("Update Patient set otherHzid=?, yygh_hz_id=?,yygh_hz_UserID=?,idNum=?,name=?,age=?,sex=?,phone=?,phoneA=?,phoneB=?,address=?,jzCard=? where otherHzid=?",
                        new Object[]{Patient.otherHzid,Patient.yygh_hz_id, Patient.yygh_hz_UserID, Patient.idNum, Patient.name,Patient.age,Patient.sex, Patient.phone,Patient.phoneA,
                                Patient.phoneB,Patient.address,Patient.jzCard, Patient.otherHzid});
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
            DB.execSQL("Delete from Patient");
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
            // Deletes only the row or rows whose otherHzid equals Key. A missing key leaves the
            // table unchanged.
            DB.execSQL("Delete from Patient where otherHzid="+Key);
            DB.setTransactionSuccessful();
        }
        finally
        {
            DB.endTransaction();
        }

    }

    public void DelByUserID(int UserID)
    {
        DB.beginTransaction();
        try
        {
            // Removes every patient linked to this user id in one statement, matching the rows
            // SelectByUserID would return.
            DB.execSQL("Delete from Patient where yygh_hz_UserID="+UserID);
            DB.setTransactionSuccessful();
        }
        finally
        {
            DB.endTransaction();
        }
    }

    public void CloseDB()
    {
        // Closes the shared handle. Any later call on this instance fails, so create a new
        // instance to use the table again.
        DB.close();
    }
}
