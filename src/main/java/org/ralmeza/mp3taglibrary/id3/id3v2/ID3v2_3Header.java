/*
 * Holds the flag and size fields of an ID3v2.3 tag header and turns them into the header's fixed
 * 10-byte form. getBytes writes the static identifier, version and revision bytes, packs the three
 * booleans into one flag byte and splits the size into four 7-bit groups. The size can never be
 * negative: the constructor passes it through the protected setSize and throws if that refuses it.
 * equals and hashCode both read the same four fields, and clone rebuilds a copy through the
 * constructor.
 */
package org.ralmeza.mp3taglibrary.id3.id3v2;

import org.ralmeza.mp3taglibrary.id3.ID3Composition;

/**
 * ID3v2_3 版本的標頭。
 */
public class ID3v2_3Header implements ID3Composition{

	/**
	 * 版本編號。
	 */
	public static final byte revision = 0x00;

	/**
	 * 版本號。
	 */
	public static final byte version = 0x03;

	/**
	 * 標頭檔案識別碼。
	 */
	public static final byte[] fileID = new byte[] { 0x49, 0x44, 0x33 };
	/**
	 * The three flags start false and are written by getBytes as the top three bits of byte 5.
	 */
	private boolean unsynchronisation = false;
	private boolean extended = false;
	private boolean experimental = false;
	/**
	 * Tag size in bytes. getBytes keeps only its low 28 bits, 7 per output byte.
	 */
	private int size = 0;

	/**
	 * ID3v2_3 版本標頭的建構物件。
	 * @throws RuntimeException 如果長度小於 0，則會扔出例外。
	 * @param unsynchronisation 取消同步。
	 * @param extended 延伸。
	 * @param experimental 實驗性質。
	 * @param size 大小。
	 */
	public ID3v2_3Header(boolean unsynchronisation, boolean extended, boolean experimental, int size) throws RuntimeException{
		this.setUnsynchronisation(unsynchronisation);
		this.setExtended(extended);
		this.setExperimental(experimental);
		// setSize returns false only for a negative size, and that becomes an exception here, so
		// no constructed header holds a negative size.
		if(!this.setSize(size)){
			throw new RuntimeException("ID3v2_3 header's format error!");
		}
	}

	/**
	 * 設定取消同步。
	 * @param unsynchronisation 取消同步。
	 */
	public void setUnsynchronisation(boolean unsynchronisation){
		this.unsynchronisation = unsynchronisation;
	}

	/**
	 * 設定延伸。
	 * @param extended 延伸。
	 */
	public void setExtended(boolean extended){
		this.extended = extended;
	}

	/**
	 * 設定實驗性質。
	 * @param experimental 實驗性質。
	 */
	public void setExperimental(boolean experimental){
		this.experimental = experimental;
	}

	/**
	 * 設定大小，大小不得小於 0。
	 * @param size 大小。
	 * @return 執行成功會回傳true。 否則會回傳false。
	 */
	protected boolean setSize(int size){
		// Zero is accepted. A refused value leaves the previous size in place.
		if(size < 0){
			return false;
		}
		this.size = size;
		return true;
	}

	/**
	 * 取得取消同步。
	 * @return 取消同步。
	 */
	public boolean getUnsynchronisation(){
		return this.unsynchronisation;
	}

	/**
	 * 取得延伸。
	 * @return 延伸。
	 */
	public boolean getExtended(){
		return this.extended;
	}

	/**
	 * 取得實驗性質。
	 * @return 實驗性質。
	 */
	public boolean getExperimental(){
		return this.experimental;
	}

	/**
	 * 取得標頭大小。
	 * @return 標頭大小。
	 */
	public int getSize(){
		return this.size;
	}

	@Override
	public byte[] getBytes(){
		// Layout: bytes 0-2 identifier, 3 version, 4 revision, 5 flags, 6-9 size.
		byte[] header = new byte[10];
		header[0] = ID3v2_3Header.fileID[0];
		header[1] = ID3v2_3Header.fileID[1];
		header[2] = ID3v2_3Header.fileID[2];
		header[3] = ID3v2_3Header.version;
		header[4] = ID3v2_3Header.revision;
		// The flag byte starts at zero and each set flag ORs in its own bit; for example,
		// unsynchronisation plus experimental gives 0x80 | 0x20 = 0xA0.
		header[5] = 0;
		if(this.getUnsynchronisation()){
			header[5] |= 0x80;
		}
		if(this.getExtended()){
			header[5] |= 0x40;
		}
		if(this.getExperimental()){
			header[5] |= 0x20;
		}
		// Each shift pair keeps one 7-bit group, high group first, so every size byte has its top
		// bit clear. For size 200, bytes 6 and 7 are 0, byte 8 is 200 >>> 7 = 1 and byte 9 is 200
		// & 0x7F = 72. Bits above bit 27 are shifted out.
		header[6] = (byte) (this.getSize() << 4 >>> 25);
		header[7] = (byte) (this.getSize() << 11 >>> 25);
		header[8] = (byte) (this.getSize() << 18 >>> 25);
		header[9] = (byte) (this.getSize() << 25 >>> 25);
		return header;
	}

	@Override
	public Object clone(){
		ID3v2_3Header id3v2_3Header = null;
		try{
			// The copy is built through the constructor from the current values; if construction
			// throws, null is returned.
			id3v2_3Header = new ID3v2_3Header(this.getUnsynchronisation(), this.getExtended(), this.getExperimental(), this.getSize());
		}catch(Exception e){
		}
		return id3v2_3Header;
	}

	@Override
	public int hashCode(){
		// Built from the same four fields that equals compares, so equal headers always hash
		// alike.
		return this.getSize() * 17 + (this.getUnsynchronisation() ? 3 : 7) + (this.getExtended() ? 23 : 29) + (this.getExperimental() ? 31 : 37);
	}

	@Override
	public boolean equals(Object object){
		if(this == object){
			return true;
		}else if(object instanceof ID3v2_3Header){
			ID3v2_3Header id3v2_3Header = (ID3v2_3Header) object;
			if(this.getSize() != id3v2_3Header.getSize() || this.getUnsynchronisation() != id3v2_3Header.getUnsynchronisation()
					|| this.getExtended() != id3v2_3Header.getExtended() || this.getExperimental() != id3v2_3Header.getExperimental()){
				return false;
			}
		}else{
			return false;
		}
		return true;
	}

	@Override
	public String toString(){
		return "unsynchronisation:\t" + this.getUnsynchronisation() + "\nextended:\t" + this.getExtended() + "\nexperimental:\t" + this.getExperimental() + "\nsize:\t" + this.getSize()
				+ "\n";
	}

}
