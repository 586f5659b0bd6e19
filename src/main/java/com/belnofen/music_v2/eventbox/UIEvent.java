/*
 * Event payload holding only an int code for a UI request: close a drawer, choose file or YouTube
 * playback, or enter or leave YouTube full screen.
 */
package com.belnofen.music_v2.eventbox;

public class UIEvent {
    public static final int CLOSE_DRAWER = 0;
    public static final int FILE = 1;
    public static final int YOUTUBE = 2;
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
