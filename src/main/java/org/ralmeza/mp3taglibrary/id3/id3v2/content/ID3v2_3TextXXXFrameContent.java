/*
 * Holds a user-defined text body made of an encoding, a description and a value. It is written as
 * the encoding byte, the encoded description, a one- or two-byte zero terminator, then the encoded
 * value with no terminator. getSize and getBytes walk the same pieces in the same order, and
 * getBytes allocates the length getSize reports. The setters refuse null, and the constructor
 * throws if any of them does. setDescription is protected, so only the package and subclasses can
 * change the description after construction.
 */
package org.ralmeza.mp3taglibrary.id3.id3v2.content;

import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3Encoding;
import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3FrameContent;
import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3Tools;

/**
 * 一般文字資訊的影格的內容。
 */
public class ID3v2_3TextXXXFrameContent implements ID3v2_3FrameContent{

	private ID3v2_3Encoding encoding;

	private String description;

	private String value;

	/**
	 * 建構一般文字資訊影格。
	 * @throws RuntimeException 若在輸入參數時有誤，則會扔出例外。
	 * @param encoding 編碼。
	 * @param description 敘述。
	 * @param value 數值。
	 */
	public ID3v2_3TextXXXFrameContent(ID3v2_3Encoding encoding, String description, String value) throws RuntimeException{
		// The setters are checked in order, and the first false result stops the chain and throws.
		if(!this.setEncoding(encoding) || !this.setDescription(description) || !this.setValue(value)){
			throw new RuntimeException("ID3v2_3 text XXX frame's content error!");
		}
	}

	/**
	 * 設定編碼。
	 * @param encoding 編碼。
	 * @return 執行成功會回傳true。 否則會回傳false。
	 */
	public boolean setEncoding(ID3v2_3Encoding encoding){
		if(encoding == null){
			return false;
		}
		this.encoding = encoding;
		return true;
	}

	/**
	 * 設定敘述。
	 * @param description 敘述。
	 * @return 執行成功會回傳true。 否則會回傳false。
	 */
	protected boolean setDescription(String description){
		if(description == null){
			return false;
		}
		this.description = description;
		return true;
	}

	/**
	 * 設定數值。
	 * @param value 數值。
	 * @return 執行成功會回傳true。 否則會回傳false。
	 */
	public boolean setValue(String value){
		if(value == null){
			return false;
		}
		this.value = value;
		return true;
	}

	/**
	 * 取得編碼。
	 * @return 編碼。
	 */
	public ID3v2_3Encoding getEncoding(){
		return this.encoding;
	}

	/**
	 * 取得敘述。
	 * @return 敘述。
	 */
	public String getDescription(){
		return this.description;
	}

	/**
	 * 取得數值。
	 * @return 數值。
	 */
	public String getValue(){
		return this.value;
	}

	@Override
	public int getSize(){
		// Worked example: ISO-8859-1, description "key" and value "v" give 3 + 1 + 1 + 1 = 6
		// bytes.
		int length;
		try{
			// The description bytes plus 1 for the leading encoding byte.
			length = this.getDescription().getBytes(ID3v2_3Tools.getEncodingString(this.getEncoding())).length + 1;
		}catch(Exception e){
			// If the description cannot be encoded, only the encoding byte is counted.
			return 1;
		}
		// ISO-8859-1 uses a single zero terminator; any other encoding is counted with two.
		length += (this.getEncoding() == ID3v2_3Encoding.ISO_8859_1 ? 1 : 2);
		try{
			// If the value fails to encode, the length is returned without it.
			length += this.getValue().getBytes(ID3v2_3Tools.getEncodingString(this.getEncoding())).length;
		}catch(Exception e){
		}
		return length;
	}

	@Override
	public byte[] getBytes(){
		byte[] bytes = new byte[this.getSize()];
		// The ordinal of the encoding enum is written first, so the order of its constants sets
		// this byte.
		bytes[0] = (byte) this.encoding.ordinal();
		try{
			byte[] descriptionBytes = this.getDescription().getBytes(ID3v2_3Tools.getEncodingString(this.getEncoding()));
			// Writing starts at 1, just after the encoding byte.
			int index = 1;
			for(int i = 0 ; i < descriptionBytes.length ; i++, index++){
				bytes[index] = descriptionBytes[i];
			}
			// A zero byte ends the description; UTF-16 adds a second one.
			bytes[index++] = 0;
			if(this.getEncoding() == ID3v2_3Encoding.UTF_16){
				bytes[index++] = 0;
			}
			byte[] valueBytes = this.getValue().getBytes(ID3v2_3Tools.getEncodingString(this.getEncoding()));
			// The value has no terminator and fills the array to its end.
			for(int i = 0 ; i < valueBytes.length ; i++, index++){
				bytes[index] = valueBytes[i];
			}
		}catch(Exception e){
		}
		return bytes;
	}

	@Override
	public Object clone(){
		ID3v2_3TextXXXFrameContent id3v2_3TextXXXFrameContent = null;
		try{
			// Rebuilds through the constructor, so the copy goes through the same null checks.
			id3v2_3TextXXXFrameContent = new ID3v2_3TextXXXFrameContent(this.getEncoding(), this.getDescription(), this.getValue());
		}catch(Exception e){
		}
		return id3v2_3TextXXXFrameContent;
	}

	@Override
	public int hashCode(){
		// Combines the same three fields that equals compares.
		return this.getEncoding().hashCode() * 11 + this.getDescription().hashCode() * 13 + this.getValue().hashCode() * 17;
	}

	@Override
	public boolean equals(Object object){
		if(this == object){
			return true;
		}else if(object instanceof ID3v2_3TextXXXFrameContent){
			ID3v2_3TextXXXFrameContent content = (ID3v2_3TextXXXFrameContent) object;
			// The encoding is compared by identity; the description and value are compared by
			// content.
			if(this.getEncoding() != content.getEncoding() || !this.getDescription().equals(content.getDescription())
					|| !this.getValue().equals(content.getValue())){
				return false;
			}
		}else{
			return false;
		}
		return true;
	}

	@Override
	public String toString(){
		return "encoding:\t" + ID3v2_3Tools.getEncodingString(this.getEncoding()) + "\ndescription:\t" + this.getDescription() + "\nvalue:\t" + this.getValue() + "\n";
	}

}
