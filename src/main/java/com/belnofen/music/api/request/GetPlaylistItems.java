/*
 * Fetches one page of a playlist through Retrofit and converts it into a SearchResponse, so
 * callers can handle playlist pages like search results. The three call overloads differ in what
 * they send. The first sends only the API key, with snippet, contentDetails and status. The second
 * sends an access token with snippet only. The third sends an access token plus a caller-given
 * page size, page token, type and optional text. Each one points the shared ServiceGenerator at
 * the YouTube base URL first, then enqueue maps the HTTP outcome to onSuccess or to an
 * ErrorObject.
 */
package com.belnofen.music.api.request;

import com.belnofen.music.activity.YoutubeSettingsActivity;
import com.belnofen.music.api.ErrorObject;
import com.belnofen.music.api.StatusCode;
import com.belnofen.music.api.response.PlaylistItemsResponse;
import com.belnofen.music.api.response.SearchResponse;
import com.belnofen.music.api.retrofit.ServiceGenerator;
import com.belnofen.music.api.service.YouTubeService;
import com.belnofen.music.object.RemoteConfig;
import com.belnofen.music.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetPlaylistItems {

    public void call(String playlistId, CallBack callBack){
        ServiceGenerator.setBaseURL(YouTubeService.baseURL);
        YouTubeService service = ServiceGenerator.createService(YouTubeService.class);

        Call<PlaylistItemsResponse> call = service.playlistItems("snippet,contentDetails,status",
                YoutubeSettingsActivity.maxResults,
                playlistId,
                RemoteConfig.YOUTUBE_DEVELOPER_KEY);
        enqueue(call, callBack);
    }

    /**
     * This call has five arguments, so it reaches a different playlistItems method of
     * YouTubeService than the first overload; the argument order must match that method.
     */
    public void call(String access_token, String playlistId, CallBack callBack){
        ServiceGenerator.setBaseURL(YouTubeService.baseURL);
        YouTubeService service = ServiceGenerator.createService(YouTubeService.class);

        Call<PlaylistItemsResponse> call = service.playlistItems(access_token,
                "snippet",
                YoutubeSettingsActivity.maxResults,
                playlistId,
                RemoteConfig.YOUTUBE_DEVELOPER_KEY);
        enqueue(call, callBack);
    }

    /**
     * Here the page token comes last in the service call, after type and optional, even though it
     * comes before them in this method's parameters.
     */
    public void call(String access_token, String playlistId, String maxResults,
                           String pageToken, String type, String optional, CallBack callBack){
        ServiceGenerator.setBaseURL(YouTubeService.baseURL);
        YouTubeService service = ServiceGenerator.createService(YouTubeService.class);

        Call<PlaylistItemsResponse> call = service.playlistItems(access_token,
                playlistId,
                "snippet",
                maxResults,
                RemoteConfig.YOUTUBE_DEVELOPER_KEY,
                type,
                optional,
                pageToken);
        enqueue(call, callBack);
    }

    private void enqueue(Call<PlaylistItemsResponse> call, final CallBack callBack){
        call.enqueue(new Callback<PlaylistItemsResponse>() {
            @Override
            public void onResponse(Call<PlaylistItemsResponse> call, Response<PlaylistItemsResponse> response) {
                if (response.isSuccessful()){
                    PlaylistItemsResponse playlistItemsResponse = response.body();
                    if (playlistItemsResponse != null) {
                        // playlist items are converted into the search response format
                        SearchResponse searchResponse = new SearchResponse();
                        // Only kind, pageInfo and nextPageToken are carried over at page level;
                        // prevPageToken is not copied.
                        searchResponse.setKind(playlistItemsResponse.getKind());
                        searchResponse.setPageInfo(playlistItemsResponse.getPageInfo());
                        searchResponse.setNextPageToken(playlistItemsResponse.getNextPageToken());

                        // When items is null or empty, setItems is never called, so the result
                        // keeps whatever item list SearchResponse starts with.
                        if (playlistItemsResponse.getItems() != null && playlistItemsResponse.getItems().size() > 0) {

                            List<SearchResponse.ItemsBean> itemsBeanList = new ArrayList<>();
                            for (int i = 0; i < playlistItemsResponse.getItems().size(); i++) {
                                // Each item is converted inside its own try, so a malformed item
                                // is skipped and the rest of the page still comes through.
                                try {
                                    PlaylistItemsResponse.ItemsBean basItems = playlistItemsResponse.getItems().get(i);
                                    SearchResponse.ItemsBean item = new SearchResponse.ItemsBean();
                                    item.setKind(playlistItemsResponse.getItems().get(i).getKind());
                                    // playlistId is read through getSnippet, so an item without a
                                    // snippet throws here and is skipped by the catch.
                                    item.setPlayListId(playlistItemsResponse.getItems().get(i).getSnippet().getPlaylistId());

                                    SearchResponse.ItemsBean.SnippetBean snippetBean = new SearchResponse.ItemsBean.SnippetBean();
                                    snippetBean.setDescription(basItems.getSnippet().getDescription());
                                    snippetBean.setTitle(basItems.getSnippet().getTitle());

                                    SearchResponse.ItemsBean.SnippetBean.ThumbnailsBean thumbnailsBean = new SearchResponse.ItemsBean.SnippetBean.ThumbnailsBean();
                                    SearchResponse.ItemsBean.SnippetBean.ThumbnailsBean.DefaultBean def = new SearchResponse.ItemsBean.SnippetBean.ThumbnailsBean.DefaultBean();
                                    // Only the default thumbnail size is copied, and only when it
                                    // is present; the default bean is attached either way,
                                    // possibly with no URL.
                                    if (basItems.getSnippet().getThumbnails() != null && basItems.getSnippet().getThumbnails().getDefaultX() != null)
                                        def.setUrl(basItems.getSnippet().getThumbnails().getDefaultX().getUrl());
                                    thumbnailsBean.setDefault(def);
                                    snippetBean.setThumbnails(thumbnailsBean);
                                    // resourceId carries the video id and is passed over
                                    // unchanged; no other id is set on the item.
                                    snippetBean.setResourceId(basItems.getSnippet().getResourceId());

                                    item.setSnippet(snippetBean);
                                    item.setPlayListId(basItems.getSnippet().getPlaylistId());
                                    itemsBeanList.add(item);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            searchResponse.setItems(itemsBeanList);
                        }
                        // Success is reported even when some or all items were skipped.
                        callBack.onSuccess(searchResponse);
                    }else {
                        callBack.onFailure(new ErrorObject(StatusCode.DATA_ERROR, ""));
                    }
                }else {
                    callBack.onFailure(new ErrorObject(response.code(), ""));
                }
            }

            @Override
            public void onFailure(Call<PlaylistItemsResponse> call, Throwable t) {
                if (t.getMessage() != null)
                    LogUtil.e(t.getMessage());
                // The message may be null here.
                callBack.onFailure(new ErrorObject(StatusCode.UNKNOWN_ERROR, t.getMessage()));
            }
        });
    }

    public interface CallBack{
        void onSuccess(SearchResponse playlistItemsResponse);
        void onFailure(ErrorObject errorObject);
    }
}
