package org.ralmeza.mp3taglibrary.id3.id3v2;

import org.ralmeza.mp3taglibrary.id3.ID3Composition;

/**
 * ID3v2.3標籤的框架內容。
 *
 * @see org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3
 *      <hr>
 */
public interface ID3v2_3FrameContent extends ID3Composition {

    /**
     * 獲得框架內容的大小。
     * 
     * @return 傳回一個整數。
     */
    public int getSize();

}
