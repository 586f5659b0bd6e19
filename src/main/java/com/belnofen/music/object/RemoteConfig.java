/*
 * App-wide static settings, left at zero, false or null until assigned.
 */
package com.belnofen.music.object;

public class RemoteConfig {
    public static long adPosition;

    public static boolean isOpenAd;
    public static boolean isOpenBilling;

    public static String YOUTUBE_DEVELOPER_KEY;
}
