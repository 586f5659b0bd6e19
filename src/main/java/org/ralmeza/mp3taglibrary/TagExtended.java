package org.ralmeza.mp3taglibrary;

/**
 * This interface is define more public methods of TagExtended
 */
public interface TagExtended
{

	/**
	 * Not a Tag subtype, so callers test for it with instanceof.
	 */
	public byte[] getCoverBack();

	public byte[] getCoverFront();

	public String getUnsynchronizedLyrics();

	public boolean setCoverBack(byte[] value);

	public boolean setCoverFront(byte[] value);

	public boolean setUnsynchronizedLyrics(String value);
}
