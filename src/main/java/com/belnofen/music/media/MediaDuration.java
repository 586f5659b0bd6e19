/*
 * Turns media durations into display strings. It reads a local file's duration in milliseconds
 * with MediaMetadataRetriever, formats millisecond counts as mm:ss or h:mm:ss text, and parses
 * PT-prefixed duration strings such as PT4M13S into the same shape.
 */
package com.belnofen.music.media;

import android.media.MediaMetadataRetriever;

import com.belnofen.music.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MediaDuration {
    // 取得音樂長度
    public static String getMp3Time(String filename) {
        MediaMetadataRetriever mMediaMetadataRetriever = new MediaMetadataRetriever();
        // Any failure is caught, including a missing duration that makes parseLong throw, and the
        // method then returns the empty string.
        String duration = "";
        try {
            mMediaMetadataRetriever.setDataSource(filename);
            String time = mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            LogUtil.d(time);
            // The int widens back to long and selects the getMp3Time(long) overload; for example,
            // 245000 ms becomes "04:05".
            duration = getMp3Time((int) Long.parseLong(time));
            mMediaMetadataRetriever.release();
        } catch (Exception e) {
            LogUtil.e("無法取得檔案 [ " + filename + " ] 時間長度!");
            e.printStackTrace();
        }

        return duration;
    }

    // 送出實際長度，依格式回傳字串
    public static String formatTime(int milliseconds) {
        // Example: 3723000 ms gives 3723 s and 62 min, which become 1 hour, 2 minutes and 3
        // seconds, so "1:02:03"; 65000 ms gives "01:05" with no hour part.
        int min;
        int hour = 0;
        int sec = milliseconds / 1000;
        min = (sec / 60); // 秒換算成分

        hour = min / 60; // 小時
        min = min % 60; // 剩餘的分

        sec = sec % 60; // 剩餘的秒

        // 回傳 時:分:秒
        return (hour == 0 ? "" : hour + ":") + String.format("%02d:%02d", min, sec);
    }

    // 取得MP3 播放時間
    public static String getMp3Time(long mMp3Time) {
        // Example: 3725000 ms gives seconds 3725000 % 60000 / 1000 = 5, minutes 125000 / 60000 = 2
        // and hour 1, so "01:02:05". Unlike formatTime, the hour here is zero-padded.
        String mMp3Sec, min, hour;
        mMp3Sec = String.valueOf(mMp3Time % 60000 / 1000);
        min = String.valueOf((mMp3Time % 3600000) / 60000);
        hour = String.valueOf(mMp3Time / 3600000);

        if (mMp3Sec.length() == 1) {
            mMp3Sec = "0" + mMp3Sec;
        }

        if (min.length() == 1) {
            min = "0" + min;
        }

        if (hour.length() == 1) {
            hour = "0" + hour;
        }

        if (hour.equals("00")) {
            return min + ":" + mMp3Sec;
        } else {
            return hour + ":" + min + ":" + mMp3Sec;
        }
    }

    // 取得指定 MP3 聲音長度
    public static long getMp3Duration(String path) {
        // Unlike getMp3Time, exceptions reach the caller; the finally block still releases the
        // retriever in every case.
        MediaMetadataRetriever mMediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mMediaMetadataRetriever.setDataSource(path);
            return Long.parseLong(mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            try {
                mMediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the empty string for null or for any text the chosen pattern cannot parse. The
     * pattern depends on which of M and H appear, and H takes precedence.
     */
    public static String parserDuration(String mDuration) {
        String d = "";
        if (mDuration == null) {
            return d;
        }

        try {

            SimpleDateFormat parser;

            // 分鐘
            if (mDuration.contains("M")) {
                parser = new SimpleDateFormat("'PT'mm'M'ss'S'");
            } else {
                parser = new SimpleDateFormat("'PT'ss'S'");
            }

            // 小時
            if (mDuration.contains("H")) {
                parser = new SimpleDateFormat("'PT'HH'H'mm'M'ss'S'");
            }

            Date mDate = parser.parse(mDuration);
            Calendar mCalendar = new GregorianCalendar();
            mCalendar.setTime(mDate);
            // Parser and calendar both use the default zone, so the fields read back are the ones
            // that were parsed.
            mCalendar.setTimeZone(TimeZone.getDefault());

            String hour = String.valueOf(mCalendar.get(Calendar.HOUR));
            String minute = String.valueOf(mCalendar.get(Calendar.MINUTE));
            String second = String.valueOf(mCalendar.get(Calendar.SECOND));

            if (second.length() == 1) {
                second = "0" + second;
            }

            if (minute.length() == 1) {
                minute = "0" + minute;
            }

            // Example: "PT4M13S" gives "04:13", "PT45S" gives "00:45" and "PT1H2M3S" gives
            // "1:02:03"; the hour is never padded.
            d = hour + ":" + minute + ":" + second;

            if (hour.equals("0")) {
                d = minute + ":" + second;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d;
    }
}
