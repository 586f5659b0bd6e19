/*
 * Writes to logcat, using the calling class's simple name as tag and the caller's method name and
 * line number as a message prefix. The DEBUG constant gates every public method. Messages of 4000
 * characters or more are cut into 3000-character chunks, and each chunk is logged as its own entry
 * under the same tag.
 */
package com.belnofen.core.util;

import android.util.Log;

public class LogUtil {

    private static final boolean DEBUG = true;
    private static final int MAX_LOG_LENGTH = 3000;

    public static String getClassName() {
        String result;
        // Frame 4 is taken as the code that called the public logging method. That only holds when
        // getClassName is called directly from such a method; a longer or shorter call chain reads
        // another frame. The package is stripped, so "com.belnofen.music.OneMusicApp" becomes
        // "[OneMusicApp]".
        StackTraceElement thisMethodStack = Thread.currentThread().getStackTrace()[4];
        result = thisMethodStack.getClassName();
        int lastIndex = result.lastIndexOf(".");
        result = result.substring(lastIndex + 1);
        return "[" + result + "]";
    }

    private static String getMessage() {
        // Uses the same frame depth as getClassName and gives a prefix such as "[onCreate][42]".
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        int line = caller.getLineNumber();
        return "[" + caller.getMethodName() + "]" + "[" + line + "]";
    }

    public static void wtf(String message) {
        if (!DEBUG)
            return;
        Log.wtf(getClassName(), getMessage() + message);
    }


    public static void wtf(String message, Throwable e) {
        if (!DEBUG)
            return;
        Log.wtf(getClassName(), getMessage() + message, e);
    }

    public static void e() {
        if (!DEBUG)
            return;
        Log.e(getClassName(), getMessage());
    }

    public static void e(String message, Throwable e) {
        if (!DEBUG)
            return;
        Log.e(getClassName(), getMessage() + message, e);
    }

    public static void i() {
        if (!DEBUG)
            return;
        Log.i(getClassName(), getMessage());
    }

    public static void d() {
        if (!DEBUG)
            return;
        Log.d(getClassName(), getMessage());
    }

    public static void e(String message) {
        if (!DEBUG)
            return;
        // The 4000 check looks at message alone, before the prefix is added. Longer messages go
        // through log, which splits them.
        if (message.length() < 4000) {
            Log.e(getClassName(), getMessage() + message);
        } else {
            log(getClassName(), getMessage() + message, Log::e);
        }
    }

    public static void d(String message) {
        if (!DEBUG)
            return;

        if (message.length() < 4000) {
            Log.d(getClassName(), getMessage() + message);
        } else {
            log(getClassName(), getMessage() + message, Log::d);
        }
    }

    public static void i(String message) {
        if (!DEBUG)
            return;

        if (message.length() < 4000) {
            Log.i(getClassName(), getMessage() + message);
        } else {
            log(getClassName(), getMessage() + message, Log::i);
        }
    }

    private static void log(String tag, String msg, LogCallBack back) {
        if (msg == null) {
            back.log(tag, "null");
        } else {
            // len counts whole chunks, and the loop runs len+1 times so the remainder is logged
            // too. For example, 7020 characters give len 2 and chunks 0–3000, 3000–6000 and
            // 6000–7020. An exact multiple such as 6000 ends with an empty chunk.
            int len = msg.length() / MAX_LOG_LENGTH;
            for (int i = 0; i <= len; i++) {
                int start = i * MAX_LOG_LENGTH;
                int end = (i + 1) * MAX_LOG_LENGTH;
                end = end > msg.length() ? msg.length() : end;
                back.log(tag, msg.substring(start, end));
            }
        }
    }

    /**
     * Lets log take Log::e, Log::d or Log::i. Their int results are dropped by this void
     * signature.
     */
    private interface LogCallBack {
        void log(String tag, String msg);
    }
}
