/*
 * Carries a lyric code and, for SET_FILE posts, the lyric file; a new instance holds 0, which
 * equals SET_FILE, until setEvent is called.
 */
package com.belnofen.music.eventbox;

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
