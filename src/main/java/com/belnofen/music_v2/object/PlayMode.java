/*
 * Defines five integer codes, 0 through 4, that identify play modes from single play to shuffle.
 */
package com.belnofen.music_v2.object;

public class PlayMode {
    public static final int MODE_SINGLE = 0;
    public static final int MODE_SINGLE_CYCLE = 1;
    public static final int MODE_ORDER_OF_PLAY = 2;
    public static final int MODE_LOOP_PLAY = 3;
    public static final int MODE_SHUFFLE = 4;
}
