/* Stand-in for the YouTube Android Player API: the player's intents are plain VIEW intents of the video or
 * playlist page, which the YouTube app or a browser opens. */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class YouTubeStandalonePlayer {

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis,
                                           boolean autoplay, boolean lightboxMode) {
        return view("https://www.youtube.com/watch?v=" + videoId + "&t=" + timeMillis / 1000);
    }

    public static Intent createPlaylistIntent(Activity activity, String developerKey, String playlistId, int startIndex,
                                              int timeMillis, boolean autoplay, boolean lightboxMode) {
        return view("https://www.youtube.com/playlist?list=" + playlistId + "&index=" + startIndex);
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
