/* Stand-in for the YouTube Android Player API: the outcomes of its service check. */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING
}
