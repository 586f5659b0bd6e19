/*
 * Writes Android log entries tagged with the caller's simple class name and prefixed with the
 * caller's method and line number, which it finds by walking the current thread's stack. The d, i
 * and e overloads that take only a message are gated by DEBUG. Messages of 4000 characters or more
 * are handed, with a small callback for the chosen level, to log, which splits them into chunks.
 * The other overloads write one entry directly.
 */
package com.belnofen.music.utils;

import android.util.Log;

public class LogUtil {

    /**
     * Only the single-argument e, d and i overloads and d() check this flag; wtf, i(), e() and
     * e(String, Throwable) log whatever its value.
     */
    public static final boolean DEBUG = true;
    private static final int MAX_LOG_LENGTH = 3000;

    private interface LogCallBack {
        void log(String TAG, String msg);
    }

    /**
     * Reads stack frame 4 at a fixed depth, so it names the intended caller only when reached
     * through exactly one public logging method of this class. The package is cut at the last dot,
     * so a.b.PlayerActivity gives [PlayerActivity].
     */
    public static String getClassName() {
        String className = Thread.currentThread().getStackTrace()[4].getClassName();
        return "[" + className.substring(className.lastIndexOf(".") + 1) + "]";
    }

    private static String getMessage() {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
        return "[" + stackTraceElement.getMethodName() + "][" + stackTraceElement.getLineNumber() + "]";
    }

    public static void wtf(String msg) {
        Log.wtf(getClassName(), getMessage() + msg);
    }

    public static void wtf(String msg, Throwable tr) {
        Log.wtf(getClassName(), getMessage() + msg, tr);
    }

    public static void e() {
        Log.e(getClassName(), getMessage());
    }

    public static void e(String msg, Throwable e) {
        Log.e(getClassName(), getMessage() + msg, e);
    }

    public static void i() {
        Log.i(getClassName(), getMessage());
    }

    public static void d() {
        if (DEBUG)
            Log.d(getClassName(), getMessage());
    }

    public static void e(String msg) {
        if (DEBUG) {
            if (msg.length() < 4000) {
                Log.e(getClassName(), getMessage() + msg);
            } else {
                log(getClassName(), getMessage() + msg, new LogCallBack() {
                    @Override
                    public void log(String TAG, String msg) {
                        Log.e(TAG, msg);
                    }
                });
            }
        }
    }

    public static void d(String msg) {
        if (DEBUG){
            if (null == msg)
                return;
            else if (msg.length() < 4000) {
                Log.d(getClassName(), getMessage() + msg);
            } else {
                log(getClassName(), getMessage() + msg, new LogCallBack() {
                    @Override
                    public void log(String TAG, String msg) {
                        Log.d(TAG, msg);
                    }
                });
            }
        }

    }

    public static void i(String msg) {
        if (DEBUG) {
            if (msg.length() < 4000) {
                Log.i(getClassName(), getMessage() + msg);
            } else {
                log(getClassName(), getMessage() + msg, new LogCallBack() {
                    @Override
                    public void log(String TAG, String msg) {
                        Log.i(TAG, msg);
                    }
                });
            }
        }
    }

    private static void log(String LOG_TAG, String msg, LogCallBack logCallBack) {
        if (null == msg){
            logCallBack.log(LOG_TAG, "null");
            return;
        }
        // The loop runs length/3000 + 1 times and clamps end to the length: a 7000-character
        // message gives the chunks [0,3000), [3000,6000) and [6000,7000).
        for (int i = 0; i <= msg.length() / MAX_LOG_LENGTH; i++) {
            int start = i * MAX_LOG_LENGTH;
            int end = (i + 1) * MAX_LOG_LENGTH;
            end = end > msg.length() ? msg.length() : end;
            logCallBack.log(LOG_TAG, msg.substring(start, end));
        }
    }
}
