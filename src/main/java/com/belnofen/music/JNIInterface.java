/*
 * Loads the native library "OneMusic" when the class is first used and exposes six native methods
 * that return strings. If loading fails, the error is only printed, and later calls to these
 * methods throw UnsatisfiedLinkError.
 */
package com.belnofen.music;

public class JNIInterface {

    static {
        try {
            System.loadLibrary("OneMusic");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static native String getLyricSearchPath();

    public static native String getLyricDownloadPath();

    public static native String getYoutubeWebPath();

    public static native String querySongIdURL();

    public static native String querySongLrcContentURL();

    public static native String querySongLinkURL();
}
