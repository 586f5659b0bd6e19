/*
 * Finds and fetches lyrics from a server whose search and download URL patterns are read from
 * JNIInterface when the class loads. getDownloadInfoList normalizes artist and title, hex-encodes
 * them with getUNICODE, fills SearchPath and passes each URL to parserXML, which turns the XML
 * reply into SongInfo entries. A caller then gives an entry's artist, title and id to createCode,
 * formats DownloadPath with the id and that code, and downloads the text with getLRC.
 */
package com.belnofen.music.lyric;

import android.content.Context;

import com.belnofen.music.App;
import com.belnofen.music.JNIInterface;
import com.belnofen.music.api.VolleyRequest;
import com.belnofen.music.object.SongInfo;
import com.belnofen.music.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Lyric {
    /**
     * Receives the artist hex as argument {0} and a title hex as argument {1} in
     * getDownloadInfoList.
     */
    public static String SearchPath = JNIInterface.getLyricSearchPath();
    public static String DownloadPath = JNIInterface.getLyricDownloadPath();

    /**
     * Null inputs count as empty strings. Results of both queries go into one list, which is not
     * deduplicated; with exactSearch false every entry the server returns is kept.
     */
    public static List<SongInfo> getDownloadInfoList(boolean exactSearch, String artist, String title) {
        String songTitle = title == null ? "" : title;
        String songArtist = artist == null ? "" : artist;
        //lowercase, remove spaces and apostrophes
        songArtist = songArtist.toLowerCase().replace(" ", "").replace("'", "");

        // Exact matching later compares server titles normalized the same way.
        songTitle = songTitle.toLowerCase().replace(" ", "").replace("'", "");
        // When both conversions of the title encode to the same hex, the second query is skipped.
        String traditionalChinese = Analysis.StoT(songTitle);
        String simplifiedChinese = Analysis.TtoS(songTitle);
        //unicode
        String artistHex = getUNICODE(songArtist).toString();
        String traditionalTitleHex = getUNICODE(traditionalChinese).toString();
        String simplifiedTitleHex = getUNICODE(simplifiedChinese).toString();

        List<SongInfo> infoList = new ArrayList<>();
        //1
        String searchPath = MessageFormat.format(SearchPath, artistHex,traditionalTitleHex);
        // This query runs first, so its entries lead the list; SearchLyric.searchLyricByTTPlayer
        // takes the first entry.
        infoList = parserXML(exactSearch, searchPath, infoList, songTitle);
        //2
        if( ! traditionalTitleHex.equals(simplifiedTitleHex)) {
            searchPath = MessageFormat.format(SearchPath, artistHex, simplifiedTitleHex);
            infoList = parserXML(exactSearch, searchPath, infoList, songTitle);
        }
        return infoList;
    }

    /**
     * DocumentBuilder.parse treats searchPath as a URI and fetches it. Each element child of the
     * root adds one SongInfo from its id, artist and title attributes, which are empty strings
     * when absent. infoList is changed in place and returned; on any failure the error is printed
     * and entries added so far stay.
     */
    public static List<SongInfo> parserXML(boolean exactSearch, String searchPath, List<SongInfo> infoList, String songName) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Rejecting DOCTYPE declarations stops the reply from pulling in external
                // entities; parsers lacking the feature go on without it.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            LogUtil.d("searchPath : " + searchPath);
            Document doc = builder.parse(searchPath);
            Element root = doc.getDocumentElement();
            NodeList nodesList = root.getChildNodes();

            for (int i = 0; i < nodesList.getLength(); i++) {
                Node node = nodesList.item(i);
                if (node instanceof Element) {
                    Element lrc = (Element) node;
                    SongInfo songInfo = new SongInfo();
                    songInfo.sLrcId = lrc.getAttribute("id");
                    songInfo.artist = lrc.getAttribute("artist");
                    songInfo.songName = lrc.getAttribute("title");
                    // Server titles are normalized as the searched title was: "Hello World" matches
                    // "helloworld", and a simplified title matches its traditional form.
                    String title = songInfo.songName.toLowerCase().replace(" ", "").replace("'", "");
                    if (Analysis.StoT(title).equals(Analysis.StoT(songName)) || !exactSearch) {
                        infoList.add(songInfo);//filter
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoList;
    }

    public static void getLRC(Context context, String downloadPath, VolleyRequest.VolleyCallback callback) {
        VolleyRequest.stringRequest(context, downloadPath, callback, downloadPath);
    }

    /**
     * Blocking, so it must run off the main thread. Lines are read as UTF-8 and each gets "\n";
     * returns null on any failure, including an empty or malformed URL, and "" for an empty body.
     */
    public static String getLRC(String downloadURL) {
        InputStream inputStream = null;
        String lyric = null;

        try {
            URL url = new URL(downloadURL);
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuffer lrc = new StringBuffer();
            String sLRCLine;
            while ((sLRCLine = bufferedReader.readLine()) != null) {
                lrc.append(sLRCLine).append("\n");
            }
            lyric = String.valueOf(lrc);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lyric;
    }

    /**
     * Hex of the UTF-8 bytes with no separators: chars up to 256 give their code, e.g. "A" gives
     * "41"; others go through URLEncoder without percent signs, e.g. "中" gives "E4B8AD".
     */
    private static StringBuffer getUTF_8(String s) {
        StringBuffer result = new StringBuffer();
        try {
            for (int i = 0; i < s.length(); i++) {
                Character c = s.charAt(i);
                if (c <= 256) {
                    result.append(Integer.toHexString(c).toUpperCase());
                } else {
                    result.append(URLEncoder.encode(c.toString(), "utf-8").replace("%", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Splits the hex from getUTF_8 into bytes, runs two rolling sums over them and mixes the sums
     * with a seed from id in 32-bit wrapping arithmetic; the decimal result may be negative.
     */
    public static String createCode(String artist, String title, int id) {
        StringBuffer urlB = getUTF_8(artist + title);
        int uCalcUrl[] = new int[(urlB.length() / 2)];
        for (int i = 0, len = uCalcUrl.length; i < len; ++i)
            uCalcUrl[i] = Integer.parseInt(urlB.substring(i * 2, i * 2 + 2), 16);

        // seed built from the bytes of the id
        int uidh = (0xff00 & id) >> 8;
        int uidl = 0xff0000 & id;
        // Rearranges id's bytes, e.g. id 0x01020304 gives seed 0x04020301; a zero byte at bits
        // 16-23 or 24-31 is replaced by a complemented byte, so id 0x1234 gives 0x34ED12CB.
        int seed = (uidh & 0xff | ((uidl == 0 ? ~uidh : uidl >> 16) & 0xff | (id & 0xff) << 8) << 8) << 8
                | ((0xff000000 & id) == 0 ? ~id : id >> 24) & 0xff;

        int cldpad = 0;
        // From the last byte to the first, with bytes 128-255 read as negative (0xE4 becomes -28):
        // cldpad becomes byte + cldpad + (cldpad << 4 at even l, 5 at odd l), wrapping at 32 bits.
        for (int l = uCalcUrl.length - 1; l >= 0; l--) {
            int u = uCalcUrl[l];
            u = u >= 128 ? u - 256 : u;
            cldpad = (int) conv(((int) conv(u) + cldpad & 0xffffffff) + (cldpad << ((l % 2) + 4) & 0xffffffff) & 0xffffffff);
        }
        int cpad = 0;
        // Same sum front to back into cpad, with shifts of 3 at even i and 4 at odd i.
        for (int i = 0, len = uCalcUrl.length - 1; i <= len; i++) {
            int tempu = uCalcUrl[i];
            tempu = (tempu >= 128 ? tempu - 256 : tempu);
            int dclpad = (int) conv(((int) conv(tempu) + cpad & 0xffffffff));
            cpad = (int) conv((dclpad + (cpad << ((i % 2) + 3) & 0xffffffff) & 0xffffffff));
        }

        // Computes ((cldpad ^ seed) + (cpad | id)) * (seed | cpad) * (cldpad ^ id), each step
        // wrapped to 32 bits by the int casts.
        int dcpad = (int) conv((int) conv((int) conv((int) conv(cldpad ^ seed) + (cpad | id)) * (seed | cpad)) * (cldpad ^ id));
        long code = dcpad;
        if (code > (1L << 31)) {
            code = (code - (1L << 32));
        }
        return String.valueOf(code);
    }

    /**
     * Unsigned value of n's 32 bits as a long: 5 stays 5 and -1 becomes 4294967295; casting back
     * to int restores n.
     */
    private static long conv(int n) {
        long result = n % 4294967296L;
        if (n >= 0 && result > 2147483648L)
            result -= 4294967296L;
        if (n < 0 && result < 2147483648L)
            result += 4294967296L;
        return result;
    }

    /**
     * Hex of the UTF-16LE bytes of the lowercased text: chars up to 256 give their code plus "00",
     * e.g. 'A' gives "6100"; others give their URLEncoder bytes without percent signs, e.g. "中"
     * gives "2D4E".
     */
    public static StringBuffer getUNICODE(String s) {
        StringBuffer result = new StringBuffer();
        try {
            for (int i = 0; i < s.length(); i++) {
                Character c = Character.toLowerCase(s.charAt(i));
                if (c <= 256) {
                    result.append(Integer.toHexString(c).toUpperCase() + "00");
                } else {
                    result.append(URLEncoder.encode(c.toString(), "UTF-16LE").replace("%", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Replaces every ".mp3" with ".lrc" and returns that file under App.appPath if it exists, else
     * null.
     */
    public static File searchLrcFile(String mp3Name, String folderName, String url) {
        String fileName = mp3Name.replace(".mp3", ".lrc");
        String lrcpath = App.appPath + fileName;
        File file = new File(lrcpath);
        if (file.exists()) {
            return file;
        }
        return null;
    }
}
