package org.ralmeza.mp3taglibrary;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

public class MP3File
{
	private RandomAccessFile	raf;

	private boolean				writable;

	private boolean				closed	= false;

	private File				file;

	private boolean				originalWritable;

	/**
	 * Create a MP3 File object.
	 * 
	 * @param file
	 *            File object.
	 * @param wr
	 *            IfWritable.
	 * @throws IOException
	 *             ThrowWhenFileNotExistsOrIsNotAFile.
	 */
	public MP3File(final File file, final boolean wr) throws IOException
	{
		this.file = file;
		// Recorded before any change so that close can restore the file's own write permission.
		this.originalWritable = file.canWrite();

		// 如果無此檔案或是指向的檔案並非檔案本體就丟例外。
		if (!file.exists() || !file.isFile() ) { throw new IOException( "\"" + file.getAbsolutePath() + "\" doesn't exists or is not a file." ); }

		this.setWritable( wr );

		if (this.raf == null ) { throw new IOException( "\"" + file.getAbsolutePath() + "\" can't be opened." ); }

	}

	/**
	 * Create a MP3 File object.
	 * 
	 * @param filePath
	 *            MP3File's path.
	 * @param wr
	 *            IfWritable.
	 * @throws IOException
	 *             ThrowWhenFileNotExistsOrIsNotAFile.
	 */
	public MP3File(final String filePath, final boolean wr) throws IOException
	{
		this( new File( filePath ), wr );
	}

	/**
	 * Check if this MP3 file is writable.
	 * 
	 * @return IfWritable.
	 */
	public boolean isWritable()
	{
		return !this.isClosed() && this.writable;
	}

	/**
	 * Check if this MP3 file is writable.
	 * 
	 * @return IfWritable.
	 */
	public boolean canWrite()
	{
		return this.isWritable();
	}

	/**
	 * If the RandomAccessFile object can write data.
	 * 
	 * @param wr
	 *            IfWritable.
	 * @return IfSetWritableSuccess.
	 */
	public final boolean setWritable(final boolean wr)
	{

		if (this.isClosed() ) return false;

		boolean result = true;

		if (wr && !this.file.canWrite() )
		{
			// Tries to grant write permission; writable stays false if the platform refuses.
			this.file.setWritable( true );
			result = this.file.canWrite();
			this.writable = result;
		}
		else
		{
			this.writable = wr;
		}

		try
		{

			long pointer = 0;

			if (this.raf != null )
			{
				// Reopening the RandomAccessFile in the new mode would start at offset 0, so the
				// current offset is carried over.
				pointer = this.getFilePointer();
			}

			// The file open in the old mode is closed once it is open in the new one.
			final RandomAccessFile previous = this.raf;
			this.raf = new RandomAccessFile( this.file.getAbsolutePath(), this.writable ? "rw" : "r" );
			if (previous != null ) previous.close();

			this.setFilePointer( pointer );

		}
		catch (final Exception e)
		{
			// Not open in the mode asked for, so nothing may be written through it.
			this.writable = false;
			result = false;
		}

		return result;
	}

	/**
	 * If this MP3 File object is closed.
	 * 
	 * @return IfClosed
	 */
	public boolean isClosed()
	{
		return this.closed;
	}

	public long getFileSize()
	{

		if (this.isClosed() ) return -1;

		return this.file.length();

	}

	public long getFileLength()
	{
		return this.getFileSize();
	}

	public String getFileName()
	{

		if (this.isClosed() ) return null;

		return this.file.getName();

	}

	public String getFileNameWithoutExtension()
	{

		if (this.isClosed() ) return null;

		final String fileN = this.getFileName();

		final StringBuilder sb = new StringBuilder( fileN );
		sb.reverse();

		final int index = sb.indexOf( "." );

		// The dot is searched from the end, so only the last extension goes: "a.b.mp3" gives
		// "a.b". With no dot, index is -1 and the whole name is returned.
		return fileN.substring( 0, fileN.length() - index - 1 );
	}

	public String getFilePath()
	{

		if (this.isClosed() ) return null;

		return this.file.getAbsolutePath();

	}

	public String getFileDirectory()
	{

		if (this.isClosed() ) return null;

		return this.file.getAbsoluteFile().getParentFile().getAbsolutePath();

	}

	/**
	 * Returns the current offset in this file.
	 * 
	 * @return the offset from the beginning of the file, in bytes, at which the next read or write occurs.
	 */
	public long getFilePointer()
	{

		if (!this.isClosed() )
		{

			try
			{
				return this.raf.getFilePointer();
			}
			catch (final IOException ex)
			{
				return -1;
			}

		}

		return -1;
	}

	/**
	 * Reads up to <code>len</code> bytes of data from this file into an array of bytes. This method blocks until at least one byte of input is available.
	 * 
	 * @param b
	 *            the buffer into which the data is read.
	 * @param off
	 *            the start offset in array <code>b</code> at which the data is written.
	 * @param len
	 *            the maximum number of bytes to read.
	 * @return if Success.
	 */
	public boolean read(final byte[] b, final int off, final int len)
	{

		if (!this.isClosed() )
		{

			try
			{
				// Returns true even when fewer than len bytes, or none at end of file, were read.
				this.raf.read( b, off, len );
				return true;
			}
			catch (final IOException ex)
			{
			}

		}

		return false;
	}

	/**
	 * Reads up to <code>b.length</code> bytes of data from this file into an array of bytes. This method blocks until at least one byte of input is available.
	 * 
	 * @param b
	 *            the buffer into which the data is read.
	 * @return if Success.
	 */
	public boolean read(final byte[] b)
	{
		return this.read( b, 0, b.length );
	}

	/**
	 * Sets the file-pointer offset, measured from the beginning of this file, at which the next read or write occurs. The offset may be set beyond the end of the file. Setting the offset beyond the end of the file does not change the file length. The file length will change only by writing after the offset has been set beyond the end of the file.
	 * 
	 * @param pos
	 *            the offset position, measured in bytes from the beginning of the file, at which to set the file pointer.
	 * @return if Success.
	 */
	public boolean setFilePointer(final long pos)
	{
		return this.seek( pos );
	}

	/**
	 * Sets the file-pointer offset, measured from the beginning of this file, at which the next read or write occurs. The offset may be set beyond the end of the file. Setting the offset beyond the end of the file does not change the file length. The file length will change only by writing after the offset has been set beyond the end of the file.
	 * 
	 * @param pos
	 *            the offset position, measured in bytes from the beginning of the file, at which to set the file pointer.
	 * @return if Success.
	 */
	public boolean seek(final long pos)
	{

		if (!this.isClosed() )
		{

			try
			{
				this.raf.seek( pos );
				return true;
			}
			catch (final IOException ex)
			{
			}

		}

		return false;
	}

	/**
	 * Sets the length of this file but reserve Head part.
	 * 
	 * @param newLength
	 *            The desired length of the file.
	 * @return if Success.
	 */
	public boolean setLengthReserveHead(final long newLength)
	{

		if (this.isClosed() || !this.isWritable() ) return false;

		try
		{

			this.raf.setLength( newLength );

			return true;
		}
		catch (final IOException ex)
		{
		}

		return false;
	}

	/**
	 * Sets the length of this file but reserve Tail part.
	 * 
	 * @param newLength
	 *            The desired length of the file.
	 * @return if Success.
	 */
	public boolean setLengthReserveTail(final long newLength)
	{

		if (this.isClosed() || !this.isWritable() ) return false;

		try
		{

			if (this.raf.length() > newLength )
			{
				// Keeps the last newLength bytes: for a 10-byte file and newLength 4, bytes 6 to 9
				// are copied to 0 to 3 before truncating. The kept part is buffered in memory, so
				// newLength must fit an int.
				final byte[] b = new byte[(int) newLength];

				this.raf.seek( this.raf.length() - newLength );

				this.raf.read( b );

				this.raf.seek( 0 );

				this.raf.write( b );
			}

			return this.setLengthReserveHead( newLength );

		}
		catch (final IOException ex)
		{
		}

		return false;
	}

	/**
	 * Remove Specific Area Data.
	 * 
	 * @param index
	 *            Area's first byte index.
	 * @param length
	 *            Area's length.
	 * @return if Success.
	 */
	public boolean remove(final int index, final int length)
	{
		if (this.isClosed() || !this.isWritable() || index < 0 || length <= 0 ) return false;

		try
		{

			// The bytes after the area are buffered and re-appended: for a 10-byte file with index
			// 2 and length 3, the 5 bytes from offset 5 are read, the file is cut to 2 bytes and
			// they are written back, leaving 7 bytes.
			final int size = (int) this.raf.length() - index - length;

			final byte[] b = new byte[size];

			this.raf.seek( index + length );

			this.raf.read( b );

			this.raf.setLength( index );

			this.raf.seek( this.raf.length() );

			this.raf.write( b );

			return true;
		}
		catch (final IOException ex)
		{
		}

		return false;
	}

	/**
	 * Write Data from where the file pointer is.
	 * 
	 * @param b
	 *            Bytes.
	 * @return if Success.
	 */
	public boolean write(final byte[] b)
	{

		if (this.isClosed() || !this.isWritable() ) return false;

		try
		{
			this.raf.write( b );
			return true;
		}
		catch (final IOException ex)
		{
		}

		return false;

	}

	/**
	 * Insert (Append) Data after where the file pointer is.
	 * 
	 * @param b
	 *            Bytes.
	 * @return if Success.
	 */
	public boolean writeAppend(final byte[] b)
	{

		if (this.isClosed() || !this.isWritable() ) return false;

		try
		{

			final int index = (int) this.raf.getFilePointer();

			// Inserts b at the pointer by buffering the tail, cutting the file there, then writing
			// b and the tail; the pointer ends at the end of the file.
			final byte[] tail = new byte[(int) this.raf.length() - index];

			this.raf.seek( index );

			this.raf.read( tail );

			this.raf.setLength( index );

			this.raf.seek( index );

			this.raf.write( b );

			this.raf.write( tail );

			return true;
		}
		catch (final IOException ex)
		{
		}

		return false;

	}

	public void close()
	{

		if (this.isClosed() ) return;

		try
		{
			this.raf.close();
			// Restores the permission seen at construction, undoing any grant made by setWritable.
			this.file.setWritable( this.originalWritable );
		}
		catch (final IOException ex)
		{

		}

		// From here on the path, name and size getters return null or -1.
		this.raf = null;

		this.file = null;

		this.closed = true;
	}

	@Override
	public int hashCode()
	{
		// Writable state is part of identity, so the same path opened read-only and opened
		// writable do not compare equal.
		return this.getFilePath().hashCode() * 13 + (this.isWritable() ? 3 : 5);
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (obj == this ) return true;

		if (obj.hashCode() != this.hashCode() ) return false;

		if (obj instanceof MP3File )
		{
			final MP3File m_file = (MP3File) obj;

			if (!m_file.getFilePath().equals( this.getFilePath() ) || m_file.isWritable() != this.isWritable() ) return false;

			return true;
		}
		else
			return false;

	}

	@Override
	public String toString()
	{

		if (this.isClosed() ) return "MP3File closed!";

		final DecimalFormat df = new DecimalFormat( "###,###,###,###,###" );

		return new StringBuilder().append( "File Path:\t" ).append( this.file.getAbsolutePath() ).append( "\nFile Size:\t" ).append( df.format( this.getFileSize() ) ).append( " bytes" ).append( "\nWritable:\t" ).append( this.isWritable() ).append( "\t(Original:\t" ).append( this.originalWritable ).append( ")" ).append( "\nFile Pointer:\t" ).append( this.getFilePointer() ).append( "\n" ).toString();

	}
}
