/*
 * Reads title, artist, album, year, comment, track, genre, lyrics and two cover images from an
 * MP3File through ID3v2.3, APEv2 and ID3v1 accessors, and writes them back in those formats. On
 * reading, the tags are visited in the read order and each field keeps the first non-empty value
 * found. The audio start and end offsets are derived from the sizes of the tags found. Writing
 * rebuilds each tag from the held fields, removes the formats missing from the write list, then
 * re-reads the file. The accessor classes share static initialPosition and writePosition values,
 * which are set before each accessor is built and reset to -1 afterwards.
 */
package org.ralmeza.mp3taglibrary;

import java.util.ArrayList;

import org.ralmeza.mp3taglibrary.ape.apev2.APEv2;
import org.ralmeza.mp3taglibrary.ape.apev2.APEv2Accessor;
import org.ralmeza.mp3taglibrary.ape.apev2.APEv2Header;
import org.ralmeza.mp3taglibrary.id3.id3v1.ID3v1;
import org.ralmeza.mp3taglibrary.id3.id3v1.ID3v1Accessor;
import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3;
import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3Accessor;
import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3Header;

public class MP3Metadata
{
	/**
	 * Only these classes are accepted into the read and write lists, and their order here is the
	 * default read priority.
	 */
	private final static Class[] SUPPORTED_ACCESSOR = new Class[]
		{
			ID3v2_3Accessor.class,
			APEv2Accessor.class,
			ID3v1Accessor.class
		};

	/**
	 * Byte offsets of the audio: start is the ID3v2 tag size, end is the file length minus the
	 * ID3v1 and APEv2 tag sizes.
	 */
	private long audioEndPosition;

	private long audioStartPosition;

	private String title = "";

	private String album = "";

	private String track = "";

	private String genre = "";

	private String comment = "";

	private String year = "";

	private String artist = "";

	private String lyrics = "";

	private byte[] coverFront = null;

	private byte[] coverBack = null;

	/**
	 * Set by every setter, even one given the current value, and cleared only by reReadMetadata.
	 */
	private boolean change = false;

	private boolean tagInFile = false;

	/**
	 * Both lists hold supported classes only, each at most once, in the order the caller gave.
	 */
	private final ArrayList<Class> writeAccessor = new ArrayList<Class>();

	private final ArrayList<Class> readAccessor = new ArrayList<Class>();

	private final MP3File mp3File;



	/**
	 * Initialize a new MP3 Metadata.
	 * 
	 * @param file
	 * @param order
	 * @throws java.lang.Exception
	 */
	public MP3Metadata(final MP3File file, final Class<? extends Accessor>... order) throws Exception
	{
		// Must be assigned before setReadAccessor, because that call reads the file at once
		// through reReadMetadata.
		mp3File = file;

		this.setReadAccessor( order );
		// By default only ID3v2.3 is written, so a write also removes any APEv2 and ID3v1 tags
		// unless setWriteAccessor adds them.
		this.setWriteAccessor( ID3v2_3Accessor.class );
	}

	/**
	 * Initialize a new MP3 Metadata.
	 * 
	 * @param file
	 * @throws java.lang.Exception
	 */
	public MP3Metadata(final MP3File file) throws Exception
	{
		this( file, SUPPORTED_ACCESSOR );
	}

	public MP3File getMP3File()
	{
		return mp3File;
	}

	/**
	 * Returns a new array, so changing it leaves the list untouched.
	 */
	public Class[] getReadAccessor()
	{
		final Class[] result = new Class[readAccessor.size()];

		int c = 0;

		for (final Class order : readAccessor)
		{
			result[c] = order;

			c++ ;
		}

		return result;
	}

	/**
	 * Unsupported classes are dropped and repeats keep their first place, e.g. (ID3v1, ID3v2_3,
	 * ID3v1) becomes [ID3v1, ID3v2_3]. A null or empty order leaves the list empty, so every field
	 * reads as empty. The re-read also discards unsaved edits.
	 */
	public void setReadAccessor(final Class<? extends Accessor>... order) throws Exception
	{
		this.readAccessor.clear();

		if (order != null )
		{
			for (final Class i : order)
			{
				for (final Class j : MP3Metadata.SUPPORTED_ACCESSOR)
				{
					if (i.equals( j ) && !this.readAccessor.contains( i ) )
					{
						this.readAccessor.add( i );
					}
				}
			}
		}

		this.reReadMetadata();
	}

	/**
	 * Re-read the Metadata from File.
	 * 
	 * @throws java.lang.Exception
	 */
	public void reReadMetadata() throws Exception
	{
		if (this.mp3File.isClosed() ) throw new Exception( "File is closed!" );

		// The whole file counts as audio at first, and each tag found narrows the range.
		this.audioStartPosition = 0;
		this.audioEndPosition = mp3File.getFileLength();

		// The static position is reset before construction so a value left by an earlier call is
		// not used.
		ID3v2_3Accessor.initialPosition = -1;
		final ID3v2_3Accessor id3Accessor2 = new ID3v2_3Accessor( mp3File );
		final ID3v2_3 ID3v2Tag = id3Accessor2.getTag();

		if (ID3v2Tag != null )
		{
			// For example, a 4096-byte ID3v2 tag makes the audio start at offset 4096.
			this.audioStartPosition = ID3v2Tag.getSize();
		}

		ID3v1Accessor.initialPosition = -1;
		final ID3v1Accessor id3Accessor1 = new ID3v1Accessor( mp3File );
		final ID3v1 ID3v1Tag = id3Accessor1.getTag();

		if (ID3v1Tag != null )
		{
			// For example, a 5,000,000-byte file with a 128-byte ID3v1 tag gives an end of
			// 4,999,872 before any APEv2 size is taken off.
			this.audioEndPosition -= ID3v1Tag.getSize();
		}

		// The APEv2 footer is looked up right before the ID3v1 tag.
		APEv2Accessor.initialPosition = id3Accessor1.getStartPosition() - 32;
		final APEv2Accessor apev2Accessor = new APEv2Accessor( mp3File );
		// Reset right after construction, so accessors built later do not look up the footer at
		// this offset.
		APEv2Accessor.initialPosition = -1;
		final APEv2 apev2Tag = apev2Accessor.getTag();

		if (apev2Tag != null )
		{
			this.audioEndPosition -= apev2Tag.getSize();
		}

		// Runs only after all three accessors are built, so the fields come from this read alone
		// and any earlier edits are lost.
		this.clearMetadata();

		Accessor tempAccessor;

		// The list order is the priority. With order ID3v2_3, ID3v1, an empty ID3v2 title and an
		// ID3v1 title "Song" give the title "Song".
		for (final Class i : this.readAccessor)
		{
			tempAccessor = null;

			if (i.equals( ID3v2_3Accessor.class ) )
			{
				tempAccessor = id3Accessor2;
			}
			else if (i.equals( ID3v1Accessor.class ) )
			{
				tempAccessor = id3Accessor1;
			}
			else if (i.equals( APEv2Accessor.class ) )
			{
				tempAccessor = apev2Accessor;
			}

			final Accessor accessor = tempAccessor;

			// A format whose tag is absent is skipped. A tag present in the file but left out of
			// the read list is never visited, so it does not set tagInFile.
			if ((accessor == null) || !accessor.hasTag() ) continue;

			this.tagInFile = true;

			final Tag tag = accessor.getTag();

			if (this.title.length() == 0 )
			{
				this.title = tag.getTitle();
			}

			if (this.album.length() == 0 )
			{
				this.album = tag.getAlbum();
			}

			if (this.track.length() == 0 )
			{
				this.track = tag.getTrack();
			}

			if (this.genre.length() == 0 )
			{
				this.genre = tag.getGenre();
			}

			if (this.comment.length() == 0 )
			{
				this.comment = tag.getComment();
			}

			if (this.year.length() == 0 )
			{
				this.year = tag.getYear();
			}

			if (this.artist.length() == 0 )
			{
				this.artist = tag.getArtist();
			}

			// Only extended tags supply lyrics and covers, and each cover keeps the first non-null
			// array found.
			if (!(tag instanceof TagExtended) ) continue;

			final TagExtended eTag = (TagExtended) tag;

			if (this.lyrics.length() == 0 )
			{
				this.lyrics = eTag.getUnsynchronizedLyrics();
			}

			if (this.coverFront == null )
			{
				this.coverFront = eTag.getCoverFront();
			}

			if (this.coverBack == null )
			{
				this.coverBack = eTag.getCoverBack();
			}

		}

		// Cleared because the fields now match the file.
		this.change = false;

	}

	/**
	 * Filters the same way as setReadAccessor but does not re-read, so a new write list takes
	 * effect only on the next write.
	 */
	public void setWriteAccessor(final Class<? extends Accessor>... order)
	{
		this.writeAccessor.clear();

		if (order != null )
		{
			for (final Class i : order)
			{
				for (final Class j : MP3Metadata.SUPPORTED_ACCESSOR)
				{
					if (i.equals( j ) && !this.writeAccessor.contains( i ) )
					{
						this.writeAccessor.add( i );
					}
				}
			}
		}
	}

	public Class[] getWriteAccessor()
	{
		final Class[] result = new Class[writeAccessor.size()];

		int c = 0;

		for (final Class order : this.writeAccessor)
		{
			result[c] = order;

			c++ ;
		}

		return result;
	}

	public boolean isChanged()
	{
		return this.change;
	}

	public boolean hasTagInFile()
	{
		return this.tagInFile;
	}

	public boolean writeMetadata()
	{
		return this.writeMetadata( false );
	}

	/**
	 * Leaves the change flag alone; reReadMetadata resets it.
	 */
	private void clearMetadata()
	{
		this.title = "";
		this.album = "";
		this.track = "";
		this.genre = "";
		this.comment = "";
		this.year = "";
		this.artist = "";
		this.lyrics = "";
		this.coverFront = null;
		this.coverBack = null;

		this.tagInFile = false;
	}

	/**
	 * Writes a null tag for all three formats, then re-reads, so the fields come back empty if the
	 * removal worked.
	 */
	public boolean removeMetadata()
	{
		return this.writeMetadata( true );
	}

	/**
	 * The order is ID3v2, then APEv2, then ID3v1. A first ID3v1Accessor only supplies its start
	 * position, which places the APEv2 look-up 32 bytes before it and the APEv2 write at it. The
	 * ID3v1 tag is then written through a second accessor built after the APEv2 write, so that
	 * accessor reads the file as that write left it.
	 */
	private boolean writeMetadata(final boolean remove)
	{

		// Reopens the file for writing and returns false, writing nothing, if that fails.
		if (!this.mp3File.setWritable( true ) ) return false;

		// False once any tag fails to be written, or the writing throws.
		boolean written = true;

		try
		{

			// ID3v2_3

			ID3v2_3Accessor.initialPosition = -1;
			ID3v2_3Accessor.writePosition = -1;

			final ID3v2_3Accessor id3v2Accessor = new ID3v2_3Accessor( this.mp3File );

			// A format missing from the write list is given a null tag, which removes it just as
			// remove does.
			written &= this.writeMetadata( (Accessor) id3v2Accessor, remove || !this.writeAccessor.contains( id3v2Accessor.getClass() ) );

			// ID3v1

			ID3v1Accessor.initialPosition = -1;
			ID3v1Accessor.writePosition = -1;

			final ID3v1Accessor id3v1Accessor = new ID3v1Accessor( this.mp3File );

			APEv2Accessor.initialPosition = id3v1Accessor.getStartPosition() - 32;
			APEv2Accessor.writePosition = id3v1Accessor.getStartPosition();

			// APEv2

			final APEv2Accessor apev2Accessor = new APEv2Accessor( this.mp3File );

			APEv2Accessor.initialPosition = -1;
			// Reset right after construction so no later accessor uses these APEv2 positions.
			APEv2Accessor.writePosition = -1;

			written &= this.writeMetadata( (Accessor) apev2Accessor, remove || !this.writeAccessor.contains( apev2Accessor.getClass() ) );

			// ID3v1

			final ID3v1Accessor id3v1Accessor2 = new ID3v1Accessor( this.mp3File );

			written &= this.writeMetadata( (Accessor) id3v1Accessor2, remove || !this.writeAccessor.contains( id3v1Accessor2.getClass() ) );

		}
		catch (final Exception ex)
		{
			// The file is re-read all the same, and false is returned.
			ex.printStackTrace();
			written = false;
		}

		try
		{
			// Re-reads even after a failure, so the fields show what is actually in the file and
			// the change flag is cleared.
			this.reReadMetadata();
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}

		return written;
	}

	/**
	 * Builds a new, empty tag of the accessor's format and copies the fields into it, or passes a
	 * null tag when removing. If the tag cannot be built or the format is unknown, it returns
	 * false without writing.
	 */
	private boolean writeMetadata(final Accessor targetAccessor, final boolean remove)
	{
		Tag tag;

		try
		{
			if (targetAccessor instanceof ID3v1Accessor )
			{
				tag = remove ? null : new ID3v1( this.title, this.artist, this.album, this.year, this.comment, this.track, this.genre );
			}
			else if (targetAccessor instanceof ID3v2_3Accessor )
			{
				tag = remove ? null : new ID3v2_3( new ID3v2_3Header( false, false, false, 0 ), null );
			}
			else if (targetAccessor instanceof APEv2Accessor )
			{
				tag = remove ? null : new APEv2( new APEv2Header( 1, 1, false, true, true, true ) );
			}
			else
			{
				return false;
			}

		}
		catch (final Exception ex)
		{
			return false;
		}

		targetAccessor.setTag( tag );

		// Lyrics and covers are set only when every basic setter returned true and the tag is
		// extended.
		if ((tag != null) && tag.setTitle( this.title ) && tag.setAlbum( this.album ) && tag.setArtist( this.artist ) && tag.setComment( this.comment ) && tag.setGenre( this.genre ) && tag.setYear( this.year ) && tag.setTrack( this.track ) && (tag instanceof TagExtended ))
		{
			final TagExtended eTag = (TagExtended) tag;

			// Returns false before writeChange, so this tag is not written.
			if (!eTag.setUnsynchronizedLyrics( this.lyrics ) || !eTag.setCoverFront( this.coverFront ) || !eTag.setCoverBack( this.coverBack ) ) return false;
		}

		return targetAccessor.writeChange();

	}

	public long getAudioEndPosition()
	{
		return audioEndPosition;
	}

	/**
	 * For example, start 4096 and end 4,999,872 give 4,995,776 bytes.
	 */
	public long getAudioLength()
	{
		return audioEndPosition - audioStartPosition;
	}

	public long getAudioStartPosition()
	{
		return audioStartPosition;
	}

	/**
	 * Like the other text setters, this trims the value and stores null as "", so the fields never
	 * hold null through a setter.
	 */
	public void setTitle(final String value)
	{
		this.title = value == null ? "" : value.trim();
		this.change = true;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setArtist(final String value)
	{
		this.artist = value == null ? "" : value.trim();
		this.change = true;
	}

	public String getArtist()
	{
		return this.artist;
	}

	public void setAlbum(final String value)
	{
		this.album = value == null ? "" : value.trim();
		this.change = true;
	}

	public String getAlbum()
	{
		return this.album;
	}

	public void setYear(final String value)
	{
		this.year = value == null ? "" : value.trim();
		this.change = true;
	}

	public String getYear()
	{
		return this.year;
	}

	public void setTrack(final String value)
	{
		this.track = value == null ? "" : value.trim();
		this.change = true;
	}

	public String getTrack()
	{
		return this.track;
	}

	public void setComment(final String value)
	{
		this.comment = value == null ? "" : value.trim();
		this.change = true;
	}

	public String getComment()
	{
		return this.comment;
	}

	public void setGenre(final String value)
	{
		this.genre = value == null ? "" : value.trim();
		this.change = true;
	}

	public String getGenre()
	{
		return this.genre;
	}

	public void setUnsynchronizedLyrics(final String value)
	{
		this.lyrics = value == null ? "" : value.trim();
		this.change = true;
	}

	public String getUnsynchronizedLyrics()
	{
		return this.lyrics;
	}

	public void setCoverFront(final byte[] encodedPicture)
	{
		// Stores the caller's array itself.
		this.coverFront = encodedPicture;
		this.change = true;
	}

	public byte[] getCoverFront()
	{
		return this.coverFront;
	}

	public void setCoverBack(final byte[] encodedPicture)
	{
		this.coverBack = encodedPicture;
		this.change = true;
	}

	public byte[] getCoverBack()
	{
		return this.coverBack;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();

		sb.append( "Read order:\t" );

		// An empty list gives -1 and skips the loop. The comma goes after every entry except the
		// last.
		final int len1 = readAccessor.size() - 1;

		for (int i = 0; i <= len1; i++ )
		{
			sb.append( this.readAccessor.get( i ) );

			if (i != len1)
			{
				sb.append( ", " );
			}
		}

		sb.append( "\nWrite: " );

		final int len2 = writeAccessor.size() - 1;

		for (int i = 0; i <= len2; i++ )
		{
			sb.append( this.writeAccessor.get( i ) );

			if (i != len2)
			{
				sb.append( ", " );
			}
		}

		sb.append( "\n" );

		sb.append( "Has Tag in File:\t\t" );
		sb.append( this.hasTagInFile() );
		sb.append( "\n" );
		sb.append( "Changed:\t\t" );
		sb.append( this.isChanged() );

		if (this.getTitle().length() > 0 )
		{
			sb.append( "\n" );
			sb.append( "Title:\t\t" );
			sb.append( this.getTitle() );
		}

		if (this.getArtist().length() > 0 )
		{
			sb.append( "\n" );
			sb.append( "Artist:\t\t" );
			sb.append( this.getArtist() );
		}

		if (this.getAlbum().length() > 0 )
		{
			sb.append( "\n" );
			sb.append( "Album:\t\t" );
			sb.append( this.getAlbum() );
		}

		if (this.getYear().length() > 0 )
		{
			sb.append( "\n" );
			sb.append( "Year:\t\t" );
			sb.append( this.getYear() );
		}

		if (this.getComment().length() > 0 )
		{
			sb.append( "\n" );
			sb.append( "Comment:\t" );
			sb.append( this.getComment() );
		}

		if (this.getTrack().length() > 0 )
		{
			sb.append( "\n" );
			sb.append( "Track:\t\t" );
			sb.append( this.getTrack() );
		}

		if (this.getGenre().length() > 0 )
		{
			sb.append( "\n" );
			sb.append( "Genre:\t\t" );
			sb.append( this.getGenre() );
		}

		if (this.getUnsynchronizedLyrics().length() > 0 )
		{
			sb.append( "\n" );
			sb.append( "Unsynchronized Lyrics:\t\t" );
			sb.append( this.getUnsynchronizedLyrics() );
		}

		if (this.getCoverFront() != null )
		{
			sb.append( "\n" );
			sb.append( "Cover(Front):\t\t" );
			// Appends the array's default string form, not its bytes.
			sb.append( this.getCoverFront() );
		}

		if (this.getCoverBack() != null )
		{
			sb.append( "\n" );
			sb.append( "Cover(Back):\t\t" );
			sb.append( this.getCoverBack() );
			sb.append( "\n" );
		}

		return sb.toString();
	}
}
