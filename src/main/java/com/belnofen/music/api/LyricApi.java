/*
 * Scrapes lyrics from Mojim, whose host can be replaced through the onemusic.mojimUrl system
 * property. getLyricBySongName searches by song name, turns each result row into a SongInfo and
 * keeps the rows whose artist fits and whose lyric path is present, optionally only those whose
 * lyric page yields a dynamic lyric. getLyric and hasDynamicLyric both fetch a result's page
 * through getAllLyric and hand its text to MojimLyric. Every fetch here blocks, and failures come
 * back as empty results, not exceptions.
 */
package com.belnofen.music.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.belnofen.music.lyric.MojimLyric;
import com.belnofen.music.object.SongInfo;
import com.belnofen.music.utils.LogUtil;

import java.net.URL;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class LyricApi {

    /**
     * The album argument is used as the artist filter. Any exception, including a null songName or
     * album, ends the scan and returns the rows collected so far, often an empty list.
     */
    public static ArrayList<SongInfo> getLyricBySongName(Context context, String album, String songName, boolean matchDynamic){
        ArrayList<SongInfo> songList = new ArrayList<>();
        String url, artist;

        try{
            LogUtil.d("songName : " + songName);
            artist = album.trim();
            url = System.getProperty("onemusic.mojimUrl", "https://mojim.com") + "/" + Uri.encode(songName.trim()) + ".html?t3";
            LogUtil.d("url : " + url);
            URL mojim = new URL(url);
            // Blocking fetch with a 3000 ms timeout.
            Document doc = Jsoup.parse(mojim, 3000);
            Elements links = doc.select("dd");
            // The first dd element is skipped.
            for(int i=1; i<links.size() ; i++){

                SongInfo info = new SongInfo();
                info.type = 3;
                info.artist = links.get(i).select("span[Class=mxsh_ss2]").select("a").text();
                info.album  = links.get(i).select("span[Class=mxsh_ss3]").select("a").text();
                // Kept as the path that getAllLyric appends to the host.
                info.lrclink  = links.get(i).select("span[Class=mxsh_ss4]").select("a").attr("Href");
                info.songName  = links.get(i).select("span[Class=mxsh_ss4]").select("a").text();
                info.year  = links.get(i).select("span[Class=mxsh_ss5]").text();

                // With no artist given, every row that has a lyric path is kept, without the
                // dynamic lyric check.
                if(TextUtils.isEmpty(artist)){
                    if(!TextUtils.isEmpty(info.lrclink)){
                        songList.add(info);
                    }
                    continue;
                }

                // The given artist must contain the row's artist text, so "Jay Chou & Friends"
                // keeps rows by "Jay Chou"; a row with empty artist text matches any artist
                // because every string contains "".
                if(artist.contains(info.artist) && !TextUtils.isEmpty(info.lrclink)){
                    if (matchDynamic) {
                        // Fetches and parses each candidate's lyric page, one extra request per
                        // matching row.
                        if(hasDynamicLyric(context, info.lrclink)){
                            songList.add(info);
                        }
                    } else {
                        songList.add(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return songList;
    }

    /**
     * Returns the lyric text with line breaks kept, or an empty string if the fetch or parse
     * throws.
     */
    private static String getAllLyric(String path){
        String lyric = "";
        try {
            String urlLyric = System.getProperty("onemusic.mojimUrl", "https://mojim.com") + path;
            LogUtil.d("urlLyric : " + urlLyric);
            Document lyr = Jsoup.connect(urlLyric).get();

            // text() collapses line breaks, so each <br> becomes a $$$ marker and turns back into
            // \n afterwards. Lyric text that contains $$$ also splits there.
            // Without pretty printing, so no line break or indent is added around each <br>.
            lyr.outputSettings().prettyPrint(false);
            String tmp = lyr.html().replace("<br>", "$$$");
            Document temp = Jsoup.parse(tmp);

            // The lyric is taken only from the dd element whose id is fsZx3.
            lyric = temp.select("dd[id=fsZx3]").text().replace("$$$", "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lyric;
    }

    /**
     * Prefers the dynamic lyric and falls back to the static one; returns an empty string only if
     * an exception escapes.
     */
    public static String getLyric(Context context, String path) {
        try {
            String allLyric = getAllLyric(path);
            MojimLyric lyric = new MojimLyric(context, allLyric);

            if(!TextUtils.isEmpty(lyric.getDynamicLyric())){
                return lyric.getDynamicLyric();
            } else {
                return lyric.getStaticLyric();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Fetches the page again on its own; returns false on any exception.
     */
    private static boolean hasDynamicLyric(Context context, String path) {
        try {
            String allLyric = getAllLyric(path);
            MojimLyric lyric = new MojimLyric(context, allLyric);

            return !TextUtils.isEmpty(lyric.getDynamicLyric());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
