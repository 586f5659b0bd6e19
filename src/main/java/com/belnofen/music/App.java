/*
 * Holds static names and folder paths. Each path is built once when the class loads, from the
 * external storage root plus "OneMusic", with Lyric, Cache, Record and Record/Temp subfolders.
 * Each path ends in a separator, so file names can be appended directly. fileListTableName is the
 * same value as mediaListTableName.
 */
package com.belnofen.music;

import android.os.Environment;

import java.io.File;

public class App {
    public static final String mediaListTableName = "media_list";
    public static File sdFile = Environment.getExternalStorageDirectory();
    public static String appName = "OneMusic";
    public static String tagName = "OneMusic";
    public static String appPath = sdFile.getPath() + File.separator + appName + File.separator;
    public static String appLyricPath = appPath + "Lyric" + File.separator;
    public static String appCachePath = appPath + "Cache" + File.separator;
    public static String appRecordPath = appPath + "Record" + File.separator;
    public static String appRecordTempPath = appPath + "Record" + File.separator + "Temp" + File.separator;
    public static String fileListTableName = mediaListTableName;
}
