/*
 * Shared static slot for display metrics, null until some code assigns it.
 */
package com.belnofen.music.object;

import android.util.DisplayMetrics;

public class AppInfo {
    public static DisplayMetrics displayMetrics;
}
