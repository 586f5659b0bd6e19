/*
 * Maps MusicInfo objects to rows of the MUSIC_INFO SQLite table for greenDAO's AbstractDao, which
 * calls bindValues to fill insert and update statements and readKey or readEntity to turn cursor
 * rows back into objects. A column's position is shared by four places that must stay in step: its
 * Property ordinal, its place in createTable, its cursor offset in readEntity, and its bind index,
 * which is one higher because SQL parameters count from 1. The Long id is the key; it stays null
 * until an insert, and updateKeyAfterInsert then stores the new row id.
 */
package com.belnofen.music.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "MUSIC_INFO", in the form greenDAO generates.
 */
public class MusicInfoDao extends AbstractDao<MusicInfo, Long> {

    public static final String TABLENAME = "MUSIC_INFO";

    /**
     * Properties of entity MusicInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position used as the cursor offset in readEntity; true
         * marks Id as the only primary key, stored in the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property Len = new Property(3, String.class, "len", false, "LEN");
        public final static Property VideoId = new Property(4, String.class, "videoId", false, "VIDEO_ID");
        /**
         * Type and IsSelected are primitives, so their columns are NOT NULL and bindValues binds
         * them without a null check.
         */
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property TableName = new Property(6, String.class, "tableName", false, "TABLE_NAME");
        public final static Property IsSelected = new Property(7, boolean.class, "isSelected", false, "IS_SELECTED");
    }

    public MusicInfoDao(DaoConfig config) {
        super(config);
    }

    public MusicInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists is skipped instead of
        // failing with an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT lets SQLite choose _id whenever parameter 1 is left NULL on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"MUSIC_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PATH\" TEXT," + // 2: path
                "\"LEN\" TEXT," + // 3: len
                "\"VIDEO_ID\" TEXT," + // 4: videoId
                "\"TYPE\" INTEGER NOT NULL ," + // 5: type
                "\"TABLE_NAME\" TEXT," + // 6: tableName
                "\"IS_SELECTED\" INTEGER NOT NULL );"); // 7: isSelected
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUSIC_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MusicInfo entity) {
        // Clearing first matters because the statement is reused: a column skipped below for a
        // null value would otherwise keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // With a null id, parameter 1 stays NULL, so the insert lets SQLite assign the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindText(stmt, 2, entity.getName());
        bindText(stmt, 3, entity.getPath());
        bindText(stmt, 4, entity.getLen());
        bindText(stmt, 5, entity.getVideoId());
        stmt.bindLong(6, entity.getType());
        bindText(stmt, 7, entity.getTableName());
        // The boolean is stored as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(8, entity.getIsSelected() ? 1L : 0L);
    }

    /**
     * A null string is skipped, leaving the parameter NULL after clearBindings, so null reads back
     * as null.
     */
    private static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MusicInfo entity) {
        // Wraps the Android statement in greenDAO's statement type, so both overloads share one
        // set of bind calls.
        bindValues(new org.greenrobot.greendao.database.StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so _id is read at offset + 0
        // even when it is not column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MusicInfo readEntity(Cursor cursor, int offset) {
        MusicInfo entity = new MusicInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MusicInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLen(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVideoId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // TYPE is NOT NULL, so it is read without an isNull check.
        entity.setType(cursor.getInt(offset + 5));
        entity.setTableName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // For example, a stored 1 reads as true and 0 as false.
        entity.setIsSelected(cursor.getShort(offset + 7) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(MusicInfo entity, long rowId) {
        // Writes the database's row id back into the entity, so a later update or delete of the
        // same object targets that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MusicInfo entity) {
        // A null entity yields a null key rather than throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MusicInfo entity) {
        // The entity must not be null here; a new MusicInfo whose id is still null gives false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
