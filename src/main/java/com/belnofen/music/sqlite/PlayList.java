/*
 * Holds one playlist row: its id, display name, the tableName string that links it to songs, and a
 * selected flag. PlayListDao writes it through the getters and reads it back through the
 * no-argument constructor and the setters.
 */
package com.belnofen.music.sqlite;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A playlist: its display name and the table name that its songs (MusicInfo) carry. One playlist
 * is the selected one.
 */
@Entity
public class PlayList {
    /**
     * autoincrement: the id stays null until insert, when SQLite picks it and PlayListDao sets it
     * here.
     */
    @Id(autoincrement = true)
    private Long id;
    private String name;
    private String tableName;
    /**
     * Stored as 1 or 0 in IS_SELECTED, which is NOT NULL.
     */
    private boolean isSelected;

    public PlayList(Long id, String name, String tableName, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.tableName = tableName;
        this.isSelected = isSelected;
    }

    /**
     * PlayListDao.readEntity creates rows through this constructor and then calls each setter.
     */
    public PlayList() {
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

    public String getTableName() {
        return this.tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public boolean getIsSelected() {
        return this.isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
