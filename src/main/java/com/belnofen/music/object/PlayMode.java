/*
 * Defines five play-mode codes, 0 to 4, as plain ints, so any int compiles where a mode is
 * expected.
 */
package com.belnofen.music.object;

/**
 * Play mode.
 */
public class PlayMode {

    public static final int MODE_SINGLE = 0;
    public static final int MODE_SINGLE_CYCLE = 1;
    public static final int MODE_ORDER_OF_PLAY = 2;
    public static final int MODE_LOOP_PLAY = 3;
    public static final int MODE_SHUFFLE = 4;

}
