package org.ralmeza.mp3taglibrary;

/**
 * Tag and headers class interface.
 */
public interface Composition extends Cloneable
{

	/**
	 * Return a copy of this Composition.
	 * 
	 * @return Composition.
	 */
	public abstract Object clone();

	/**
	 * Check if this instance is equal to subject object.
	 * 
	 * @param obj
	 *            Compared object.
	 * @return IfEqual.
	 */
	@Override
	public abstract boolean equals(final Object obj);

	/**
	 * Get Composition as Bytes.
	 * 
	 * @return Composition represented by Byte Array.
	 */
	public abstract byte[] getBytes();

	/**
	 * Get Composition response Hash Code.
	 * 
	 * @return HashCode.
	 */
	@Override
	public abstract int hashCode();

	/**
	 * Get Composition information.
	 * 
	 * @return Information.
	 */
	@Override
	public abstract String toString();
}
