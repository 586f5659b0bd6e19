/*
 * Keeps the player state in one static field for the whole process; MediaPlayerService sets it and
 * any code can read it.
 */
package com.belnofen.music.service;

public class PlayerStatus {
    public static final int PLAYING = 1;
    public static final int PAUSE = 2;
    public static final int STOP = 3;

    /**
     * Starts at 0, which matches no constant, so isPlaying is false before the first set.
     */
    private static int mStatus = 0;

    public static boolean isPlaying() {
        return mStatus == PLAYING;
    }

    public static int getPlayerStatus() {
        return mStatus;
    }

    public static void setPlayerStatus(int status) {
        PlayerStatus.mStatus = status;
    }
}
