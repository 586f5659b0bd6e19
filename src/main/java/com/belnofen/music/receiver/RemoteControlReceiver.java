/*
 * Receives media button broadcasts and maps one key press to PlayerManager: the headset hook and
 * the play, pause and play/pause keys all toggle playback, while next and previous skip.
 */
package com.belnofen.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.belnofen.music.manager.PlayerManager;

/**
 * Media buttons of a headset or a remote: play/pause, next and previous.
 */
public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // A press arrives as both ACTION_DOWN and ACTION_UP; acting on DOWN only makes one press
        // one command. A missing key event is ignored.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            // Play and pause are not told apart: pressing play while music plays pauses it.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                PlayerManager.playOrPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                PlayerManager.next();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                PlayerManager.previous();
                break;
            default:
                break;
        }
    }
}
