/*
 * Holds a string key constant that senders and observers must spell identically.
 */
package com.belnofen.music.object;

/**
 * LiveEventBus key.
 */
public class LiveEventBusKey {

    public static final String YOUTUBE_LIST = "YoutubeList";

}
