/*
 * Runs a YouTube video search, then makes a second request for the found videos' content details
 * and merges them into the search items before reporting success. The four call overloads differ
 * only in the query parameters they send: an optional page token and optional duration and order
 * filters. All of them go through enqueue, which chains the search into GetVideos. The caller's
 * CallBack therefore fires once, either after both requests succeed or on the first failure.
 */
package com.belnofen.music.api.request;

import com.belnofen.music.api.ErrorObject;
import com.belnofen.music.api.StatusCode;
import com.belnofen.music.api.response.SearchResponse;
import com.belnofen.music.api.response.VideosResponse;
import com.belnofen.music.api.retrofit.ServiceGenerator;
import com.belnofen.music.api.service.YouTubeService;
import com.belnofen.music.object.RemoteConfig;
import com.belnofen.music.utils.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YouTubeSearch {

    /**
     * This is a first-page search with no filters, and maxResult is sent as a plain string query
     * value.
     */
    public void call(String maxResult, String query, CallBack callBack) {
        ServiceGenerator.setBaseURL(YouTubeService.baseURL);
        YouTubeService apiService = ServiceGenerator.createService(YouTubeService.class);
        Call<SearchResponse> resultCall = apiService.search("snippet", "video",
                maxResult, query, RemoteConfig.YOUTUBE_DEVELOPER_KEY);
        enqueue(resultCall, callBack);
    }

    /**
     * Adds the videoDuration and order filters to a first-page search.
     */
    public void call(String maxResult, String query, String duration, String order, CallBack callBack) {
        ServiceGenerator.setBaseURL(YouTubeService.baseURL);
        YouTubeService apiService = ServiceGenerator.createService(YouTubeService.class);
        Call<SearchResponse> resultCall = apiService.search("snippet", "video",
                maxResult, query, RemoteConfig.YOUTUBE_DEVELOPER_KEY, duration, order);
        enqueue(resultCall, callBack);
    }


    /**
     * Fetches a later page of a filtered search from the given pageToken.
     */
    public void call(String pageToken, String maxResult, String query, String duration, String order, CallBack callBack) {
        ServiceGenerator.setBaseURL(YouTubeService.baseURL);
        YouTubeService apiService = ServiceGenerator.createService(YouTubeService.class);
        Call<SearchResponse> resultCall = apiService.nextPageSearch(pageToken, "snippet", "video",
                maxResult, query, RemoteConfig.YOUTUBE_DEVELOPER_KEY, duration, order);
        enqueue(resultCall, callBack);
    }

    /**
     * Fetches a later page of an unfiltered search.
     */
    public void call(String pageToken,String maxResult, String query, CallBack callBack) {
        ServiceGenerator.setBaseURL(YouTubeService.baseURL);
        YouTubeService apiService = ServiceGenerator.createService(YouTubeService.class);
        Call<SearchResponse> resultCall = apiService.nextPageSearch(pageToken, "snippet", "video",
                maxResult, query, RemoteConfig.YOUTUBE_DEVELOPER_KEY);
        enqueue(resultCall, callBack);
    }

    /**
     * Shared by every overload, errors go straight to the callback, while a usable body triggers
     * the details request and only then onSuccess.
     */
    private void enqueue(Call<SearchResponse> resultCall, CallBack callBack){
        resultCall.enqueue(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                if (response.isSuccessful()) {
                    SearchResponse searchResponse = response.body();
                    if (null != searchResponse) {
                        // Collect the video ids to fetch their content details in one request
                        StringBuilder stringBuilder = new StringBuilder();
                        // Puts a comma after every id, so ids a and b give "a,b,", and an empty
                        // item list gives an empty string.
                        for (int i = 0; i < searchResponse.getItems().size(); i++) {
                            stringBuilder.append(searchResponse.getItems().get(i).getId().getVideoId());
                            stringBuilder.append(",");
                        }
                        new GetVideos().call(stringBuilder.toString(), new GetVideos.CallBack() {
                            @Override
                            public void onSuccess(VideosResponse videosResponse) {
                                for (int i = 0; i < searchResponse.getItems().size(); i++
                                ) {
                                    // Copies contentDetails by position, matching item i of the
                                    // videos response to search item i, which needs both lists in
                                    // the same order and at least as many video items as search
                                    // items.
                                    searchResponse.getItems().get(i).setContentDetails(videosResponse.getItems().get(i).getContentDetails());
                                }
                                callBack.onSuccess(searchResponse);
                            }

                            @Override
                            public void onFailure(ErrorObject errorObject) {
                                // A failure of the details request is passed on unchanged, so the
                                // caller gets no search results even though the search itself
                                // succeeded.
                                callBack.onFailure(errorObject);
                            }
                        });
                    } else callBack.onFailure(new ErrorObject(StatusCode.DATA_ERROR, ""));

                } else {
                    callBack.onFailure(new ErrorObject(response.code(), ""));
                }

            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                if (null != t.getMessage()) {
                    LogUtil.e(t.getMessage());
                }
                callBack.onFailure(new ErrorObject(StatusCode.UNKNOWN_ERROR, t.getMessage()));
            }
        });
    }

    public interface CallBack {
        void onSuccess(SearchResponse searchResponse);

        void onFailure(ErrorObject errorObject);
    }
}
