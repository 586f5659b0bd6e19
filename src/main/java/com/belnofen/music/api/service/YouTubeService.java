/*
 * Declares YouTube Data API endpoints as Retrofit methods for search, videos, channels and
 * playlistItems, each returning a Call for a Gson-mapped response type. Every argument maps to a
 * named query parameter. Overloads add pageToken, videoDuration, order or access_token to the same
 * paths. The relative paths resolve against baseURL, which ServiceGenerator must be given before
 * it creates the service.
 */
package com.belnofen.music.api.service;

import com.belnofen.music.api.response.ChannelsResponse;
import com.belnofen.music.api.response.PlaylistItemsResponse;
import com.belnofen.music.api.response.SearchResponse;
import com.belnofen.music.api.response.VideosResponse;
import com.belnofen.music.youtube.VideoInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface YouTubeService {

    /**
     * The value is read once when the interface is initialized, and the onemusic.youtubeUrl system
     * property overrides the default. The value must end with a slash for Retrofit to accept it as
     * a base URL.
     */
    String baseURL = System.getProperty("onemusic.youtubeUrl", "https://www.googleapis.com/youtube/v3/");

    @GET("search")
    Call<SearchResponse> search(@Query("part") String part, @Query("type") String type, @Query("maxResults") String maxResults, @Query("q") String q,
                                @Query("key") String key);

    @GET("search")
    Call<SearchResponse> search(@Query("part") String part, @Query("type") String type, @Query("maxResults") String maxResults, @Query("q") String q,
                                @Query("key") String key,@Query("videoDuration") String duration,@Query("order") String order);

    @GET("search")
    Call<SearchResponse> nextPageSearch(@Query("pageToken") String pageToken, @Query("part") String part,
                                        @Query("type") String type, @Query("maxResults") String maxResults,
                                         @Query("q") String q, @Query("key") String key);

    @GET("search")
    Call<SearchResponse> nextPageSearch(@Query("pageToken") String pageToken, @Query("part") String part,
                                        @Query("type") String type, @Query("maxResults") String maxResults,
                                        @Query("q") String q, @Query("key") String key,
                                        @Query("videoDuration") String duration, @Query("order") String order);

    /**
     * Uses the same path as getVideoInfo but maps the result to VideosResponse, and id may list
     * several comma-separated ids.
     */
    @GET("videos")
    Call<VideosResponse> videos(@Query("id") String id, @Query("part") String part, @Query("key") String key);

    @GET("videos")
    Call<VideoInfo> getVideoInfo(@Query("id") String id, @Query("part") String part, @Query("key") String key);

    /**
     * Sends the mine flag and an access_token along with the key.
     */
    @GET("channels")
    Call<ChannelsResponse> channels(@Query("mine") String mine, @Query("part") String part,
                                    @Query("access_token") String accessToken, @Query("key") String key);

    @GET("playlistItems")
    Call<PlaylistItemsResponse> playlistItems(@Query("part") String part, @Query("maxResults") String maxResults,
                                              @Query("playlistId") String playlistId, @Query("key") String key);

    @GET("playlistItems")
    Call<PlaylistItemsResponse> playlistItems(@Query("access_token") String access_token, @Query("part") String part, @Query("maxResults") String maxResults,
                                              @Query("playlistId") String playlistId, @Query("key") String key);

    /**
     * Retrofit leaves out a query parameter whose argument is null, so passing null for pageToken,
     * duration or order drops it from the request.
     */
    @GET("playlistItems")
    Call<PlaylistItemsResponse> playlistItems(@Query("access_token") String access_token, @Query("pageToken") String pageToken,
                                              @Query("part") String part, @Query("maxResults") String maxResults,
                                              @Query("key") String key, @Query("videoDuration") String duration,
                                              @Query("order") String order, @Query("playlistId") String playlistId);
}
