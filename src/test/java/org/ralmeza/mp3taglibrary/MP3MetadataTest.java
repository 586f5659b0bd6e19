package org.ralmeza.mp3taglibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ralmeza.mp3taglibrary.ape.apev2.APEv2Accessor;
import org.ralmeza.mp3taglibrary.id3.id3v1.ID3v1Accessor;

public class MP3MetadataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static final byte[] COVER = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 0, 4, 5};

    /** Ten silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz) with no tag. */
    public static File makeMp3(File file) throws Exception {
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
        assertEquals(4170, again.getAudioLength());

        again.removeMetadata();
        again.getMP3File().close();
        assertEquals(4170, file.length());
    }

    @Test
    public void id3v1AndApev2AreWrittenAndRead() throws Exception {
        File file = makeMp3(folder.newFile("b.mp3"));
        MP3Metadata metadata = open(file);
        metadata.setWriteAccessor(ID3v1Accessor.class);
        fill(metadata);
        metadata.setTrack("3/12");
        metadata.writeMetadata();
        metadata.getMP3File().close();

        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals(4170 + 128, bytes.length);
        assertEquals("TAG", new String(bytes, 4170, 3, "ISO-8859-1"));
        assertEquals(3, bytes[bytes.length - 2]);
        assertEquals(17, bytes[bytes.length - 1]);

        metadata = new MP3Metadata(new MP3File(file.getPath(), true), ID3v1Accessor.class);
        assertEquals("Song", metadata.getTitle());
        assertEquals("3", metadata.getTrack());
        assertEquals("Rock", metadata.getGenre());
        assertNull(metadata.getCoverFront());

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
        File file = makeMp3(folder.newFile());
        byte[] tag = new byte[128];
        tag[0] = 'T';
        tag[1] = 'A';
        tag[2] = 'G';
        byte[] text = title.getBytes(Charset.forName(charset));
        System.arraycopy(text, 0, tag, 3, text.length);
        tag[127] = (byte) 0xFF;
        byte[] audio = Files.readAllBytes(file.toPath());
        byte[] all = Arrays.copyOf(audio, audio.length + 128);
        System.arraycopy(tag, 0, all, audio.length, 128);
        Files.write(file.toPath(), all);
        MP3Metadata metadata = new MP3Metadata(new MP3File(file.getPath(), false), ID3v1Accessor.class);
        metadata.getMP3File().close();
        assertEquals("", metadata.getGenre());
        return metadata.getTitle();
    }

    @Test
    public void id3v1TextInBig5GbkAndUtf8IsToldApart() throws Exception {
        assertEquals("我的愛國歌", readId3v1Title("我的愛國歌", "Big5"));
        assertEquals("我的爱国歌", readId3v1Title("我的爱国歌", "GBK"));
        assertEquals("日本語のうた", readId3v1Title("日本語のうた", "UTF-8"));
    }
}
