/*
 * Builds the ongoing playback notification from the notification_view RemoteViews layout, titled
 * with the song that SongDao.getCurrentPlayMusicInfo returns, and posts it under Notification_ID.
 * When a service is passed, the same notification also becomes that service's foreground
 * notification. The NotificationManager it obtains is stored in NotificationReceiver's static
 * field, and removeNotification cancels any notification by its id.
 */
package com.belnofen.music.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.belnofen.music.R;
import com.belnofen.music.activity.MainActivity;
import com.belnofen.music.receiver.NotificationReceiver;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.music.utils.LogUtil;

/**
 * The playback notification: the current song with previous, play/pause, next and close buttons,
 * each sent to NotificationReceiver. Showing it puts the service in the foreground.
 */
public class NotificationView {
    /**
     * notify and startForeground use this same id, so the foreground call reuses the notification
     * just posted rather than adding a second one.
     */
    public static int Notification_ID = 1;
    /**
     * Differs from Notification_ID, so a notification posted under it does not replace the
     * playback one.
     */
    public static int Notification_FLOAT_ID = 3;

    public static void showNotification(Context context, Service service) {
        NotificationReceiver.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8 (O); IMPORTANCE_LOW shows the
        // notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1", "OneMusic", NotificationManager.IMPORTANCE_LOW);
            NotificationReceiver.notificationManager.createNotificationChannel(channel);
        }
        // Tapping the notification body opens MainActivity; FLAG_UPDATE_CURRENT updates an
        // existing PendingIntent with request code 0 instead of making a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        MusicInfo musicInfo = SongDao.getCurrentPlayMusicInfo();
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
        // With no current song, the title falls back to "OneMusic".
        remoteView.setTextViewText(R.id.tvTitle, musicInfo == null ? "OneMusic" : musicInfo.getName());
        remoteView.setOnClickPendingIntent(R.id.ibPrevious, action(context, NotificationReceiver.ACTION_PREVIOUS));
        remoteView.setOnClickPendingIntent(R.id.ibPlay, action(context, NotificationReceiver.ACTION_PLAY_OR_PAUSE));
        remoteView.setOnClickPendingIntent(R.id.ibNext, action(context, NotificationReceiver.ACTION_NEXT));
        remoteView.setOnClickPendingIntent(R.id.ibClose, action(context, NotificationReceiver.ACTION_CLOSE));

        // The channel id "1" must match the channel created above, or Android 8 and later have no
        // channel for the notification.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, "1") : new Notification.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setTicker("OneMusic");
        builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_launcher_notification_w : R.drawable.ic_launcher_notification);
        // Ongoing, so the user cannot swipe it away.
        builder.setOngoing(true);
        builder.setContent(remoteView);
        Notification notification = builder.build();

        NotificationReceiver.notificationManager.notify(Notification_ID, notification);
        // With a null service the notification is only posted and nothing is moved to the
        // foreground.
        if (service != null) {
            LogUtil.d("startForeground");
            service.startForeground(Notification_ID, notification);
        }
    }

    public static void removeNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    private static PendingIntent action(Context context, String action) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction(action);
        // All four buttons share request code 0 but have different actions, and Android tells
        // PendingIntents apart by their intent's action, so each button keeps its own broadcast.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }
}
