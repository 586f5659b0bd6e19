package org.ralmeza.mp3taglibrary.ape.apev2;

/**
 * This class provides some methods to manage the APEv2 tag in a MP3 file.
 */
public class APEv2Tools {

	/**
	 * Let byte array present by integer array.
	 * 
	 * @param byteArray
	 *            The byte array
	 * @return One to one integer array represents the byte array.
	 */
	public static int[] byteArray2IntArray(byte[] byteArray) {

		int[] intArray = new int[byteArray.length];

		for (int i = 0; i < intArray.length; i++) {
			// Negative bytes gain 256 to give the unsigned value, so -1 becomes 255 and every
			// entry lies in 0..255.
			if ((intArray[i] = byteArray[i]) < 0) {
				intArray[i] += 256;
			}
		}
		return intArray;
	}
}
