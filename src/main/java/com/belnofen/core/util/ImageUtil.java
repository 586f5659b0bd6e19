/*
 * Builds paths under the external storage root, joined with the package name and a folder.
 * getImagePath adds a file name with ".temp" appended, so folder "covers" and file "a1" give
 * root/package/covers/a1.temp. getImageFile wraps that path in a File.
 */
package com.belnofen.core.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ImageUtil {
    public static String getDirPath(Context context, String folderPath) {
        return Environment.getExternalStorageDirectory().toString() + "/" + context.getPackageName() + "/" + folderPath;
    }

    public static String getImagePath(Context context, String folderPath, String filePath) {
        return Environment.getExternalStorageDirectory().toString() + "/" + context.getPackageName() + "/" + folderPath + "/" + filePath + ".temp";
    }

    public static File getImageFile(Context context, String folderPath, String filePath) {
        return new File(getImagePath(context, folderPath, filePath));
    }
}
