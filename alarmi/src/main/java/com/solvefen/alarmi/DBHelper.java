package com.solvefen.alarmi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Opens AlarmDB.db, which holds the single AlarmInfo table.
 */
public class DBHelper extends SQLiteOpenHelper {

    // db  변수
    private static DBHelper sInstance;
    /**
     * Raising this runs onUpgrade, which only logs. Existing installs keep the schema created by
     * onCreate.
     */
    public static final int dbVersion = 1;

    // 테이블 이름
    public static final String TABLE_NAME = "AlarmInfo";

    // db 이름
    public static final String DB_NAME = "AlarmDB.db";

    // 로그 테그 지정
    public static final String ALARM_DB_TAG = "ALARM_DB_TAG";

    // Context 값을 받아서 DBHelper usersDBHelper = DBHelper.getInstance(getContext()); 로 접근 하기
    // 한개의 액티비티나 한개의 어플리케이션에서 모든 db를 이용 하기 때문에 sInstance 변수 사용
    public static synchronized DBHelper getInstance(Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Public, so callers can bypass getInstance and open a second helper over the same file.
     */
    public DBHelper(Context context) {
        super(context, DB_NAME, null, dbVersion);
    }



    // 처음으로 DB를 만들때 한번만 호출 된다.
    // 테이블 생성함
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(ALARM_DB_TAG, "onCreate()");



        StringBuilder query = new StringBuilder();


        query.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // Column order here fixes the positions getAllResult reads with SELECT *. Adding or
        // reordering columns must be matched there.
        query.append("_id").append(" ").append("INTEGER NOT NULL PRIMARY KEY autoincrement");
        query.append(", ").append("enabled").append(" ").append("INTEGER NOT NULL");
        query.append(", ").append("ampm").append(" ").append("TEXT NOT NULL");
        query.append(", ").append("hour").append(" ").append("INTEGER NOT NULL");
        query.append(", ").append("min").append(" ").append("INTEGER NOT NULL");
        query.append(", ").append("week").append(" ").append("TEXT NOT NULL");
        query.append(", ").append("ringtone").append(" ").append("TEXT NOT NULL");
        query.append(", ").append("volume").append(" ").append("INTEGER NOT NULL");
        query.append(", ").append("snoozetime").append(" ").append("INTEGER NOT NULL");
        query.append(", ").append("snooze").append(" ").append("INTEGER NOT NULL");
        query.append(", ").append("vibrate").append(" ").append("INTEGER NOT NULL");
        query.append(", ").append("message").append(" ").append("TEXT");
        // message and requestcode are the only nullable columns.
        query.append(", ").append("requestcode").append(" ").append("INTEGER");
        query.append(");");


        db.execSQL(query.toString());

    }

    // 새로운 버전의 DB가 설치되었을때 호출된다. 버전 정보만 로그로 남긴다.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.i(ALARM_DB_TAG, "OLD_VER : " + oldVersion + "NEW_VER : " + newVersion);
    }



    /**
     * Runs raw SQL on the writable database. execSQL takes statements that return no rows, and the
     * text is used exactly as built by the caller.
     */
    public void SQLite_Query(String query) {
        Log.i(ALARM_DB_TAG, "SQLite_Query : " + query);

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(query);

        db.close();
    }



    /**
     * Returns the highest _id, or 0 when the table is empty. If the newest row has been deleted,
     * an older id is returned.
     */
    public int getLastRowId() {
        /** Get the last row. Note the "Limit 1". */
        String sqlQuery = "SELECT _id FROM AlarmInfo ORDER BY _id DESC LIMIT 1;";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sqlQuery, null);
        int ID = 0;
        // LIMIT 1 makes this loop run at most once.
        while (cursor.moveToNext()) {
            int col = 0;
            ID = cursor.getInt(col++);
        }
        cursor.close();
        return ID;
    }



    /*
    * 활성화된 알람 row 개수 구하기
    * */
    public int getAlarmEnable(){
        // Only the row count is used. enabled holds 1 or 0 as written by setAlarmEnableToDB.
        String sqlQuery = "SELECT * FROM AlarmInfo WHERE enabled=1;";
        int cntCount = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(sqlQuery, null);

        cntCount = c.getCount();
        c.close();
        return cntCount;
    }

    /* SQLiteDB 에서 read만 해서 사용하기 위한 getAllResult 함수*/
    /* Database 의 all select 쿼리 결과를 리턴 한다. */
    public ArrayList<AlarmItemData> getAllResult() {
        String sqlQuery = "SELECT * FROM AlarmInfo";
        ArrayList<AlarmItemData> mListItemData = new ArrayList<>();

        // 검색한 row만큼 반복 작업을 한다.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlQuery, null);
        while (cursor.moveToNext()) {

            AlarmItemData itemData = new AlarmItemData();
            int col = 0;

            // Indices follow the column order in onCreate. For example, index 3 is hour and index
            // 12 is requestcode.
            itemData.mID = cursor.getInt(col++);
            // Any value above 0 is read as true, matching the 1/0 written by the update methods.
            itemData.mEnabled = cursor.getInt(col++) > 0;
            itemData.mAMPM = cursor.getString(col++);
            itemData.mHour = cursor.getInt(col++);
            itemData.mMin = cursor.getInt(col++);
            itemData.mWeek = cursor.getString(col++);
            itemData.mRingtone = cursor.getString(col++);
            itemData.mVolume = cursor.getInt(col++);
            itemData.mSnoozeTime = cursor.getInt(col++);
            itemData.mSnooze = cursor.getInt(col++) > 0;
            itemData.mVibrate = cursor.getInt(col++) > 0;
            itemData.mMessage = cursor.getString(col++);
            itemData.mRequestCode = cursor.getInt(col++);

            mListItemData.add(itemData);
        }
        cursor.close();

        return mListItemData;
    }


    /* SQLiteDB 에서 update만 해서 사용하기 위한 함수*/
    /* 해당 id 알람의 snooze 값을 갱신한다. */
    public void setAlarmSnoozePauseToDB(int id, boolean snooze) {

        StringBuilder query_update = new StringBuilder();

        query_update.append("UPDATE ").append(DBHelper.TABLE_NAME).append(" SET ");
        // Written as 1 or 0 so that the "> 0" check in getAllResult reads it back.
        query_update.append("snooze").append("=").append(snooze ? "1" : "0");
        query_update.append(" WHERE ");
        query_update.append("_id").append("=").append(id);
        query_update.append(";");

        SQLite_Query(query_update.toString());
    }


    /* SQLiteDB 에서 update만 해서 사용하기 위한 함수*/
    /* 해당 id 알람의 enabled 값을 갱신한다. */
    public void setAlarmEnableToDB(int id, boolean enable) {

        StringBuilder query_update = new StringBuilder();

        query_update.append("UPDATE ").append(DBHelper.TABLE_NAME).append(" SET ");
        query_update.append("enabled").append("=").append(enable ? "1" : "0");
        query_update.append(" WHERE ");
        query_update.append("_id").append("=").append(id);
        query_update.append(";");

        SQLite_Query(query_update.toString());
    }

}
