package org.ralmeza.mp3taglibrary.id3.id3v1;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ralmeza.mp3taglibrary.id3.ID3;

/**
 * This class contains the MP3 tag information of ID3v1 (ID3v1.1 when a track is given): the last
 * 128 bytes of the file.
 */
public class ID3v1 implements ID3 {

    /**
     * The genres of the ID3v1 specification; the genre byte is an index into this list, and 255
     * means none.
     */
    private static final String[] GENRES = {"Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk", "Grunge",
            "Hip-Hop", "Jazz", "Metal", "New Age", "Oldies", "Other", "Pop", "R&B", "Rap", "Reggae", "Rock", "Techno",
            "Industrial", "Alternative", "Ska", "Death Metal", "Pranks", "Soundtrack", "Euro-Techno", "Ambient",
            "Trip-Hop", "Vocal", "Jazz+Funk", "Fusion", "Trance", "Classical", "Instrumental", "Acid", "House", "Game",
            "Sound Clip", "Gospel", "Noise", "AlternRock", "Bass", "Soul", "Punk", "Space", "Meditative",
            "Instrumental Pop", "Instrumental Rock", "Ethnic", "Gothic", "Darkwave", "Techno-Industrial", "Electronic",
            "Pop-Folk", "Eurodance", "Dream", "Southern Rock", "Comedy", "Cult", "Gangsta", "Top 40", "Christian Rap",
            "Pop/Funk", "Jungle", "Native American", "Cabaret", "New Wave", "Psychadelic", "Rave", "Showtunes",
            "Trailer", "Lo-Fi", "Tribal", "Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical", "Rock & Roll",
            "Hard Rock"};

    /**
     * Text is written in the first of these that can hold it, the order in which ID3v1Accessor
     * tries them when reading.
     */
    private static final String[] CHARSETS = {"Big5", "GBK", "UTF-8"};

    private String title, artist, album, year, comment, track, genre;

    /**
     * Create an instance from the text of each field.
     *
     * @throws RuntimeException A value that a setter rejects.
     */
    public ID3v1(String title, String artist, String album, String year, String comment, String track, String genre) throws RuntimeException {
        if (!setTitle(title) || !setArtist(artist) || !setAlbum(album) || !setYear(year) || !setComment(comment)
                || !setTrack(track) || !setGenre(genre)) {
            throw new RuntimeException("ID3v1 error!");
        }
    }

    /**
     * The genre named by a genre byte; an unknown byte, such as 255, gives an empty string.
     */
    public static String getGenreString(byte genre) {
        int index = genre & 0xFF;
        return index < GENRES.length ? GENRES[index] : "";
    }

    /**
     * The genre byte of a genre name, compared without case; 255 when the name is not in the list.
     */
    private static byte getGenreByte(String genre) {
        for (int i = 0; i < GENRES.length; i++) {
            if (GENRES[i].equalsIgnoreCase(genre)) {
                return (byte) i;
            }
        }
        return (byte) 0xFF;
    }

    /**
     * Null becomes the empty string; blanks and the zero bytes that pad a field are trimmed.
     */
    private static String clean(String value) {
        return value == null ? "" : value.replace('\0', ' ').trim();
    }

    /**
     * Writes the text into a field of the given length, cut to fit and padded with zero bytes.
     */
    private static void putText(byte[] bytes, int offset, int length, String text) {
        byte[] data = new byte[0];
        for (String name : CHARSETS) {
            Charset charset = Charset.forName(name);
            if (charset.newEncoder().canEncode(text)) {
                data = text.getBytes(charset);
                break;
            }
        }
        System.arraycopy(data, 0, bytes, offset, Math.min(length, data.length));
    }

    @Override
    public boolean setTitle(String value) {
        title = clean(value);
        return true;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean setArtist(String value) {
        artist = clean(value);
        return true;
    }

    @Override
    public String getArtist() {
        return artist;
    }

    @Override
    public boolean setAlbum(String value) {
        album = clean(value);
        return true;
    }

    @Override
    public String getAlbum() {
        return album;
    }

    @Override
    public boolean setYear(String value) {
        year = clean(value);
        return true;
    }

    @Override
    public String getYear() {
        return year;
    }

    @Override
    public boolean setComment(String value) {
        comment = clean(value);
        return true;
    }

    @Override
    public String getComment() {
        return comment;
    }

    /**
     * The track is a number from 1 to 255, or empty for none; of a value such as "3/12" the leading
     * number is kept. Anything else is rejected.
     */
    @Override
    public boolean setTrack(String value) {
        String text = clean(value);
        if (text.length() > 0) {
            Matcher number = Pattern.compile("^0*(\\d{1,3})").matcher(text);
            if (!number.find() || Integer.parseInt(number.group(1)) < 1 || Integer.parseInt(number.group(1)) > 255) {
                return false;
            }
            text = number.group(1);
        }
        track = text;
        return true;
    }

    @Override
    public String getTrack() {
        return track;
    }

    /**
     * Any name is kept; one outside the genre list is written as 255 and reads back empty.
     */
    @Override
    public boolean setGenre(String value) {
        genre = clean(value);
        return true;
    }

    @Override
    public String getGenre() {
        return genre;
    }

    @Override
    public int getSize() {
        return 128;
    }

    /**
     * "1.1" when a track is given, which takes the last byte of the comment, else "1.0".
     */
    @Override
    public String getVersion() {
        return track.length() > 0 ? "1.1" : "1.0";
    }

    /**
     * "TAG", 30 title, 30 artist, 30 album, 4 year, 30 comment (28 and a zero byte and the track
     * byte in ID3v1.1), 1 genre.
     */
    @Override
    public byte[] getBytes() {
        byte[] bytes = new byte[128];
        bytes[0] = 'T';
        bytes[1] = 'A';
        bytes[2] = 'G';
        putText(bytes, 3, 30, title);
        putText(bytes, 33, 30, artist);
        putText(bytes, 63, 30, album);
        putText(bytes, 93, 4, year);
        if (track.length() > 0) {
            putText(bytes, 97, 28, comment);
            bytes[126] = (byte) Integer.parseInt(track);
        } else {
            putText(bytes, 97, 30, comment);
        }
        bytes[127] = getGenreByte(genre);
        return bytes;
    }

    @Override
    public Object clone() {
        return new ID3v1(title, artist, album, year, comment, track, genre);
    }

    /**
     * Two tags are equal when they give the same bytes.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ID3v1 && Arrays.equals(getBytes(), ((ID3v1) obj).getBytes());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getBytes());
    }

    @Override
    public String toString() {
        return "ID3 Version:\t" + getVersion() + "\nSize:\t\t" + getSize() + " bytes\nTitle:\t\t" + title
                + "\nArtist:\t\t" + artist + "\nAlbum:\t\t" + album + "\nYear:\t\t" + year + "\nComment:\t" + comment
                + "\nTrack:\t\t" + track + "\nGenre:\t\t" + genre + "\n";
    }
}
