/*
 * Holds the integer command codes that callers put in a player service intent; MediaPlayerService
 * switches on them to choose an action.
 */
package com.belnofen.music.service;

public class AppConstant {

    public class PlayerMsg {
        public static final int INIT = 0;
        public static final int PLAY = 1;
        public static final int PLAY_OR_PAUSE = 2;
        public static final int PAUSE = 3;
        public static final int STOP = 4;
        public static final int SEEK = 5;
        public static final int YOUTUBE_UN_FULL_SCREEN = 6;
    }
}
