package org.ralmeza.mp3taglibrary.id3.id3v2;

/**
 * ID3v2.3的編碼方式。
 *
 * @see org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3Tools
 * @see org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3Frame
 * @see org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3Header
 *      <hr>
 */
public enum ID3v2_3Encoding {

    /**
     * ISO-8859-1。
     */
    ISO_8859_1,

    /**
     * UTF-16。
     */
    UTF_16
}
