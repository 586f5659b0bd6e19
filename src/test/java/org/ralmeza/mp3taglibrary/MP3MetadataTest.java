/*
 * Round-trips tag data through MP3 files on disk. Each test starts from makeMp3, a tagless file of
 * ten identical 417-byte frames, and writes tags through MP3Metadata or by hand. It reads them
 * back through a new MP3Metadata and MP3File, so the values must come from the file and not from
 * the object that set them. setWriteAccessor picks which tags a write produces, and a constructor
 * argument picks which tag is read; the first test uses the defaults. An audio length of 4170
 * shows that tags are kept apart from the frames.
 */
package org.ralmeza.mp3taglibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ralmeza.mp3taglibrary.ape.apev2.APEv2;
import org.ralmeza.mp3taglibrary.ape.apev2.APEv2Accessor;
import org.ralmeza.mp3taglibrary.ape.apev2.APEv2Header;
import org.ralmeza.mp3taglibrary.ape.apev2.APEv2Item;
import org.ralmeza.mp3taglibrary.ape.apev2.APEv2ItemValueFlag;
import org.ralmeza.mp3taglibrary.id3.id3v1.ID3v1Accessor;
import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3;
import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3Accessor;
import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3Encoding;
import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3ExtendedHeader;
import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3Frame;
import org.ralmeza.mp3taglibrary.id3.id3v2.ID3v2_3Header;
import org.ralmeza.mp3taglibrary.id3.id3v2.content.ID3v2_3AttachedPictureFrameContent;
import org.ralmeza.mp3taglibrary.id3.id3v2.content.ID3v2_3TextFrameContent;
import org.ralmeza.mp3taglibrary.id3.id3v2.content.ID3v2_3TextXXXFrameContent;
import org.ralmeza.mp3taglibrary.id3.id3v2.content.ID3v2_3UnsychronisedLyricsFrameContent;

public class MP3MetadataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Ten bytes that are no decodable image. Each cover round trip compares all ten with
     * assertArrayEquals, so the zero byte inside must come back too.
     */
    static final byte[] COVER = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 0, 4, 5};

    /** Ten silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz) with no tag. */
    public static File makeMp3(File file) throws Exception {
        // A 128 kbit/s, 44.1 kHz Layer III frame holds 144 × 128000 / 44100 = 417.96 bytes, which
        // is 417 without the padding byte. Ten of them give the 4170 bytes that the tests expect
        // as the audio length and the untagged file size; only each frame's four header bytes are
        // set.
        byte[] audio = new byte[417 * 10];
        for (int i = 0; i < audio.length; i += 417) {
            audio[i] = (byte) 0xFF;
            audio[i + 1] = (byte) 0xFB;
            audio[i + 2] = (byte) 0x90;
            audio[i + 3] = (byte) 0x64;
        }
        Files.write(file.toPath(), audio);
        return file;
    }

    private MP3Metadata open(File file) throws Exception {
        return new MP3Metadata(new MP3File(file.getPath(), true));
    }

    private void fill(MP3Metadata metadata) {
        metadata.setTitle("Song");
        metadata.setArtist("Singer");
        metadata.setAlbum("Album");
        metadata.setYear("2017");
        metadata.setTrack("7");
        metadata.setGenre("Rock");
        metadata.setComment("Note");
    }

    @Test
    public void id3v2EditSurvivesSaveAndReRead() throws Exception {
        File file = makeMp3(folder.newFile("a.mp3"));
        MP3Metadata metadata = open(file);
        assertEquals(false, metadata.hasTagInFile());
        fill(metadata);
        metadata.setUnsynchronizedLyrics("[00:01.00]la la");
        metadata.setCoverFront(COVER);
        metadata.writeMetadata();
        // Closing here and reopening below means the getters of again read what writeMetadata put
        // in the file.
        metadata.getMP3File().close();

        MP3Metadata again = open(file);
        assertEquals("Song", again.getTitle());
        assertEquals("Singer", again.getArtist());
        assertEquals("Album", again.getAlbum());
        assertEquals("2017", again.getYear());
        assertEquals("7", again.getTrack());
        assertEquals("Rock", again.getGenre());
        assertEquals("Note", again.getComment());
        assertEquals("[00:01.00]la la", again.getUnsynchronizedLyrics());
        assertArrayEquals(COVER, again.getCoverFront());
        // 4170 is the ten frames alone, so the new tag is not counted as audio.
        assertEquals(4170, again.getAudioLength());

        // Removing the tag must shrink the file back to the untagged 4170 bytes, not just blank
        // the fields.
        again.removeMetadata();
        again.getMP3File().close();
        assertEquals(4170, file.length());
    }

    @Test
    public void id3v1AndApev2AreWrittenAndRead() throws Exception {
        File file = makeMp3(folder.newFile("b.mp3"));
        MP3Metadata metadata = open(file);
        // Only an ID3v1 tag is written here, so the file grows by that tag's fixed 128 bytes and
        // nothing else.
        metadata.setWriteAccessor(ID3v1Accessor.class);
        fill(metadata);
        // ID3v1 stores the track as one number, so "3/12" is written as 3 and the total of 12 is
        // lost, as the read below shows.
        metadata.setTrack("3/12");
        metadata.writeMetadata();
        metadata.getMP3File().close();

        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals(4170 + 128, bytes.length);
        // An ID3v1 tag is the last 128 bytes of the file and begins with TAG, here at offset 4170,
        // right after the audio.
        assertEquals("TAG", new String(bytes, 4170, 3, "ISO-8859-1"));
        // Byte 126 of the tag holds the track (3 from "3/12") and byte 127 holds the genre index;
        // 17 is Rock in the ID3v1 genre list.
        assertEquals(3, bytes[bytes.length - 2]);
        assertEquals(17, bytes[bytes.length - 1]);

        metadata = new MP3Metadata(new MP3File(file.getPath(), true), ID3v1Accessor.class);
        assertEquals("Song", metadata.getTitle());
        assertEquals("2017", metadata.getYear());
        assertEquals("3", metadata.getTrack());
        assertEquals("Rock", metadata.getGenre());
        assertNull(metadata.getCoverFront());

        // Both accessors write now. The lyrics and the cover can go only into the APEv2 tag, so
        // the read below names APEv2Accessor to get them.
        metadata.setWriteAccessor(APEv2Accessor.class, ID3v1Accessor.class);
        metadata.setUnsynchronizedLyrics("words");
        metadata.setCoverFront(COVER);
        metadata.setTitle("Other");
        metadata.writeMetadata();
        metadata.getMP3File().close();

        metadata = new MP3Metadata(new MP3File(file.getPath(), true), APEv2Accessor.class);
        assertEquals("Other", metadata.getTitle());
        assertEquals("words", metadata.getUnsynchronizedLyrics());
        assertArrayEquals(COVER, metadata.getCoverFront());
        assertEquals(4170, metadata.getAudioLength());
        metadata.getMP3File().close();
    }

    /** An ID3v1 tag whose title is written in the given charset, as other taggers do. */
    private String readId3v1Title(String title, String charset) throws Exception {
        // folder.newFile() with no name picks a unique one, so the four calls in one test don't
        // collide.
        File file = makeMp3(folder.newFile());
        byte[] tag = new byte[128];
        tag[0] = 'T';
        tag[1] = 'A';
        tag[2] = 'G';
        // The bytes go into the 30-byte title field at offset 3. Five Big5 or GBK characters take
        // 10 bytes, six UTF-8 ones take 18, and UTF-16 with its two-byte byte order mark takes 14,
        // so each fits.
        byte[] text = title.getBytes(Charset.forName(charset));
        System.arraycopy(text, 0, tag, 3, text.length);
        // Genre byte 255 lies outside the genre list, and the reader must answer it with an empty
        // genre.
        tag[127] = (byte) 0xFF;
        byte[] audio = Files.readAllBytes(file.toPath());
        byte[] all = Arrays.copyOf(audio, audio.length + 128);
        System.arraycopy(tag, 0, all, audio.length, 128);
        Files.write(file.toPath(), all);
        // The file is closed before the getters run, so their values were read when MP3Metadata
        // was built.
        MP3Metadata metadata = new MP3Metadata(new MP3File(file.getPath(), false), ID3v1Accessor.class);
        metadata.getMP3File().close();
        assertEquals("", metadata.getGenre());
        return metadata.getTitle();
    }

    /**
     * The tag has no field naming its charset, so the reader must tell Big5, GBK, UTF-8 and UTF-16
     * apart from the bytes alone.
     */
    @Test
    public void id3v1TextInBig5GbkAndUtf8IsToldApart() throws Exception {
        assertEquals("我的愛國歌", readId3v1Title("我的愛國歌", "Big5"));
        assertEquals("我的爱国歌", readId3v1Title("我的爱国歌", "GBK"));
        assertEquals("日本語のうた", readId3v1Title("日本語のうた", "UTF-8"));
        assertEquals("日本語のうた", readId3v1Title("日本語のうた", "UTF-16"));
    }

    @Test
    public void anExtendedHeaderAndAPngCoverOfAnotherTaggerAreRead() throws Exception {
        ID3v2_3ExtendedHeader extended = new ID3v2_3ExtendedHeader(0, 20);
        ID3v2_3 tag = new ID3v2_3(new ID3v2_3Header(false, true, false, 0), extended,
                new ID3v2_3Frame("TIT2", false, false, false, false, false, false, new ID3v2_3TextFrameContent(ID3v2_3Encoding.UTF_16, "Song")),
                new ID3v2_3Frame("APIC", false, false, false, false, false, false, pngCover()));
        File file = makeMp3(folder.newFile("d.mp3"));
        byte[] audio = Files.readAllBytes(file.toPath());
        // copyOf pads the tag's bytes with zeros up to tag size plus audio length, and the audio
        // is copied over that tail below.
        byte[] bytes = Arrays.copyOf(tag.getBytes(), tag.getSize() + audio.length);
        // The extended header must sit right after the 10-byte ID3v2 header. assertArrayEquals
        // also compares lengths, so the 14-byte slice fixes that length.
        assertArrayEquals(extended.getBytes(), Arrays.copyOfRange(bytes, 10, 24));
        System.arraycopy(audio, 0, bytes, tag.getSize(), audio.length);
        Files.write(file.toPath(), bytes);
        MP3Metadata metadata = new MP3Metadata(new MP3File(file.getPath(), false), ID3v2_3Accessor.class);
        metadata.getMP3File().close();
        assertEquals("Song", metadata.getTitle());
        // The APIC frame from pngCover, written in UTF-16, must give back the same ten bytes as
        // the cover.
        assertArrayEquals(COVER, metadata.getCoverFront());
    }

    /** A PNG front cover in UTF-16, as other taggers write it, holding its own copy of COVER. */
    private static ID3v2_3AttachedPictureFrameContent pngCover() {
        // Two calls give distinct arrays with equal bytes, which the HashSet check below needs in
        // order to test equality by content.
        return new ID3v2_3AttachedPictureFrameContent(ID3v2_3Encoding.UTF_16, "image/png",
                ID3v2_3AttachedPictureFrameContent.PictureType.COVER_FRONT, "front.png", COVER.clone());
    }

    private static ID3v2_3Frame frame(String title) {
        return new ID3v2_3Frame("TIT2", false, false, false, false, false, false, new ID3v2_3TextFrameContent(ID3v2_3Encoding.UTF_16, title));
    }

    private static APEv2Item item(String title) {
        return new APEv2Item(APEv2ItemValueFlag.TEXT, false, "Title", title.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static ID3v2_3Frame frame(boolean fileAlterPreservation, boolean readOnly) {
        return new ID3v2_3Frame("TIT2", false, fileAlterPreservation, readOnly, false, false, false,
                new ID3v2_3TextFrameContent(ID3v2_3Encoding.UTF_16, "Song"));
    }

    @Test
    public void tagPartsAreEqualByContentAndAFrameKeyIsTakenOnce() {
        // Each pair differs, though its weighted sums or hash codes are the same; "Aa" and "BB"
        // hash alike as strings and as bytes.
        assertNotEquals(new ID3v2_3TextFrameContent(ID3v2_3Encoding.UTF_16, "Aa"), new ID3v2_3TextFrameContent(ID3v2_3Encoding.UTF_16, "BB"));
        assertNotEquals(new ID3v2_3(new ID3v2_3Header(false, false, false, 0), null, frame("Aa")), new ID3v2_3(new ID3v2_3Header(false, false, false, 0), null, frame("BB")));
        assertNotEquals(new APEv2(new APEv2Header(1, 1, false, true, true, true), item("Aa")), new APEv2(new APEv2Header(1, 1, false, true, true, true), item("BB")));
        assertNotEquals(item("Aa"), item("BB"));
        assertNotEquals(new APEv2Header(5, 0, false, true, true, true), new APEv2Header(0, 3, false, true, true, true));
        assertNotEquals(new ID3v2_3Header(false, true, false, 10), new ID3v2_3Header(false, false, true, 10));
        assertNotEquals(new ID3v2_3ExtendedHeader(24, 0), new ID3v2_3ExtendedHeader(0, 20));
        assertNotEquals(frame(false, true), frame(true, false));
        assertNotEquals(new ID3v2_3UnsychronisedLyricsFrameContent(ID3v2_3Encoding.UTF_16, "eng", "Aa", "la"),
                new ID3v2_3UnsychronisedLyricsFrameContent(ID3v2_3Encoding.UTF_16, "eng", "BB", "la"));
        assertNotEquals(new ID3v2_3TextXXXFrameContent(ID3v2_3Encoding.UTF_16, "Aa", "1"), new ID3v2_3TextXXXFrameContent(ID3v2_3Encoding.UTF_16, "BB", "1"));
        // Equal bytes held in separate arrays are equal, and one in a set.
        assertEquals(1, new java.util.HashSet<>(Arrays.asList(new APEv2Item(APEv2ItemValueFlag.BINARY, false, "Cover", COVER.clone()),
                new APEv2Item(APEv2ItemValueFlag.BINARY, false, "Cover", COVER.clone()))).size());
        assertEquals(1, new java.util.HashSet<>(Arrays.asList(pngCover(), pngCover())).size());

        // A tag takes each frame key once: a second TIT2 is refused with false, and the first
        // frame's title stays.
        ID3v2_3 tag = new ID3v2_3(new ID3v2_3Header(false, false, false, 0), null, frame("Song"));
        assertFalse(tag.addFrame(frame("Other")));
        assertEquals("Song", tag.getTitle());
    }
}
