/*
 * Integer codes for how the app was launched, plus one shared static field holding the current
 * code.
 */
package com.belnofen.music.object;

public class AppDefine {
    public static final int DEFAULT_LAUNCH = 0; // 正常開啟
    public static final int TIMER_LAUNCH = 1; // 定時開啟
    public static final int FILE_LAUNCH = 2; // 檔案開啟
    public static final int HTTP_LAUNCH = 3; // 網址開啟

    public static int launchType = AppDefine.DEFAULT_LAUNCH;
}
