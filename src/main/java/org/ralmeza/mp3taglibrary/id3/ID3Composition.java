package org.ralmeza.mp3taglibrary.id3;

import org.ralmeza.mp3taglibrary.Composition;

/**
 * This interface represents those compositions of an ID3 tag such as a header frame, a body frame.
 */
public interface ID3Composition extends Composition {

}
