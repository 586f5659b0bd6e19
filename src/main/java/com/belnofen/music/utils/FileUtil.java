/*
 * Formats byte counts for display and finds the root of removable external storage. fileSizeFormat
 * picks a unit by comparing the size against powers of 1024 and prints at most two decimals.
 * getSDPath returns an empty string when storage is not mounted or nothing removable is found.
 */
package com.belnofen.music.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {
    /**
     * 文件单位
     **/
    private static final long K_BYTE = 1024 * 1024;
    private static final long G_BYTE = K_BYTE * K_BYTE;
    private static final long M_BYTE = 1024 * 1024 * 1024;
    private static final long BYTE = 1024;

    /**
     * 将字节数格式化为可读的大小
     */
    public static String fileSizeFormat(long size) {
        // Each branch divides by the threshold of the branch before it. 1536 is under K_BYTE
        // (2^20), so it gives 1536/1024 = "1.5 KB". 3145728 is under M_BYTE (2^30), so it gives
        // 3145728/K_BYTE = "3 MB". The "#.##" pattern drops trailing zeros, so 2048 gives "2 KB".
        // Sizes of G_BYTE (2^40) or more are shown in TB, and negative sizes fall into the Byte
        // branch.
        DecimalFormat df = new DecimalFormat("#.##");
        if (size == 0) {
            return "0 Byte";
        } else if (size < BYTE) {
            return df.format(size) + " Byte";
        } else if (size < K_BYTE) {
            return df.format(size / (double) BYTE) + " KB";
        } else if (size < M_BYTE) {
            return df.format(size / (double) K_BYTE) + " MB";
        } else if (size < G_BYTE) {
            return df.format(size / (double) M_BYTE) + " GB";
        }
        return df.format(size / (double) G_BYTE) + " TB";
    }

    //获取可移除的外部存储卡路径
    static String getSDPath(Context context) {
        String ExternalStorage = "";
        File sdDir = null;
        String Arr[] = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            // From Android M on, the app's external cache dirs are scanned, and the first one on
            // removable storage is cut at "/Android". For example,
            // "/storage/sd1/Android/data/pkg/cache" gives "/storage/sd1".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                File ExternalDirs[] = context.getExternalCacheDirs();
                boolean isRemovable;
                for (File f : ExternalDirs) {
                    if (f != null) {
                        isRemovable = Environment.isExternalStorageRemovable(f);
                        if (isRemovable) {
                            Arr = f.getPath().split("/Android");
                            ExternalStorage = Arr[0];
                            break;
                        }
                    }
                }
            } else {
                // Below M, the primary external storage directory is returned whether or not it is
                // removable; the data and root paths are only printed.
                sdDir = Environment.getExternalStorageDirectory();
                File data = Environment.getDataDirectory();
                File root = Environment.getRootDirectory();
                ExternalStorage = sdDir.toString();
                System.out.println("getExternalStorageDirectory():   " + sdDir.toString());
                System.out.println("getDataDirectory():  " + data.toString());
                System.out.println("getRootDirectory():  " + root.toString());
            }
        }
        return ExternalStorage;

    }
}
