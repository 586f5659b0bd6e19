/*
 * Holds one ID3v2.3 tag as a header, an optional extended header and a map of frames, and turns it
 * into the byte layout written to a file. Frames live in a map under a key built by addFrame: the
 * frame ID, plus the content's description for APIC, USLT, COMM and TXXX frames. The field
 * accessors go through setText/getText and setPicture/getPicture, which look up, create, update or
 * remove frames by that key. The header must be set before the extended header, because the
 * extended header is checked against the header's extended flag. getBytes relies on getSize, which
 * can grow the header's size as a side effect.
 */
package org.ralmeza.mp3taglibrary.id3.id3v2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.ralmeza.mp3taglibrary.TagExtended;
import org.ralmeza.mp3taglibrary.id3.ID3;
import org.ralmeza.mp3taglibrary.id3.id3v2.content.ID3v2_3AttachedPictureFrameContent;
import org.ralmeza.mp3taglibrary.id3.id3v2.content.ID3v2_3TextFrameContent;
import org.ralmeza.mp3taglibrary.id3.id3v2.content.ID3v2_3TextXXXFrameContent;
import org.ralmeza.mp3taglibrary.id3.id3v2.content.ID3v2_3UnsychronisedLyricsFrameContent;

/**
 * This class contains all the MP3 tag information of the version 2.3 of ID3v2.
 */
public class ID3v2_3 implements ID3, TagExtended{

    /**
     * Create an instance by specifying ID3 headers and ID3 frames.
     * @param header Specify an ID3 header of the ID3 tag.
     * @param extendedHeader Specify an ID3 extended header of the ID3 tag. If the 'extended' field in the ID3 header is true, the extended header can't be null.
     * @param frames Specify ID3 frames of the ID3 tag.
     * @throws RuntimeException Invalid headers or a frame that can't be added.
     */
    public ID3v2_3(final ID3v2_3Header header, final ID3v2_3ExtendedHeader extendedHeader, final ID3v2_3Frame... frames) throws RuntimeException{

        // If setHeader fails, the || stops before setExtendedHeader runs, so that method never
        // reads a null header here.
        if(!setHeader(header) || !setExtendedHeader(extendedHeader)){
            throw new RuntimeException("ID3v2_3 error!");
        }

        // A null or empty frames array gives a tag with no frames; any frame whose derived key
        // already exists aborts construction.
        if(frames != null && frames.length > 0){
            for(final ID3v2_3Frame frame : frames){
                if(!addFrame(frame)){
                    throw new RuntimeException("ID3v2_3 error when adding frame!");
                }
            }
        }
    }

    /**
     * Map keyed by the string addFrame derives, such as "TIT2" or "APIC" followed by the picture's
     * description; HashMap gives no fixed iteration order, so frame output order is unspecified.
     */
    private HashMap<String, ID3v2_3Frame> frames = new HashMap<>();

    private ID3v2_3Header header;

    private ID3v2_3ExtendedHeader extendedHeader;

    @Override
    public boolean setUnsynchronizedLyrics(final String value){
        return setText("USLT", value);
    }

    @Override
    public String getUnsynchronizedLyrics(){
        return getText("USLT");
    }

    @Override
    public boolean setCoverFront(final byte[] imageData){

        // The file name becomes the APIC description and so part of the map key, giving
        // "APICfront.jpg" for the front cover.
        return setPicture("front" + ".jpg", imageData, ID3v2_3AttachedPictureFrameContent.PictureType.COVER_FRONT);
    }

    @Override
    public byte[] getCoverFront(){
        return getPicture(ID3v2_3AttachedPictureFrameContent.PictureType.COVER_FRONT);
    }

    @Override
    public boolean setCoverBack(final byte[] imageData){
        return setPicture("back" + ".jpg", imageData, ID3v2_3AttachedPictureFrameContent.PictureType.COVER_BACK);
    }

    @Override
    public byte[] getCoverBack(){
        return getPicture(ID3v2_3AttachedPictureFrameContent.PictureType.COVER_BACK);
    }

    /**
     * Replaces the picture of one type: every APIC frame with that type is removed, then a new
     * JPEG frame is added if data was given. A null or empty image only removes and still returns
     * true. Any exception, such as an APIC frame whose content is not picture content, yields
     * false.
     */
    private boolean setPicture(String fileName, final byte[] imageData, final ID3v2_3AttachedPictureFrameContent.PictureType pictureType){
        // The keys are copied into an array first, so removing frames inside the loop does not
        // disturb an iteration over the map itself.
        final String[] frameKeys = getFrameKeys();

        fileName = fileName == null ? "" : fileName.trim();

        try{
            for(final String frameKey : frameKeys){
                if(frameKey.startsWith("APIC")){
                    final ID3v2_3AttachedPictureFrameContent content = (ID3v2_3AttachedPictureFrameContent)getFrame(frameKey).getContent();
                    if(content.getPictureType() == pictureType){
                        removeFrame(frameKey);
                    }
                }
            }

            if(imageData != null && imageData.length != 0){
                return addFrame(new ID3v2_3Frame("APIC", false, false, false, false, false, false, new ID3v2_3AttachedPictureFrameContent(ID3v2_3Encoding.UTF_16, "image/jpeg", pictureType, fileName, imageData)));
            }

            return true;
        }catch(final Exception e){
            return false;
        }
    }

    /**
     * Returns the data of the first APIC frame found with the given type, in map order. Returns
     * null when none matches or a lookup throws.
     */
    private byte[] getPicture(final ID3v2_3AttachedPictureFrameContent.PictureType pictureType){
        final String[] frameKeys = getFrameKeys();
        try{
            for(final String frameKey : frameKeys){
                if(frameKey.startsWith("APIC")){
                    final ID3v2_3AttachedPictureFrameContent content = (ID3v2_3AttachedPictureFrameContent)getFrame(frameKey).getContent();
                    if(content.getPictureType() == pictureType){
                        return content.getBinaryData();
                    }
                }
            }
        }catch(final Exception e){
            return null;
        }

        return null;
    }

    /**
     * Sets or clears the text frame stored under key; null counts as empty and the value is
     * trimmed. Empty with no frame is a no-op returning true, and empty with a frame removes it. A
     * new frame's content type is chosen from the key prefix, and keys matching no prefix return
     * false. An existing frame is updated in place through the setter for its content class.
     */
    private boolean setText(final String key, String value){
        final ID3v2_3Frame frame = getFrame(key);
        value = value == null ? "" : value.trim();
        try{
            if(frame == null){
                if(value.length() > 0){
                    ID3v2_3FrameContent content;
                    if(key.startsWith("TXXX")){
                        // The description is whatever follows the four-character ID in the key;
                        // for a plain "TXXX", "COMM" or "USLT" it is the empty string.
                        content = new ID3v2_3TextXXXFrameContent(ID3v2_3Encoding.UTF_16, key.substring(4, key.length()), value);
                    }else if(key.startsWith("COMM") || key.startsWith("USLT")){
                        // COMM frames use the same content class as USLT, with the language fixed
                        // to "eng".
                        content = new ID3v2_3UnsychronisedLyricsFrameContent(ID3v2_3Encoding.UTF_16, "eng", key.substring(4, key.length()), value);
                    }else if(key.startsWith("T")){
                        content = new ID3v2_3TextFrameContent(ID3v2_3Encoding.UTF_16, value);
                    }else{
                        return false;
                    }

                    return addFrame(new ID3v2_3Frame(key, false, false, false, false, false, false, content));
                }else{
                    return true;
                }
            }else{
                if(value.length() == 0){
                    return removeFrame(key);
                }else{
                    final ID3v2_3FrameContent content = frame.getContent();

                    if(content instanceof ID3v2_3TextXXXFrameContent){
                        return ((ID3v2_3TextXXXFrameContent)content).setValue(value);
                    }else if(content instanceof ID3v2_3UnsychronisedLyricsFrameContent){
                        return ((ID3v2_3UnsychronisedLyricsFrameContent)content).setText(value);
                    }else if(content instanceof ID3v2_3TextFrameContent){
                        return ((ID3v2_3TextFrameContent)content).setInformation(value);
                    }else{
                        return false;
                    }
                }
            }
        }catch(final Exception e){
            return false;
        }
    }

    /**
     * Returns the empty string, never null, when the frame is missing or its content is of a type
     * not handled here. toString relies on this when it tests lengths.
     */
    private String getText(final String key){
        final ID3v2_3Frame frame = getFrame(key);

        if(frame == null){
            return "";
        }

        final ID3v2_3FrameContent content = frame.getContent();

        if(content instanceof ID3v2_3TextXXXFrameContent){
            return ((ID3v2_3TextXXXFrameContent)content).getValue();
        }else if(content instanceof ID3v2_3UnsychronisedLyricsFrameContent){
            return ((ID3v2_3UnsychronisedLyricsFrameContent)content).getText();
        }else if(content instanceof ID3v2_3TextFrameContent){
            return ((ID3v2_3TextFrameContent)content).getInformation();
        }else{
            return "";
        }
    }

    @Override
    public boolean setTitle(final String value){
        return setText("TIT2", value);
    }

    @Override
    public String getTitle(){
        return getText("TIT2");
    }

    @Override
    public boolean setArtist(final String value){
        return setText("TPE1", value);
    }

    @Override
    public String getArtist(){
        return getText("TPE1");
    }

    @Override
    public boolean setAlbum(final String value){
        return setText("TALB", value);
    }

    @Override
    public String getAlbum(){
        return getText("TALB");
    }

    @Override
    public boolean setYear(final String value){
        return setText("TYER", value);
    }

    @Override
    public String getYear(){
        return getText("TYER");
    }

    @Override
    public boolean setTrack(final String value){
        return setText("TRCK", value);
    }

    @Override
    public String getTrack(){
        return getText("TRCK");
    }

    @Override
    public boolean setComment(final String value){
        return setText("COMM", value);
    }

    @Override
    public String getComment(){
        return getText("COMM");
    }

    @Override
    public boolean setGenre(final String value){
        return setText("TCON", value);
    }

    @Override
    public String getGenre(){
        return getText("TCON");
    }

    /**
     * Set an ID3 header.
     * @param header Set the ID3v2 header.
     * @return Success or not.
     */
    public boolean setHeader(final ID3v2_3Header header){
        // A null header is refused, and the previous header is kept.
        if(header == null){
            return false;
        }
        this.header = header;
        return true;
    }

    /**
     * Set an ID3 extended header.
     * @param extendedHeader Set the ID3v2 extended header.
     * @return Success or not.
     */
    public boolean setExtendedHeader(final ID3v2_3ExtendedHeader extendedHeader){
        // The extended header must be present exactly when the header's extended flag is set; a
        // mismatch is refused. The header has to be set already, or getHeader returns null here.
        final boolean extended = getHeader().getExtended();

        if((extendedHeader == null && extended) || (extendedHeader != null && !extended)){
            return false;
        }

        this.extendedHeader = extendedHeader;

        return true;
    }

    /**
     * Add an ID3 frame.
     * @param frame Specify an ID3v2 frame to add.
     * @return Success or not.
     */
    public boolean addFrame(final ID3v2_3Frame frame){
        // Builds the map key: ID plus description for frame types that may repeat with different
        // descriptions. A cover stored as "front.jpg", for example, gets the key "APICfront.jpg".
        // A null frame makes the first call throw.
        String frameID = frame.getFrameID();

        if(frameID.equals("APIC")){
            frameID += ((ID3v2_3AttachedPictureFrameContent)frame.getContent()).getDescription();
        }

        if(frameID.equals("USLT") || frameID.equals("COMM")){
            frameID += ((ID3v2_3UnsychronisedLyricsFrameContent)frame.getContent()).getDescription();
        }

        if(frameID.equals("TXXX")){
            frameID += ((ID3v2_3TextXXXFrameContent)frame.getContent()).getDescription();
        }

        // A duplicate key is refused rather than replacing the existing frame.
        if(frames.containsKey(frameID)){
            return false;
        }else{
            frames.put(frameID, frame);
            return true;
        }
    }

    /**
     * Get the ID3v2 header.
     * @return The ID3v2 header.
     */
    public ID3v2_3Header getHeader(){
        return header;
    }

    /**
     * Get the ID3v2 extended header.
     * @return The ID3v2 extended header.
     */
    public ID3v2_3ExtendedHeader getExtendedHeader(){
        return extendedHeader;
    }

    /**
     * Get the array of keys of all frames this ID3v2 tag contains.
     * @return The array of keys of all frames this ID3v2 tag contains.
     */
    public String[] getFrameKeys(){
        // Snapshot of the current keys in HashMap order; later changes to the map do not affect
        // the returned array.
        final Set<String> set = frames.keySet();
        final String[] keys = new String[set.size()];

        final Iterator<String> i = set.iterator();

        int j = 0;

        while(i.hasNext()){
            keys[j] = i.next();
            j++;
        }

        return keys;
    }

    /**
     * Get an ID3v2 frame by specifying its key.
     * @param frameKey Specify the key of this frame.
     * @return An ID3v2 frame.
     */
    public ID3v2_3Frame getFrame(final String frameKey){
        return frames.get(frameKey);
    }

    /**
     * Get all the ID3v2 frames this ID3v2 tag contains.
     * @return All the ID3v2 frames this ID3v2 tag contains.
     */
    public ID3v2_3Frame[] getFrames(){
        final Set<String> set = frames.keySet();
        // This local array hides the field, so the map is reached through this.frames below.
        final ID3v2_3Frame[] frames = new ID3v2_3Frame[set.size()];

        final Iterator<String> i = set.iterator();

        int j = 0;

        while(i.hasNext()){
            frames[j] = this.frames.get(i.next());
            j++;
        }

        return frames;
    }

    /**
     * Remove an ID3v2 frame by its key.
     * @param frameKey Specify the key of this frame.
     * @return Success or not.
     */
    public boolean removeFrame(final String frameKey){
        // Returns false when no frame had that key.
        return frames.remove(frameKey) != null;
    }

    @Override
    public int getSize(){
        // Adds up the serialized frame lengths, plus four bytes on top of the extended header's
        // reported size when there is one. The header's size is kept as a floor, so unused space
        // becomes padding. With 200 bytes of frames and a header size of 1024, the result is 1034.
        // With 1500 bytes, the header is set to 1500 and the result is 1510. The constant 10 is
        // the fixed ID3v2 header length.
        final ID3v2_3Frame[] frames = getFrames();
        int size = 0;
        for(final ID3v2_3Frame frame : frames){
            size += frame.getBytes().length;
        }

        if(getExtendedHeader() != null){
            size += getExtendedHeader().getSize() + 4;
        }

        if(size > header.getSize()){
            header.setSize(size);
            return 10 + size;
        }else{
            return 10 + header.getSize();
        }
    }

    @Override
    public byte[] getBytes(){
        // getSize runs first, so any enlarged size is already stored in the header before its
        // bytes are produced below.
        final int size = getSize();
        final byte[] bytes = new byte[size];

        try{
            int i = 0;
            int j = 0;

            final byte[] headerBytes = getHeader().getBytes();

            for(i = 0; i < headerBytes.length; i++){
                bytes[j] = headerBytes[i];
                j++;
            }

            if(getHeader().getExtended()){
                if(getExtendedHeader() == null){
                    throw new Exception();
                }else{
                    final byte[] extendedHeaderBytes = getExtendedHeader().getBytes();

                    for(i = 0; i < extendedHeaderBytes.length; i++){
                        bytes[j] = extendedHeaderBytes[i];
                        j++;
                    }
                }
            }

            // Frames are written in map iteration order, the same order getSize summed them in.
            for(final String frameKey : frames.keySet()){
                final byte[] frameBytes = frames.get(frameKey).getBytes();

                for(i = 0; i < frameBytes.length; i++){
                    bytes[j] = frameBytes[i];
                    j++;
                }
            }

            // i now counts the zero padding bytes written after the last frame.
            i = 0;

            while(j < size){
                bytes[j] = (byte)0;
                j++;
                i++;
            }

            // With an extended header, its declared padding size must equal the padding actually
            // written. This check, and a missing extended header above, throw into the empty
            // catch, so the array is returned as filled so far.
            if(getHeader().getExtended() && getExtendedHeader().getSizeOfPadding() != i){
                throw new Exception();
            }
        }catch(final Exception e){
        }

        return bytes;
    }

    @Override
    public Object clone(){
        ID3v2_3 obj = null;
        try{
            // Each frame, the header and the extended header are cloned before the constructor
            // rebuilds the map. The constructor derives the keys again, so they match the
            // originals.
            final ID3v2_3Frame[] frames = new ID3v2_3Frame[this.frames.size()];
            int i = 0;
            for(final String frameKey : this.frames.keySet()){
                frames[i] = (ID3v2_3Frame)this.frames.get(frameKey).clone();
                i++;
            }

            obj = getExtendedHeader() != null ? new ID3v2_3((ID3v2_3Header)getHeader().clone(), (ID3v2_3ExtendedHeader)getExtendedHeader().clone(), frames) : new ID3v2_3((ID3v2_3Header)getHeader().clone(), null, frames);

        }catch(final Exception e){
            // Any failure, including the constructor's RuntimeException, makes clone return null.
            return null;
        }

        return obj;
    }

    @Override
    public int hashCode(){
        int hashCode = 0;

        // Contributions are added, so the result does not depend on map order. A frame hash of 2
        // adds (2 * 149) % 151 = 147; a negative frame hash gives a negative remainder.
        hashCode += getHeader().hashCode();

        hashCode += getExtendedHeader() != null ? getExtendedHeader().hashCode() : 0;

        for(final String frameKey : frames.keySet()){
            hashCode += (frames.get(frameKey).hashCode() * 149) % 151;
        }

        return hashCode;
    }

    @Override
    public boolean equals(final Object o){

        if(this == o){
            return true;
        }

        // Comparing the maps compares the derived keys as well as the frames stored under them.
        if(o instanceof ID3v2_3){
            final ID3v2_3 target = (ID3v2_3)o;
            // Two tags are equal when their headers, extended headers and frames are.
            return getHeader().equals(target.getHeader())
                    && (getExtendedHeader() == null ? target.getExtendedHeader() == null : getExtendedHeader().equals(target.getExtendedHeader()))
                    && frames.equals(target.frames);
        }
        return false;
    }

    @Override
    public String toString(){
        final StringBuilder s = new StringBuilder();

        s.append("ID3 Version:\t");
        s.append(getVersion());
        s.append("\n");
        s.append("Size:\t\t");
        // getSize can update the header's stored size, so printing is not free of side effects.
        s.append(getSize());
        s.append(" bytes");
        // Fields whose text is empty are left out; only the genre line ends with a newline.
        if(getTitle().length() > 0){
            s.append("\n");
            s.append("Title:\t\t");
            s.append(getTitle());
        }
        if(getArtist().length() > 0){
            s.append("\n");
            s.append("Artist:\t\t");
            s.append(getArtist());
        }
        if(getAlbum().length() > 0){
            s.append("\n");
            s.append("Album:\t\t");
            s.append(getAlbum());
        }
        if(getYear().length() > 0){
            s.append("\n");
            s.append("Year:\t\t");
            s.append(getYear());
        }
        if(getComment().length() > 0){
            s.append("\n");
            s.append("Comment:\t");
            s.append(getComment());
        }
        if(getTrack().length() > 0){
            s.append("\n");
            s.append("Track:\t\t");
            s.append(getTrack());
        }
        if(getGenre().length() > 0){
            s.append("\n");
            s.append("Genre:\t\t");
            s.append(getGenre());
            s.append("\n");
        }

        return s.toString();
    }

    /**
     * <p>Get the version of the ID3.</p>
     *
     * <p>'2.3' for ID3v2_3.</p>
     *
     * @return The version of this ID3 tag.
     */
    @Override
    public String getVersion(){
        return "2.3";
    }
}
