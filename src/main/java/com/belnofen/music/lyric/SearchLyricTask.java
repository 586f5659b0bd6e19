/*
 * Finds the lyric file for the song at path on a background thread and publishes it, or null,
 * through EventManager. doInBackground tries the saved .lrc first, then, if online search is
 * enabled, Mojim lookups through LyricApi using the mp3 tags or the file name. When that yields
 * nothing, onPostExecute starts an asynchronous Baidu query through SearchLyric whose callbacks
 * publish the result. The constructor publishes null first to clear any earlier lyric.
 */
package com.belnofen.music.lyric;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belnofen.music.SharedPreferencesManager;
import com.belnofen.music.activity.SettingsActivity;
import com.belnofen.music.api.LyricApi;
import com.belnofen.music.api.VolleyRequest;
import com.belnofen.music.media.Mp3Metadata;
import com.belnofen.music.object.SongInfo;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.music.utils.FileIO;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music_v2.eventbox.EventManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ralmeza.mp3taglibrary.MP3Metadata;

public class SearchLyricTask extends AsyncTask<Void,Integer,File> {
    private Context mContext;
    private String fileName;
    private String folderPath;
    private String path;
    /**
     * folderPath is only the name of path's parent folder, e.g. "/sdcard/Music/a.mp3" gives
     * "Music"; fileName comes from SongDao's current song rather than from path.
     */
    public SearchLyricTask(Context context,String path){
        this.mContext = context;
        this.path = path;
        setLyricView(null);
        folderPath = new File(path).getParentFile().getName();
        fileName = SongDao.getCurrentMusicInfo().getName();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected File doInBackground(Void... voids) {
        if(isCancelled()){
            return null;
        }
        EventManager.setLyricLoading();
        File lyricFile = SearchLyric.searchLyricByLocalFile(folderPath, fileName);
        if (lyricFile != null) {
            return lyricFile;
        }
        // The online search runs only when the lyric setting allows it.
        SharedPreferencesManager.getSearchOnlineLyric(mContext);
        // The same static flag decides in onPostExecute whether the Baidu fallback runs.
        if (!SettingsActivity.isSearchOnlineLyric) {
            return null;
        }
        // A name without a dot yields the whole name as suffix and takes the non-mp3 branch;
        // "song.MP3" gives "MP3", which counts as mp3.
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        if ("mp3".equals(suffix.toLowerCase())) {
            MP3Metadata metadata = Mp3Metadata.getMp3Metadata(path);
            if (metadata != null) {
                String artist = metadata.getArtist();
                String songName = metadata.getTitle();
                // Exact search with tagged artist and title first, then the title alone with loose
                // matching; when no tags can be read, neither runs.
                File mLyricFile = searchLyricByMojim(mContext, artist, songName, true);
                if (mLyricFile != null) {
                    return mLyricFile;
                }
                mLyricFile = searchLyricByMojim(mContext, "", songName, false);
                if (mLyricFile != null) {
                    return mLyricFile;
                }
            }
        } else {
            // Other formats search loosely by the file name, extension included.
            File mLyricFile = searchLyricByMojim(mContext, "", fileName, false);
            if (mLyricFile != null) {
                return mLyricFile;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(File file) {
        if(file != null){
            setLyricView(file);
        }else if (SettingsActivity.isSearchOnlineLyric) {
            searchLyricByBaidu();
        } else {
            setLyricView(null);
        }
    }

    /**
     * Downloads candidates in list order and saves the first non-empty lyric. The limit is checked
     * after each failed download, so at most 52 are tried, i from 0 to 51.
     */
    private File searchLyricByMojim(Context context,String artist,String songName,boolean exactSearch){
        ArrayList<SongInfo> songList = LyricApi.getLyricBySongName(context, artist, songName, exactSearch);
        if (songList.size() <= 0) {
            return null;
        }
        for(int i=0;i<songList.size();i++){
            SongInfo songInfo = songList.get(i);
            String lyric = LyricApi.getLyric(context, songInfo.lrclink);
            if (!TextUtils.isEmpty(lyric)) {
                return FileIO.writeLyricFile(folderPath, fileName, lyric);
            }
            if(i > 50){//limit the number of attempts
                return null;
            }
        }
        return null;
    }

    /**
     * Queries by file name alone and uses only the first result; no result or an empty lrclink
     * publishes null, otherwise the downloaded text is saved and published, or null if it is
     * empty.
     */
    private void searchLyricByBaidu(){
        SearchLyric.querySongLink(mContext, "", fileName, new SearchLyric.QuerySongsCallback() {
            @Override
            public void onResponse(List<SongInfo> songs) {
                if (songs.size() > 0) {
                    String lrclink = songs.get(0).lrclink;
                    if (TextUtils.isEmpty(lrclink)) {
                        LogUtil.d("searchNoResult");
                        setLyricView(null);
                    } else {
                        Lyric.getLRC(mContext, lrclink, new VolleyRequest.VolleyCallback() {
                            @Override
                            public void onResponse(String lyric) {
                                if (!TextUtils.isEmpty(lyric)) {
                                    setLyricView(FileIO.writeLyricFile(folderPath, fileName, lyric));
                                } else {
                                    setLyricView(null);
                                }

                            }
                        });
                    }
                } else {
                    setLyricView(null);
                }

            }
        });
    }

    /**
     * Static, so the constructor can call it before any field is set; null is sent when no lyric
     * was found.
     */
    private static void setLyricView(File lyricFile){
        EventManager.setLyricFile(lyricFile);
    }

}
