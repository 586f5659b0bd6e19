/*
 * Keeps one static, app-wide list of MusicListCallback listeners and passes each new
 * current-position value to every registered listener, in registration order.
 */
package com.belnofen.music.manager;

import com.belnofen.music.callback.MusicListCallback;

import java.util.ArrayList;

// MusicListCallback.java 的訊息傳遞管理程式
public class MusicListManager {
  private static ArrayList<MusicListCallback> callbackList =
      new ArrayList<MusicListCallback>();

  public MusicListManager() {}

  public static void register(MusicListCallback listCallback) {
    // Duplicates are not checked, so a listener registered twice is called twice per update.
    callbackList.add(listCallback);
  }

  public static void unregister(MusicListCallback listCallback) {
    callbackList.remove(listCallback);
  }

  public static void setCurrentMusicPosition(int position) {
    for (MusicListCallback callback : callbackList) {
      callback.setCurrentMusicPosition(position);

    }
  }
}
