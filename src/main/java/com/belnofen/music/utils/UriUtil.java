package com.belnofen.music.utils;

import android.content.Context;
import android.net.Uri;

public class UriUtil {

    /**
     * The path of a file that another app shares as a content Uri.
     */
    public static String getPath(Context context, Uri uri) {
        return GetFilePathUtil.getFileAbsolutePath(context, uri);
    }
}
