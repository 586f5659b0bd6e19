package com.belnofen.music.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The old SQLite database, from before greenDAO: the timers and the old playlists with their song
 * tables.
 */
public class DbHelper extends SQLiteOpenHelper {

    // Database name
    public static final String DATABASE_NAME = "OneMusic.db";

    private static SQLiteDatabase database;

    public DbHelper(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    /**
     * One database object is shared; it is opened again when a caller has closed it.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context, int version) {
        if (database == null || !database.isOpen()) {
            database = new DbHelper(context, version).getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TimerSetTable.CREATE_TABLE);
        db.execSQL(PlayListTable.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
