package org.ralmeza.mp3taglibrary.ape.apev2;

import org.ralmeza.mp3taglibrary.ape.APEComposition;

/**
 * This class represents an APEv2 item of an APEv2 tag.
 */
public class APEv2Item implements APEComposition {

	/**
	 * The value flag of this item.
	 */
	private APEv2ItemValueFlag itemValueFlag;
	/**
	 * This item is read only or not.
	 */
	private boolean readOnly;
	/**
	 * The item key is a text, it should only contain printable ASCII chars.
	 */
	private String key;
	/**
	 * The item value is a byte array. How to read it depends on the value flag.
	 */
	private byte[] value;

	/**
	 * Create an APEv2 item.
	 * 
	 * @param itemValueFlag
	 *            Set the value flag of this item.
	 * @param readOnly
	 *            Set this item is read only or not. It's readable and changeless, but it can't be deleted or modified.
	 * @param key
	 *            Set the item key. It should not be an empty string and only contain printable ASCII chars.
	 * @param value
	 *            Set the item value. It should not be a null.
	 * @throws RuntimeException
	 *             Fail to create an APEv2 item.
	 */
	public APEv2Item(APEv2ItemValueFlag itemValueFlag, boolean readOnly, String key, byte[] value) throws RuntimeException {
		// The checks short-circuit in the order flag, key, value, so a bad flag leaves key and
		// value unset; any rejection throws instead of returning a half-built item.
		if (!setItemValueFlag(itemValueFlag) || !setKey(key) || !setValue(value)) {
			throw new RuntimeException("APEv2 item's format error!");
		}

		// Read-only is set last because it has no invalid value.
		setReadOnly(readOnly);
	}

	/**
	 * Set the value flag of this item
	 * 
	 * @param itemValueFlag
	 */
	public boolean setItemValueFlag(APEv2ItemValueFlag itemValueFlag) {
		if (itemValueFlag == null)
			return false;
		this.itemValueFlag = itemValueFlag;
		return true;
	}

	/**
	 * Set this item is read only or not. It's readable and changeless, but it can't be deleted or modified.
	 * 
	 * @param readOnly
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Set the item key. It should not be an empty string and only contain printable ASCII chars.
	 * 
	 * @param key
	 */
	public boolean setKey(String key) {

		// Null and empty keys are rejected before the byte check.
		if (key == null || key.length() == 0)
			return false;

		try {
			byte[] keyBytes = key.getBytes("ASCII");

			for (int i = 0; i < keyBytes.length; i++) {
				// Only bytes 0x20 through 0x7E pass, so control chars and DEL make the key
				// invalid.
				if (keyBytes[i] > 0x7E || keyBytes[i] < 0x20) {
					return false;
				}
			}
		}
		catch (Exception e) {}

		this.key = key;

		return true;
	}

	/**
	 * Set the item value. It should not be a null.
	 * 
	 * @param value
	 */
	public boolean setValue(String value) {
		try {
			return setValue(value.getBytes("UTF-8"));
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Set the item value. It should not be a null.
	 * 
	 * @param value
	 */
	public boolean setValue(byte[] value) {

		if (value == null) {
			return false;
		}
		// The array is kept by reference, not copied.
		this.value = value;
		return true;
	}

	/**
	 * Get the size of item value.
	 * 
	 * @return The size of item value.
	 */
	public int getSize() {
		return value.length;
	}

	/**
	 * Get the value flag of this item.
	 * 
	 * @return Value flag of this item.
	 */
	public APEv2ItemValueFlag getItemValueFlag() {
		return this.itemValueFlag;
	}

	/**
	 * Get this item is read only or not.
	 * 
	 * @return True if this item is read only.
	 */
	public boolean getReadOnly() {
		return readOnly;
	}

	/**
	 * Get the key of this item.
	 * 
	 * @return Key of this item.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Get the value of this item.
	 * 
	 * @return Value of this item.
	 */
	public byte[] getValue() {
		return value;
	}

	/**
	 * Auto detect the value type and return a right kind of instance.
	 * 
	 * @return A right type object (String or byte[])
	 */
	public Object getValueAutoType() {

		if (getItemValueFlag() == APEv2ItemValueFlag.BINARY) {
			return getValue();
		}

		// TEXT and LINK values are both decoded as UTF-8; null is returned if decoding fails.
		try {
			return new String(getValue(), "UTF-8");
		}
		catch (Exception e) {
			return null;
		}

	}

	@Override
	public byte[] getBytes() {

		byte[] bytes = null;

		try {
			byte[] key = this.key.getBytes("ASCII");

			// Layout: 4-byte value size, 4 flag bytes, key, one zero byte, value. A 5-char key
			// with a 3-byte value needs 3 + 8 + 1 + 5 = 17 bytes.
			bytes = new byte[getSize() + 8 + 1 + key.length];

			// The size is little-endian, and each shift pair keeps one byte, so 300 (0x12C)
			// becomes 2C 01 00 00.
			bytes[0] = (byte) (getSize() << 24 >>> 24);
			bytes[1] = (byte) (getSize() << 16 >>> 24);
			bytes[2] = (byte) (getSize() << 8 >>> 24);
			bytes[3] = (byte) (getSize() >>> 24);

			// Bit 0 is read-only, bit 1 binary, bit 2 link; TEXT sets neither type bit.
			bytes[4] = (byte) (getReadOnly() ? 0x01 : 0x00);
			bytes[4] |= (byte) (getItemValueFlag() == APEv2ItemValueFlag.BINARY ? 0x01 << 1 : 0x00);
			bytes[4] |= (byte) (getItemValueFlag() == APEv2ItemValueFlag.LINK ? 0x01 << 2 : 0x00);

			bytes[5] = 0;
			bytes[6] = 0;
			bytes[7] = 0;
			int i = 8;
			for (int j = 0; j < key.length; j++) {
				bytes[i] = key[j];
				i++;
			}

			bytes[i] = 0;
			i++;

			for (int j = 0; j < getValue().length; j++) {
				bytes[i] = getValue()[j];
				i++;
			}

		}
		catch (Exception e) {}

		// This is null if the key could not be encoded.
		return bytes;
	}

	/**
	 * Create a new object from this class and it will have the same parameters.
	 */
	@Override
	public Object clone() {

		APEv2Item item = null;

		try {
			// The copy shares the same value array as this item.
			item = new APEv2Item(this.getItemValueFlag(), this.getReadOnly(), this.getKey(), this.getValue());
		}
		catch (Exception e) {}
		return item;
	}

	/**
	 * Get the hash code of this object.
	 */
	@Override
	public int hashCode() {
		// The value adds the hash of its bytes, so equal bytes in different arrays hash alike.
		// Read-only adds 'a' (97) or 'g' (103).
		return this.getItemValueFlag().hashCode() * 23 + (this.getReadOnly() ? 'a' : 'g') + this.getKey().hashCode() * 53 + java.util.Arrays.hashCode(this.getValue()) * 59;
	}

	/**
	 * If this object is equals to a specific object.
	 */
	@Override
	public boolean equals(Object object) {

		if (this == object) {
			return true;
		}
		if (object instanceof APEv2Item) {

			APEv2Item apev2Item = (APEv2Item) object;

			// Items are equal when their flag, read-only mark, key and value bytes are.
			return this.getItemValueFlag() == apev2Item.getItemValueFlag() && this.getReadOnly() == apev2Item.getReadOnly()
					&& this.getKey().equals(apev2Item.getKey()) && java.util.Arrays.equals(this.getValue(), apev2Item.getValue());
		}
		else {
			return false;
		}

	}

	@Override
	public String toString() {

		return "itemValueFlag:\t" + this.getItemValueFlag() + "\nreadOnly:\t" + this.getReadOnly() + "\nkey:\t" + this.getKey() + "\nvalue:\t" + this.getValueAutoType() + "\n";
	}
}
