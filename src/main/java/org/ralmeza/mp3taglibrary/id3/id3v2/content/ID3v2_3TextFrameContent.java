/*
 * Holds the encoding and text of a text frame's body and writes them as one encoding byte followed
 * by the encoded text, with no terminator. getSize and getBytes encode the string with the same
 * charset name from ID3v2_3Tools, so the array getBytes allocates matches what it copies into it.
 * Both setters refuse null, and the constructor throws if either one does.
 */
package org.ralmeza.mp3taglibrary.id3.id3v2.content;

import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3Encoding;
import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3FrameContent;
import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3Tools;

/**
 * 文字影格內容。
 */
public class ID3v2_3TextFrameContent implements ID3v2_3FrameContent{

	private ID3v2_3Encoding encoding;

	private String information;

	/**
	 * 建構文字影格。
	 * @throws RuntimeException 若輸入參數資料有誤，則會扔出例外。
	 * @param encoding 編碼。
	 * @param information 資料。
	 */
	public ID3v2_3TextFrameContent(ID3v2_3Encoding encoding, String information) throws RuntimeException{
		// Evaluation stops at the first setter that returns false; any refusal throws.
		if(!this.setEncoding(encoding) || !this.setInformation(information)){
			throw new RuntimeException("ID3v2_3 text frame's content error!");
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
	 * 設定資料。
	 * @param information 資料。
	 * @return 執行成功會回傳true。 否則會回傳false。
	 */
	public boolean setInformation(String information){
		if(information == null){
			return false;
		}
		this.information = information;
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
	 * 取得資料。
	 * @return 資料。
	 */
	public String getInformation(){
		return this.information;
	}

	@Override
	public int getSize(){
		try{
			// Example: ISO-8859-1 and "Hello" encode to 5 bytes, and adding the encoding byte
			// gives 6. If encoding throws, 0 is returned.
			return this.information.getBytes(ID3v2_3Tools.getEncodingString(this.getEncoding())).length + 1;
		}catch(Exception e){
			return 0;
		}
	}

	@Override
	public byte[] getBytes(){
		byte[] bytes = new byte[this.getSize()];
		// The encoding enum's ordinal is written as the leading byte.
		bytes[0] = (byte) this.encoding.ordinal();
		byte[] informationBytes = null;
		try{
			informationBytes = this.information.getBytes(ID3v2_3Tools.getEncodingString(this.getEncoding()));
		}catch(Exception e){
		}
		// j starts at 1 to skip the encoding byte, and the text bytes fill the rest of the array
		// exactly.
		for(int i = 0 , j = 1 ; i < informationBytes.length ; i++, j++){
			bytes[j] = informationBytes[i];
		}
		return bytes;
	}

	@Override
	public Object clone(){
		ID3v2_3TextFrameContent id3v2_3TextFrameContent = null;
		try{
			// Rebuilds through the constructor, so the copy passes the same null checks as the
			// original.
			id3v2_3TextFrameContent = new ID3v2_3TextFrameContent(this.getEncoding(), this.getInformation());
		}catch(Exception e){
		}
		return id3v2_3TextFrameContent;
	}

	@Override
	public int hashCode(){
		// Uses the same two fields equals compares, so equal contents hash alike.
		return this.getEncoding().hashCode() * 23 + this.getInformation().hashCode() * 29;
	}

	@Override
	public boolean equals(Object object){
		if(this == object){
			return true;
		}else if(object instanceof ID3v2_3TextFrameContent){
			ID3v2_3TextFrameContent content = (ID3v2_3TextFrameContent) object;
			if(this.getEncoding() != content.getEncoding() || !this.getInformation().equals(content.getInformation())){
				return false;
			}
		}else{
			return false;
		}
		return true;
	}

	@Override
	public String toString(){
		return "encoding:\t" + ID3v2_3Tools.getEncodingString(this.getEncoding()) + "\ninformation:\t" + this.getInformation() + "\n";
	}

}
