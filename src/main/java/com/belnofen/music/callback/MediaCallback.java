/*
 * Callback that receives a context, a list position and a music entry to add.
 */
package com.belnofen.music.callback;

import android.content.Context;

import com.belnofen.music.sqlite.MusicInfo;

public interface MediaCallback {

    void add(Context context, int position, MusicInfo musicInfo);

}
