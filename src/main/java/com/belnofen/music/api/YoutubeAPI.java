/*
 * Builds YouTube Data API request URLs by string concatenation, sends them through VolleyRequest
 * and parses the JSON by hand into YoutubeResult, YoutubeInfo and ChannelsResult objects that are
 * handed to callbacks. Search and playlist listings go through getResult or
 * getPlayListItemsResult. Each item found there triggers a second request through getVideoInfo to
 * add duration, dimension and definition, and the growing shared result is reported once per item
 * that completes. The public entry points wrap the caller's callback so the keyword or playlist id
 * is stamped onto the result before it is passed on. Page size and extra query text come from
 * static fields on YoutubeSettingsActivity.
 */
package com.belnofen.music.api;

import android.content.Context;

import com.belnofen.music.activity.YoutubeSettingsActivity;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music.youtube.YoutubeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeAPI {

    /**
     * API key appended only by getAccountList; every other URL in this class takes
     * YoutubeInfo.DEVELOPER_KEY instead.
     */
    public static String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

    /**
     * Prefix used only by search; the other methods spell the full API address out in their own
     * URLs.
     */
    public static String baseURL = "https://www.googleapis.com/youtube/v3/";

    /**
     * encodeKeyword goes into the q parameter as given, so the caller must URL-encode it first.
     * optionalParameters is appended last with no separator added, so any extra parameters it
     * holds must bring their own leading ampersand.
     */
    public static void search(Context context, final String encodeKeyword, final YoutubeCallback youtubeCallback){
        String url = baseURL + "search?part=snippet&type=video&maxResults="
                +YoutubeSettingsActivity.maxResults
                +"&q="+encodeKeyword+"&key="+YoutubeInfo.DEVELOPER_KEY
                +YoutubeSettingsActivity.optionalParameters;
        // The wrapper writes the keyword onto every result before forwarding it, so the receiver
        // can tell which query a page belongs to.
        getResult(context, url, new YoutubeCallback() {
            @Override
            public void onResponse(YoutubeResult youtubeResult) {
                youtubeResult.encodeKeyword = encodeKeyword;
                youtubeCallback.onResponse(youtubeResult);
            }
        });
    }

    /**
     * Fetches a search-style page through the cached request path and fills one YoutubeResult
     * shared by all items; each item has an id object with a videoId or a playlistId.
     * youtubeCallback fires once for each item whose getVideoInfo call succeeds, and every time it
     * gets the same object holding the items collected so far. For example, three items give three
     * calls, and the last call sees a list of three. With no items, or a JSON error before the
     * loop, it never fires.
     */
    public static void getResult(Context context, String url, final YoutubeCallback youtubeCallback) {
        final YoutubeResult youtubeResult = new YoutubeResult();

        // the API key is masked before logging
        LogUtil.d(url.replace("&key=" + YoutubeInfo.DEVELOPER_KEY, "&key=***"));
        VolleyRequest.stringRequestWithCache(context, url,
                new VolleyRequest.VolleyCallback() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            JSONObject endData = new JSONObject(response);
                            youtubeResult.kind = endData.getString("kind");
                            // Absent page tokens leave the empty-string defaults of YoutubeResult
                            // in place.
                            if (endData.has("nextPageToken"))
                                youtubeResult.nextPageToken = endData.getString("nextPageToken");

                            if (endData.has("prevPageToken"))
                                youtubeResult.prevPageToken = endData.getString("prevPageToken");

                            if (endData.has("items")) {
                                JSONArray items = endData.getJSONArray("items");
                                for (int i = 0;i < items.length(); i++){
                                    final YoutubeInfo youtubeInfo = new YoutubeInfo();
                                    JSONObject getSong = (JSONObject) items.get(i);
                                    // id is required, but videoId and playlistId are each read
                                    // only when present.
                                    JSONObject getSongID = getSong.getJSONObject("id");
                                    if (getSongID.has("videoId"))
                                        youtubeInfo.videoId = getSongID.getString("videoId");

                                    if (getSongID.has("playlistId"))
                                        youtubeInfo.playlistId = getSongID.getString("playlistId");

                                    // From here on every field is read with getString or
                                    // getJSONObject, so a missing key throws JSONException and
                                    // ends the loop; this includes a missing default, medium or
                                    // high thumbnail. Items already handed to getVideoInfo still
                                    // report back, but later items are dropped.
                                    youtubeInfo.kind = getSongID.getString("kind");
                                    JSONObject getSongSnippet = getSong.getJSONObject("snippet");
                                    youtubeInfo.publishedAt = getSongSnippet.getString("publishedAt");
                                    youtubeInfo.title = getSongSnippet.getString("title");
                                    youtubeInfo.channelId = getSongSnippet.getString("channelId");
                                    youtubeInfo.description = getSongSnippet.getString("description");
                                    JSONObject getThumbnails = getSongSnippet.getJSONObject("thumbnails");
                                    JSONObject thumbnailsDefault = getThumbnails.getJSONObject("default");
                                    youtubeInfo.defaultThumbnailURL = thumbnailsDefault.getString("url");
                                    JSONObject thumbnailMedium = getThumbnails.getJSONObject("medium");
                                    youtubeInfo.mediumThumbnailURL = thumbnailMedium.getString("url");
                                    JSONObject thumbnailHigh = getThumbnails.getJSONObject("high");
                                    youtubeInfo.highThumbnailURL = thumbnailHigh.getString("url");
                                    // The detail lookup is asynchronous, so the list order follows
                                    // the order in which the detail responses come back, not
                                    // necessarily the order of the items.
                                    YoutubeAPI.getVideoInfo(context, youtubeInfo, new YoutubeInfoCallback() {
                                        @Override
                                        public void onResponse(YoutubeInfo youtubeInfo) {
                                            youtubeResult.youtubeVideoList.add(youtubeInfo);
                                            youtubeCallback.onResponse(youtubeResult);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, url);

    }

    /**
     * Works like getResult, but for playlistItems responses, where the video id sits under
     * snippet.resourceId, and without the cache. Unlike getResult it also answers when there is
     * nothing to add: an empty items array, no items key or a JSON error each produce one callback
     * with whatever was parsed so far.
     */
    public static void getPlayListItemsResult(Context context, String url, final YoutubeCallback youtubeCallback) {
        VolleyRequest.stringRequest(context, url,
                new VolleyRequest.VolleyCallback() {
                    @Override
                    public void onResponse(final String response) {
                        // Created per response so the error branches below can still return it.
                        final YoutubeResult youtubeResult = new YoutubeResult();
                        try {
                            JSONObject endData = new JSONObject(response);
                            youtubeResult.kind = endData.getString("kind");

                            if (endData.has("nextPageToken"))
                                youtubeResult.nextPageToken = endData.getString("nextPageToken");

                            if (endData.has("prevPageToken"))
                                youtubeResult.prevPageToken = endData.getString("prevPageToken");

                            if (endData.has("items")) {
                                JSONArray items = endData.getJSONArray("items");
                                // Without this the loop below does nothing, and the caller would
                                // never hear back for an empty playlist.
                                if (items.length() == 0){
                                    youtubeCallback.onResponse(youtubeResult);
                                }
                                for (int i = 0;i < items.length(); i++){
                                    final YoutubeInfo youtubeInfo = new YoutubeInfo();
                                    JSONObject getSong = (JSONObject) items.get(i);
                                    JSONObject getSongSnippet = getSong.getJSONObject("snippet");
                                    JSONObject getResourceId = getSongSnippet.getJSONObject("resourceId");
                                    youtubeInfo.kind = getResourceId.getString("kind");
                                    if (getResourceId.has("videoId"))
                                        youtubeInfo.videoId = getResourceId.getString("videoId");

                                    youtubeInfo.publishedAt = getSongSnippet.getString("publishedAt");
                                    youtubeInfo.title = getSongSnippet.getString("title");
                                    youtubeInfo.channelId = getSongSnippet.getString("channelId");
                                    youtubeInfo.description = getSongSnippet.getString("description");
                                    // Thumbnails are optional here, but once they are present all
                                    // three sizes must exist, or the JSON error ends the loop.
                                    if (getSongSnippet.has("thumbnails")) {
                                        JSONObject getThumbnails = getSongSnippet.optJSONObject("thumbnails");
                                        JSONObject thumbnailsDefault = getThumbnails.getJSONObject("default");
                                        youtubeInfo.defaultThumbnailURL = thumbnailsDefault.getString("url");
                                        JSONObject thumbnailMedium = getThumbnails.getJSONObject("medium");
                                        youtubeInfo.mediumThumbnailURL = thumbnailMedium.getString("url");
                                        JSONObject thumbnailHigh = getThumbnails.getJSONObject("high");
                                        youtubeInfo.highThumbnailURL = thumbnailHigh.getString("url");
                                    }
                                    YoutubeAPI.getVideoInfo(context, youtubeInfo, new YoutubeInfoCallback() {
                                        @Override
                                        public void onResponse(YoutubeInfo youtubeInfo) {
                                            youtubeResult.youtubeVideoList.add(youtubeInfo);
                                            youtubeCallback.onResponse(youtubeResult);
                                        }
                                    });
                                }
                            }else {
                                youtubeCallback.onResponse(youtubeResult);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The error can come after earlier items have already started detail
                            // lookups, so the caller may get this callback first and then further
                            // ones as those lookups finish.
                            youtubeCallback.onResponse(youtubeResult);
                        }
                    }
                }, url);
    }

    /**
     * Requests contentDetails for one video, copies duration, dimension and definition onto the
     * given object, and hands back that same object. The callback fires only when the response has
     * an items key and parses without a JSON error; otherwise the item is never reported, so the
     * listing methods leave it out of their lists. With several items, the values of the last one
     * win.
     */
    public static void getVideoInfo(Context context, final YoutubeInfo youtubeInfo, final YoutubeInfoCallback youtubeInfoCallback) {
        String url = "https://www.googleapis.com/youtube/v3/videos?id="
                +youtubeInfo.videoId+"&part=contentDetails&key="
                +YoutubeInfo.DEVELOPER_KEY;
        VolleyRequest.stringRequest(context, url, new VolleyRequest.VolleyCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject endData = new JSONObject(response);
                    if (endData.has("items")) {
                        JSONArray items = endData.getJSONArray("items");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject getContentDetails = (JSONObject) items.get(i);
                            youtubeInfo.duration = getContentDetails.getJSONObject("contentDetails").getString("duration");
                            youtubeInfo.dimension = getContentDetails.getJSONObject("contentDetails").getString("dimension");
                            youtubeInfo.definition = getContentDetails.getJSONObject("contentDetails").getString("definition");
                        }
                        youtubeInfoCallback.onResponse(youtubeInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, url);
    }

    /**
     * Looks up the signed-in user's own channel with an OAuth access token and collects the ids of
     * its related playlists. Once the response arrives, callback runs exactly once whatever the
     * response contained. An API error fills code and message, any exception puts its text in
     * message, and success fills the playlist fields.
     */
    public static void getAccountList(Context context, String access_token,
                                      final ChannelsResultCallback callback){

        String url = "https://www.googleapis.com/youtube/v3/channels?part=contentDetails&mine=true&access_token=" + access_token + "&key=" + DEVELOPER_KEY;

        final ChannelsResult channelsResult = new ChannelsResult();

        VolleyRequest.stringRequest(context, url, new VolleyRequest.VolleyCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject endData = new JSONObject(response);
                    // An error object takes precedence, and items is not read when an error is
                    // present.
                    if (endData.has("error")){
                        JSONObject getError = endData.getJSONObject("error");
                        channelsResult.code = getError.getString("code");
                        channelsResult.message = getError.getString("message");
                    } else if (endData.has("items")) {
                        JSONArray items = endData.getJSONArray("items");
                        // With several channels each pass overwrites the same fields, so the last
                        // channel wins.
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject getItems = (JSONObject) items.get(i);
                            channelsResult.id = getItems.getString("id");
                            channelsResult.kind = getItems.getString("kind");

                            JSONObject getSnippet = getItems.getJSONObject("contentDetails");
                            JSONObject getRelatedPlaylists = getSnippet.getJSONObject("relatedPlaylists");
                            // Each related playlist is optional and stays null when absent.
                            if (getRelatedPlaylists.has("likes"))
                                channelsResult.likes = getRelatedPlaylists.getString("likes");

                            if (getRelatedPlaylists.has("favorites"))
                                channelsResult.favorites = getRelatedPlaylists.getString("favorites");

                            if (getRelatedPlaylists.has("uploads"))
                                channelsResult.uploads = getRelatedPlaylists.getString("uploads");

                            if (getRelatedPlaylists.has("watchHistory"))
                                channelsResult.watchHistory = getRelatedPlaylists.getString("watchHistory");

                            if (getRelatedPlaylists.has("watchLater"))
                                channelsResult.watchLater = getRelatedPlaylists.getString("watchLater");

                            // This is read with getString, so a channel without the key throws.
                            // The catch below still delivers the fields set before it, with the
                            // exception text in message.
                            channelsResult.googlePlusUserId = getSnippet.getString("googlePlusUserId");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    channelsResult.message = e.getMessage();
                }
                callback.onResponse(channelsResult);
            }
        }, url);
    }

    /**
     * Lists a playlist using only the API key; the overload below adds an OAuth access token.
     */
    public static void getPlayListItems(Context context, final String playlistId, final YoutubeCallback youtubeCallback){
        String url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet,contentDetails,status&maxResults="
                +YoutubeSettingsActivity.maxResults+"&playlistId="+playlistId+"&key="
                +YoutubeInfo.DEVELOPER_KEY;
        getPlayListItemsResult(context, url,
                new YoutubeCallback() {
                    @Override
                    public void onResponse(YoutubeResult youtubeResult) {
                        // The requested playlist id is written onto every result, including the
                        // empty and error results sent by getPlayListItemsResult.
                        youtubeResult.playlistId = playlistId;
                        youtubeCallback.onResponse(youtubeResult);
                    }
                });
    }

    /**
     * Same request with an access_token parameter added.
     */
    public static void getPlayListItems(Context context, final String playlistId, String access_token, final YoutubeCallback youtubeCallback){
        String url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet,contentDetails,status&maxResults="
                +YoutubeSettingsActivity.maxResults+"&playlistId="+playlistId
                +"&key="+YoutubeInfo.DEVELOPER_KEY+"&access_token="+access_token;
        getPlayListItemsResult(context, url,
                new YoutubeCallback() {
                    @Override
                    public void onResponse(YoutubeResult youtubeResult) {
                        youtubeResult.playlistId = playlistId;
                        youtubeCallback.onResponse(youtubeResult);
                    }
                });
    }

    /**
     * Fetches the page named by pageToken, a token taken from an earlier result. Unlike the
     * first-page methods, it also adds type=video and the optionalParameters text.
     */
    public static void nextPagePlaylistItems(Context context, final String playlistId, final String pageToken, final YoutubeCallback youtubeCallback){
        String url = "https://www.googleapis.com/youtube/v3/playlistItems?pageToken="
                +pageToken+"&part=snippet,contentDetails,status&type=video&maxResults="
                +YoutubeSettingsActivity.maxResults
                +"&key="+YoutubeInfo.DEVELOPER_KEY+YoutubeSettingsActivity.optionalParameters
                +"&playlistId="+playlistId;
        getPlayListItemsResult(context, url,
                new YoutubeCallback() {
                    @Override
                    public void onResponse(YoutubeResult youtubeResult) {
                        youtubeResult.playlistId = playlistId;
                        youtubeCallback.onResponse(youtubeResult);
                    }
                });
    }

    public interface YoutubeCallback{
        void onResponse(YoutubeResult youtubeResult);
    }

    public interface ChannelsResultCallback{
        void onResponse(ChannelsResult channelsResult);
    }

    public interface YoutubeInfoCallback{
        void onResponse(YoutubeInfo youtubeInfo);
    }

    /**
     * Absent tokens and ids read as empty strings, never null, and the list starts empty. A single
     * instance is shared across all item callbacks of one response.
     */
    public static class YoutubeResult{

        public String kind = "";
        public String nextPageToken = "";
        public String prevPageToken = "";
        public List<YoutubeInfo> youtubeVideoList = new ArrayList<>();
        public String playlistId = "";
        public String encodeKeyword = "";
    }

    /**
     * Fields stay null unless the response sets them; code and message are filled only on the
     * error paths of getAccountList.
     */
    public static class ChannelsResult{
        public String code;
        public String message;

        public String kind;

        public String id;
        public String likes;
        public String favorites;
        public String uploads;
        public String watchHistory;
        public String watchLater;
        public String googlePlusUserId;
    }

}
