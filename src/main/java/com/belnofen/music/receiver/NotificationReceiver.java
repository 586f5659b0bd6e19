/*
 * Broadcast receiver for the playback notification's buttons, and the target of a stop timer's
 * alarm. Each action maps to one PlayerManager call; close also stops the three playback services,
 * removes the notification and calls OneMusicApp.killAll. Actions are compared with equals, so an
 * intent with no action or an unknown one does nothing.
 */
package com.belnofen.music.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnofen.music.OneMusicApp;
import com.belnofen.music.manager.PlayerManager;
import com.belnofen.music.service.FloatService;
import com.belnofen.music.service.MediaPlayerService;
import com.belnofen.music.service.YoutubePlayerService;
import com.belnofen.music.view.NotificationView;

/**
 * The buttons of the playback notification. Close stops playback and the app.
 */
public class NotificationReceiver extends BroadcastReceiver {
    /**
     * An intent for this receiver must carry one of these strings exactly; TimerSetActivity sends
     * ACTION_CLOSE for a stop timer.
     */
    public static final String ACTION_CLOSE = "com.belnofen.music.action.CLOSE";
    public static final String ACTION_PLAY_OR_PAUSE = "com.belnofen.music.action.PLAY_OR_PAUSE";
    public static final String ACTION_NEXT = "com.belnofen.music.action.NEXT";
    public static final String ACTION_PREVIOUS = "com.belnofen.music.action.PREVIOUS";

    /**
     * Set by whoever shows a notification.
     */
    public static NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PLAY_OR_PAUSE.equals(action)) {
            PlayerManager.playOrPause();
        } else if (ACTION_NEXT.equals(action)) {
            PlayerManager.next();
        } else if (ACTION_PREVIOUS.equals(action)) {
            PlayerManager.previous();
        } else if (ACTION_CLOSE.equals(action)) {
            // Close runs in order: stop the player, stop the services, remove the notification,
            // then killAll. stopService on a service that is not running does nothing, so all
            // three are stopped whichever player was in use.
            PlayerManager.stop();
            context.stopService(new Intent(context, MediaPlayerService.class));
            context.stopService(new Intent(context, YoutubePlayerService.class));
            context.stopService(new Intent(context, FloatService.class));
            NotificationView.removeNotification(context, NotificationView.Notification_ID);
            OneMusicApp.killAll();
        }
    }
}
