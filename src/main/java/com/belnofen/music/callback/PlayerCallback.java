/*
 * Playback control callback covering transport commands, completion, player updates by position
 * and path, and current-time updates.
 */
package com.belnofen.music.callback;

public interface PlayerCallback {

    void play();

    void playOrPause();

    void pause();

    void stop();

    void next();

    void previous();

    void completion();

    void updatePlayer(int position, String path);

    void updateCurrentTime(int currentTimeMillis);
}
