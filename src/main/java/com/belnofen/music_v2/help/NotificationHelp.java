/*
 * Turns an incoming Firebase Cloud Messaging message into one system notification.
 * sendNotification takes the title and body from the message's notification part and chooses what
 * a tap opens from its data map. On Android O and later it first registers a low-importance
 * channel, then builds and posts the notification. Every notification is posted under the same id,
 * so a newer message replaces the one still showing instead of stacking beside it.
 */
package com.belnofen.music_v2.help;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.RemoteMessage;
import com.belnofen.music.R;
import com.belnofen.music.activity.MainActivity;
import com.belnofen.music.utils.LogUtil;

import java.util.Map;

public class NotificationHelp {

    /**
     * Serves as the notification id and, turned into a string, as the channel id; because notify
     * always passes this one value, each new notification replaces the previous one.
     */
    private final static int FCM_ID = 1;

    /**
     * Lollipop (API 21) and later get the white-silhouette drawable; older releases get the other
     * one.
     */
    private static int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher_notification_w : R.drawable.ic_launcher_notification;
    }

    public static void sendNotification(final Context context, RemoteMessage remoteMessage) {
        // A message with only a data payload has no notification part, and so no title or body.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = notification != null ? notification.getTitle() : null;
        String body = notification != null ? notification.getBody() : null;
        Map<String, String> data = remoteMessage.getData();

        LogUtil.d("Message data payload: " + data);

        // A tap opens MainActivity by default. If the data map has a "url" key, an ACTION_VIEW
        // intent for that URI replaces it, so the tap opens whatever app handles that address.
        Intent intent = new Intent(context, MainActivity.class);
        if (data.containsKey("url")) {
            String url = data.get("url");
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, a PendingIntent that matches an earlier one
        // is reused, and its extras are replaced by this intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O on, a notification must name a channel. Creating a channel with an id that
            // already exists keeps that channel, so repeating this for every message is harmless.
            NotificationChannel mChannel = new NotificationChannel(String.valueOf(FCM_ID), "Channel" + FCM_ID, NotificationManager.IMPORTANCE_LOW);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setShowBadge(true);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
        }

        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The builder must carry the same channel id created above, or O and later will not
            // show the notification.
            notificationBuilder = new Notification.Builder(context, String.valueOf(FCM_ID));
        } else {
            notificationBuilder = new Notification.Builder(context);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder.setSmallIcon(getNotificationIcon());
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);

        // Posting is skipped if the system service lookup returns null.
        if (null != notificationManager) {
            notificationManager.notify(FCM_ID, notificationBuilder.build());
        }
    }
}
