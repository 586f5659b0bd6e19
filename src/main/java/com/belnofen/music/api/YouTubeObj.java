/*
 * Gson-mapped holder for a YouTube response's kind, search keyword and page tokens, matched by
 * their serialized names.
 */
package com.belnofen.music.api;

import com.google.gson.annotations.SerializedName;

public class YouTubeObj {
    @SerializedName("kind")
    private String kind;
    @SerializedName("encodeKeyword")
    private String encodeKeyword;
    @SerializedName("nextPageToken")
    private String nextPageToken;
    @SerializedName("prevPageToken")
    private String prevPageToken;
}
