/* Stand-in for Firebase Cloud Messaging: a message made from a delivery's extras. "from" is the sender,
 * "gcm.notification.title" and "gcm.notification.body" the notification, and every other extra the data. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String TITLE = "gcm.notification.title";
    private static final String BODY = "gcm.notification.body";

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.equals("from") && !key.equals(TITLE) && !key.equals(BODY) && extras.get(key) instanceof String) {
                data.put(key, extras.getString(key));
            }
        }
        return data;
    }

    /** Null when the message carries no notification title or body. */
    public Notification getNotification() {
        if (extras.getString(TITLE) == null && extras.getString(BODY) == null) {
            return null;
        }
        return new Notification(extras.getString(TITLE), extras.getString(BODY));
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
