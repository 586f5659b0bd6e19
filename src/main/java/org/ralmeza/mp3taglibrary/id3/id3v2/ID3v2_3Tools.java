package org.ralmeza.mp3taglibrary.id3.id3v2;

/**
 * ID3v2_3 的一些小工具，一般程式設計時並不會用到。不過在設定栓編碼字串時可以使用。
 */
public class ID3v2_3Tools{

	/**
	 * 取得編碼字串。
	 * @param encoding 編碼。
	 * @return 編碼字串。
	 */
	public static String getEncodingString(ID3v2_3Encoding encoding){
		// Every encoding other than ISO_8859_1 maps to UTF-16. A null encoding throws
		// NullPointerException in the switch.
		switch(encoding){
		case ISO_8859_1:
			return "ISO-8859-1";
		default:
			return "UTF-16";
		}
	}

	/**
	 * 把位元陣列轉為整數陣列
	 * @param bytes 位元陣列。
	 * @return 整數陣列。
	 */
	public static int[] byteArray2IntArray(byte[] bytes){
		int len = bytes.length;
		int[] ints = new int[len];
		for(int i = 0 ; i < len ; i++){
			ints[i] = bytes[i];
			// Java bytes are signed; adding 256 maps them to 0..255, so -1 becomes 255 and -128
			// becomes 128.
			if(ints[i] < 0){
				ints[i] += 256;
			}
		}
		return ints;
	}
}
