/*
 * Holds the YouTube Data API v3 base address and two search query templates, plus a Retrofit
 * interface whose search method sends each of its five arguments as a query parameter of a GET to
 * the relative path search.
 */
package com.belnofen.music.api;

import com.belnofen.music.activity.YoutubeSettingsActivity;
import com.belnofen.music.api.response.SearchResponse;
import com.belnofen.music.youtube.YoutubeInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public class ApiURL {
    public static String baseURL = "https://www.googleapis.com/youtube/v3/";
    static String searchURL = "search?part=snippet&type=video&maxResults={maxResults}&q={encodeKeyword}&key={key}";
    /**
     * Built once when the class loads, so it keeps the maxResults and optionalParameters values of
     * that moment; optionalParameters is appended after the key.
     */
    static String search = "search?part=snippet&type=video&maxResults=" + YoutubeSettingsActivity.maxResults+ "&q={encodeKeyword}&key=" + YoutubeInfo.DEVELOPER_KEY + YoutubeSettingsActivity.optionalParameters;

    public interface IYouTubeApi {
        @GET("search")
        Observable<SearchResponse> search(@Query("part") String part, @Query("type") String type, @Query("key") String key,
                                          @Query("maxResults") String maxResults, @Query("q") String encodeKeyword);
    }
}
