/*
 * Listener contracts for song rows and playlist rows: each reports a plain row tap by position,
 * and an overflow-button tap with the row's item and position.
 */
package com.belnofen.music_v2;

import android.view.View;

import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.sqlite.PlayList;

public class ListCallback {
    public interface OnSongListListener {
        void onItemClick(View view, int position);

        void overflowOnClick(View view, MusicInfo musicInfo, int position);
    }

    public interface OnPlayListListener {
        void onItemClick(View view, int position);

        void overflowOnClick(View view, PlayList playList, int position);
    }
}
