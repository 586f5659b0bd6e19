package org.ralmeza.mp3taglibrary;

/**
 * The TagAccessor class for Accessor MP3Tag.
 * 
 * @param <T>
 */
public abstract class Accessor<T extends Tag>
{

	/** If null, there is no such Tag in this File. */
	private T	o_tag;

	private long			startPosition;

	/**
	 * The working tag, which starts apart from the original; setTag or removeTag changes it, and
	 * null means the tag should be absent from the file.
	 */
	private T			tag;

	private MP3File			file;

	/**
	 * Initialize a new Tag Accessor.
	 * 
	 * @param path
	 *            MP3 File path.
	 * @throws java.lang.Exception
	 */
	public Accessor(final String path) throws Exception
	{
		this( path, false );
	}

	/**
	 * Initialize a new Tag Accessor.
	 * 
	 * @param file
	 *            MP3File.
	 * @throws java.lang.Exception
	 */
	public Accessor(final MP3File file) throws Exception
	{
		this( file, false );
	}

	/**
	 * Initialize a new Tag Accessor.
	 * 
	 * @param path
	 *            MP3 File path.
	 * @param willBeModified
	 *            If Tag will be modified by this accessor.
	 * @throws java.lang.Exception
	 */
	public Accessor(final String path, final boolean willBeModified) throws Exception
	{
		// The file is opened read-only here, whatever willBeModified says.
		this( new MP3File( path, false ), willBeModified );
	}

	/**
	 * Initialize a new Tag Accessor.
	 * 
	 * @param file
	 *            MP3File.
	 * @param willBeModified
	 *            If Tag will be modified by this accessor.
	 * @throws java.lang.Exception
	 */
	public Accessor(final MP3File file, final boolean willBeModified) throws Exception
	{
		if (file.isClosed() ) throw new Exception( "File is closed!" );

		this.file = file;

		// Subclasses fill the tags and start position here, so file must be assigned before this
		// call.
		initialMP3File( willBeModified );
	}

	public void setTag(final T tag)
	{
		this.tag = tag;
	}

	protected void setOriginalTag(final T o_tag)
	{
		this.o_tag = o_tag;
	}

	protected void setStartPosition(final long startPosition)
	{
		this.startPosition = startPosition;
	}

	protected MP3File getMP3File()
	{
		return file;
	}

	/**
	 * Get the current Accessor Tag.
	 * 
	 * @return Tag.
	 */
	public T getTag()
	{
		return tag;
	}

	/**
	 * Get the original Accessor Tag in File if exist. If the file has not this tag, then return null.
	 * 
	 * @return Tag.
	 */
	public T getOriginalTag()
	{
		return o_tag;
	}

	public long getStartPosition()
	{
		return startPosition;
	}

	public boolean isChanged()
	{
		// True when a tag read from the file now differs, was added where the file had none, or
		// was removed; false when both are null.
		return fileHasTag() && hasTag() && !o_tag.equals( tag ) || !fileHasTag() && hasTag() || fileHasTag() && !hasTag();
	}

	/**
	 * If the original Accessor Tag is given by the file.
	 * 
	 * @return TagExists.
	 */
	public boolean fileHasTag()
	{
		return o_tag != null;
	}

	public boolean hasTag()
	{
		return tag != null;
	}

	public void removeTag()
	{
		this.tag = null;
	}

	/**
	 * Check if this instance is equal to specific object.
	 * 
	 * @param obj
	 *            Compared object.
	 * @return IfEqual.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		// Accessors compare equal by runtime class only, ignoring tag contents and the file they
		// read.
		return this.getClass().equals( obj.getClass() );
	}

	/**
	 * If file has changed, initial it.
	 * 
	 * @param willBeModified
	 *            If Tag will be modified by this accessor.
	 */
	protected abstract void initialMP3File(final boolean willBeModified);

	/**
	 * Get the Accessor Tag's description.
	 * 
	 * @return Tag's description.
	 */
	@Override
	public abstract String toString();

	/**
	 * If the Tag has changed, write changing to File use effective way.
	 * 
	 * @return IfWriteSuccess.
	 */
	public abstract boolean writeChange();
}
