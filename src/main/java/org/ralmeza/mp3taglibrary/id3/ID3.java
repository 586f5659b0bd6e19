package org.ralmeza.mp3taglibrary.id3;

import org.ralmeza.mp3taglibrary.Tag;

/**
 * This interface represents an ID3 tag of a MP3 file.
 */
public interface ID3 extends Tag {

}
