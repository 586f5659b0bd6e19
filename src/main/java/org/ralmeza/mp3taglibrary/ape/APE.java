package org.ralmeza.mp3taglibrary.ape;

import org.ralmeza.mp3taglibrary.Tag;

/**
 * APE標籤介面，指示APE標籤應該提供的內容。
 */
public interface APE extends Tag{
    
}
