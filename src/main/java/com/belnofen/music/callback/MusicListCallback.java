/*
 * Callback through which a list reports the position of the current music entry.
 */
package com.belnofen.music.callback;

public interface MusicListCallback {

    void setCurrentMusicPosition(int position);

}
