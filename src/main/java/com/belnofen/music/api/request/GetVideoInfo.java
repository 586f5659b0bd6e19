/*
 * Fetches details for one video id from the YouTube videos endpoint and reports the result through
 * the nested CallBack. Each call points ServiceGenerator at the YouTube base URL and builds the
 * service. It then enqueues the request, so call returns at once, and maps each outcome to exactly
 * one onSuccess or onFailure.
 */
package com.belnofen.music.api.request;

import com.belnofen.music.api.ErrorObject;
import com.belnofen.music.api.StatusCode;
import com.belnofen.music.api.retrofit.ServiceGenerator;
import com.belnofen.music.api.service.YouTubeService;
import com.belnofen.music.object.RemoteConfig;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music.youtube.VideoInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetVideoInfo {

    public void call(String id, CallBack callBack) {
        ServiceGenerator.setBaseURL(YouTubeService.baseURL);
        YouTubeService apiService = ServiceGenerator.createService(YouTubeService.class);
        // Requests the snippet, contentDetails, statistics and status parts in a single call, with
        // the developer key taken from RemoteConfig.
        Call<VideoInfo> resultCall = apiService.getVideoInfo(id, "snippet,contentDetails,statistics,status",
                RemoteConfig.YOUTUBE_DEVELOPER_KEY);
        resultCall.enqueue(new Callback<VideoInfo>() {
            @Override
            public void onResponse(Call<VideoInfo> call, Response<VideoInfo> response) {
                // A 2xx response with an empty body becomes DATA_ERROR, while a non-2xx response
                // passes its HTTP status, e.g. 403, as the error code.
                if (response.isSuccessful()) {
                    VideoInfo videoInfo = response.body();
                    if (null != videoInfo) callBack.onSuccess(videoInfo);
                    else callBack.onFailure(new ErrorObject(StatusCode.DATA_ERROR, ""));
                }else callBack.onFailure(new ErrorObject(response.code(), ""));
            }

            @Override
            public void onFailure(Call<VideoInfo> call, Throwable t) {
                if (null != t.getMessage()) {
                    LogUtil.e(t.getMessage());
                }
                callBack.onFailure(new ErrorObject(StatusCode.UNKNOWN_ERROR, t.getMessage()));
            }
        });
    }

    public interface CallBack {
        void onSuccess(VideoInfo videoInfo);

        void onFailure(ErrorObject errorObject);
    }
}
