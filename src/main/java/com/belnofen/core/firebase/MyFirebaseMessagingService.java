/*
 * Receives Firebase Cloud Messaging callbacks and only logs them: a refreshed registration token,
 * and for each message its sender, its data map when not empty and its notification body when
 * present. No message is shown or stored here.
 */
package com.belnofen.core.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belnofen.core.util.LogUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        // The token is only logged and is not sent anywhere from this method.
        LogUtil.d("Refreshed token: " + s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        LogUtil.d("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtil.d("Message data payload: " + remoteMessage.getData());
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LogUtil.d("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
