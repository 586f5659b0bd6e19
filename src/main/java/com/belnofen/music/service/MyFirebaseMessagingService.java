/*
 * Handles incoming Firebase Cloud Messaging messages: a message with a data payload is passed to
 * NotificationHelp.sendNotification, and a notification payload's body is only logged. A message
 * can carry both, and then both branches run. onNewToken only calls the superclass.
 */
package com.belnofen.music.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music_v2.help.NotificationHelp;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.d("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtil.d("Message data payload: " + remoteMessage.getData());
            NotificationHelp.sendNotification(this, remoteMessage);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }
}
