/*
 * Holds an ID3v2.3 extended header as a padding size and an optional total-frame CRC, where a CRC
 * value of 0 means "no CRC". setTotalFrameCRC derives the private crc flag from the value, and
 * that in turn recomputes the header size as 6 or 10 bytes. getBytes writes that size as a 4-byte
 * field, followed by the flag bytes, the padding size and, only when crc is set, the CRC, giving
 * 10 or 14 bytes in all. clone, equals and hashCode all rebuild or compare from the padding size
 * and the CRC.
 */
package org.ralmeza.mp3taglibrary.id3.id3v2;

import org.ralmeza.mp3taglibrary.id3.ID3Composition;

/**
 * ID3v2.3標籤的延伸標頭。
 *
 * @see org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3Frame
 */
public class ID3v2_3ExtendedHeader implements ID3Composition {

    /**
     * The size excludes its own 4-byte field: 6 without a CRC, 10 with one. Only setSize assigns
     * it.
     */
    private int size;
    private int sizeOfPadding;
    private boolean crc;
    private int totalFrameCRC;

    /**
     * 傳入各種標頭參數，製造出一個ID3v2_3的延伸標頭。
     * 
     * @param sizeOfPadding
     *            傳入一個padding的容許大小。
     * @param totalFrameCRC
     *            傳入一個總框架的CRC。若未使用則為0。
     */
    public ID3v2_3ExtendedHeader(int sizeOfPadding, int totalFrameCRC) {
        // The constructor must go through setTotalFrameCRC, since that is the only path that sets
        // crc and size.
        setSizeOfPadding(sizeOfPadding);
        setTotalFrameCRC(totalFrameCRC);
    }

    /**
     * 設置是否使用CRC。
     * 
     * @param crc
     *            傳入一個布林值。
     */
    private void setCRC(boolean crc) {
        this.crc = crc;

        setSize();
    }

    /**
     * 設置總框架的CRC。
     * 
     * @param totalFrameCRC
     *            傳入一個CRC。
     */
    public void setTotalFrameCRC(int totalFrameCRC) {
        this.totalFrameCRC = totalFrameCRC;

        // A CRC value of 0 is stored as "no CRC", so crc and totalFrameCRC can never disagree.
        if (totalFrameCRC == 0) {
            setCRC(false);
        }
        else {
            setCRC(true);
        }
    }

    /**
     * 設置容許padding的大小。
     * 
     * @param sizeOfPadding
     *            傳入一個padding的容許大小。
     */
    public void setSizeOfPadding(int sizeOfPadding) {
        this.sizeOfPadding = sizeOfPadding;
    }

    /**
     * 設置延伸標頭的Size。
     */
    private void setSize() {
        if (getCRC()) {
            size = 10;
        }
        else {
            size = 6;
        }
    }

    /**
     * 獲得是否使用CRC。
     * 
     * @return 傳回一個布林值。
     */
    public boolean getCRC() {
        return crc;
    }

    /**
     * 獲得總框架的CRC。若未使用CRC則為0。
     * 
     * @return 傳回一個整數。
     */
    public int getTotalFrameCRC() {
        if (getCRC()) {
            return totalFrameCRC;
        }
        else {
            return 0;
        }
    }

    /**
     * 獲得延伸標頭的大小。
     * 
     * @return 傳回一個整數。
     */
    public int getSize() {
        return size;
    }

    /**
     * 獲得容許padding的大小。
     * 
     * @return 傳回一個整數。
     */
    public int getSizeOfPadding() {
        return sizeOfPadding;
    }

    /**
     * 取得此ID3v2.3標籤的延伸標頭資料的位元陣列。
     * 
     * @return 傳回一個byte陣列。
     */
    @Override
    public byte[] getBytes() {
        // The buffer holds the 4-byte size field plus size, giving 10 bytes without a CRC or 14
        // with one.
        byte[] assistance = new byte[4 + getSize()];
        assistance[0] = 0x00;
        assistance[1] = 0x00;
        assistance[2] = 0x00;
        // Size is only ever 6 or 10, so the value fits in the last byte of the big-endian field.
        assistance[3] = (byte) getSize();

        assistance[4] = (byte) ((getCRC() ? 0b10000000 : 0b00000000));
        assistance[5] = 0x00;

        // Each byte is isolated by shifting left and then unsigned-shifting right by 24. Example:
        // for 0x00012345, << 8 gives 0x01234500, and >>> 24 gives 0x01 for index 7.
        assistance[6] = (byte) (getSizeOfPadding() >>> 24);
        assistance[7] = (byte) (getSizeOfPadding() << 8 >>> 24);
        assistance[8] = (byte) (getSizeOfPadding() << 16 >>> 24);
        assistance[9] = (byte) (getSizeOfPadding() << 24 >>> 24);

        if (getCRC()) {
            assistance[10] = (byte) (getTotalFrameCRC() >>> 24);
            assistance[11] = (byte) (getTotalFrameCRC() << 8 >>> 24);
            assistance[12] = (byte) (getTotalFrameCRC() << 16 >>> 24);
            assistance[13] = (byte) (getTotalFrameCRC() << 24 >>> 24);
        }

        return assistance;
    }

    /**
     * 獲得此物件的複製，為一新實例。
     * 
     * @return 傳回一個ID3Composition物件。
     */
    @Override
    public Object clone() {
        // Passing getTotalFrameCRC() keeps a header without a CRC without one in the copy, because
        // 0 maps back to crc false.
        return new ID3v2_3ExtendedHeader(getSizeOfPadding(), getTotalFrameCRC());
    }

    /**
     * 獲得此物件的Hash Code。
     * 
     * @return 傳回一個整數。
     */
    @Override
    public int hashCode() {
        return getSizeOfPadding() * 23 + getTotalFrameCRC() * 11 + getSize() * 83;
    }

    /**
     * 檢查此物件是否等同於傳入之物件。
     * 
     * @param object
     *            傳入一個物件。
     * @return 傳回一個布林值。
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object instanceof ID3v2_3ExtendedHeader) {
            ID3v2_3ExtendedHeader header2 = (ID3v2_3ExtendedHeader) object;

            // Size follows from the CRC flag, so comparing padding, flag and CRC is enough and
            // stays consistent with hashCode.
            return getSizeOfPadding() == header2.getSizeOfPadding() && getCRC() == header2.getCRC()
                    && getTotalFrameCRC() == header2.getTotalFrameCRC();
        }
        else {
            return false;
        }
    }

    /**
     * 返回一個String物件，其中說明了此ID3v2的延伸標頭的屬性。
     * 
     * @return 傳回一個String物件。
     */
    @Override
    public String toString() {
        return "size:\t" + getSize() + "\n" + "total frame CRC:\t" + getTotalFrameCRC() + "\n" + "size of padding:\t" + getSizeOfPadding() + "\n";
    }

}
