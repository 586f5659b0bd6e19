/*
 * Mutable record for one list entry, a local file or a YouTube video; sqlId stays at -1 until a
 * database id is assigned.
 */
package com.belnofen.music.media;

public class MediaInfo {
    public String name = "";
    public String path = "";
    public String len = "";
    public String title = "";

    public long sqlId = -1;

    public String videoId = ""; // YouTube video Id
    public int type = 0;

    public boolean isSelect = false;

    public String playlistId;

    public void setSqlId(long sqlId) {
        this.sqlId = sqlId;
    }

    public long getSqlId() {
        return sqlId;
    }
}
