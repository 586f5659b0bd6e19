/*
 * Describes one player state change or command as a mutable holder: an event code from the
 * fourteen constants, plus an optional current time in milliseconds and song length.
 * PlayerFragment receives it as a sticky EventBus event and switches on the code to update its
 * views or act on the player.
 */
package com.belnofen.music.event;

public class PlayerEvent {

    public static final int INIT = 0;
    public static final int PLAY = 1;
    public static final int PLAY_OR_PAUSE = 2;
    public static final int PAUSE = 3;
    public static final int STOP = 4;
    public static final int NEXT = 5;
    public static final int PREVIOUS = 6;
    public static final int COMPLETION = 7;
    public static final int SEEK_TO = 8;
    public static final int UPDATE_CURRENT_TIME = 9;
    public static final int VOLUME_DOWN = 10;
    public static final int VOLUME_UP = 11;
    public static final int MUTE = 12;
    public static final int UPDATE_LYRIC = 13;

    /**
     * -1 means no time was set; on INIT the fragment then shows its initial duration text and
     * leaves the seek bar where it is.
     */
    private int mCurrentTimeMillis = -1;
    private int mEvent;
    /**
     * Stays 0 unless set, and INIT uses it as the seek bar's maximum.
     */
    private int mSongLength = 0;

    public void setSongLength(int songLength) {
        mSongLength = songLength;
    }

    public int getSongLength() {
        return mSongLength;
    }

    public int getCurrentTimeMillis() {
        return mCurrentTimeMillis;
    }

    public void setCurrentTimeMillis(int currentTimeMillis) {
        mCurrentTimeMillis = currentTimeMillis;
    }

    public int getEvent() {
        return mEvent;
    }

    public void setEvent(int mEvent) {
        this.mEvent = mEvent;
    }
}
