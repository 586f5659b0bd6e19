/*
 * greenDAO entity for a song row, mapped to columns by MusicInfoDao. Songs of all playlists share
 * one table, and tableName links each row to its playlist. The constructor taking every field
 * builds a complete row, and the empty one starts from defaults.
 */
package com.belnofen.music.sqlite;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One song of a playlist: a local file or a YouTube video (Type is a FileType), with its length as
 * text and the table name of the playlist that holds it.
 */
@Entity
public class MusicInfo {
    /**
     * Leave id null for a new row; the database assigns it on insert.
     */
    @Id(autoincrement = true)
    private Long id;
    private String name;
    private String path;
    private String len;
    private String videoId;
    private int type;
    /**
     * Links the song to its playlist by the playlist's table name.
     */
    private String tableName;
    /**
     * Not marked transient, so the selection is stored in the table like the other fields.
     */
    private boolean isSelected;

    public MusicInfo(Long id, String name, String path, String len, String videoId, int type, String tableName,
                     boolean isSelected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.len = len;
        this.videoId = videoId;
        this.type = type;
        this.tableName = tableName;
        this.isSelected = isSelected;
    }

    public MusicInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLen() {
        return this.len;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public String getVideoId() {
        return this.videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTableName() {
        return this.tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Accessors named after the field isSelected, the getter and setter form greenDAO uses for it.
     */
    public boolean getIsSelected() {
        return this.isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
