/*
 * Integer codes for entry kinds; PlayerManager sends YOUTUBE entries to the YouTube service and
 * every other code to the media service.
 */
package com.belnofen.music.object;

public class FileType {
    public static final int FILE = 1;
    public static final int FOLDER = 2;
    public static final int CONTAINS_SUB_FOLDERS = 3;
    public static final int SCAN_FOLDER = 4;
    public static final int YOUTUBE = 5;
    public static final int LOCAL_LYRIC = 6; // 本機小木蟲歌詞檔

}
