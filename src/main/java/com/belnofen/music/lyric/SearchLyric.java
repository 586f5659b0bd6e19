/*
 * Looks up lyrics for a song by several routes: a .lrc already saved under App.appLyricPath, a
 * blocking download through Lyric's search and code, and two Volley queries against URLs from
 * JNIInterface whose JSON replies become SongInfo lists. The blocking route saves the text with
 * FileIO.writeLyricFile and returns the file; the Volley queries deliver their list through
 * QuerySongsCallback.
 */
package com.belnofen.music.lyric;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.belnofen.music.App;
import com.belnofen.music.JNIInterface;
import com.belnofen.music.api.VolleyRequest;
import com.belnofen.music.object.SongInfo;
import com.belnofen.music.utils.FileIO;
import com.belnofen.music.utils.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLyric {

    private static String querySongIdURL = JNIInterface.querySongIdURL();
    private static String querySongLinkURL = JNIInterface.querySongLinkURL();

    /**
     * Called with the parsed songs for a reply, an empty list when nothing could be read.
     */
    public interface QuerySongsCallback {
        void onResponse(List<SongInfo> songs);
    }

    /**
     * Looks for App.appLyricPath + folderName + "/" + the .lrc name, e.g. folder "Pop" and "a.mp3"
     * give Pop/a.lrc there; a name without ".mp3" is looked up unchanged. Returns null when
     * absent.
     */
    public static File searchLyricByLocalFile(String folderName, String fileName) {
        String lrcName = fileName.replace(".mp3", ".lrc");
        String lyricFolder = App.appLyricPath + folderName + File.separator;
        File lyricFile = new File(lyricFolder, lrcName);
        return lyricFile.exists() ? lyricFile : null;
    }

    /**
     * Blocking: takes the first exact match from Lyric.getDownloadInfoList, builds its download
     * URL from the id and Lyric.createCode, downloads and saves it. An id that is not an integer
     * leaves the URL empty, so getLRC returns null and so does this method.
     */
    public static File searchLyricByTTPlayer(String folderName, String fileName, String artist, String title) {
        List<SongInfo> infoList = Lyric.getDownloadInfoList(true, artist, title);
        if (infoList.size() > 0) {
            SongInfo info = infoList.get(0);
            String downloadPath = "";

            try {
                String code = Lyric.createCode(info.artist, info.songName, Integer.parseInt(info.sLrcId));
                downloadPath = MessageFormat.format(Lyric.DownloadPath, info.sLrcId, code);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String lyric = Lyric.getLRC(downloadPath);
            if (!TextUtils.isEmpty(lyric)) {
                return FileIO.writeLyricFile(folderName, fileName, lyric);
            }
        }

        return null;
    }

    public static void querySongId(Context context, String songName, SearchLyric.QuerySongsCallback callback) {
        // Uri.encode escapes the name, so spaces become %20.
        String url = querySongIdURL + Uri.encode(songName);
        VolleyRequest.stringRequestWithCache(context, url, new VolleyRequest.VolleyCallback() {
            @Override
            public void onResponse(String response) {
                ArrayList<SongInfo> songList = new ArrayList<>();

                try {
                    JSONObject json = new JSONObject(response);
                    // A reply without a "song" array gives an empty list; a parse error midway
                    // keeps the songs read before it, and the callback runs either way.
                    if (json.has("song")) {
                        JSONArray songs = json.getJSONArray("song");

                        for (int i = 0; i < songs.length(); ++i) {
                            SongInfo info = new SongInfo();
                            JSONObject song = (JSONObject) songs.get(i);
                            info.songid = song.getString("songid");
                            info.songName = song.getString("songname");
                            info.artist = song.getString("artistname");
                            songList.add(info);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callback.onResponse(songList);
            }
        }, url);
    }

    public static void querySongLink(Context context, String artist, String songName, SearchLyric.QuerySongsCallback callback) {
        // The %20 form is kept only if UTF-8 encoding throws; otherwise URLEncoder replaces it and
        // turns spaces into "+", e.g. "Hello World" with artist "" gives "Hello+World-".
        String query = songName.replaceAll(" ", "%20") + "-" + artist.replaceAll(" ", "%20");

        try {
            query = URLEncoder.encode(songName + "-" + artist, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = querySongLinkURL + query;
        VolleyRequest.stringRequestWithCache(context, url, new VolleyRequest.VolleyCallback() {
            @Override
            public void onResponse(String response) {
                ArrayList<SongInfo> songList = new ArrayList<>();

                try {
                    LogUtil.d(response);
                    // An empty response, as a failed request gives, calls back with no songs.
                    if (TextUtils.isEmpty(response)) {
                        callback.onResponse(songList);
                        return;
                    }

                    JSONObject json = new JSONObject(response);
                    if (json.has("result")) {
                        // A missing level of result.song_info.song_list throws, is caught below
                        // and leaves the songs read so far.
                        JSONArray songs = json.getJSONObject("result").getJSONObject("song_info").getJSONArray("song_list");

                        for (int i = 0; i < songs.length(); ++i) {
                            SongInfo info = new SongInfo();
                            JSONObject song = (JSONObject) songs.get(i);
                            info.type = 2;
                            info.lrclink = song.getString("lrclink");
                            info.songid = song.getString("song_id");
                            info.songName = SearchLyric.removeString(song.getString("title"));
                            info.artist = SearchLyric.removeString(song.getString("author"));
                            songList.add(info);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                callback.onResponse(songList);
            }
        }, url);
    }

    /**
     * Drops <em> and </em> tags, e.g. "<em>Hi</em> there" becomes "Hi there".
     */
    private static String removeString(String text) {
        return text.replace("<em>", "").replace("</em>", "");
    }
}
