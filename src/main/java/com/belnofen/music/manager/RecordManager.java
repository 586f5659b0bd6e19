/*
 * Holds a single static UpdateCallback slot. Adding a listener replaces the earlier one, removing
 * clears it, and the getter returns null when the slot is empty.
 */
package com.belnofen.music.manager;

public class RecordManager {

  private static UpdateCallback mUpdateCallback;

  public interface UpdateCallback {
    void updateUI(long currentTime, boolean isPlaying);
  }

  public static void addManagerListener(UpdateCallback mUpdateCallback) {
    RecordManager.mUpdateCallback = mUpdateCallback;
  }

  public static void removeManagerListener() {
    RecordManager.mUpdateCallback = null;
  }

  public static UpdateCallback getManagerListener() {
    return mUpdateCallback;
  }

}
