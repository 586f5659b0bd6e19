/*
 * Lyric event payload: an int code, SET_FILE or LOADING, plus the file for SET_FILE, which may be
 * null.
 */
package com.belnofen.music_v2.eventbox;

import java.io.File;

public class LyricEvent {
    public static final int SET_FILE = 0;
    public static final int LOADING = 1;

    private int mEvent;
    private File mLyricFile;

    public File getLyricFile() {
        return mLyricFile;
    }

    public void setLyricFile(File lyricFile) {
        mLyricFile = lyricFile;
    }

    public int getEvent() {
        return mEvent;
    }

    public void setEvent(int event) {
        mEvent = event;
    }
}
