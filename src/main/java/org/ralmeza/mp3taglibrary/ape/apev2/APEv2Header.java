/*
 * Describes the 32-byte APEv2 header or footer block: tag size, item count, read-only flag, which
 * blocks exist and which one a given copy represents. The header and footer setters refuse to turn
 * both off, and the constructor throws when any check fails. getBytes lays the fields out
 * little-endian after the fixed preamble and version bytes, the layout APEv2Accessor parses back.
 */
package org.ralmeza.mp3taglibrary.ape.apev2;

import org.ralmeza.mp3taglibrary.ape.APEComposition;

/**
 * APEv2表頭(表尾)
 */
public class APEv2Header implements APEComposition {

    /**
     * APEv2表頭(表尾)開頭的序列(APETAGEX)。
     */
    public static final byte[] preamble = {0x41, 0x50, 0x45, 0x54, 0x41, 0x47, 0x45, 0x58};

    /**
     * APEv2表頭(表尾)的版本序列(APEv2.000)。
     */
    public static final byte[] version = {(byte) 0xD0, (byte) 0x07, (byte) 0, (byte) 0};

    private int size = 0;//包含所有項目的大小和Footer(佔32bytes)，不包含Header(佔32bytes)
    private int count = 0;
    private boolean readOnly = false;
    /**
     * Both presence flags start true so the constructor can clear either one; clearing the second
     * then fails.
     */
    private boolean header = true;
    private boolean footer = true;
    private boolean flagsInHeader = true;

    /**
     * APEv2Header的建構子，在建立物件時初始化各屬性。
     *
     * @param size 大小，包含所有項目的大小和Footer，不包含Header
     * @param count Item的數量
     * @param readOnly 是否鎖定
     * @param header 是否有Header
     * @param footer 是否有Footer
     * @param flagsInHeader true：表頭、false：表尾
     * @throws RuntimeException 表頭(表尾)格式錯誤
     */
    public APEv2Header(int size, int count, boolean readOnly, boolean header, boolean footer, boolean flagsInHeader) throws RuntimeException {
        // Order matters: with both flags starting true, header=false passes setHeader and then
        // footer=false fails setFooter, so a descriptor with neither block throws. A negative size
        // or count also throws.
        if (!this.setSize(size) || !this.setCount(count) || !this.setHeader(header) || !this.setFooter(footer)) {
            throw new RuntimeException("APEv2 header's format error!");
        }
        this.setReadOnly(readOnly);
        this.setFlagsInHeader(flagsInHeader);
    }

    /**
     * 設定size屬性。
     *
     * @param size 大小
     * @return 成功與否
     */
    protected boolean setSize(int size) {
        // Negative values are refused, leaving the old size in place.
        if (size < 0) {
            return false;
        }
        this.size = size;
        return true;
    }

    /**
     * 設定count屬性。
     *
     * @param count 數量
     * @return 成功與否
     */
    protected boolean setCount(int count) {
        if (count < 0) {
            return false;
        }
        this.count = count;
        return true;
    }

    /**
     * 設定readOnly屬性。
     *
     * @param readOnly 是否鎖定
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * 設定是否有Header。
     *
     * @param header 是否有Header
     * @return 成功與否
     */
    public boolean setHeader(boolean header) {
        // At least one of header and footer must stay present, so clearing this one while the
        // footer is absent is refused.
        if (!header && !this.footer) {
            return false;
        } else {
            this.header = header;
            return true;
        }
    }

    /**
     * 設定是否有Footer。
     *
     * @param footer 是否有Footer
     * @return 成功與否
     */
    public boolean setFooter(boolean footer) {
        if (!this.header && !footer) {
            return false;
        } else {
            this.footer = footer;
            return true;
        }
    }

    /**
     * 設定flagsInHeader屬性。
     *
     * @param flagsInHeader true：表頭、false：表尾
     */
    public void setFlagsInHeader(boolean flagsInHeader) {
        this.flagsInHeader = flagsInHeader;
    }

    /**
     * 取得size屬性。
     *
     * @return size屬性
     */
    public int getSize() {
        return this.size;
    }

    /**
     * 取得count屬性。
     *
     * @return count屬性
     */
    public int getCount() {
        return this.count;
    }

    /**
     * 取得readOnly屬性。
     *
     * @return 是否鎖定
     */
    public boolean getReadOnly() {
        return this.readOnly;
    }

    /**
     * 取得是否有Header的屬性。
     *
     * @return 是否有Header
     */
    public boolean getHeader() {
        return this.header;
    }

    /**
     * 取得是否有Footer的屬性。
     *
     * @return 是否有Footer
     */
    public boolean getFooter() {
        return this.footer;
    }

    /**
     * 取得flagsInHeader屬性。
     *
     * @return true：表頭、false：表尾
     */
    public boolean getFlagsInHeader() {
        return this.flagsInHeader;
    }

    @Override
    public byte[] getBytes() {
        // The 32 bytes are the preamble, version, size, count, four flag bytes and eight zero
        // bytes.
        byte[] bytes = new byte[APEv2Header.preamble.length + APEv2Header.version.length + 4 + 4 + 4 + 8];
        int i = 0;
        for (int j = 0, k = APEv2Header.preamble.length; j < k; ++i, ++j) {
            bytes[i] = APEv2Header.preamble[j];
        }
        for (int k = APEv2Header.preamble.length, m = k + APEv2Header.version.length; k < m; ++i, ++k) {
            bytes[i] = APEv2Header.version[k - APEv2Header.preamble.length];
        }
        // Each shift pair isolates one byte, lowest first; size 0x12345 gives 0x45, 0x23, 0x01,
        // 0x00.
        bytes[i++] = (byte) (this.getSize() << 24 >>> 24);
        bytes[i++] = (byte) (this.getSize() << 16 >>> 24);
        bytes[i++] = (byte) (this.getSize() << 8 >>> 24);
        bytes[i++] = (byte) (this.getSize() >>> 24);
        bytes[i++] = (byte) (this.getCount() << 24 >>> 24);
        bytes[i++] = (byte) (this.getCount() << 16 >>> 24);
        bytes[i++] = (byte) (this.getCount() << 8 >>> 24);
        bytes[i++] = (byte) (this.getCount() >>> 24);
        // Read-only is bit 0 of the first flag byte; the two middle flag bytes stay zero.
        bytes[i++] = (byte) (this.getReadOnly() ? 1 : 0);
        bytes[i++] = 0;
        bytes[i++] = 0;
        // Top flag byte: 0x80 when a header exists, 0x40 when there is no footer and 0x20 when
        // this copy is the header.
        bytes[i++] = (byte) ((this.getHeader() ? 0x80 : 0) | (this.getFooter() ? 0 : 0x40) | (this.getFlagsInHeader() ? 0x20 : 0));
        for (int k = 0; k < 8; ++k) {
            bytes[i++] = 0;
        }
        return bytes;
    }

    @Override
    public Object clone() {
        // Returns a fresh descriptor with the same six fields, or null only if the constructor
        // throws.
        APEv2Header apev2Header = null;
        try {
            apev2Header = new APEv2Header(this.getSize(), this.getCount(), this.getReadOnly(), this.getHeader(), this.getFooter(), this.getFlagsInHeader());
        } catch (Exception e) {

        }
        return apev2Header;
    }

    @Override
    public int hashCode() {
        // Each flag adds one of two distinct primes.
        return this.getSize() * 3 + this.getCount() * 5 + (this.getReadOnly() ? 7 : 11) + (this.getHeader() ? 13 : 17) + (this.getFooter() ? 19 : 23) + (this.getFlagsInHeader() ? 29 : 31);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof APEv2Header) {
            APEv2Header tObj = (APEv2Header) obj;
            // Equal when all six fields match, the same fields that hashCode combines.
            return this.getSize() == tObj.getSize() && this.getCount() == tObj.getCount() && this.getReadOnly() == tObj.getReadOnly()
                    && this.getHeader() == tObj.getHeader() && this.getFooter() == tObj.getFooter() && this.getFlagsInHeader() == tObj.getFlagsInHeader();
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "size:\t"+this.getSize()+"\ncount:\t"+this.getCount()+"\nreadOnly:\t"+this.getReadOnly()+"\nheader:\t"+this.getHeader()+"\nfooter:\t"+this.getFooter()+"\nflagsInHeader:\t"+this.getFlagsInHeader()+"\n";
    }

}
