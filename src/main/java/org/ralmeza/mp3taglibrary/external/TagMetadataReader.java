package org.ralmeza.mp3taglibrary.external;

import java.io.File;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

/**
 * This class represents the meta data access methods of ID3 and APE tag. It can get key information without considering which kind of tag the song has. It also has cover photo
 * reader.
 */
public class TagMetadataReader {

	/**
	 * The MP3 file instance.
	 */
	private final File file;

	/**
	 * The title information.
	 */
	private String title = "";

	/**
	 * The album name information. If it's empty, then it doesn't exist.
	 */
	private String album = "";

	/**
	 * The track number information. If it's empty, then it doesn't exist.
	 */
	private String track = "";

	/**
	 * The genre information. If it's empty, then it doesn't exist.
	 */
	private String genre = "";

	/**
	 * The comment information. If it's empty, then it doesn't exist.
	 */
	private String comment = "";

	/**
	 * The year of publication information. If it's empty, then it doesn't exist.
	 */
	private String year = "";

	/**
	 * The artist information. If it's empty, then it doesn't exist.
	 */
	private String artist = "";

	/**
	 * The unsynchronized lyrics information. If it's empty, then it doesn't exist.
	 */
	private String lyrics = "";

	/**
	 * The cover photo information. If it's null, then it doesn't exist.
	 */
	private byte[] cover = null;

	/**
	 * The file has a tag or not.
	 */
	private boolean tagInFile = false;

	/**
	 * Create a new reader for a file and read metadata about its tag.
	 * 
	 * @param file
	 *            The file to be read.
	 * @throws Exception
	 */
	public TagMetadataReader(File file) throws Exception {
		// The tag is read at construction, so a file jaudiotagger cannot read makes the
		// constructor throw.
		super();
		this.file = file;
		reReadMetadata();
	}

	/**
	 * Re-read the descriptions and values of the tag.
	 * 
	 * @throws Exception
	 */
	public void reReadMetadata() throws Exception {
		// Clearing first keeps values from an earlier read out of the result when the new tag
		// lacks them or the file has no tag.
		clearMetadata();
		// A null tag leaves every field empty, the cover null and hasTagInFile false.
		Tag tag = AudioFileIO.read(file).getTag();
		if (tag != null) {
			tagInFile = true;
			setTag(tag);
		}
	}

	private void setTag(Tag tag) {
		// Each field takes the first value of its key, and the setters turn missing values into
		// empty strings.
		setTitle(tag.getFirst(FieldKey.TITLE));
		setAlbum(tag.getFirst(FieldKey.ALBUM));
		setArtist(tag.getFirst(FieldKey.ARTIST));
		setTrack(tag.getFirst(FieldKey.TRACK));
		setGenre(tag.getFirst(FieldKey.GENRE));
		setComment(tag.getFirst(FieldKey.COMMENT));
		setYear(tag.getFirst(FieldKey.YEAR));
		setUnsynchronizedLyrics(tag.getFirst(FieldKey.LYRICS));
		Artwork artwork = tag.getFirstArtwork();
		// Without artwork the cover stays null, as cleared above.
		if (artwork != null) {
			setCover(artwork.getBinaryData());
		}
	}

	/**
	 * Get the File object of this object.
	 * 
	 * @return The file.
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Change the title.
	 * 
	 * @param title
	 *            The new title information. Set it to null to delete this description.
	 */
	private void setTitle(String title) {
		// Null maps to an empty string and other values are trimmed, so the getters never return
		// null. The other text setters follow the same rule.
		this.title = title == null ? "" : title.trim();
	}

	/**
	 * Get the title of MP3 file.
	 * 
	 * @return The title information.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Change the artist.
	 * 
	 * @param artist
	 *            The new artist information. Set it to null to delete this description.
	 */
	private void setArtist(String artist) {
		this.artist = artist == null ? "" : artist.trim();
	}

	/**
	 * Get the artist of MP3 file.
	 * 
	 * @return The artist information.
	 */
	public String getArtist() {
		return artist;
	}

	/**
	 * Change the album.
	 * 
	 * @param album
	 *            The new album information. Set it to null to delete this description.
	 */
	private void setAlbum(String album) {
		this.album = album == null ? "" : album.trim();
	}

	/**
	 * Get the album of MP3 file.
	 * 
	 * @return The album information.
	 */
	public String getAlbum() {
		return album;
	}

	/**
	 * Change the year.
	 * 
	 * @param year
	 *            The new year information. Set it to null to delete this description.
	 */
	private void setYear(String year) {
		this.year = year == null ? "" : year.trim();
	}

	/**
	 * Get the year of MP3 file.
	 * 
	 * @return The year information.
	 */
	public String getYear() {
		return year;
	}

	/**
	 * Change the track number.
	 * 
	 * @param track
	 *            The new track number information. Set it to null to delete this description.
	 */
	private void setTrack(String track) {
		this.track = track == null ? "" : track.trim();
	}

	/**
	 * Get the track number of MP3 file.
	 * 
	 * @return The track number information.
	 */
	public String getTrack() {
		return track;
	}

	/**
	 * Change the comment.
	 * 
	 * @param comment
	 *            The new comment information. Set it to null to delete this description.
	 */
	private void setComment(String comment) {
		this.comment = comment == null ? "" : comment.trim();
	}

	/**
	 * Get the comment of MP3 file.
	 * 
	 * @return The comment information.
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Change the genre.
	 * 
	 * @param genre
	 *            The new genre information. Set it to null to delete this description.
	 */
	private void setGenre(String genre) {
		this.genre = genre == null ? "" : genre.trim();
	}

	/**
	 * Get the genre description of MP3 file.
	 * 
	 * @return The genre description.
	 */
	public String getGenre() {
		return genre;
	}

	private void setUnsynchronizedLyrics(String lyrics) {
		this.lyrics = lyrics == null ? "" : lyrics.trim();
	}

	/**
	 * Returns the trimmed lyrics, or an empty string when the tag has none.
	 */
	public String getUnsynchronizedLyrics() {
		return lyrics;
	}

	private void setCover(byte[] cover) {
		// The array is kept by reference.
		this.cover = cover;
	}

	/**
	 * Get the cover photo of this MP3 file.
	 * 
	 * @return The binary cover photo.
	 */
	public byte[] getCover() {
		return cover;
	}

	/**
	 * If there is a visible tag including in the MP3 file and is readable by this class, then it is true. Or it is false.
	 * 
	 * @return If this file has a tag or not.
	 */
	public boolean hasTagInFile() {
		return tagInFile;
	}

	/**
	 * Clear all metadata.
	 */
	private void clearMetadata() {
		title = "";
		album = "";
		track = "";
		genre = "";
		comment = "";
		year = "";
		artist = "";
		lyrics = "";
		cover = null;
		tagInFile = false;
	}

	@Override
	public String toString() {
		StringBuilder metadata = new StringBuilder();

		metadata.append("\n");
		metadata.append("Has Tag in File:\t\t");
		metadata.append(hasTagInFile());

		// Empty fields are left out of the text.
		if (getTitle().length() > 0) {
			metadata.append("\n");
			metadata.append("Title:\t\t");
			metadata.append(getTitle());
		}

		if (getArtist().length() > 0) {
			metadata.append("\n");
			metadata.append("Artist:\t\t");
			metadata.append(getArtist());
		}

		if (getAlbum().length() > 0) {
			metadata.append("\n");
			metadata.append("Album:\t\t");
			metadata.append(getAlbum());
		}

		if (getYear().length() > 0) {
			metadata.append("\n");
			metadata.append("Year:\t\t");
			metadata.append(getYear());
		}

		if (getComment().length() > 0) {
			metadata.append("\n");
			metadata.append("Comment:\t");
			metadata.append(getComment());
		}

		if (getTrack().length() > 0) {
			metadata.append("\n");
			metadata.append("Track:\t\t");
			metadata.append(getTrack());
		}

		if (getGenre().length() > 0) {
			metadata.append("\n");
			metadata.append("Genre:\t\t");
			metadata.append(getGenre());
		}

		if (getUnsynchronizedLyrics().length() > 0) {
			metadata.append("\n");
			metadata.append("Unsynchronized Lyrics:\t\t");
			metadata.append(getUnsynchronizedLyrics());
		}

		if (getCover() != null) {
			metadata.append("\n");
			metadata.append("Cover(Front):\t\t");
			// This appends the array object itself, so the text shows its type and identity hash,
			// not the image bytes.
			metadata.append(getCover());
		}

		return metadata.toString();
	}
}
