/*
 * Creates and reads the single alarm table in a SQLite database, through one helper shared by the
 * whole process. getInstance builds the helper once from the application context. onCreate defines
 * the twelve columns, and both readers map cursor columns by position in that same order, so the
 * schema and the readers must change together. getAllResult fills one list that the instance keeps
 * and returns; SQLite_Query runs any statement it is given and then closes the connection.
 */
package com.example.alarmutility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper
{

	public static final String DB_NAME = "AlarmDB.db";
	public static final String TABLE_NAME = "AlarmInfo";
	public static final int dbVersion = 1;
	public static final String ALARM_DB_TAG = "ALARM_DB_TAG";
	
	/**
	 * Created lazily by getInstance under the class lock, so concurrent first calls still build
	 * only one helper.
	 */
	private static DBHelper	sInstance;
	/**
	 * The same list object is returned by every getAllResult call and is cleared at the start of
	 * the next one, so a caller that keeps it sees its contents replaced.
	 */
	private ArrayList<AlarmItemData> mListItemData = new ArrayList<AlarmItemData>();
		
	public static synchronized DBHelper getInstance(Context context)
	{
		if (sInstance == null)
			sInstance = new DBHelper(context.getApplicationContext());
		return sInstance; 
	}
	
	public DBHelper(Context context)
	{
		super(context, DB_NAME, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// An INTEGER PRIMARY KEY column is SQLite's rowid alias, so an insert that leaves _id out
		// is given the next id automatically.
		sb.append("_id").append(" ").append("INTEGER NOT NULL PRIMARY KEY");
		sb.append(", ").append("enabled").append(" ").append("INTEGER NOT NULL");
		sb.append(", ").append("ampm").append(" ").append("TEXT NOT NULL");
		sb.append(", ").append("hour").append(" ").append("INTEGER NOT NULL");
		sb.append(", ").append("min").append(" ").append("INTEGER NOT NULL");
		sb.append(", ").append("week").append(" ").append("TEXT NOT NULL");
		sb.append(", ").append("ringtone").append(" ").append("TEXT NOT NULL");
		sb.append(", ").append("volume").append(" ").append("INTEGER NOT NULL");
		sb.append(", ").append("snooze").append(" ").append("INTEGER NOT NULL");
		sb.append(", ").append("vibrate").append(" ").append("INTEGER NOT NULL");
		sb.append(", ").append("message").append(" ").append("TEXT");
		sb.append(", ").append("requestcode").append(" ").append("INTEGER");
		sb.append(");");

		db.execSQL(sb.toString());
		Log.i(ALARM_DB_TAG, "onCreate()");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only logs the two versions; the schema is not changed here.
		Log.i(ALARM_DB_TAG, "OLD_VER : " + oldVersion + "NEW_VER : " + newVersion);
	}
	
	public void SQLite_Query(String strSQL)
	{
		Log.i(ALARM_DB_TAG, "SQLite_Query : " + strSQL);
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(strSQL);
		// Closing here means the next getReadableDatabase or getWritableDatabase call opens a new
		// connection.
		db.close();
	}

	public int getTableCount()
	{
		String strSQL = "SELECT * FROM " + TABLE_NAME;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery(strSQL, null);
		// The count is taken from a full SELECT over all rows; an empty table gives 0.
		int count = cur.getCount();
		cur.close();
		return count;
	}
	
	public ArrayList<AlarmItemData> getAllResult()
	{
		// The helper is a singleton, so drop rows collected by an earlier call
		mListItemData.clear();
		String strSQL = "SELECT * FROM " + TABLE_NAME;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery(strSQL, null);
		while(cur.moveToNext())
		{
			AlarmItemData itemData = new AlarmItemData();
		    // Indices follow the column order in onCreate, from _id at 0 to requestcode at 11.
		    int n = 0;
		    itemData.mID = cur.getInt(n++);
		    // Booleans are stored as integers, and any value above 0 reads as true.
		    itemData.mEnabled = (cur.getInt(n++) > 0);
		    itemData.mAMPM = cur.getString(n++);
		    itemData.mHour = cur.getInt(n++);
		    itemData.mMin = cur.getInt(n++);
		    itemData.mWeek = cur.getString(n++);
		    itemData.mRingtone = cur.getString(n++);
		    itemData.mVolume = cur.getInt(n++);
		    itemData.mSnooze = cur.getInt(n++);
		    itemData.mVibrate = (cur.getInt(n++) > 0);
		    itemData.mMessage = cur.getString(n++);
		    itemData.mRequestCode = cur.getInt(n++);
		    mListItemData.add(itemData);
		}
		cur.close();
		return mListItemData;
	}
	
	public AlarmItemData getResult(int n)
	{
		AlarmItemData itemData = new AlarmItemData();
		SQLiteDatabase db = getReadableDatabase();
		// The id is joined into the SQL text; for n = 3 the query becomes SELECT * FROM AlarmInfo
		// WHERE _id=3.
		String strSQL = "SELECT * FROM " + TABLE_NAME + " WHERE _id=" + n;
		Cursor cur = db.rawQuery(strSQL, null);
		int i = 0;
		// Assumes a row with this _id exists, because the result of moveToFirst is not checked
		// before the columns are read.
		cur.moveToFirst();
		itemData.mID = cur.getInt(i++);
		itemData.mEnabled = (cur.getInt(i++) > 0);
	    itemData.mAMPM = cur.getString(i++);
	    itemData.mHour = cur.getInt(i++);
	    itemData.mMin = cur.getInt(i++);
	    itemData.mWeek = cur.getString(i++);
	    itemData.mRingtone = cur.getString(i++);
	    itemData.mVolume = cur.getInt(i++);
	    itemData.mSnooze = cur.getInt(i++);
	    itemData.mVibrate = (cur.getInt(i++) > 0);
	    itemData.mMessage = cur.getString(i++);
	    itemData.mRequestCode = cur.getInt(i++);
		cur.close();
		return itemData;
	}
}
