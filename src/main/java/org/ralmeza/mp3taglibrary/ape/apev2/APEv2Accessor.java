/*
 * Locates and parses an APEv2 tag in an MP3File and writes changes back. initialMP3File probes for
 * the preamble and version in a 32-byte block at the end of the file, or at initialPosition,
 * optionally stepping back one byte at a time. It then reads the descriptor and items into an
 * APEv2 that becomes the current tag and, as a clone, the original tag. It records the tag's start
 * position, falling back to writePosition or the file size when no tag is read. writeChange later
 * uses that position and the original tag's size to overwrite, grow, shrink or remove the tag in
 * place.
 */
package org.ralmeza.mp3taglibrary.ape.apev2;

import java.util.ArrayList;

import org.ralmeza.mp3taglibrary.MP3File;
import org.ralmeza.mp3taglibrary.ape.APEAccessor;

/**
 * APEv2存取類別
 */
public class APEv2Accessor extends APEAccessor<APEv2> {
    
    /**
     * 當MP3File類別物件無法確認是否有APEv2標籤時，該標籤的起始位置。<br>
     * -1表示沒有指定，預設值為-1。
     */
    public static long initialPosition = -1;
    
    /**
     * 當MP3File類別物件無法確認是否有APEv2標籤時，該標籤的預設寫入位置。<br>
     * -1表示沒有指定，預設值為-1。
     */
    public static long writePosition = -1;
    
    /**
     * 以檔案路徑生成一個APEv2存取物件。
     *
     * @param filePath 檔案路徑
     * @throws Exception 生成物件失敗
     */
    public APEv2Accessor(String filePath) throws Exception {
        super(filePath);
    }

    /**
     * 以MP3File類別物件生成一個APEv2存取物件。
     *
     * @param file MP3File類別物件
     * @throws Exception 生成物件失敗
     */
    public APEv2Accessor(MP3File file) throws Exception {
        super(file);
    }
    
    /**
     * 以檔案路徑生成一個APEv2存取物件。
     *
     * @param filePath 檔案路徑
     * @param fullySearch true：完全搜尋、false：搜尋一次
     * @throws Exception 生成物件失敗
     */
    public APEv2Accessor(String filePath, boolean fullySearch) throws Exception {
        super(filePath, fullySearch);
    }

    /**
     * 以MP3File類別物件生成一個APEv2存取物件。
     *
     * @param file MP3File類別物件
     * @param fullySearch true：完全搜尋、false：搜尋一次
     * @throws Exception 生成物件失敗
     */
    public APEv2Accessor(MP3File file, boolean fullySearch) throws Exception {
        super(file, fullySearch);
    }

    @Override
    protected void initialMP3File(boolean fullySearch) {
        MP3File file = this.getMP3File();
        boolean found = false;
        long originalFP;
        if(APEv2Accessor.initialPosition >= 0){
            originalFP = APEv2Accessor.initialPosition;
        }
        else{
            // The default probe point is the last 32 bytes of the file, where a footer would sit.
            originalFP = file.getFileLength() - APEv2Header.preamble.length - APEv2Header.version.length - 4 - 4 - 4 - 8;
        }
        
        long fp = originalFP;
        byte[] bytes;
        int[] integers;
        // Each pass reads 32 bytes at fp and matches the preamble, then the version. With
        // fullySearch the probe moves one byte toward the file start until position 0 has been
        // checked; otherwise only one position is tried.
        while(true)
        {
            file.seek(fp);
            bytes = new byte[APEv2Header.preamble.length + APEv2Header.version.length + 4 + 4 + 4 + 8];
            file.read(bytes);
            int j = 0;
            for (int i = 0, k = APEv2Header.preamble.length; i < k; ++i, ++j) {
                if(bytes[i] != APEv2Header.preamble[i]){
                    // j = -1 marks a mismatch so the length test below fails.
                    j = -1;
                    break;
                }
            }
            
            if(j == APEv2Header.preamble.length){
                j = 0;
                for (int i = APEv2Header.preamble.length, k = APEv2Header.preamble.length + APEv2Header.version.length; i < k; ++i, ++j) {
                    if(bytes[i] != APEv2Header.version[i - APEv2Header.preamble.length]){
                        j = -1;
                        break;
                    }
                }
                if(j == APEv2Header.version.length){
                    originalFP = fp;
                    found = true;
                    break;
                }
            }
            
            if(fullySearch){
                --fp;
                if(fp < 0){
                    break;
                }
            }
            else{
                break;
            }
        }
        
        if(found){
            try{
                // Descriptor fields are little-endian: size comes from bytes 12 to 15 and item
                // count from 16 to 19. The read-only bit is in byte 20, and the header, no-footer
                // and is-header bits are in byte 23, matching what APEv2Header.getBytes writes.
                integers = APEv2Tools.byteArray2IntArray(bytes);
                int size = (integers[8+4+0+3] << 24) + (integers[8+4+0+2] << 16) + (integers[8+4+0+1] << 8) + integers[8+4+0];
                int count = (integers[8+4+4+3] << 24) + (integers[8+4+4+2] << 16) + (integers[8+4+4+1] << 8) + integers[8+4+4];
                boolean readOnly = (bytes[8+4+4+4] & 0x01) == 0x01;
                boolean header = (bytes[8+4+4+4+3] & 0x80) == 0x80;
                boolean footer = (bytes[8+4+4+4+3] & 0x40) == 0;
                boolean flagsInHeader = (bytes[8+4+4+4+3] & 0x20) == 0x20;
                APEv2Header headerOrFooter = new APEv2Header(size, count, readOnly, header, footer, flagsInHeader);
                // A footer was found, so the tag begins before it. Since size covers the items and
                // the footer, the items start at fp + 32 − size, and the tag starts 32 bytes
                // earlier when a header is present. For example, a footer at 5000 with size 232
                // and a header gives items at 4800 and a start of 4768. The seek moves the pointer
                // from just past the footer back to the first item.
                if(!flagsInHeader){
                    if(!header){
                        originalFP += APEv2Header.preamble.length + APEv2Header.version.length + 4 + 4 + 4 + 8;
                    }
                    originalFP -= size;
                    file.seek(file.getFilePointer() - size);
                }
                APEv2 apev2 = new APEv2(headerOrFooter);
                // end is the offset just past the last item: the start, plus the header when
                // present, plus size, minus the footer counted in size.
                long end = originalFP + (header ? (APEv2Header.preamble.length + APEv2Header.version.length + 4 + 4 + 4 + 8) : 0) + size - (footer ? (APEv2Header.preamble.length + APEv2Header.version.length + 4 + 4 + 4 + 8) : 0); //不包含Footer
                // limit keeps key and value reads inside the file even when size claims more.
                long limit = Math.min(end, file.getFileLength());
                // Each item has a 4-byte little-endian value length, then 4 flag bytes of which
                // only the first is examined, then a zero-terminated ASCII key, then the value.
                while(file.getFilePointer() < end){
                    bytes = new byte[4];
                    file.read(bytes);
                    integers = APEv2Tools.byteArray2IntArray(bytes);
                    int itemSize = (integers[3] << 24) + (integers[2] << 16) + (integers[1] << 8) + integers[0];
                    
                    file.read(bytes);
                    APEv2ItemValueFlag itemValueFlag;
                    // Bits 1 and 2 of the first flag byte select the type: 0 is text, 2 is binary
                    // and anything else is link. Bit 0 marks the item read-only.
                    switch ((bytes[0] & 0x06)) {
                        case 0x00:
                            itemValueFlag = APEv2ItemValueFlag.TEXT;
                            break;
                        case 0x02:
                            itemValueFlag = APEv2ItemValueFlag.BINARY;
                            break;
                        default:
                            itemValueFlag = APEv2ItemValueFlag.LINK;
                    }
                    boolean itemReadOnly = (bytes[0] & 0x01) == 0x01;
                    ArrayList<Byte> keyA = new ArrayList<>();
                    byte[] charB = new byte[1];
                    // Reading the key stops at a zero byte and fails if the limit is reached
                    // first.
                    do{
                        if(file.getFilePointer() >= limit){
                            throw new RuntimeException("APEv2 item's format error!");
                        }
                        file.read(charB);
                        if(charB[0] != 0x00){
                            keyA.add(charB[0]);
                        }
                        else{
                            break;
                        }
                    }while(true);
                    
                    byte[] keyBytes = new byte[keyA.size()];
                    int i = 0;
                    for(byte b : keyA){
                        keyBytes[i] = b;
                        ++i;
                    }
                    
                    String key = new String(keyBytes, "ASCII");
                    // Rejects negative lengths and values that would run past the limit.
                    if(itemSize < 0 || itemSize > limit - file.getFilePointer()){
                        throw new RuntimeException("APEv2 item's format error!");
                    }
                    byte[] value = new byte[itemSize];
                    file.read(value);
                    
                    APEv2Item item = new APEv2Item(itemValueFlag, itemReadOnly, key, value);
                    // A repeated key is dropped, because addItem returns false and the result is
                    // ignored.
                    apev2.addItem(item);
                }
                
                this.setTag(apev2);
                // The original is a clone, so later edits to the current tag do not alter it.
                this.setOriginalTag((APEv2) this.getTag().clone());
            }
            catch(Exception e){
                // Any parse failure is treated as no tag, so the start position falls back below.
                e.printStackTrace();
                found = false;
            }
        }
        
        if(found){
            this.setStartPosition(originalFP);
        }
        else{
            if(APEv2Accessor.writePosition >= 0){
                this.setStartPosition(APEv2Accessor.writePosition);
            }
            else{
                this.setStartPosition(file.getFileSize());
            }
        }
    }

    /**
     * Nothing is done when unchanged, and the call fails on files that are not writable. If the
     * tag exists both now and in the file, equal sizes overwrite the old region at the start
     * position. A larger new tag overwrites the first oldSize bytes and passes the rest to
     * writeAppend; for example, old 100 and new 130 write 100 bytes, then 30. A smaller one
     * removes the old region and passes the whole tag to writeAppend there. A tag absent from the
     * file goes to writeAppend, and a removed tag deletes the old region and clears the original.
     */
    @Override
    public boolean writeChange() {
        if (!this.isChanged()) {
            return true;
        } else {
            MP3File file = this.getMP3File();
            long startPosition = this.getStartPosition();
            if (file.isWritable()) {
                boolean writeAppendSuccess = false;
                long originalFP = startPosition;
                file.seek(originalFP);
                if (this.hasTag()) {
                    if (this.fileHasTag()) {
                        byte[] newTagB = this.getTag().getBytes();
                        int oldSize = this.getOriginalTag().getSize();
                        int newSize = newTagB.length;
                        if (oldSize < newSize) {
                            byte[] s = new byte[oldSize];
                            for (int i = 0; i < oldSize; ++i) {
                                s[i] = newTagB[i];
                            }
                            if (file.write(s)) {
                                byte[] append = new byte[newSize - oldSize];
                                for (int i = oldSize; i < newSize; ++i) {
                                    append[i - oldSize] = newTagB[i];
                                }
                                writeAppendSuccess = file.writeAppend(append);
                            } else {
                                writeAppendSuccess = false;
                            }
                        } else if (oldSize == newSize) {
                            writeAppendSuccess = file.write(this.getTag().getBytes());
                        } else {
                            if (file.remove((int) originalFP, oldSize)) {
                                file.seek(originalFP);
                                writeAppendSuccess = file.writeAppend(this.getTag().getBytes());
                            } else {
                                writeAppendSuccess = false;
                            }
                        }
                    } else {
                        writeAppendSuccess = file.writeAppend(this.getTag().getBytes());
                    }
                    // Refreshing the original after success makes later size comparisons use what
                    // was just written.
                    if (writeAppendSuccess) {
                        this.setOriginalTag((APEv2) this.getTag().clone());
                    }
                    return writeAppendSuccess;
                } else {
                    if (this.fileHasTag()) {
                        if (file.remove((int) originalFP, this.getOriginalTag().getSize())) {
                            this.setOriginalTag(null);
                            return true;
                        } else {
                            return false;
                        }

                    } else {
                        return true;
                    }
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public String toString() {
        return "File Has APEv2:\t" + this.fileHasTag() + "\t(Current Has APEv2:\t" + this.hasTag() + ")\nIs Changed:\t" + this.isChanged() + "\nStart At:\t" + this.getStartPosition() + "\n";
    }

}
