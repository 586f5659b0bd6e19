package org.ralmeza.mp3taglibrary.ape.apev2;

/**
 * This enum represents those flags about the value of an APEv2 item.
 */
public enum APEv2ItemValueFlag {

	/**
	 * UTF8 text
	 */
	TEXT,
	/**
	 * Binary data
	 */
	BINARY,
	/**
	 * External file location
	 */
	LINK
}
