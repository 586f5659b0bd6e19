/*
 * Requests the signed-in user's channels with contentDetails through Retrofit and reports either
 * the parsed ChannelsResponse or an ErrorObject. call first points the shared ServiceGenerator at
 * the YouTube base URL, because other requests set a different host. enqueue then maps the
 * outcome. A successful non-null body goes to onSuccess and a null body becomes DATA_ERROR. An
 * HTTP error keeps its status code, and a transport failure becomes UNKNOWN_ERROR.
 */
package com.belnofen.music.api.request;

import com.belnofen.music.api.ErrorObject;
import com.belnofen.music.api.StatusCode;
import com.belnofen.music.api.response.ChannelsResponse;
import com.belnofen.music.api.retrofit.ServiceGenerator;
import com.belnofen.music.api.service.YouTubeService;
import com.belnofen.music.object.RemoteConfig;
import com.belnofen.music.utils.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetChannels {

    public void call(String accessToken, CallBack callBack){
        ServiceGenerator.setBaseURL(YouTubeService.baseURL);
        YouTubeService service = ServiceGenerator.createService(YouTubeService.class);

        // Arguments are passed by position to YouTubeService.channels, so their order must match
        // that method's parameters.
        Call<ChannelsResponse> call = service.channels("true", "contentDetails", accessToken, RemoteConfig.YOUTUBE_DEVELOPER_KEY);
        enqueue(call, callBack);
    }

    private void enqueue(Call<ChannelsResponse> call, final CallBack callBack){
        call.enqueue(new Callback<ChannelsResponse>() {
            @Override
            public void onResponse(Call<ChannelsResponse> call, Response<ChannelsResponse> response) {
                if (response.isSuccessful()){
                    ChannelsResponse channelsResponse = response.body();
                    if (channelsResponse != null){
                        callBack.onSuccess(channelsResponse);
                    }else {
                        callBack.onFailure(new ErrorObject(StatusCode.DATA_ERROR, ""));
                    }
                }else {
                    callBack.onFailure(new ErrorObject(response.code(), ""));
                }
            }

            @Override
            public void onFailure(Call<ChannelsResponse> call, Throwable t) {
                if (t.getMessage() != null)
                    LogUtil.e(t.getMessage());
                // The message may be null here; only the log call is guarded against that.
                callBack.onFailure(new ErrorObject(StatusCode.UNKNOWN_ERROR, t.getMessage()));
            }
        });
    }

    public interface CallBack{
        void onSuccess(ChannelsResponse channelsResponse);
        void onFailure(ErrorObject errorObject);
    }
}
