package com.belnofen.music.youtube;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A YouTube video or playlist as a list row shows it, with the row's views. DEVELOPER_KEY is the
 * YouTube Data API key of the remote config.
 */
public class YoutubeInfo {
    public static String DEVELOPER_KEY = "";

    public String videoId, playlistId, kind, publishedAt, title, channelId, description;
    public String defaultThumbnailURL, mediumThumbnailURL, highThumbnailURL;
    public String duration, dimension, definition;

    public ImageView ivThumbnail;
    public TextView tvDescription, tvDuration;
    public ImageButton ibPlay, ibAdd;
    public ProgressBar progressBar;
}
