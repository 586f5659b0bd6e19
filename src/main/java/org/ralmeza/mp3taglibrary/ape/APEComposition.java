package org.ralmeza.mp3taglibrary.ape;

import org.ralmeza.mp3taglibrary.Composition;

/**
 * APE構成，APE標籤由它們構成。
 */
public interface APEComposition extends Composition{
    
}
