/*
 * Common read and write access to the text fields of every tag format, plus its size and version.
 * Setters report success as a boolean.
 */
package org.ralmeza.mp3taglibrary;

/**
 * This interface is define the public methods of Tag
 */
public interface Tag extends Composition
{

	public String getAlbum();

	public String getArtist();

	public String getComment();

	public String getGenre();

	public String getTitle();

	public String getTrack();

	public String getYear();

	/**
	 * MP3Metadata treats this as the tag's byte length when finding the audio bounds.
	 */
	public int getSize();

	public String getVersion();

	public boolean setAlbum(String value);

	public boolean setArtist(String value);

	public boolean setComment(String value);

	public boolean setGenre(String value);

	public boolean setTitle(String value);

	public boolean setTrack(String value);

	public boolean setYear(String value);
}
