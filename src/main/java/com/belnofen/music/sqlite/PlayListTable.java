package com.belnofen.music.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnofen.music.adapter.PlayListAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The old table of playlists: each row names a playlist and the table that holds its songs.
 */
public class PlayListTable {

    // Table Name
    public static final String TABLE_NAME = "play_list";

    // Table columns
    public static final String KEY_ID = "_id";
    public static final String NAME_COLUMN = "name";
    public static final String TABLE_NAME_COLUMN = "tableName";

    // Create table SQL
    public static String CREATE_TABLE = "CREATE TABLE if not exists "
            + TABLE_NAME + " (" + KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + NAME_COLUMN + " TEXT NOT NULL, "
            + TABLE_NAME_COLUMN + " TEXT NOT NULL "
            + ")";

    // database object
    private SQLiteDatabase db;

    public PlayListTable(Context context) {
        db = DbHelper.getDatabase(context, 1);
    }

    /**
     * Every playlist, keyed by its table name, in row order.
     */
    public Map<String, PlayListAdapter.PlayList> getAll() {
        Map<String, PlayListAdapter.PlayList> result = new LinkedHashMap<>();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            PlayListAdapter.PlayList playList = new PlayListAdapter.PlayList();
            playList.setSqlId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)));
            playList.name = cursor.getString(cursor.getColumnIndexOrThrow(NAME_COLUMN));
            playList.tableName = cursor.getString(cursor.getColumnIndexOrThrow(TABLE_NAME_COLUMN));
            result.put(playList.tableName, playList);
        }
        cursor.close();
        return result;
    }
}
