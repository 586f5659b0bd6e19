/*
 * Reads an ID3v2.3 tag out of an MP3 file into an ID3v2_3 object and writes the edited tag back to
 * the file. initialMP3File finds the 10-byte tag header, starting from the shared static
 * initialPosition and, if asked, scanning forward one byte at a time. It then decodes the header
 * flags, the synchsafe tag size and any extended header. Next it parses frames up to the end of
 * the tag: TXXX, other T frames, APIC, USLT and COMM get content objects, and the rest are
 * skipped. It stores the tag, keeps a clone as the original, and records where the tag starts,
 * falling back to the static writePosition or 0. writeChange compares the size of the serialized
 * current tag with that original to choose between overwriting in place, overwriting and then
 * calling writeAppend, keeping the original header size, or removing the old tag and writing the
 * new one.
 */
package org.ralmeza.mp3taglibrary.id3.id3v2;

import org.ralmeza.mp3taglibrary.MP3File;
import org.ralmeza.mp3taglibrary.id3.ID3Accessor;
import org.ralmeza.mp3taglibrary.id3.id3v2.content.ID3v2_3AttachedPictureFrameContent;
import org.ralmeza.mp3taglibrary.id3.id3v2.content.ID3v2_3TextFrameContent;
import org.ralmeza.mp3taglibrary.id3.id3v2.content.ID3v2_3TextXXXFrameContent;
import org.ralmeza.mp3taglibrary.id3.id3v2.content.ID3v2_3UnsychronisedLyricsFrameContent;

/**
 * MP3文件的ID3v2.3標籤存取器。
 */
public class ID3v2_3Accessor extends ID3Accessor<ID3v2_3> {

    /**
     * ID3v2標籤的預留空間，即有標籤內容且內容刪減大小後仍容許最後整個標籤所佔大小超出initialSize一定額度的大小，該一定額度的大小即為PRE_PADDING。
     */
    public final static int PRE_PADDING = 500000;

    /**
     * 設置初始讀取位置。
     */
    public static long initialPosition = -1;
    /**
     * 設置寫入位置。
     */
    public static long writePosition = -1;

    /**
     * 傳入指定路徑，建立MP3文件的ID3v2.3標籤存取器。
     * 
     * @param path
     *            指定路徑。
     * @throws Exception
     *             若傳入路徑有問題將拋出該例外。
     */
    public ID3v2_3Accessor(String path) throws Exception {
        // Only delegates to ID3Accessor; the reading and writing logic this class adds is in
        // initialMP3File and writeChange.
        super(path);
    }

    /**
     * 傳入指定MP3文件，建立MP3文件的ID3v2.3標籤存取器。
     * 
     * @param mp3File
     *            指定MP3文件物件。
     * @throws Exception
     *             若MP3文件物件出現問題將拋出該例外。
     */
    public ID3v2_3Accessor(MP3File mp3File) throws Exception {
        super(mp3File);
    }

    /**
     * 傳入指定路徑，建立MP3文件的ID3v2.3標籤存取器。
     * 
     * @param path
     *            指定路徑。
     * @param writable
     *            傳入一個布林值，表示是否開啟寫入功能。
     * @throws Exception
     *             若傳入路徑有問題將拋出該例外。
     */
    public ID3v2_3Accessor(String path, boolean writable) throws Exception {
        super(path, writable);
    }

    /**
     * 傳入指定MP3文件，建立MP3文件的ID3v2.3標籤存取器。
     * 
     * @param mp3File
     *            指定MP3文件物件。
     * @param writable
     *            傳入一個布林值，表示是否開啟寫入功能。
     * @throws Exception
     *             若MP3文件物件出現問題將拋出該例外。
     */
    public ID3v2_3Accessor(MP3File mp3File, boolean writable) throws Exception {
        super(mp3File, writable);
    }

    /**
     * 初始化MP3文件物件，將讀取指標從檔頭移至到標籤頭，此並調用函式getMP3File()來取得MP3文件物件。
     * 
     * @param searchTag
     *            傳入一個布林值，表示是否尋找標籤。
     */
    @Override
    protected void initialMP3File(boolean searchTag) {
        MP3File mp3File = getMP3File();
        boolean success;
        byte[] assistance;

        // Reading starts at the static initialPosition, which all instances share. The default of
        // -1, or any other negative value, means the start of the file.
        long nowPointer = initialPosition;
        if (nowPointer < 0) {
            nowPointer = 0;
        }
        // The outer do-while(false) runs exactly once. The inner loop ends only through its two
        // breaks, either with a header match or when it gives up.
        do {
            do {
                // Each try re-seeks and reads 10 bytes, the full ID3v2 header length, at
                // nowPointer. A failed match therefore moves the window forward by one byte, not
                // by ten.
                mp3File.seek(nowPointer);

                assistance = new byte[10];
                mp3File.read(assistance);

                // The match needs "ID3" followed by major version byte 3. A header whose version
                // byte is 4, for example, is rejected here and the scan carries on.
                if (assistance[0] == 'I' && assistance[1] == 'D' && assistance[2] == '3' && assistance[3] == 3) {
                    success = true;
                    break;
                }
                else {
                    // Short-circuit order matters: without searchTag, only the starting offset is
                    // tried and nowPointer is never incremented. With it, the scan stops once
                    // nowPointer reaches the file size.
                    if (!searchTag || ++nowPointer >= mp3File.getFileSize()) {
                        success = false;
                        break;
                    }
                }
            } while (true);
        } while (false);

        if (success) {
            try {
                // Byte 5 holds the header flags: bit 7 for unsynchronisation, bit 6 for the
                // extended header, bit 5 for the experimental indicator.
                boolean unsynchronisation = (assistance[5] & 0b10000000) == 0b10000000;
                boolean extendedHeader = (assistance[5] & 0b01000000) == 0b01000000;
                boolean experimentalIndicator = (assistance[5] & 0b00100000) == 0b00100000;
                // The size is synchsafe: only the low 7 bits of each byte count, and it excludes
                // the 10-byte header itself. Example: bytes 00 00 02 01 give (2 << 7) + 1 = 257.
                int tagSize = ((assistance[6] & 0b01111111) << 21) + ((assistance[7] & 0b01111111) << 14) + ((assistance[8] & 0b01111111) << 7) + (assistance[9] & 0b01111111);

                ID3v2_3Header header = new ID3v2_3Header(unsynchronisation, extendedHeader, experimentalIndicator, tagSize);

                ID3v2_3ExtendedHeader extendedHeaderComponent = null;

                // The fields are read in file order right after the 10-byte header: a 4-byte size,
                // 2 flag bytes (the CRC bit is the top bit of the first), a 4-byte padding size,
                // then a 4-byte CRC only when that bit is set.
                if (extendedHeader) {
                    // size of the extended header, not used
                    assistance = new byte[4];
                    mp3File.read(assistance);

                    int[] bytes = ID3v2_3Tools.byteArray2IntArray(assistance);

                    assistance = new byte[2];
                    mp3File.read(assistance);

                    boolean hasCRC = (assistance[0] & 0b10000000) == 0b10000000;

                    assistance = new byte[4];
                    mp3File.read(assistance);

                    bytes = ID3v2_3Tools.byteArray2IntArray(assistance);
                    // The four bytes are combined big-endian, most significant first. Unlike the
                    // tag size, this value is a plain 32-bit number, not a synchsafe one.
                    int sizeOfPadding = (bytes[0] << 24) + (bytes[1] << 16) + (bytes[2] << 8) + bytes[3];

                    int totalFrameCRC = 0;

                    if (hasCRC) {
                        assistance = new byte[4];
                        mp3File.read(assistance);

                        bytes = ID3v2_3Tools.byteArray2IntArray(assistance);
                        totalFrameCRC = (bytes[0] << 24) + (bytes[1] << 16) + (bytes[2] << 8) + bytes[3];
                    }

                    // If no CRC was present, totalFrameCRC stays 0, and ID3v2_3ExtendedHeader
                    // treats 0 as "no CRC".
                    extendedHeaderComponent = new ID3v2_3ExtendedHeader(sizeOfPadding, totalFrameCRC);
                }

                ID3v2_3 tag = new ID3v2_3(header, extendedHeaderComponent);

                // The tag's last byte is the start offset plus the 10-byte header plus tagSize.
                // Example: a tag at offset 0 with tagSize 257 ends at 267, and frame parsing stops
                // when the file pointer reaches it.
                long end = nowPointer + 10 + tagSize;

                // Each frame is a 4-byte ID, a 4-byte big-endian size, 2 flag bytes, and then
                // exactly size bytes of content.
                while (mp3File.getFilePointer() < end) {
                    assistance = new byte[4];
                    mp3File.read(assistance);

                    // A zero byte where a frame ID should start is treated as the start of
                    // padding, and frame parsing ends.
                    if (assistance[0] == 0) {
                        break;
                    }

                    // The ID is decoded with the platform default charset. An ID that does not
                    // decode to 4 characters throws, and the catch below turns that into a failed
                    // read.
                    String frameID = new String(assistance);

                    if (frameID.length() != 4) {
                        throw new Exception();
                    }

                    assistance = new byte[4];
                    mp3File.read(assistance);

                    int[] bytes = ID3v2_3Tools.byteArray2IntArray(assistance);
                    int frameSize = (bytes[0] << 24) + (bytes[1] << 16) + (bytes[2] << 8) + bytes[3];

                    // The frame size must be non-negative and no larger than the bytes left before
                    // the end of the tag or the end of the file, whichever comes first. Otherwise
                    // the throw makes the whole read fail.
                    long remaining = Math.min(end, mp3File.getFileSize()) - mp3File.getFilePointer();
                    if (frameSize < 0 || frameSize > remaining) {
                        throw new Exception();
                    }

                    assistance = new byte[2];
                    mp3File.read(assistance);

                    // The first flag byte holds the tag-alter, file-alter and read-only bits in
                    // bits 7 to 5. The second holds compression, encryption and grouping in the
                    // same positions.
                    boolean tagAlterPreservation = (assistance[0] & 0b10000000) == 0b10000000;
                    boolean fileAlterPreservation = (assistance[0] & 0b01000000) == 0b01000000;
                    boolean readOnly = (assistance[0] & 0b00100000) == 0b00100000;

                    boolean compression = (assistance[1] & 0b10000000) == 0b10000000;
                    boolean encryption = (assistance[1] & 0b01000000) == 0b01000000;
                    boolean groupingIdentity = (assistance[1] & 0b00100000) == 0b00100000;

                    // The whole frame body is read even for IDs that are skipped later, so the
                    // file pointer always lands on the next frame header.
                    byte[] frameContentBytes = new byte[frameSize];
                    mp3File.read(frameContentBytes);

                    ID3v2_3FrameContent frameContent = null;

                    // Content byte 0 is the text encoding: 0 means ISO-8859-1, and any other value
                    // is handled as UTF-16.
                    if (frameID.equals("TXXX")) {
                        ID3v2_3Encoding encoding;

                        if (frameContentBytes[0] == 0x00) {
                            encoding = ID3v2_3Encoding.ISO_8859_1;
                        }
                        else {
                            encoding = ID3v2_3Encoding.UTF_16;
                        }

                        // The description starts at index 1 and ends at a zero byte for
                        // ISO-8859-1, or at a zero pair starting at an odd index for UTF-16.
                        // Example, ISO-8859-1: bytes [0,'a','b',0,'x','y','z'] stop at index 3,
                        // giving description "ab" (bytes 1–2) and, after skipping the terminator,
                        // value "xyz" (index 4, length 7 - 4 = 3).
                        int position = 1;

                        while (position < frameSize) {
                            if (frameContentBytes[position] == 0x00) {
                                if (encoding == ID3v2_3Encoding.ISO_8859_1) {
                                    break;
                                }
                                else if (encoding == ID3v2_3Encoding.UTF_16) {
                                    if (position % 2 == 1 && position + 1 < frameSize) {
                                        if (frameContentBytes[position + 1] == 0x00) {
                                            break;
                                        }
                                    }
                                }
                            }
                            position++;
                        }

                        // no terminator found
                        if (position >= frameSize) {
                            position = 0;
                        }

                        String description = new String(frameContentBytes, 1, position - 1, ID3v2_3Tools.getEncodingString(encoding));

                        // This skips the one-byte terminator. UTF-16 skips a second byte below,
                        // because its terminator is two zero bytes.
                        position++;

                        if (encoding == ID3v2_3Encoding.UTF_16) {
                            position++;
                        }

                        String value = new String(frameContentBytes, position, frameSize - position, ID3v2_3Tools.getEncodingString(encoding));

                        frameContent = new ID3v2_3TextXXXFrameContent(encoding, description, value);
                    }
                    else if (frameID.startsWith("T")) {
                        ID3v2_3Encoding encoding;

                        if (frameContentBytes[0] == 0x00) {
                            encoding = ID3v2_3Encoding.ISO_8859_1;
                        }
                        else {
                            encoding = ID3v2_3Encoding.UTF_16;
                        }

                        // frameSize is reduced by the encoding byte so the value length fits the
                        // array. Example: a 6-byte body gives a 5-byte value starting at index 1.
                        frameSize--;

                        String value = new String(frameContentBytes, 1, frameSize, ID3v2_3Tools.getEncodingString(encoding));

                        frameContent = new ID3v2_3TextFrameContent(encoding, value);
                    }
                    else if (frameID.equals("APIC")) {
                        ID3v2_3Encoding encoding;

                        if (frameContentBytes[0] == 0x00) {
                            encoding = ID3v2_3Encoding.ISO_8859_1;
                        }
                        else {
                            encoding = ID3v2_3Encoding.UTF_16;
                        }

                        int position = 1;

                        while (position < frameSize) {
                            if (frameContentBytes[position] == 0x00) {
                                break;
                            }
                            position++;
                        }

                        // no terminator found
                        if (position >= frameSize) {
                            position = 0;
                        }

                        // The MIME type uses only the single-zero terminator and is decoded with
                        // the platform default charset, whatever the frame's encoding byte says.
                        String mimeType = new String(frameContentBytes, 1, position - 1);

                        position++;

                        byte pictureTypeByte = frameContentBytes[position];

                        // The picture type byte is used directly as an ordinal into
                        // PictureType.values().
                        ID3v2_3AttachedPictureFrameContent.PictureType pictureType = ID3v2_3AttachedPictureFrameContent.PictureType.values()[pictureTypeByte];

                        position++;

                        // offset marks where the description starts, so the UTF-16 terminator
                        // check and the description length are both measured from it.
                        int offset = position;

                        while (position < frameSize) {
                            if (frameContentBytes[position] == 0x00) {
                                if (encoding == ID3v2_3Encoding.ISO_8859_1) {
                                    break;
                                }
                                else if (encoding == ID3v2_3Encoding.UTF_16) {
                                    // Code units are counted from the description's start,
                                    // which the MIME type's length decides.
                                    if ((position - offset) % 2 == 0 && position + 1 < frameSize) {
                                        if (frameContentBytes[position + 1] == 0x00) {
                                            break;
                                        }
                                    }
                                }
                            }
                            position++;
                        }

                        // no terminator found: empty description
                        if (position >= frameSize) {
                            position = offset;
                        }

                        String description = new String(frameContentBytes, offset, position - offset, ID3v2_3Tools.getEncodingString(encoding));

                        position++;

                        if (encoding == ID3v2_3Encoding.UTF_16) {
                            position++;
                        }

                        // Everything after the description terminator, up to frameSize, is copied
                        // out as the picture data.
                        byte[] pictureBytes = new byte[frameSize - position];

                        for (int i = 0; position < frameSize; i++, position++) {
                            pictureBytes[i] = frameContentBytes[position];
                        }

                        frameContent = new ID3v2_3AttachedPictureFrameContent(encoding, mimeType, pictureType, description, pictureBytes);
                    }
                    else if (frameID.equals("USLT") || frameID.equals("COMM")) {
                        ID3v2_3Encoding encoding;

                        if (frameContentBytes[0] == 0x00) {
                            encoding = ID3v2_3Encoding.ISO_8859_1;
                        }
                        else {
                            encoding = ID3v2_3Encoding.UTF_16;
                        }

                        // The language is always exactly bytes 1–3, decoded with the platform
                        // default charset.
                        String language = new String(frameContentBytes, 1, 3);

                        int position = 4;

                        while (position < frameSize) {
                            if (frameContentBytes[position] == 0x00) {
                                if (encoding == ID3v2_3Encoding.ISO_8859_1) {
                                    break;
                                }
                                else if (encoding == ID3v2_3Encoding.UTF_16) {
                                    // Because the description starts at index 4 here, a UTF-16
                                    // terminator must start at an even index to sit on a code-unit
                                    // boundary.
                                    if (position % 2 == 0 && position + 1 < frameSize) {
                                        if (frameContentBytes[position + 1] == 0x00) {
                                            break;
                                        }
                                    }
                                }
                            }
                            position++;
                        }

                        // no terminator found
                        if (position >= frameSize) {
                            position = 0;
                        }

                        String description = new String(frameContentBytes, 4, position - 4, ID3v2_3Tools.getEncodingString(encoding));

                        position++;

                        if (encoding == ID3v2_3Encoding.UTF_16) {
                            position++;
                        }

                        String value = new String(frameContentBytes, position, frameSize - position, ID3v2_3Tools.getEncodingString(encoding));

                        frameContent = new ID3v2_3UnsychronisedLyricsFrameContent(encoding, language, description, value);
                    }
                    else {
                        // Frames with other IDs are dropped. Their body has already been read, so
                        // the loop carries on at the next frame.
                        continue;
                    }

                    // content is non-null on every path that reaches here, so the constructor can
                    // fail only on a frame ID that does not encode to 4 bytes.
                    ID3v2_3Frame frame = new ID3v2_3Frame(frameID, tagAlterPreservation, fileAlterPreservation, readOnly, compression, encryption, groupingIdentity, frameContent);

                    tag.addFrame(frame);
                }

                // The clone becomes the baseline: writeChange uses its size to decide how to
                // write, and clones the tag again after each successful write.
                setTag(tag);
                setOriginalTag((ID3v2_3) getTag().clone());
            }
            catch (Exception e) {
                // Any exception thrown while parsing, including the explicit format throws above,
                // ends up here. The read counts as failed, and the start position falls back
                // below.
                e.printStackTrace();
                success = false;
            }
        }

        // On success the start position is the header's own offset. Otherwise it is writePosition
        // if that is non-negative, or else 0, and that is where writeChange will write a new tag.
        if (success) {
            setStartPosition(nowPointer);
        }
        else {
            if (writePosition >= 0) {
                setStartPosition(writePosition);
            }
            else {
                setStartPosition(0);
            }
        }
    }

    /**
     * 在檔案中寫入當前儲存於MP3File物件的所有資料和標籤變動，並且返回成功與否。
     * 
     * @return 傳回一個布林值。
     */
    @Override
    public boolean writeChange() {
        boolean condition;

        // With no change, the file is not touched and the result is true.
        if (isChanged()) {
            MP3File mp3File = getMP3File();
            long startPosition = getStartPosition();

            if (mp3File.isWritable()) {
                // Every write path starts at the offset that initialMP3File recorded.
                mp3File.seek(startPosition);

                if (hasTag()) {
                    if (fileHasTag()) {
                        byte[] tags = getTag().getBytes();

                        int originalSize = getOriginalTag().getSize();

                        // A tag that grew overwrites exactly the old tag's bytes and passes the
                        // rest to writeAppend. Example: original 1000 bytes, new 1200 bytes: the
                        // first 1000 are written over the old tag, and the last 200 go to
                        // writeAppend.
                        if (originalSize < tags.length) {
                            byte[] overwrite = new byte[originalSize];

                            for (int i = 0; i < overwrite.length; i++) {
                                overwrite[i] = tags[i];
                            }

                            condition = mp3File.write(overwrite);

                            // If the overwrite fails, the method returns at once without calling
                            // writeAppend or updating the original tag.
                            if (!condition) {
                                return false;
                            }

                            byte[] overwriteAppend = new byte[tags.length - overwrite.length];

                            for (int i = overwrite.length; i < tags.length; i++) {
                                overwriteAppend[i - overwrite.length] = tags[i];
                            }

                            condition = mp3File.writeAppend(overwriteAppend);
                        }
                        else if (originalSize == tags.length) {
                            condition = mp3File.write(getTag().getBytes());
                        }
                        else {
                            // If the tag shrank by less than PRE_PADDING, the original header's
                            // size value is copied into the current header before it is serialized
                            // and written in place. Example: 1000 bytes down to 900 bytes is a gap
                            // of 100, well under the threshold.
                            if (originalSize - tags.length < PRE_PADDING) {
                                int sizeOfPadding = getOriginalTag().getHeader().getSize();
                                getTag().getHeader().setSize(sizeOfPadding);

                                condition = mp3File.write(getTag().getBytes());
                            }
                            else {
                                // If the tag shrank by PRE_PADDING or more, the old tag's bytes
                                // are removed, the file is re-seeked to the start position, and
                                // the new tag goes through writeAppend.
                                condition = mp3File.remove((int) startPosition, getOriginalTag().getSize());

                                if (!condition) {
                                    return false;
                                }

                                mp3File.seek(startPosition);

                                condition = mp3File.writeAppend(getTag().getBytes());
                            }
                        }

                    }
                    else {
                        // The file had no tag, so the whole new tag goes through writeAppend at
                        // the start position.
                        condition = mp3File.writeAppend(getTag().getBytes());
                    }

                    // Only a successful write refreshes the baseline clone. After a failure the
                    // old original stays, so the next call sizes against it again.
                    if (condition) {
                        setOriginalTag((ID3v2_3) getTag().clone());
                    }

                }
                else if (fileHasTag()) {
                    // The tag was deleted from the accessor, so the old tag's bytes are removed
                    // from the file and the baseline is cleared once that succeeds.
                    if (mp3File.remove((int) startPosition, getOriginalTag().getSize())) {
                        setOriginalTag(null);
                        condition = true;
                    }
                    else {
                        condition = false;
                    }

                }
                else {
                    // Neither the file nor the accessor holds a tag, so there is nothing to write
                    // and the result is true.
                    condition = true;
                }
            }
            else {
                condition = false;
            }
        }
        else {
            condition = true;
        }

        return condition;
    }

    /**
     * 返回一個String物件，其中說明了此存取器的狀態。
     * 
     * @return 傳回一個String物件。
     */
    @Override
    public String toString() {
        return "File Has ID3v2_3:\t" + fileHasTag() + "\t(Current Has ID3v2_3:\t" + hasTag() + ")\nIs Changed:\t" + isChanged() + "\nStart At:\t" + getStartPosition() + "\n";
    }
}
