/*
 * Holds an unsynchronised lyrics body and writes it as the encoding byte, three language bytes,
 * the encoded description, a one- or two-byte zero terminator, then the encoded lyric text.
 * getSize counts exactly those pieces, and getBytes fills an array of that size in the same order.
 * Each setter returns false instead of storing bad input, and setLanguage also requires three
 * letters and stores them in lowercase. The constructor throws as soon as any value is refused, so
 * a built object has all four fields set.
 */
package org.ralmeza.mp3taglibrary.id3.id3v2.content;

import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3Encoding;
import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3FrameContent;
import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3Tools;

/**
 * 歌詞的影格的內容。
 */
public class ID3v2_3UnsychronisedLyricsFrameContent implements ID3v2_3FrameContent{

	private ID3v2_3Encoding encoding;
	/**
	 * Once set, this is three lowercase letters a-z, which lets getSize count it as a fixed 3
	 * bytes.
	 */
	private String language;
	private String description;
	private String text;

	/**
	 * 建構歌詞影格。
	 * @param encoding 編碼。
	 * @param language 語言。
	 * @param description 敘述。
	 * @param text 內容。
	 * @throws RuntimeException 若在輸入參數時有誤，則會扔出例外。
	 */
	public ID3v2_3UnsychronisedLyricsFrameContent(ID3v2_3Encoding encoding, String language, String description, String text) throws RuntimeException{
		// The setters run in order; the first refusal stops the chain and throws.
		if(!this.setEncoding(encoding) || !this.setLanguage(language) || !this.setDescription(description) || !this.setText(text)){
			throw new RuntimeException("ID3v2_3 unsychronised text frame's content error!");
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
	 * 設定文字語言。
	 * @param language 文字語言。
	 * @return 執行成功會回傳true。 否則會回傳false。
	 */
	public boolean setLanguage(String language){
		// Null, or any length other than three, is refused before lowercasing and leaves the
		// stored language unchanged.
		if(language == null || language.length() != 3){
			return false;
		}
		// Lowercasing before the pattern check lets "ENG" pass and be stored as "eng".
		String lowercase = language.toLowerCase();
		// Rejected unless all three lowercased characters are a-z, so a code such as "en1" fails.
		if(!lowercase.matches("[a-z]{3}")){
			return false;
		}
		this.language = lowercase;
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
	 * 設定內容。
	 * @param text 內容。
	 * @return 執行成功會回傳true。 否則會回傳false。
	 */
	public boolean setText(String text){
		if(text == null){
			return false;
		}
		this.text = text;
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
	 * 取得文字語言。
	 * @return 文字語言。
	 */
	public String getLanguage(){
		return this.language;
	}

	/**
	 * 取得敘述。
	 * @return 敘述。
	 */
	public String getDescription(){
		return this.description;
	}

	/**
	 * 取得內容。
	 * @return 內容。
	 */
	public String getText(){
		return this.text;
	}

	@Override
	public int getSize(){
		// Worked example: ISO-8859-1, "eng", an empty description and text "la" give 0 + 3 + 1,
		// then + 1, then + 2 = 7.
		try{
			// The description bytes, plus 3 language bytes and 1 encoding byte.
			int length = this.getDescription().getBytes(ID3v2_3Tools.getEncodingString(this.getEncoding())).length + 3 + 1;
			// ISO-8859-1 gets one terminator byte; any other encoding is counted with two.
			length += (this.getEncoding() == ID3v2_3Encoding.ISO_8859_1 ? 1 : 2);
			length += this.getText().getBytes(ID3v2_3Tools.getEncodingString(this.getEncoding())).length;
			return length;
		}catch(Exception e){
			// Any encoding failure makes the whole size 0.
			return 0;
		}
	}

	@Override
	public byte[] getBytes(){
		byte[] bytes = new byte[this.getSize()];
		bytes[0] = (byte) this.encoding.ordinal();
		int index;
		try{
			// The language is encoded with the platform default charset rather than the frame's
			// encoding; setLanguage has already limited it to letters a-z.
			byte[] languageBytes = this.getLanguage().getBytes();
			index = 1;
			for(int i = 0 ; i < languageBytes.length ; i++, index++){
				bytes[index] = languageBytes[i];
			}
			byte[] descriptionBytes = this.getDescription().getBytes(ID3v2_3Tools.getEncodingString(this.getEncoding()));
			for(int i = 0 ; i < descriptionBytes.length ; i++, index++){
				bytes[index] = descriptionBytes[i];
			}
			// A zero byte ends the description; UTF-16 gets a second one.
			bytes[index++] = 0;
			if(this.getEncoding() == ID3v2_3Encoding.UTF_16){
				bytes[index++] = 0;
			}
			// The lyric text has no terminator and runs to the end of the array.
			byte[] textBytes = this.getText().getBytes(ID3v2_3Tools.getEncodingString(this.getEncoding()));
			for(int i = 0 ; i < textBytes.length ; i++, index++){
				bytes[index] = textBytes[i];
			}
		}catch(Exception e){
		}
		return bytes;
	}

	@Override
	public Object clone(){
		ID3v2_3UnsychronisedLyricsFrameContent id3v2_3UnsychronisedLyricsFrameContent = null;
		try{
			// The stored lowercase language is passed back through setLanguage, which accepts it
			// unchanged.
			id3v2_3UnsychronisedLyricsFrameContent = new ID3v2_3UnsychronisedLyricsFrameContent(this.getEncoding(), this.getLanguage(), this.getDescription(), this.getText());
		}catch(Exception e){
		}
		return id3v2_3UnsychronisedLyricsFrameContent;
	}

	@Override
	public int hashCode(){
		// Built from the same four fields that equals compares, so equal contents hash alike.
		return this.getEncoding().hashCode() * 23 + this.getLanguage().hashCode() * 29 + this.getDescription().hashCode() * 31 + this.getText().hashCode() * 37;
	}

	@Override
	public boolean equals(Object object){
		if(this == object){
			return true;
		}else if(object instanceof ID3v2_3UnsychronisedLyricsFrameContent){
			ID3v2_3UnsychronisedLyricsFrameContent content = (ID3v2_3UnsychronisedLyricsFrameContent) object;
			// The encoding is compared by identity; the three strings are compared by content.
			if(this.getEncoding() != content.getEncoding() || !this.getLanguage().equals(content.getLanguage())
					|| !this.getDescription().equals(content.getDescription()) || !this.getText().equals(content.getText())){
				return false;
			}
		}else{
			return false;
		}
		return true;
	}

	@Override
	public String toString(){
		// Lists all four fields, one per line, with the encoding shown by its charset name.
		return "encoding:\t" + ID3v2_3Tools.getEncodingString(this.getEncoding()) + "\nlanguage:\t" + this.getLanguage() + "\ndescription:\t" + this.getDescription() + "\ntext:\t" + this.getText() + "\n";
	}

}
