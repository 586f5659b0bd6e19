/*
 * Fetches content details for the video ids in the query string through the YouTube videos
 * endpoint and hands the parsed VideosResponse or an ErrorObject to the caller's CallBack. The
 * request runs through enqueue, so call returns before either callback fires. YouTubeSearch uses
 * this class to add details to its search results.
 */
package com.belnofen.music.api.request;

import com.belnofen.music.api.ErrorObject;
import com.belnofen.music.api.StatusCode;
import com.belnofen.music.api.response.VideosResponse;
import com.belnofen.music.api.retrofit.ServiceGenerator;
import com.belnofen.music.api.service.YouTubeService;
import com.belnofen.music.object.RemoteConfig;
import com.belnofen.music.utils.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetVideos {

    public void call(String query, CallBack callBack) {
        ServiceGenerator.setBaseURL(YouTubeService.baseURL);
        YouTubeService apiService = ServiceGenerator.createService(YouTubeService.class);
        // The query is sent as the id parameter, so it may hold several comma-separated ids, and
        // only the contentDetails part is requested.
        Call<VideosResponse> resultCall = apiService.videos(query, "contentDetails",
                RemoteConfig.YOUTUBE_DEVELOPER_KEY);
        resultCall.enqueue(new Callback<VideosResponse>() {
            @Override
            public void onResponse(Call<VideosResponse> call, Response<VideosResponse> response) {
                if (response.isSuccessful()) {
                    VideosResponse videosResponse = response.body();
                    if (null != videosResponse) callBack.onSuccess(videosResponse);
                    else callBack.onFailure(new ErrorObject(StatusCode.DATA_ERROR, ""));
                }else callBack.onFailure(new ErrorObject(response.code(), ""));
            }

            @Override
            public void onFailure(Call<VideosResponse> call, Throwable t) {
                // Transport failures such as a timeout log the message when there is one and
                // report UNKNOWN_ERROR, and that message may still be null inside the ErrorObject.
                if (null != t.getMessage()) {
                    LogUtil.e(t.getMessage());
                }
                callBack.onFailure(new ErrorObject(StatusCode.UNKNOWN_ERROR, t.getMessage()));
            }
        });
    }

    public interface CallBack {
        void onSuccess(VideosResponse videosResponse);

        void onFailure(ErrorObject errorObject);
    }
}
