/*
 * Carries one bottom-navigation code as a plain int; a new instance holds 0, which equals
 * SONG_LIST, until setEvent stores any int unchecked.
 */
package com.belnofen.music.eventbox;

public class BottomNavigationEvent {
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
