/*
 * Holds an APEv2 tag in memory as one header/footer descriptor plus items keyed by name, and turns
 * it into bytes. The public text and cover getters and setters map fixed keys onto four private
 * helpers: setText/getText work on TEXT items, and setPicture/getPicture work on BINARY items that
 * store a file name, a zero byte, then the image data. getSize adds the item bytes to the 32-byte
 * header and footer blocks and writes the item size and count back into the shared descriptor.
 * getBytes calls getSize first so the serialized descriptor matches. Item order in getItems,
 * getItemKeys and getBytes follows HashMap iteration, so it is not fixed.
 */
package org.ralmeza.mp3taglibrary.ape.apev2;

import java.util.HashMap;
import java.util.Set;

import org.ralmeza.mp3taglibrary.TagExtended;
import org.ralmeza.mp3taglibrary.ape.APE;

/**
 * APEv2
 */
public class APEv2 implements APE, TagExtended {

    /**
     * A single descriptor serves as both header and footer; its getHeader and getFooter flags
     * decide which of the two blocks getSize and getBytes emit.
     */
    private APEv2Header headerOrFooter;
    /**
     * Keyed by each item's own key, so there is at most one item per key; addItem refuses a second
     * one.
     */
    private HashMap<String, APEv2Item> items;

    /**
     * 透過APEv2的表頭/表尾和所有的項目生成一個APEv2物件。
     *
     * @param headerOrFooter APEv2Header之表頭/表尾類別物件
     * @param items APEv2Item項目類別物件
     */
    public APEv2(APEv2Header headerOrFooter, APEv2Item... items) throws RuntimeException {
        // The map must exist before addItem runs in the loop below.
        this.items = new HashMap<>();
        // A null descriptor throws here. Any duplicate key among the given items also throws,
        // since addItem returns false for it.
        if (!this.setHeaderOrFooter(headerOrFooter)) {
            throw new RuntimeException("APEv2 HeaderOrFooter error!");
        }
        if (items != null && items.length > 0) {
            for (APEv2Item item : items) {
                if (!this.addItem(item)) {
                    throw new RuntimeException("APEv2 error when adding item!");
                }
            }
        }
    }

    @Override
    public boolean setUnsynchronizedLyrics(String unsynchronizedLyrics) {
        return this.setText("UNSYNCEDLYRICS", unsynchronizedLyrics);
    }

    @Override
    public String getUnsynchronizedLyrics() {
        return this.getText("UNSYNCEDLYRICS");
    }

    @Override
    public boolean setCoverFront(byte[] coverFront) {
        return this.setPicture("Cover Art (Front)","front.jpg", coverFront);
    }

    @Override
    public byte[] getCoverFront() {
        return this.getPicture("Cover Art (Front)");
    }

    @Override
    public boolean setCoverBack(byte[] coverBack) {
        return this.setPicture("Cover Art (Back)","back.jpg", coverBack);
    }

    @Override
    public byte[] getCoverBack() {
        return this.getPicture("Cover Art (Back)");
    }
    
    /**
     * Builds the value as the trimmed file name in UTF-8, one zero byte, then the image; for
     * example, "back.jpg" (8 bytes) and a 100-byte image give 109 bytes with the zero at index 8.
     * An existing item with this key must be BINARY or the call fails. A null or empty image
     * removes that item, and counts as success when no item exists. Encoding errors are caught and
     * reported as false.
     */
    private boolean setPicture(String key, String filename, byte[] img){
        APEv2Item item = this.getItem(key);
        String fileText;
        if(filename == null){
            fileText = "";
        }
        else{
            fileText = filename.trim();
        }
        try{
            if(img != null && img.length != 0){
                byte[] filenameBytes, all;
                filenameBytes = fileText.getBytes("UTF-8");
                all = new byte[filenameBytes.length + 1 + img.length];
                for(int i = 0, j = 0, k = filenameBytes.length ; i < k ; ++i, ++j){
                    all[j] = filenameBytes[i];
                }
                // 檔名與圖片資料之間以0分隔
                all[filenameBytes.length] = 0;
                for(int i = 0, j = filenameBytes.length + 1, l = img.length ; i < l ; ++i, ++j){
                    all[j] = img[i];
                }
                if (item != null) {
                    if (item.getItemValueFlag() == APEv2ItemValueFlag.BINARY) {
                        return item.setValue(all);
                    } else {
                        return false;
                    }
                } else {
                    return this.addItem(new APEv2Item(APEv2ItemValueFlag.BINARY, false, key, all));
                }
            } else {
                if (item != null) {
                    if (item.getItemValueFlag() == APEv2ItemValueFlag.BINARY) {
                        return this.removeItem(key);
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            }
        }
        catch(Exception e){
            return false;
        }
    }
    
    /**
     * Returns the bytes after the first zero byte, so "front.jpg" plus a zero plus the image
     * yields just the image, skipping 10 bytes. It returns null when the key is absent or the item
     * is not BINARY.
     */
    private byte[] getPicture(String key){
        APEv2Item item = this.getItem(key);
        if (item == null) {
            return null;
        }
        if (item.getItemValueFlag() != APEv2ItemValueFlag.BINARY) {
            return null;
        }
        byte[] data = item.getValue();
        // 找不到分隔符號時，整段資料皆視為圖片
        int i = 0;
        for(int k = 0 ; k < data.length ; ++k){
            if(data[k] == 0){
                i = k + 1;
                break;
            }
        }
        int j = data.length - i;
        byte[] img = new byte[j];
        for(int k = 0 ; k < j ; ++k){
            img[k] = data[k + i];
        }
        return img;
    }
    
    /**
     * Trims the text and treats null as empty. Empty text removes an existing TEXT item, or does
     * nothing and still returns true when none exists. A TEXT item is updated in place and a
     * missing one is added with UTF-8 bytes. An item with the same key but another type makes the
     * call return false.
     */
    private boolean setText(String key, String text) {
        APEv2Item item = this.getItem(key);
        String value;
        if (text == null) {
            value = "";
        } else {
            value = text.trim();
        }

        try {
            if (item == null) {
                if (value.length() > 0) {
                    return this.addItem(new APEv2Item(APEv2ItemValueFlag.TEXT, false, key, value.getBytes("UTF-8")));
                } else {
                    return true;
                }
            } else {
                if (item.getItemValueFlag() == APEv2ItemValueFlag.TEXT) {
                    if (value.length() > 0) {
                        return item.setValue(value);
                    } else {
                        return this.removeItem(key);
                    }
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Missing keys and non-TEXT items both read as empty strings, which toString relies on to skip
     * blank fields.
     */
    private String getText(String key) {
        APEv2Item item = this.getItem(key);
        if (item == null) {
            return "";
        }
        if (item.getItemValueFlag() != APEv2ItemValueFlag.TEXT) {
            return "";
        }
        return item.getValueAutoType().toString();
    }

    @Override
    public boolean setTitle(String title) {
        return this.setText("Title", title);
    }

    @Override
    public String getTitle() {
        return this.getText("Title");
    }

    @Override
    public boolean setArtist(String artist) {
        return this.setText("Artist", artist);
    }

    @Override
    public String getArtist() {
        return this.getText("Artist");
    }

    @Override
    public boolean setAlbum(String album) {
        return this.setText("Album", album);
    }

    @Override
    public String getAlbum() {
        return this.getText("Album");
    }

    @Override
    public boolean setYear(String year) {
        return this.setText("Year", year);
    }

    @Override
    public String getYear() {
        return this.getText("Year");
    }

    @Override
    public boolean setTrack(String track) {
        return this.setText("Track", track);
    }

    @Override
    public String getTrack() {
        return this.getText("Track");
    }

    @Override
    public boolean setComment(String comment) {
        return this.setText("Comment", comment);
    }

    @Override
    public String getComment() {
        return this.getText("Comment");
    }

    @Override
    public boolean setGenre(String genre) {
        return this.setText("Genre", genre);
    }

    @Override
    public String getGenre() {
        return this.getText("Genre");
    }

    /**
     * 設定APE之表頭/表尾。
     *
     * @param headerOrFooter APEv2Header表頭/表尾類別物件
     * @return 成功與否
     */
    public boolean setHeaderOrFooter(APEv2Header headerOrFooter) {
        if (headerOrFooter == null) {
            return false;
        }
        this.headerOrFooter = headerOrFooter;
        return true;
    }

    /**
     * 新增項目進入APE。
     *
     * @param item 項目
     * @return 成功與否
     */
    public boolean addItem(APEv2Item item) {
        // A null item throws NullPointerException here, because getKey is called before any check.
        String key = item.getKey();
        if (this.items.containsKey(key)) {
            return false;
        }
        this.items.put(key, item);
        return true;
    }

    /**
     * 取得APE的表頭/表尾。
     *
     * @return APEv2Header表頭/表尾類別物件
     */
    public APEv2Header getHeaderOrFooter() {
        return this.headerOrFooter;
    }

    /**
     * 利用"鍵"，取得APE的項目。
     *
     * @param key "鍵"，用以找出項目
     * @return 項目類別物件
     */
    public APEv2Item getItem(String key) {
        return this.items.get(key);
    }

    /**
     * 取得APE所有的項目。
     *
     * @return 項目類別物件之陣列
     */
    public APEv2Item[] getItems() {
        // Array order is whatever the HashMap's key set yields.
        Set<String> ks = this.items.keySet();
        APEv2Item[] itemsArray = new APEv2Item[ks.size()];
        int j = 0;
        for (String k : ks) {
            itemsArray[j] = this.items.get(k);
            ++j;
        }
        return itemsArray;
    }

    /**
     * 刪除項目。
     *
     * @param key 該項目的"鍵"
     * @return 是否有項目被刪除
     */
    public boolean removeItem(String key) {
        // True only if an item with this key existed.
        return this.items.remove(key) != null;
    }
    
    /**
     * 取得所有項目的"鍵"陣列。
     * @return 字串陣列
     */
    public String[] getItemKeys(){
        Set<String> ks = this.items.keySet();
        String[] keys = new String[ks.size()];
        int j = 0;
        for(String k : ks){
            keys[j] = k;
            ++j;
        }
        return keys;
    }

    /**
     * Adds up each item's serialized length, then the 32-byte footer if present, and stores that
     * total and the item count in the descriptor. Only then does it add the 32-byte header,
     * because the stored size includes the footer but not the header. For example, items of 40 and
     * 60 bytes with both blocks give a stored size of 132 and a return value of 164. Any caller,
     * toString included, thereby refreshes the descriptor's size and count.
     */
    @Override
    public int getSize() {
        Set<String> ks = this.items.keySet();
        int size = 0;
        for (String k : ks) {
            byte[] b = this.items.get(k).getBytes();
            size += b.length;

        }
        if (this.headerOrFooter.getFooter()) {
            size += APEv2Header.preamble.length + APEv2Header.version.length + 4 + 4 + 4 + 8;
        }
        
        this.headerOrFooter.setSize(size);
        this.headerOrFooter.setCount(ks.size());
        
        if(this.headerOrFooter.getHeader()){
            size += APEv2Header.preamble.length + APEv2Header.version.length + 4 + 4 + 4 + 8;
        }

        return size;
    }

    @Override
    public byte[] getBytes() {
        // The array length comes from getSize, which also refreshes the size and count copied into
        // the clone.
        int size = this.getSize();
        byte[] bytes = new byte[size];
        try {
            // A clone is modified instead, so switching flagsInHeader between the two blocks
            // leaves the stored descriptor untouched.
            APEv2Header headerOrFooterClone = (APEv2Header) this.getHeaderOrFooter().clone();
            // The stored size excludes the header block, so 32 is subtracted when a header is
            // written; this yields the same value getSize stored.
            headerOrFooterClone.setSize(size - (headerOrFooterClone.getHeader() ? (APEv2Header.preamble.length + APEv2Header.version.length + 4 + 4 + 4 + 8) : 0));
            int j = 0;
            if (headerOrFooterClone.getHeader()) {
                // The header copy is written with the flag bit marking it as the header, and the
                // footer copy below with that bit cleared.
                headerOrFooterClone.setFlagsInHeader(true);
                byte[] headerBytes = headerOrFooterClone.getBytes();
                for (int i = 0; i < headerBytes.length; ++i) {
                    bytes[j++] = headerBytes[i];
                }
            }

            Set<String> ks = this.items.keySet();
            for (String k : ks) {
                byte[] itemBytes = this.items.get(k).getBytes();
                for (int i = 0; i < itemBytes.length; ++i) {
                    bytes[j++] = itemBytes[i];
                }
            }
            
            if (headerOrFooterClone.getFooter()) {
                headerOrFooterClone.setFlagsInHeader(false);
                byte[] headerBytes = headerOrFooterClone.getBytes();
                for (int i = 0; i < headerBytes.length; ++i) {
                    bytes[j++] = headerBytes[i];
                }
            }
        } catch (Exception e) {

        }
        return bytes;
    }

    @Override
    public Object clone() {
        // Deep copy: every item and the descriptor are cloned, and any exception leaves the result
        // null.
        APEv2 apeTag = null;
        try {
            APEv2Item[] itemsClone = new APEv2Item[this.items.size()];
            Set<String> ks = this.items.keySet();
            int i = 0;
            for(String k: ks){
                itemsClone[i] = (APEv2Item) this.items.get(k).clone();
                ++i;
            }
            apeTag = new APEv2((APEv2Header)this.getHeaderOrFooter().clone(), itemsClone);
        } catch (Exception e) {
        }
        return apeTag;
    }

    @Override
    public int hashCode() {
        // Item hashes are added, so the result does not depend on HashMap iteration order.
        int hash = 0;
        hash += this.getHeaderOrFooter().hashCode();
        Set<String> ks = this.items.keySet();
        for (String k : ks) {
            hash += (this.items.get(k).hashCode() * 149) % 151;
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof APEv2) {
            APEv2 tObj = (APEv2) obj;
            // Equal when the header and every item are.
            return this.getHeaderOrFooter().equals(tObj.getHeaderOrFooter()) && this.items.equals(tObj.items);
        } else {
            return false;
        }
    }
    
    /**
     * Lists version and size, then only the fields whose text is not empty; a trailing newline
     * follows only when genre is shown.
     */
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("APE Version:\t");
        sb.append(this.getVersion());
        sb.append("\n");
        sb.append("Size:\t\t");
        sb.append(this.getSize());
        sb.append(" bytes");

        if (this.getTitle().length() > 0) {
            sb.append("\n");
            sb.append("Title:\t\t");
            sb.append(this.getTitle());
        }

        if (this.getArtist().length() > 0) {
            sb.append("\n");
            sb.append("Artist:\t\t");
            sb.append(this.getArtist());
        }

        if (this.getAlbum().length() > 0) {
            sb.append("\n");
            sb.append("Album:\t\t");
            sb.append(this.getAlbum());
        }

        if (this.getYear().length() > 0) {
            sb.append("\n");
            sb.append("Year:\t\t");
            sb.append(this.getYear());
        }

        if (this.getComment().length() > 0) {
            sb.append("\n");
            sb.append("Comment:\t");
            sb.append(this.getComment());
        }

        if (this.getTrack().length() > 0) {
            sb.append("\n");
            sb.append("Track:\t\t");
            sb.append(this.getTrack());
        }

        if (this.getGenre().length() > 0) {
            sb.append("\n");
            sb.append("Genre:\t\t");
            sb.append(this.getGenre());
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * A fixed string, independent of the descriptor's version bytes.
     */
    @Override
    public String getVersion() {
        return "2.000";
    }

}
