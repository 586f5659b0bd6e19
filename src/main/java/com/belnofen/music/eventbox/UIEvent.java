package com.belnofen.music.eventbox;

/**
 * Carries one UI action code from 0 to 4; since an unset int field is 0, a new instance reads as
 * CLOSE_DRAWER.
 */
public class UIEvent {

    public static final int FILE = 1;
    public static final int YOUTUBE = 2;
    public static final int CLOSE_DRAWER = 0;
    public static final int YOUTUBE_FULL_SCREEN = 3;
    public static final int YOUTUBE_UN_FULL_SCREEN = 4;

    private int mEvent;

    public int getEvent() {
        return mEvent;
    }

    public void setEvent(int event) {
        mEvent = event;
    }
}
