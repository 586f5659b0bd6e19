/*
 * Defines a shared string constant used as a key for a YouTube list.
 */
package com.belnofen.music_v2.object;

public class LiveEventBusKey {
    public static final String YOUTUBE_LIST = "YoutubeList";
}
