/*
 * Searches a lyrics site by song name and scrapes each result row from the returned HTML with
 * Jsoup. The rows come back as SongInfo entries, filtered by singer and, when asked, by whether
 * the lyric page yields dynamic lyrics. call stores the filter settings in fields that the enqueue
 * callback reads later, so overlapping calls on one instance share them. The dynamic check
 * downloads and parses each candidate lyric page before onSuccess runs.
 */
package com.belnofen.music.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.belnofen.music.api.ErrorObject;
import com.belnofen.music.api.StatusCode;
import com.belnofen.music.api.retrofit.ServiceGenerator;
import com.belnofen.music.api.service.LyricService;
import com.belnofen.music.lyric.MojimLyric;
import com.belnofen.music.object.SongInfo;
import com.belnofen.music.utils.LogUtil;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetLyricBySongName {

    private String singerName;
    private boolean hasDynamic;
    private Context context;

    /**
     * Never cleared, so repeated calls on the same instance append to earlier results and pass the
     * same list to onSuccess.
     */
    private ArrayList<SongInfo> songList = new ArrayList<>();

    public void call(Context context, String singerName, String songName,
                     boolean hasDynamic, CallBack callBack){

        this.context = context;
        this.singerName = singerName;
        this.hasDynamic = hasDynamic;
        // Resets the shared ServiceGenerator base URL, which the YouTube requests set to their own
        // host.
        ServiceGenerator.setBaseURL("https://mojim.com/");
        LyricService service = ServiceGenerator.createService(LyricService.class);

        Call<String> call = service.getLyricBySongName(songName);
        enqueue(call, callBack);
    }

    private void enqueue(Call<String> call, final CallBack callBack){
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()){
                    String resultString = response.body();
                    if (resultString != null){
                        try {
                            Document doc = Jsoup.parse(resultString);
                            Elements jsoupElements = doc.select("dd");
                            // Starts at 1, so the first dd element on the page never becomes a
                            // result.
                            for (int i = 1; i < jsoupElements.size(); i++){
                                SongInfo songInfo = new SongInfo();
                                songInfo.type = 3;
                                songInfo.artist = jsoupElements.get(i).select("span[Class=mxsh_ss2]").select("a").text();
                                songInfo.album = jsoupElements.get(i).select("span[Class=mxsh_ss3]").select("a").text();
                                // lrclink holds the site-relative link to the lyric page;
                                // getAllLyric later prefixes the site address.
                                songInfo.lrclink = jsoupElements.get(i).select("span[Class=mxsh_ss4]").select("a").attr("Href");
                                songInfo.songName = jsoupElements.get(i).select("span[Class=mxsh_ss4]").select("a").text();
                                songInfo.year = jsoupElements.get(i).select("span[Class=mxsh_ss5]").text();

                                // With no singer, every row that has a lyric link is kept and the
                                // dynamic check is skipped.
                                if (TextUtils.isEmpty(singerName)) {
                                    if (!TextUtils.isEmpty(songInfo.lrclink)) {
                                        songList.add(songInfo);
                                    }
                                }else {
                                    // The check is whether the given singer name contains the
                                    // row's artist, not the reverse. For example, singer "X feat.
                                    // Y" keeps a row whose artist is "Y". An empty artist text
                                    // matches any singer, because every string contains the empty
                                    // string.
                                    if (singerName.contains(songInfo.artist)
                                            && !TextUtils.isEmpty(songInfo.lrclink)) {

                                        if (hasDynamic) {
                                            if (hasDynamicLyric(context, songInfo.lrclink)) {
                                                songList.add(songInfo);
                                            }
                                        }else {
                                            songList.add(songInfo);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callBack.onSuccess(songList);
                    }else {
                        callBack.onFailure(new ErrorObject(StatusCode.DATA_ERROR, ""));
                    }
                }else {
                    callBack.onFailure(new ErrorObject(response.code(), ""));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (t.getMessage() != null)
                    LogUtil.e(t.getMessage());
                callBack.onFailure(new ErrorObject(StatusCode.UNKNOWN_ERROR, t.getMessage()));
            }
        });
    }

    /**
     * Returns true only if the lyric page text yields a non-empty dynamic lyric; any exception
     * counts as false.
     */
    private static boolean hasDynamicLyric(Context context, String urlLyric){
        try {
            String lyric = getAllLyric(urlLyric);
            MojimLyric mojimLyric = new MojimLyric(context, lyric);
            String sChildMojim = mojimLyric.getDynamicLyric();
            return !TextUtils.isEmpty(sChildMojim);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Downloads the lyric page synchronously and returns the text of the dd element with id fsZx3,
     * one lyric line per text line; any error yields an empty string.
     */
    private static String getAllLyric(String urlLyric){
        String lyric = "";
        try {

            urlLyric = "https://mojim.com" + urlLyric;
            LogUtil.d("urlLyric : " + urlLyric);
            Document doc = Jsoup.connect(urlLyric).get();
            // line breaks are marked so they survive text extraction
            String result = doc.html().replace("<br>", "$$$");
            doc = Jsoup.parse(result);
            // String.replace is literal, so the dollar signs need no escaping; the markers become
            // newlines only after text() has flattened the markup.
            result = doc.select("dd[id=fsZx3]").text().replace("$$$", "\n");
            lyric = result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lyric;
    }

    public interface CallBack{
        void onSuccess(ArrayList<SongInfo> songInfoArrayList);
        void onFailure(ErrorObject errorObject);
    }
}
