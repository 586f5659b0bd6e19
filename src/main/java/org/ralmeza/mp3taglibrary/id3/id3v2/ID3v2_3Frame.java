/*
 * Represents one ID3v2.3 frame: a 4-byte ID, six flags and a content object that supplies its own
 * bytes and size. The constructor validates the ID and content through their setters and throws
 * RuntimeException if either is rejected. getBytes lays the frame out as a 10-byte header (ID,
 * plain big-endian content size, two flag bytes) followed by the content bytes, the same layout
 * ID3v2_3Accessor parses. clone copies the content through its own clone, and equals and hashCode
 * cover the ID, all flags and the content.
 */
package org.ralmeza.mp3taglibrary.id3.id3v2;

import org.ralmeza.mp3taglibrary.id3.ID3Composition;

/**
 * ID3v2.3標籤的框架。
 *
 * @see org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3
 *      <hr>
 */
public class ID3v2_3Frame implements ID3Composition {

    private String frameID;
    private boolean tagAlterPreservation;
    private boolean fileAlterPreservation;
    private boolean readOnly;
    private boolean compression;
    private boolean encryption;
    private boolean groupingIdentity;
    /**
     * content is never set to null by setContent, so getSize and getBytes can call it directly on
     * any constructed frame.
     */
    private ID3v2_3FrameContent content;

    /**
     * 傳入各種框架的設定參數，製造一個ID3v2_3的框架。
     * 
     * @param frameID
     *            傳入一個4個位元組的框架ID。
     * @param tagAlterPreservation
     *            標籤變動時的保留旗標。
     * @param fileAlterPreservation
     *            檔案變動時的保留旗標。
     * @param readOnly
     *            指示此框架是否不能修改。
     * @param compression
     *            指示此框架是否已經壓縮。
     * @param encryption
     *            指示此框架是否已經加密。
     * @param groupingIdentity
     *            指示此框架是否屬於一群組。
     * @param content
     *            傳入一個ID3v2_3FrameContent的實作物件來儲存內容。
     * @throws java.lang.RuntimeException
     *             若傳入之參數有問題將拋出該例外。
     * @see org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3FrameContent
     */
    public ID3v2_3Frame(String frameID, boolean tagAlterPreservation, boolean fileAlterPreservation, boolean readOnly, boolean compression, boolean encryption, boolean groupingIdentity, ID3v2_3FrameContent content) throws RuntimeException {
        // Short-circuit order: if the ID is rejected, setContent is never called, and both
        // failures give the same exception.
        if (!setFrameID(frameID) || !setContent(content)) {
            throw new RuntimeException("ID3v2_3 frame's format error!");
        }

        setTagAlterPreservation(tagAlterPreservation);
        setFileAlterPreservation(fileAlterPreservation);
        setReadOnly(readOnly);
        setCompression(compression);
        setEncryption(encryption);
        setGroupingIdentity(groupingIdentity);
    }

    /**
     * 設置框架的ID。
     * 
     * @param frameID
     *            傳入一個4個位元組的框架ID。
     * @return 傳回一個布林值。
     */
    public boolean setFrameID(String frameID) {
        boolean condition;

        try {
            // The length is counted in bytes of the platform default charset. "TIT2" passes with
            // 4, while an ID with a character that encodes to several bytes fails. A null ID
            // throws inside the try and also yields false.
            if (frameID.getBytes().length != 4) {
                throw new Exception();
            }
            // On failure the field is left as it was, and the setter reports that by returning
            // false.
            this.frameID = frameID;
            condition = true;

        }
        catch (Exception e) {
            condition = false;
        }

        return condition;
    }

    /**
     * 設置標籤變動時的保留旗標。
     * 
     * @param tagAlterPreservation
     *            標籤變動時的保留旗標。
     */
    public void setTagAlterPreservation(boolean tagAlterPreservation) {
        this.tagAlterPreservation = tagAlterPreservation;
    }

    /**
     * 設置檔案變動時的保留旗標。
     * 
     * @param fileAlterPreservation
     *            檔案變動時的保留旗標。
     */
    public void setFileAlterPreservation(boolean fileAlterPreservation) {
        this.fileAlterPreservation = fileAlterPreservation;
    }

    /**
     * 設置是否不能被修改。
     * 
     * @param readOnly
     *            指示此框架是否不能修改。
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * 設置此框架是否已經壓縮。
     * 
     * @param compression
     *            指示此框架是否已經壓縮。
     */
    public void setCompression(boolean compression) {
        this.compression = compression;
    }

    /**
     * 設置此框架是否已經加密。
     * 
     * @param encryption
     *            指示此框架是否已經加密。
     */
    public void setEncryption(boolean encryption) {
        this.encryption = encryption;
    }

    /**
     * 設定此框架是否屬於一群組。
     * 
     * @param groupingIdentity
     *            指示此框架是否屬於一群組。
     */
    public void setGroupingIdentity(boolean groupingIdentity) {
        this.groupingIdentity = groupingIdentity;
    }

    /**
     * 設置框架的內容。
     * 
     * @param content
     *            傳入一個ID3v2_3FrameContent的實作物件來儲存內容。
     * @return 傳回一個布林值。
     * @see org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3FrameContent
     */
    public boolean setContent(ID3v2_3FrameContent content) {
        boolean condition;

        // Null content is rejected and the previous content is kept.
        if (content == null) {
            condition = false;
        }
        else {
            this.content = content;
            condition = true;
        }

        return condition;
    }

    /**
     * 獲得此框架的ID。
     * 
     * @return 傳回一個字串(4個位元組)。
     */
    public String getFrameID() {
        return frameID;
    }

    /**
     * 獲得此框架內容的大小。
     * 
     * @return 傳回一個整數。
     */
    public int getSize() {
        // This is the content size only: the 10-byte frame header is not included, which is the
        // value the header's size field must hold.
        return content.getSize();
    }

    /**
     * 獲得標籤變動時的保留旗標。
     * 
     * @return 傳回一個布林值。
     */
    public boolean getTagAlterPreservation() {
        return tagAlterPreservation;
    }

    /**
     * 獲得檔案變動時的保留旗標。
     * 
     * @return 傳回一個布林值。
     */
    public boolean getFileAlterPreservation() {
        return fileAlterPreservation;
    }

    /**
     * 獲得此框架是否不能被修改。
     * 
     * @return 傳回一個布林值。
     */
    public boolean getReadOnly() {
        return readOnly;
    }

    /**
     * 獲得此框架是否已經壓縮。
     * 
     * @return 傳回一個布林值。
     */
    public boolean getCompression() {
        return compression;
    }

    /**
     * 獲得此框架是否已經加密。
     * 
     * @return 傳回一個布林值。
     */
    public boolean getEncryption() {
        return encryption;
    }

    /**
     * 獲得此框架是否屬於一群組。
     * 
     * @return 傳回一個布林值。
     */
    public boolean getGroupingIdentity() {
        return groupingIdentity;
    }

    /**
     * 獲得此框架的內容。
     * 
     * @return 傳回一個ID3v2_3FrameContent的實作物件。
     * @see org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3FrameContent
     */
    public ID3v2_3FrameContent getContent() {
        return content;
    }

    /**
     * 取得此標籤框架的各類參數及內容的位元陣列。
     * 
     * @return 傳回一個byte陣列。
     */
    @Override
    public byte[] getBytes() {
        // The buffer is the 10 header bytes plus the content size. The content bytes are then
        // copied starting at index 10.
        byte[] assistance = new byte[10 + getSize()];

        byte[] bytes = this.frameID.getBytes();

        assistance[0] = bytes[0];
        assistance[1] = bytes[1];
        assistance[2] = bytes[2];
        assistance[3] = bytes[3];

        // The size is written as a plain 32-bit big-endian value, not synchsafe, matching the
        // reader. Example: 300 (0x12C) becomes 00 00 01 2C.
        assistance[4] = (byte) (getSize() >>> 24);
        assistance[5] = (byte) (getSize() << 8 >>> 24);
        assistance[6] = (byte) (getSize() << 16 >>> 24);
        assistance[7] = (byte) (getSize() << 24 >>> 24);

        assistance[8] = 0b00000000;
        // Compound += narrows back to byte, so 0b10000000 becomes -128. Because each flag adds a
        // different bit to a zero start, the sum equals a bitwise OR. Example: all three flags
        // give 0xE0.
        assistance[8] += (getTagAlterPreservation() ? 0b10000000 : 0b00000000);
        assistance[8] += (getFileAlterPreservation() ? 0b01000000 : 0b00000000);
        assistance[8] += (getReadOnly() ? 0b00100000 : 0b00000000);

        assistance[9] = 0b00000000;
        // The second flag byte uses the same top three bit positions, for compression, encryption
        // and grouping, that the accessor reads back.
        assistance[9] += (!getCompression() ? 0b00000000 : 0b10000000);
        assistance[9] += (!getEncryption() ? 0b00000000 : 0b01000000);
        assistance[9] += (!getGroupingIdentity() ? 0b00000000 : 0b00100000);

        bytes = getContent().getBytes();

        int i = 0;
        int j = 10;

        while (i < bytes.length) {
            assistance[j++] = bytes[i++];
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
        // If the constructor throws for the copied ID or content, the exception is caught and null
        // is returned.
        ID3v2_3Frame frame = null;

        try {
            frame = new ID3v2_3Frame(getFrameID(), getTagAlterPreservation(), getFileAlterPreservation(), getReadOnly(), getCompression(), getEncryption(), getGroupingIdentity(), (ID3v2_3FrameContent) getContent().clone());
        }
        catch (Exception e) {

        }

        return frame;
    }

    /**
     * 獲得此物件的Hash Code。
     * 
     * @return 傳回一個整數。
     */
    @Override
    public int hashCode() {
        // Every input here also takes part in equals, and getSize follows from the content, so
        // equal frames give equal hash codes as long as content hashCode agrees with content
        // equals.
        return getFrameID().hashCode() + getSize() * 11 + (getTagAlterPreservation() ? 13 : 17) + (getFileAlterPreservation() ? 23 : 29) + (getReadOnly() ? 31 : 37) + (getCompression() ? 41 : 43) + (getEncryption() ? 47 : 53) + (getGroupingIdentity() ? 59 : 61) + getContent().hashCode();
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

        if (object instanceof ID3v2_3Frame) {
            ID3v2_3Frame frame = (ID3v2_3Frame) object;

            // Two frames are equal when their IDs, flags and contents are.
            return getFrameID().equals(frame.getFrameID()) && getTagAlterPreservation() == frame.getTagAlterPreservation()
                    && getFileAlterPreservation() == frame.getFileAlterPreservation() && getReadOnly() == frame.getReadOnly()
                    && getCompression() == frame.getCompression() && getEncryption() == frame.getEncryption()
                    && getGroupingIdentity() == frame.getGroupingIdentity() && getContent().equals(frame.getContent());
        }
        else {
            return false;
        }
    }

    /**
     * 返回一個String物件，其中說明了此ID3v2的框架及它的內容的屬性。
     * 
     * @return 傳回一個String物件。
     */
    @Override
    public String toString() {
        return "frameID:\t" + getFrameID() + "\n" + "size:\t" + getSize() + "\n" + "tagAlterPreservation:\t" + getTagAlterPreservation() + "\n" + "fileAlterPreservation:\t" + getFileAlterPreservation() + "\n" + "readOnly:\t" + getReadOnly() + "\n" + "compression:\t" + getCompression() + "\n" + "encryption:\t" + getEncryption() + "\n" + "groupingIdentity:\t" + getGroupingIdentity() + "\n" + "size:\t" + getSize() + "\n" + "content:\t\n" + getContent() + "\n";
    }
}
