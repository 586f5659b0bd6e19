/*
 * Models the body of an attached-picture frame and writes it as bytes in this order: an encoding
 * byte, the MIME type in ISO-8859-1 with one zero terminator, a picture-type byte, the description
 * in the chosen encoding with a one- or two-byte terminator, then the raw picture data. getSize
 * works out that length from the same pieces, and getBytes allocates exactly that array and fills
 * it in order, so the two must change together. Every setter refuses null and returns false. The
 * constructor turns any refusal into an exception, so a constructed object has all five fields
 * set.
 */
package org.ralmeza.mp3taglibrary.id3.id3v2.content;

import java.io.UnsupportedEncodingException;

import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3Encoding;
import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3FrameContent;
import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3Tools;

/**
 * 附加圖片的影格的內容。
 */
public class ID3v2_3AttachedPictureFrameContent implements ID3v2_3FrameContent{

	/**
	 * 圖片類型。
	 */
	public enum PictureType{
		/**
		 * Each constant's ordinal is written as the picture-type byte, so the constants must keep
		 * this order; for example, COVER_FRONT, the fourth constant, is written as 3.
		 */
		OTHER, ICON_32, ICON, COVER_FRONT, COVER_BACK, LEAFLET_PAGE, MEDIA, LEAD_ARTIST, ARTIST, CONDUCTOR, BAND, COMPOSER, LYRICIST, RECORDING_LOCATION, DURING_RECORDING, DURING_PERFORMANCE, MOVIE, A_BRIGHT_COLOURED_FISH, ILLUSTRATION, ARTIST_LOGOTYPE, PUBLISHER
	};

	/**
	 * The array is stored by reference, not copied, so later changes to the caller's array show up
	 * in getBytes, equals and hashCode.
	 */
	private byte[] binaryData;
	private String description;
	private ID3v2_3Encoding encoding;
	private String mimeType;
	private PictureType pictureType;

	/**
	 * 建構附加圖片框架。
	 * @throws RuntimeException 若輸入參數值有誤，則會扔出例外。
	 * @param encoding 編碼。
	 * @param mimeType MIME 類型。
	 * @param pictureType 圖片類型。
	 * @param description 敘述。
	 * @param binaryData 圖片位元資料。
	 */
	public ID3v2_3AttachedPictureFrameContent(ID3v2_3Encoding encoding, String mimeType, PictureType pictureType, String description, byte[] binaryData) throws RuntimeException{
		// The setters run left to right and stop at the first one that returns false, so earlier
		// fields may already be set when the exception is thrown.
		if(!this.setEncoding(encoding) || !this.setMimeType(mimeType) || !this.setPictureType(pictureType) || !this.setDescription(description) || !this.setBinaryData(binaryData)){
			throw new RuntimeException("ID3v2_3 APIC error!");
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
	 * 設定MIME類型。
	 * @param mimeType MIME 類型。
	 * @return 執行成功會回傳true。 否則會回傳false。
	 */
	public boolean setMimeType(String mimeType){
		if(mimeType == null){
			return false;
		}
		this.mimeType = mimeType;
		return true;
	}

	/**
	 * 設定圖片類型。
	 * @param pictureType 圖片類型。
	 * @return 執行成功會回傳true。 否則會回傳false。
	 */
	public boolean setPictureType(PictureType pictureType){
		if(pictureType == null){
			return false;
		}
		this.pictureType = pictureType;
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
	 * 設定圖片位元資料。
	 * @param binaryData 圖片位元資料。
	 * @return 執行成功會回傳true。 否則會回傳false。
	 */
	public boolean setBinaryData(byte[] binaryData){
		if(binaryData == null){
			return false;
		}
		this.binaryData = binaryData;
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
	 * 取得MIME類型。
	 * @return MIME 類型。
	 */
	public String getMimeType(){
		return this.mimeType;
	}

	/**
	 * 取得圖片類型。
	 * @return 圖片類型。
	 */
	public PictureType getPictureType(){
		return this.pictureType;
	}

	/**
	 * 取得敘述。
	 * @return 敘述。
	 */
	public String getDescription(){
		return this.description;
	}

	/**
	 * 取得圖片位元資料。
	 * @return 圖片位元資料。
	 */
	public byte[] getBinaryData(){
		return this.binaryData;
	}

	@Override
	public int getSize(){
		// Worked example: ISO-8859-1, MIME type "image/png" (9 bytes), an empty description and
		// 100 picture bytes give 1 + 9 + 1 + 1 + 0 + 1 + 100 = 113.
		int length;
		try{
			// 編碼位元、MIME 類型與其結尾、圖片類型
			length = 1 + this.getMimeType().getBytes("ISO-8859-1").length + 1 + 1;
		}catch(Exception e){
			// If the MIME type cannot be encoded, only the encoding byte is counted.
			return 1;
		}
		try{
			length += this.getDescription().getBytes(ID3v2_3Tools.getEncodingString(this.getEncoding())).length;
		}catch(Exception e){
			// If the description cannot be encoded, the length so far is returned, without its
			// terminator or the picture data.
			return length;
		}
		// ISO-8859-1 ends the description with one zero byte; any other encoding is counted with
		// two.
		length += (this.getEncoding() == ID3v2_3Encoding.ISO_8859_1 ? 1 : 2);
		try{
			length += this.getBinaryData().length;
		}catch(Exception e){
		}
		return length;
	}

	@Override
	public byte[] getBytes(){
		// Each string is encoded again with the same charset names getSize used, so the write
		// index ends where the allocated length does.
		byte[] bytes = new byte[this.getSize()];
		// The encoding enum's ordinal becomes the first byte, so the order of the ID3v2_3Encoding
		// constants decides its value.
		bytes[0] = (byte) this.encoding.ordinal();
		int index = 1;
		try{
			byte[] mimeTypes = this.getMimeType().getBytes("ISO-8859-1");
			for(int i = 0 ; i < mimeTypes.length ; i++, index++){
				bytes[index] = mimeTypes[i];
			}
			// A zero byte ends the MIME type, and the picture type's ordinal follows it.
			bytes[index++] = 0;
			bytes[index++] = (byte) this.getPictureType().ordinal();
			byte[] description = this.getDescription().getBytes(ID3v2_3Tools.getEncodingString(this.getEncoding()));
			for(int i = 0 ; i < description.length ; i++, index++){
				bytes[index] = description[i];
			}
			// This is the first terminator byte; UTF-16 adds a second, so the wide-character
			// description ends on a double zero.
			bytes[index++] = 0;
			if(this.getEncoding() == ID3v2_3Encoding.UTF_16){
				bytes[index++] = 0;
			}
			// The picture data follows with no terminator and runs to the end of the array.
			byte[] binaryData = this.getBinaryData();
			for(int i = 0 ; i < binaryData.length ; i++, index++){
				bytes[index] = binaryData[i];
			}
		}catch(UnsupportedEncodingException e){
		}
		return bytes;
	}

	@Override
	public Object clone(){
		ID3v2_3AttachedPictureFrameContent APICFrameContent = null;
		try{
			// The copy shares the original's picture array, because the constructor stores the
			// reference it is given.
			APICFrameContent = new ID3v2_3AttachedPictureFrameContent(this.getEncoding(), this.getMimeType(), this.getPictureType(), this.getDescription(), this.getBinaryData());
		}catch(Exception e){
		}
		return APICFrameContent;
	}

	@Override
	public int hashCode(){
		// The picture adds the hash of its bytes, so equal bytes in different arrays hash alike.
		return this.getEncoding().hashCode() * 3 + this.getMimeType().hashCode() * 5 + this.getPictureType().hashCode() * 7 + this.getDescription().hashCode() * 11 + java.util.Arrays.hashCode(this.getBinaryData())
				* 13;
	}

	@Override
	public boolean equals(Object object){
		if(this == object){
			return true;
		}else if(object instanceof ID3v2_3AttachedPictureFrameContent){
			ID3v2_3AttachedPictureFrameContent content = (ID3v2_3AttachedPictureFrameContent) object;
			// Enum fields are compared by identity; strings and picture bytes are compared by
			// content.
			if(this.getEncoding() != content.getEncoding() || !this.getMimeType().equals(content.getMimeType()) || this.getPictureType() != content.getPictureType()
					|| !this.getDescription().equals(content.getDescription()) || !java.util.Arrays.equals(this.getBinaryData(), content.getBinaryData())){
				return false;
			}
		}else{
			return false;
		}
		return true;
	}

	@Override
	public String toString(){
		// The picture data is left out of the text form.
		return "encoding:\t" + ID3v2_3Tools.getEncodingString(this.getEncoding()) + "\nmime type:\t" + this.getMimeType() + "\npicture type:\t" + this.getPictureType() + "\ndescription:\t" + this.getDescription()
				+ "\n";
	}

}
