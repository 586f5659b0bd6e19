/*
 * Signs in and loads liked videos in a chain: doInBackground fetches an OAuth token for the given
 * account and scope on a worker thread. onPostExecute, on the main thread, then uses that token to
 * request the user's channels, takes the likes playlist id from the first channel and asks
 * GetPlaylistItems for it. The token is also kept in a static field that every instance shares.
 */
package com.belnofen.music.youtube;

import android.os.AsyncTask;

import com.belnofen.music.activity.YoutubeActivity;
import com.belnofen.music.api.ErrorObject;
import com.belnofen.music.api.request.GetChannels;
import com.belnofen.music.api.request.GetPlaylistItems;
import com.belnofen.music.api.response.ChannelsResponse;
import com.belnofen.music.api.response.SearchResponse;
import com.belnofen.music.object.LiveEventBusKey;
import com.belnofen.music.utils.LogUtil;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.io.IOException;

/**
 * Gets the OAuth token of the picked Google account, then the liked-videos playlist of the
 * account's channel, and posts its first page on LiveEventBus "YoutubeList". Sign-in errors go to
 * YoutubeActivity.handleException.
 */
public class GetUsernameTask extends AsyncTask<Void, Void, String> {

    /**
     * Static, so it outlives the task; each successful sign-in overwrites it, and it stays null
     * before the first one.
     */
    private static String token;

    private final YoutubeActivity mActivity;
    private final String mEmail;
    private final String mScope;

    public GetUsernameTask(YoutubeActivity activity, String email, String scope) {
        mActivity = activity;
        mEmail = email;
        mScope = scope;
    }

    /**
     * The token of the last sign-in, for the next pages of the playlist.
     */
    public static String getToken() {
        return token;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // GoogleAuthUtil.getToken blocks on the network, which is why it runs in
            // doInBackground.
            token = GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
            return token;
        } catch (GoogleAuthException | IOException e) {
            // After the error goes to the activity, the null result tells onPostExecute to stop.
            mActivity.handleException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(final String accessToken) {
        // A null token means sign-in failed, so no channel request is made.
        if (accessToken == null) {
            return;
        }
        new GetChannels().call(accessToken, new GetChannels.CallBack() {
            @Override
            public void onSuccess(ChannelsResponse channelsResponse) {
                // An account with no channel ends the chain quietly, with nothing posted and
                // nothing logged.
                if (channelsResponse.getItems() == null || channelsResponse.getItems().isEmpty()) {
                    return;
                }
                // Only the first channel is used; its relatedPlaylists.likes gives the playlist
                // id.
                String playlistId = channelsResponse.getItems().get(0).getContentDetails().getRelatedPlaylists().getLikes();
                new GetPlaylistItems().call(accessToken, playlistId, new GetPlaylistItems.CallBack() {
                    @Override
                    public void onSuccess(SearchResponse searchResponse) {
                        LiveEventBus.get(LiveEventBusKey.YOUTUBE_LIST).post(searchResponse);
                    }

                    @Override
                    public void onFailure(ErrorObject errorObject) {
                        // A failed playlist request is only logged; no event is posted.
                        LogUtil.e(String.valueOf(errorObject));
                    }
                });
            }

            @Override
            public void onFailure(ErrorObject errorObject) {
                // A failed channel request is only logged, so the playlist is never requested.
                LogUtil.e(String.valueOf(errorObject));
            }
        });
    }
}
