/*
 * Classifies a file extension, given without its dot, by exact and case-sensitive comparison
 * against two fixed lists.
 */
package com.belnofen.music.utils;

public class SupportFile {

    /**
     * Returns true for the listed audio and container extensions; an upper-case value such as MP3
     * does not match and returns false.
     */
    public static boolean isSupport(String filename) {
        return
                filename.equals("mp3") ||
                        filename.equals("aac") ||
                        filename.equals("wav")       ||
                        filename.equals("ogg")       ||
                        filename.equals("mid")       ||
                        filename.equals("mkv")      ||
                        filename.equals("xmf")       ||
                        filename.equals("mxmf")      ||
                        filename.equals("rtttl")     ||
                        filename.equals("rtx")       ||
                        filename.equals("ota")       ||
                        filename.equals("imy")       ||
                        filename.equals("flac")        ||
                        filename.equals("3gp") ||
                        filename.equals("ts")       ||
                        filename.equals("mp4")       ||
                        filename.equals("m4a") ||
                        filename.equals("hsing") ||
                        filename.equals("mp4");
    }

    /**
     * Accepts a subset of the isSupport list: wav, mp4 and hsing are absent, so for those this
     * returns false while isSupport returns true.
     */
    public static boolean isSupportGetMp3Metadata(String filename){
        return
                filename.equals("mp3") ||
                        filename.equals("aac") ||
                        filename.equals("ogg")       ||
                        filename.equals("mid")       ||
                        filename.equals("mkv")      ||
                        filename.equals("xmf")       ||
                        filename.equals("mxmf")      ||
                        filename.equals("rtttl")     ||
                        filename.equals("rtx")       ||
                        filename.equals("ota")       ||
                        filename.equals("imy")       ||
                        filename.equals("flac")        ||
                        filename.equals("3gp") ||
                        filename.equals("ts")       ||
                        filename.equals("m4a") ;
    }
}
