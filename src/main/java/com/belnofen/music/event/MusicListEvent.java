/*
 * Carries one music-list change as a plain mutable holder: an event code taken from the four
 * constants, plus an optional music entry, list position and path. Unset fields keep their
 * defaults (null or 0), so a receiver should read only the fields the sender filled in for that
 * code.
 */
package com.belnofen.music.event;

import com.belnofen.music.sqlite.MusicInfo;

public class MusicListEvent {

    public static final int UPDATE = 0;
    public static final int INSERT = 1;
    public static final int DELETE = 2;
    public static final int ADD = 3;

    private MusicInfo mMusicInfo;
    private int mPosition;
    private String mPath;
    private int mEvent;

    public MusicInfo getMusicInfo() {
        return mMusicInfo;
    }

    public void setMusicInfo(MusicInfo musicInfo) {
        mMusicInfo = musicInfo;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String mPath) {
        this.mPath = mPath;
    }

    public int getEvent() {
        return mEvent;
    }

    public void setEvent(int event) {
        mEvent = event;
    }
}
