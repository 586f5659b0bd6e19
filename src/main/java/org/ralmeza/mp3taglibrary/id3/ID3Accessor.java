package org.ralmeza.mp3taglibrary.id3;

import org.ralmeza.mp3taglibrary.Accessor;
import org.ralmeza.mp3taglibrary.MP3File;

/**
 * This abstract class is used to create a class to access an ID3 tag of a MP3 file.
 * 
 */
public abstract class ID3Accessor<T extends ID3> extends Accessor<T> {

	/**
	 * Create a accessor to deal with the ID3 tag in a MP3 file.
	 * 
	 * @param mp3FilePath
	 *            Path to the MP3 file which is to be dealt.
	 * @throws Exception
	 */
	public ID3Accessor(String mp3FilePath) throws Exception {
		// Each constructor only forwards to Accessor; this class adds nothing beyond limiting the
		// tag type to ID3.
		super(mp3FilePath);
	}

	/**
	 * Create a accessor to deal with the ID3 tag in a MP3 file.
	 * 
	 * @param mp3File
	 *            The MP3 file instance which is to be dealt.
	 */
	public ID3Accessor(MP3File mp3File) throws Exception {
		super(mp3File);
	}

	/**
	 * Create a accessor to deal with the ID3 tag in a MP3 file.
	 * 
	 * @param mp3FilePath
	 *            Path to the MP3 file which is to be dealt.
	 * @param usingPreciseReader
	 *            Whether to use the precise reader.
	 * @throws Exception
	 */
	public ID3Accessor(String mp3FilePath, boolean usingPreciseReader) throws Exception {
		// The precise-reader choice is passed through unchanged.
		super(mp3FilePath, usingPreciseReader);
	}

	/**
	 * Create a accessor to deal with the ID3 tag in a MP3 file.
	 * 
	 * @param mp3File
	 *            The MP3 file instance which is to be dealt.
	 * @param usingPreciseReader
	 *            Whether to use the precise reader.
	 */
	public ID3Accessor(MP3File mp3File, boolean usingPreciseReader) throws Exception {
		super(mp3File, usingPreciseReader);
	}

}
