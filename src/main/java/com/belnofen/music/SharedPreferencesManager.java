/*
 * Wraps several private SharedPreferences files: "migration", "settings", "listItem", "mode",
 * "recorderSettings" and "Language". Every setter except setLanguage writes its keys with apply(),
 * which saves asynchronously; setLanguage uses commit(). Some getters return the stored value.
 * Others copy it into static fields on SettingsActivity and return nothing, so those fields are
 * current only after the matching getter has run. Each getter supplies its own default when a key
 * is absent.
 */
package com.belnofen.music;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.belnofen.music.activity.SettingsActivity;

public class SharedPreferencesManager {

    public static void setMigration(Context context, boolean isMigration) {
        // The flag lives alone in the "migration" file, and an absent value reads as false.
        SharedPreferences preferences = context.getSharedPreferences("migration", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isMigration", isMigration).apply();
    }

    public static boolean getMigration(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("migration", Context.MODE_PRIVATE);
        return preferences.getBoolean("isMigration", false);
    }

    public static void setFileSortMode(Context context, int sortMode) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        preferences.edit().putInt("sortMode", sortMode).apply();
    }

    public static int getFileSortMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The sort mode defaults to 1 when it has never been set.
        return preferences.getInt("sortMode", 1);
    }

    public static void setFloatLyric(Context context, boolean isFloatLyric) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isFloatLyric", isFloatLyric).apply();
    }

    public static boolean getFloatLyric(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The flag is read twice: once to refresh SettingsActivity.isFloatLyric and once for the
        // return value. Both reads default to true.
        SettingsActivity.isFloatLyric = sharedPreferences.getBoolean("isFloatLyric", true);
        return sharedPreferences.getBoolean("isFloatLyric", true);
    }

    public static void setSearchOnlineLyric(Context context, boolean isSearchOnlineLyric) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isSearchOnlineLyric", isSearchOnlineLyric).apply();
    }

    public static void getSearchOnlineLyric(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Nothing is returned; the value, true by default, lands only in
        // SettingsActivity.isSearchOnlineLyric.
        SettingsActivity.isSearchOnlineLyric = sharedPreferences.getBoolean("isSearchOnlineLyric", true);
    }

    /**
     * Set Visibility in home page
     */
    public static void setHomepageVisibility(Context context, boolean isLyric, boolean isMusicList, boolean isPlayer) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Each put uses its own editor and apply(), so the three keys are saved as three separate
        // writes rather than one batch.
        preferences.edit().putBoolean("isShowLyric", isLyric).apply();
        preferences.edit().putBoolean("isShowMusicList", isMusicList).apply();
        preferences.edit().putBoolean("isShowPlayer", isPlayer).apply();
    }

    public static void getHomepageVisibility(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // All three flags default to true, so every home-page section shows until it is turned
        // off.
        SettingsActivity.isShowLyric = sharedPreferences.getBoolean("isShowLyric", true);
        SettingsActivity.isShowMusicList = sharedPreferences.getBoolean("isShowMusicList", true);
        SettingsActivity.isShowPlayer = sharedPreferences.getBoolean("isShowPlayer", true);
    }

    public static void saveState(Context context, boolean isSave) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isSave", isSave).apply();
        // Turning saving off also wipes the whole "listItem" file. After that,
        // getCurrentMusicListItem returns -1 and getCurrentPlayListItem returns 0.
        if (!isSave) {
            SharedPreferences listItemPreferences = context.getSharedPreferences("listItem", Context.MODE_PRIVATE);
            listItemPreferences.edit().clear().apply();
        }
    }

    public static boolean loadState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Saving is on by default.
        return preferences.getBoolean("isSave", true);
    }

    public static void setLyricType(Context context, int lyricType) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        preferences.edit().putInt("lyricType", lyricType).apply();
    }

    public static int getLyricType(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The lyric type defaults to 0.
        return preferences.getInt("lyricType", 0);
    }

    /**
     * Set MediaPlayer Attribute
     */
    public static void setMediaPlayerCurrentPosition(Context context, int position) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The position is stored in "settings", not "listItem", so saveState(false) does not clear
        // it.
        preferences.edit().putInt("currentPosition", position).apply();
    }

    public static int getMediaPlayerCurrentPosition(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The position defaults to 0.
        return preferences.getInt("currentPosition", 0);
    }

    /**
     * Set ListItem
     */
    public static void setCurrentMusicListItem(Context context, int item) {
        SharedPreferences preferences = context.getSharedPreferences("listItem", Context.MODE_PRIVATE);
        preferences.edit().putInt("currentMusicListItem", item).apply();
    }

    public static int getCurrentMusicListItem(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("listItem", Context.MODE_PRIVATE);
        // Returns -1 when absent, unlike the play-list item, which defaults to 0.
        return sharedPreferences.getInt("currentMusicListItem", -1);
    }

    public static void setCurrentPlayListItem(Context context, int item) {
        SharedPreferences preferences = context.getSharedPreferences("listItem", Context.MODE_PRIVATE);
        preferences.edit().putInt("currentPlayListItem", item).apply();
    }

    public static int getCurrentPlayListItem(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("listItem", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("currentPlayListItem", 0);
    }

    /**
     * Set Mode
     */
    public static void setMode(Activity activity, int mode) {
        // Only the Context part of the Activity is used. The stored mode defaults to 2 in getMode.
        SharedPreferences sp = activity.getSharedPreferences("mode", Context.MODE_PRIVATE);
        sp.edit().putInt("modeType", mode).apply();
    }

    public static int getMode(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("mode", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("modeType", 2);
    }

    /**
     * Save BitRate
     */
    public static void setMp3BitRate(Activity activity, int mp3BitRate) {
        SharedPreferences SP = activity.getSharedPreferences("recorderSettings", Context.MODE_PRIVATE);
        SP.edit().putInt("mp3BitRate", mp3BitRate).apply();
    }

    public static int getMp3BitRate(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("recorderSettings", Context.MODE_PRIVATE);
        // The bit rate defaults to 128 when it has not been set.
        return sharedPreferences.getInt("mp3BitRate", 128);
    }

    /**
     * Save Language
     */
    public static void setLanguage(Context context, int type) {
        SharedPreferences SP = context.getSharedPreferences("Language", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the value is stored before this returns; its boolean
        // result is ignored.
        SP.edit().putInt("Language", type).commit();
    }

    public static int getLanguage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Language", Context.MODE_PRIVATE);
        // The language type defaults to 0.
        return sharedPreferences.getInt("Language", 0);
    }
}
