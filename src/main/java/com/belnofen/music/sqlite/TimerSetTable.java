/*
 * Stores timer settings in the timer_set SQLite table and maps its rows to TimerSet objects. Each
 * row holds a check flag, an hour, a minute and a status text. On insert, the row's generated _id
 * is written back into the TimerSet as its sql id, which then serves as the key for update, delete
 * and get. Reads go through getRecord, which takes columns by position. Every call uses the
 * database opened in the constructor until close is called.
 */
package com.belnofen.music.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnofen.music.object.TimerSet;
import com.belnofen.music.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TimerSetTable {

    // Table Name
    public static final String TABLE_NAME = "timer_set";

    // Table columns
    public static final String KEY_ID = "_id";
    /**
     * CREATE_TABLE declares _id, isCheck, hour, minute and status in that order, and getRecord
     * reads indexes 0 to 4 in the same order, so reordering or inserting columns shifts every
     * read.
     */
    public static final String CHECK_COLUMN = "isCheck";
    public static final String HOUR_COLUMN = "hour";
    public static final String MINUTE_COLUMN = "minute";
    public static final String STATUS_COLUMN = "status";

    // Create table SQL
    public static String CREATE_TABLE = "CREATE TABLE if not exists "
            + TABLE_NAME + " (" + KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CHECK_COLUMN + " INTEGER NOT NULL, "
            + HOUR_COLUMN + " INTEGER NOT NULL, "
            + MINUTE_COLUMN + " INTEGER NOT NULL, "
            + STATUS_COLUMN + " TEXT NOT NULL "
            + ")";

    // database object
    private SQLiteDatabase db;

    // constructor
    public TimerSetTable(Context context) {
        db = DbHelper.getDatabase(context, 1);
    }

    // Close the database
    public void close() {
        // A second call does nothing, because a handle that is already closed is skipped.
        if (db != null && db.isOpen())
            db.close();
    }

    public boolean isClose() {
        return db == null || !db.isOpen();
    }

    // Insert a timer set
    public TimerSet insert(TimerSet timerSet) {
        ContentValues cv = new ContentValues();

        int isSetting = timerSet.getCheck();
        cv.put(CHECK_COLUMN, isSetting);
        cv.put(HOUR_COLUMN, timerSet.getHour());
        cv.put(MINUTE_COLUMN, timerSet.getMinute());
        cv.put(STATUS_COLUMN, timerSet.getStatus());

        // SQLiteDatabase.insert gives -1 when the row can't be written, and that -1 is still
        // stored as the sql id.
        long id = db.insert(TABLE_NAME, null, cv);

        timerSet.setSqlId(id);

        LogUtil.d("insert : position " + timerSet.position + " ; isCheck " + isSetting +
                " ; getStatus " + timerSet.getStatus() +
                " ; getHour " + timerSet.getHour() +
                " ; getMinute " + timerSet.getMinute() +
                " ; getSqlId " + timerSet.getSqlId());

        return timerSet;
    }

    // Change a timer set
    public boolean update(TimerSet timerSet) {
        ContentValues cv = new ContentValues();
        cv.put(CHECK_COLUMN, timerSet.getCheck());
        cv.put(HOUR_COLUMN, timerSet.getHour());
        cv.put(MINUTE_COLUMN, timerSet.getMinute());
        cv.put(STATUS_COLUMN, timerSet.getStatus());

        // Matches by sql id, so the TimerSet must carry the id from insert or getRecord. The
        // result is true only if at least one row changed.
        String key = KEY_ID + "=" + timerSet.getSqlId();
        boolean isSuccess = db.update(TABLE_NAME, cv, key, null) > 0;

        LogUtil.d("update : position " + timerSet.position + " ; isCheck " + timerSet.getCheck() +
                " ; getStatus " + timerSet.getStatus() +
                " ; getHour " + timerSet.getHour() +
                " ; getMinute " + timerSet.getMinute() +
                " ; getSqlId " + timerSet.getSqlId());

        return isSuccess;
    }

    // Delete a timer set
    public boolean delete(long id) {
        // True only when a row with this id existed and was removed.
        String where = KEY_ID + "=" + id;
        return db.delete(TABLE_NAME, where, null) > 0;
    }

    public List<TimerSet> getAll() {
        List<TimerSet> result = new ArrayList<TimerSet>();
        // A null column list returns all columns in table order, which getRecord depends on.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            result.add(getRecord(cursor));
        }

        cursor.close();
        return result;
    }

    // Get a timer set by id
    public TimerSet get(long id) {
        String where = KEY_ID + "=" + id;
        Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null, null, null);

        TimerSet result = null;

        // The result stays null when no row has this id.
        if (cursor.moveToFirst())
            result = getRecord(cursor);

        cursor.close();
        return result;
    }

    // Convert a cursor's record to a timer set
    public TimerSet getRecord(Cursor cursor) {
        // Reads the cursor's current row, so the caller must already have moved the cursor onto a
        // row. Column 0 is _id, 1 isCheck, 2 hour, 3 minute and 4 status, matching CREATE_TABLE;
        // the last argument to init is always an empty string.
        TimerSet result = new TimerSet();

        result.setSqlId(cursor.getLong(0));
        int isSetting = cursor.getInt(1);
        int hour = cursor.getInt(2);
        int minute = cursor.getInt(3);
        String status = cursor.getString(4);

        result.init(isSetting, status, hour, minute, "");

        LogUtil.d("getRecord : " + isSetting + " ; " + status + " ; " + hour + ":" + minute);
        return result;
    }

    public int getCount() {
        int result = 0;
        // The count stays 0 if the query returns no row.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);

        if (cursor.moveToNext())
            result = cursor.getInt(0);
        cursor.close();

        return result;
    }

}
