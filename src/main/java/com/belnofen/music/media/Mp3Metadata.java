/*
 * Reads an MP3 file's tags through the mp3taglibrary classes; it returns null and prints the stack
 * trace when opening or parsing fails.
 */
package com.belnofen.music.media;

import org.ralmeza.mp3taglibrary.MP3File;
import org.ralmeza.mp3taglibrary.MP3Metadata;

public class Mp3Metadata {
    public static MP3Metadata getMp3Metadata(String path) {
        MP3Metadata mp3Metadata = null;
        try {
            MP3File mp3File = new MP3File(path, false);
            mp3Metadata = new MP3Metadata(mp3File);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mp3Metadata;
    }
}
