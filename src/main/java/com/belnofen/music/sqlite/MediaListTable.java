/*
 * Reads the songs of one playlist from a table of its own in the old database that DbHelper opens
 * and shares. The constructor creates the table if it is missing, so getAll on a new name returns
 * an empty list rather than failing. Rows come back ordered by _id, that is, in insertion order.
 */
package com.belnofen.music.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnofen.music.media.MediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An old table of one playlist's songs; its name is the playlist's table name.
 */
public class MediaListTable {

    // Table columns
    public static final String KEY_ID = "_id";
    public static final String NAME_COLUMN = "name";
    public static final String PATH_COLUMN = "path";
    public static final String LEN_COLUMN = "len";
    public static final String TITLE_COLUMN = "title";
    public static final String VIDEO_ID_COLUMN = "videoId";
    public static final String TYPE_COLUMN = "type";

    private final String tableName;

    // database object
    private SQLiteDatabase db;

    public MediaListTable(Context context, String tableName) {
        this.tableName = tableName;
        // getDatabase reuses an open database, so the version 1 given here matters only when it
        // has to open one.
        db = DbHelper.getDatabase(context, 1);
        // The name is in double quotes so that a name with spaces or SQL words still works as a
        // table identifier.
        db.execSQL("CREATE TABLE if not exists \"" + tableName + "\" (" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NAME_COLUMN + " TEXT, "
                + PATH_COLUMN + " TEXT, "
                + LEN_COLUMN + " TEXT, "
                + TITLE_COLUMN + " TEXT, "
                + VIDEO_ID_COLUMN + " TEXT, "
                + TYPE_COLUMN + " INTEGER NOT NULL DEFAULT 0"
                + ")");
    }

    /**
     * Every song of the playlist, in row order.
     */
    public List<MediaInfo> getAll() {
        List<MediaInfo> result = new ArrayList<>();
        // Quoted the same way as at creation; null columns selects every column, sorted by KEY_ID.
        Cursor cursor = db.query("\"" + tableName + "\"", null, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.setSqlId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)));
            mediaInfo.name = cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN));
            mediaInfo.path = cursor.getString(cursor.getColumnIndexOrThrow(PATH_COLUMN));
            mediaInfo.len = cursor.getString(cursor.getColumnIndexOrThrow(LEN_COLUMN));
            mediaInfo.title = cursor.getString(cursor.getColumnIndexOrThrow(TITLE_COLUMN));
            mediaInfo.videoId = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_ID_COLUMN));
            // Rows inserted without a type read back 0, the column's default.
            mediaInfo.type = cursor.getInt(cursor.getColumnIndexOrThrow(TYPE_COLUMN));
            result.add(mediaInfo);
        }
        cursor.close();
        return result;
    }
}
