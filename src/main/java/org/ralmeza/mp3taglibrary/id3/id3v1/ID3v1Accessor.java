/*
 * Reads and writes the 128-byte ID3v1 block of an MP3 file through the file and tag state held by
 * ID3Accessor. initialMP3File looks for the "TAG" marker, decodes its fields into an ID3v1, keeps
 * a clone as the original tag and records where the block starts (or, if none is found, where one
 * would be written). writeChange later uses that start position and the original tag's size to
 * overwrite or cut out the block.
 */
package org.ralmeza.mp3taglibrary.id3.id3v1;

import org.ralmeza.mp3taglibrary.MP3File;
import org.ralmeza.mp3taglibrary.id3.ID3Accessor;
import org.ralmeza.mp3taglibrary.text.EncodingDetector;

/**
 * This class represents an accessor to both read and write ID3v1 tag of a MP3 file.
 */
public class ID3v1Accessor extends ID3Accessor<ID3v1> {

	/**
	 * The initial position of reading. A negative value means the last 128 bytes of the file.
	 */
	public static long initialPosition = -1;

	/**
	 * The initial position of writing. A negative value means the end of file.
	 */
	public static long writePosition = -1;

	public ID3v1Accessor(String mp3FilePath) throws Exception {
		super(mp3FilePath);
	}

	public ID3v1Accessor(MP3File mp3File) throws Exception {
		super(mp3File);
	}

	public ID3v1Accessor(String mp3FilePath, boolean usingPreciseReader) throws Exception {
		super(mp3FilePath, usingPreciseReader);
	}

	public ID3v1Accessor(MP3File mp3File, boolean usingPreciseReader) throws Exception {
		super(mp3File, usingPreciseReader);
	}

	/**
	 * Tries BIG5, GBK, UTF-8 and UTF-16 in that order and returns the first that the detector
	 * accepts; if none is accepted it still falls back to BIG5.
	 */
	private String getRightEncodeString (byte[] data) {
		EncodingDetector encode = new EncodingDetector(data);
		
		if (encode.isBIG5()) {
			return encode.getBIG5();
		}else{
			if (encode.isGBK()) {
				return encode.getGBK();
			}else{
				if (encode.isUTF8()) {
					return encode.getUTF8();
				}else{
					if (encode.isUTF16()) {
						return encode.getUTF16();
					}
				}
			}
		}
		return encode.getBIG5();
	}
	
	@Override
	protected void initialMP3File(boolean deepSearching) {

		MP3File mp3File = getMP3File();
		
		// With a negative initialPosition the search starts 128 bytes before the end, e.g. 872 for
		// a 1000-byte file.
		long positionPointer = initialPosition;
		
		if (positionPointer < 0) {
			positionPointer = mp3File.getFileSize() - 128;
		}

		boolean success = false;

		// Without deep searching this runs once; with it, each failed marker check moves back one
		// byte until the position drops below zero.
		do {
			mp3File.seek(positionPointer);
			byte[] readingData = new byte[30];
			mp3File.read(readingData, 0, 3);

			// Only the three marker bytes are read at this point, so the tag fields that follow
			// are read only after a match.
			if (readingData[0] != 'T' || readingData[1] != 'A' || readingData[2] != 'G') {
				if (deepSearching) {
					positionPointer--;
					continue;
				}
				else {
					break;
				}
			}

			try {
				mp3File.read(readingData); // title

				String title = getRightEncodeString(readingData);

				mp3File.read(readingData); // artist
				String artist = getRightEncodeString(readingData);

				mp3File.read(readingData); // album
				String album = getRightEncodeString(readingData);

				mp3File.read(readingData, 0, 4); // year
				// Only the first four bytes are decoded; the rest of the buffer still holds the
				// album.
				String year = getRightEncodeString(java.util.Arrays.copyOf(readingData, 4));

				mp3File.read(readingData); // comment
				// readingData[29] .... 空白或是音軌

				String comment = "";

				// ===保證相容性===
				if (readingData[28] == 0) {
					// A zero at byte 28 of the comment marks the layout whose byte 29 holds the
					// track, which leaves 28 bytes for the comment text.
					String track = "";// '0' = &H00

					if (readingData[29] != 0) {
						// Masking reads the byte as unsigned, so a stored -1 gives "255".
						track = String.valueOf(readingData[29] & 0xFF);
					}

					byte[] data = new byte[28];

					for (int i = 0; i < 28; i++) {
						data[i] = readingData[i];
					}

					comment = getRightEncodeString(data);

					// genre
					mp3File.read(readingData, 0, 1);

					setTag(new ID3v1(title, artist, album, year, comment, track, ID3v1.getGenreString(readingData[0])));
					setOriginalTag((ID3v1) getTag().clone());

					success = true;
				}
				else {
					comment = getRightEncodeString(readingData);

					mp3File.read(readingData, 0, 1);

					setTag(new ID3v1(title, artist, album, year, comment, "", ID3v1.getGenreString(readingData[0])));
					setOriginalTag((ID3v1) getTag().clone());

					success = true;
				}
			}
			catch (Exception ex) {
				success = false;
			}

			// Ends the search once a marker is found, whether or not decoding succeeded.
			break;
		} while (positionPointer >= 0);

		if (success) {
			setStartPosition(positionPointer);
		}
		else {
			// With no tag found, a non-negative writePosition picks where a new tag goes;
			// otherwise it is appended at the end of the file.
			if (writePosition >= 0) {
				setStartPosition(writePosition);
			}
			else {
				setStartPosition(mp3File.getFileSize());
			}
		}
		return;
	}

	/**
	 * Write ID3v1 tag. If you delete the ID3v1 tag, the MP3 file will be cut to remove the tag.
	 * 
	 * @return False means errors.
	 */
	@Override
	public boolean writeChange() {
		// With nothing changed, the file is not touched and the call counts as a success.
		if (!isChanged()){
			return true;
		}
		MP3File mp3File = getMP3File(); 
		// This local is the start position, not the static field of the same name.
		long writePosition = getStartPosition();

		if (mp3File.isWritable()) {
			mp3File.seek(writePosition);// 寫入資料起點

			if (hasTag()) {
				boolean success = mp3File.write(getTag().getBytes());
				if(success) {
					setOriginalTag((ID3v1) getTag().clone());
				}
				return success;
			}
			else {
				if (fileHasTag()) {
					// Cutting the original tag's size from the start position removes the block
					// the file had.
					if(mp3File.remove((int) writePosition, getOriginalTag().getSize())){
						setOriginalTag(null);
						return true;
					}else{
						return false;
					}
				} else {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "File Has ID3v1:\t" + fileHasTag() + "\t(Current Has ID3v1:\t" + hasTag() + ")" + "\nIs Changed:\t" + isChanged() + "\nStart At:\t" + getStartPosition() + "\n";
	}
}
