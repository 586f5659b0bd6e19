package com.belnofen.music_v2.eventbox;

public class BottomNavigationEvent {
    /**
     * Values for mEvent; OverviewFragment uses each to decide which of its two panes is visible.
     */
    public static final int SONG_LIST = 0;
    public static final int MAIN = 1;
    public static final int LRC = 2;

    private int mEvent;

    public int getEvent() {
        return mEvent;
    }

    public void setEvent(int event) {
        mEvent = event;
    }
}
