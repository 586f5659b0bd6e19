package com.belnofen.music.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belnofen.music.App;
import com.belnofen.music.SharedPreferencesManager;
import com.belnofen.music.activity.FileManagerActivity;
import com.belnofen.music.service.FloatService;

public class IntentUtil {

    /**
     * Opens the file manager at the root of the storage; type is what it picks (see
     * FileManagerActivity).
     */
    public static void toFileManagerActivity(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, FileManagerActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("rootPath", App.sdFile.getPath());
        intent.putExtra("curPath", App.sdFile.getPath());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows the floating lyric window, unless floating lyrics are turned off in the settings.
     */
    public static void showFloatLyric(Context context, String lyricPath) {
        if (!SharedPreferencesManager.getFloatLyric(context)) {
            return;
        }
        Intent intent = new Intent(context, FloatService.class);
        intent.putExtra(FloatService.OPERATION, FloatService.OPERATION_SHOW);
        intent.putExtra(FloatService.LYRIC_PATH, lyricPath);
        context.startService(intent);
    }

    public static void hideFloatLyric(Context context) {
        Intent intent = new Intent(context, FloatService.class);
        intent.putExtra(FloatService.OPERATION, FloatService.OPERATION_HIDE);
        context.startService(intent);
    }
}
