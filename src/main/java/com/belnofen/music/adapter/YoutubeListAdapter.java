/*
 * Fills a ListView with YouTube results, each row showing a thumbnail, title and duration with
 * play and add buttons. getView reuses a YoutubeInfo as the row's view holder, kept as the view
 * tag, and builds new listeners bound to the current list entry on every call. The play button
 * opens the standalone YouTube player for a video or a playlist. The add button turns a video, or
 * every video of a playlist fetched through YoutubeAPI, into MusicInfo records handed to
 * EventManager.addMusic.
 */
package com.belnofen.music.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.belnofen.music.R;
import com.belnofen.music.api.YoutubeAPI;
import com.belnofen.music.event.TextViewClick;
import com.belnofen.music.media.MediaDuration;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music.youtube.YoutubeInfo;
import com.belnofen.music_v2.eventbox.EventManager;

import java.util.List;

public class YoutubeListAdapter extends BaseAdapter {

	private Activity context;
	private List<YoutubeInfo> youtubeVideoList;
	private LayoutInflater myInflater;

	public YoutubeListAdapter(Activity c, List<YoutubeInfo> videoList) {

		context = c;
		myInflater = LayoutInflater.from(c);

		youtubeVideoList = videoList;
	}

	/**
	 * Only replaces the list reference; it does not call notifyDataSetChanged, so the caller has
	 * to.
	 */
	public void setList(List<YoutubeInfo> videoList) {
		youtubeVideoList = videoList;
	}

	@Override
	public int getCount() {
		return youtubeVideoList.size();
	}

	@Override
	public Object getItem(int position) {
		return youtubeVideoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		YoutubeInfo youtubeVideoInfo;

		// A new row caches its views in a fresh YoutubeInfo, and a recycled row gets back the one
		// stored as its tag below.
		if (convertView == null) {

			convertView = myInflater.inflate(R.layout.youtube_list_item, null);

			youtubeVideoInfo = new YoutubeInfo();

			youtubeVideoInfo.ivThumbnail = convertView.findViewById(R.id.ivThumbnail);
			youtubeVideoInfo.tvDescription = convertView.findViewById(R.id.tvTitle);
			youtubeVideoInfo.ibPlay = convertView.findViewById(R.id.ibPlay);
			youtubeVideoInfo.ibAdd = convertView.findViewById(R.id.ibAdd);
			youtubeVideoInfo.progressBar = convertView.findViewById(R.id.progressBar);
			youtubeVideoInfo.tvDuration = convertView.findViewById(R.id.tvDuration);
		} else
			youtubeVideoInfo = (YoutubeInfo) convertView.getTag();

		YoutubeInfo youtubeVideoMap = youtubeVideoList.get(position);
		Glide.with(context).load(youtubeVideoMap.highThumbnailURL).into(youtubeVideoInfo.ivThumbnail);
		// Listeners are replaced on every bind, so a recycled row acts on the entry now at this
		// position and not on the one it showed before.
		youtubeVideoInfo.ibPlay.setOnClickListener(new PlayButtonClick(youtubeVideoMap));
		youtubeVideoInfo.ibAdd.setOnClickListener(new AddButtonClick(youtubeVideoMap));
		youtubeVideoInfo.tvDescription.setText(youtubeVideoMap.title);
        youtubeVideoInfo.tvDescription.setOnClickListener(
                new TextViewClick(youtubeVideoInfo.tvDescription)
        );
		// MediaDuration turns the stored duration string into display text; the same conversion
		// fills the length of added songs.
		youtubeVideoInfo.tvDuration.setText(MediaDuration.parserDuration(youtubeVideoMap.duration));
		convertView.setTag(youtubeVideoInfo);

		return convertView;
	}

	public class PlayButtonClick implements View.OnClickListener {

		private YoutubeInfo youtubeVideoInfo;

		PlayButtonClick(YoutubeInfo youtubeVideoInfo) {
			this.youtubeVideoInfo = youtubeVideoInfo;
		}

		@Override
        public void onClick(View v) {

			String videoId;
			String playlistId;
			Intent intent = null;

			// A videoId takes precedence over a playlistId. If both are empty, intent stays null
			// and nothing is played.
			if (!TextUtils.isEmpty(youtubeVideoInfo.videoId)) {

				videoId = youtubeVideoInfo.videoId;
				// Starts at 0 ms with autoplay and lightbox mode on; the playlist intent below
				// also starts at its first item.
				intent = YouTubeStandalonePlayer.createVideoIntent(context, YoutubeInfo.DEVELOPER_KEY, videoId, 0, true, true);
			} else if (!TextUtils.isEmpty(youtubeVideoInfo.playlistId)) {

				playlistId = youtubeVideoInfo.playlistId;
				intent = YouTubeStandalonePlayer.createPlaylistIntent(context, YoutubeInfo.DEVELOPER_KEY, playlistId, 0, 0, true, true);
			}

			if (intent == null) return;
			// The intent is launched only when the YouTube API service reports SUCCESS. Any other
			// result shows a toast and a log line without playing.
			if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context).equals(YouTubeInitializationResult.SUCCESS))
				context.startActivity(intent); // Call the youtube player
			else {

				Toast.makeText(context, context.getString(R.string.has_not_youtube), Toast.LENGTH_LONG).show();
				LogUtil.d("isYouTubeApiServiceAvailable == false playing the video in webview");

			}
		}
	}

	public class AddButtonClick implements View.OnClickListener {

		private YoutubeInfo youtubeInfo;

		AddButtonClick(YoutubeInfo youtubeInfo) {

			this.youtubeInfo = youtubeInfo;
		}

		@Override
		public void onClick(View v) {

			if (!TextUtils.isEmpty(youtubeInfo.videoId)) {

				MusicInfo musicInfo = new MusicInfo();
				musicInfo.setVideoId(youtubeInfo.videoId);
				musicInfo.setName(youtubeInfo.title);
				musicInfo.setLen(MediaDuration.parserDuration(youtubeInfo.duration));
				// Each added song carries the video id, title, formatted length and type 5, the
				// same fields filled for playlist items below.
				musicInfo.setType(5);

				EventManager.addMusic(musicInfo);
				Toast.makeText(context, musicInfo.getName() + context.getString(R.string.already_added_to_the_playlist),
						Toast.LENGTH_SHORT).show();

			} else if (!TextUtils.isEmpty(youtubeInfo.playlistId)) {

				// The songs are added and the toast is shown inside the callback when the response
				// arrives, not in this method.
				YoutubeAPI.getPlayListItems(context, youtubeInfo.playlistId, new YoutubeAPI.YoutubeCallback() {

					@Override
					public void onResponse(YoutubeAPI.YoutubeResult youtubeResult) {

						for (int i = 0; i < youtubeResult.youtubeVideoList.size(); i++) {

							YoutubeInfo youtubeInfo = youtubeResult.youtubeVideoList.get(i);

							MusicInfo musicInfo = new MusicInfo();
							musicInfo.setVideoId(youtubeInfo.videoId);
							musicInfo.setName(youtubeInfo.title);
							musicInfo.setLen(MediaDuration.parserDuration(youtubeInfo.duration));
							musicInfo.setType(5);

							EventManager.addMusic(musicInfo);
						}

						// The loop variable shadows the field only inside the loop, so this toast
						// names the playlist's own title, not a video's.
						Toast.makeText(context, youtubeInfo.title + context.getString(R.string.already_added_to_the_playlist),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
}
