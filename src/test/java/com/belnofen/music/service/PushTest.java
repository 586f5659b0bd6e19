/*
 * Sends push messages through MyFirebaseMessagingService under Robolectric and checks the
 * notification that each one posts. The deliver helper starts the service with a message intent
 * and reads back a posted notification. The single test checks the title, the text and where a tap
 * leads for three messages: a plain one, one with a url, and one carrying data only.
 */
package com.belnofen.music.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.belnofen.music.AppRule;
import com.belnofen.music.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push: a delivered message shows a notification that opens the app, or the message's url. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Builds and creates the service with the message as its start intent, then starts it once; it
     * returns the last of all notifications the shadow NotificationManager holds, taken as the one
     * this delivery posted.
     */
    private Notification deliver(Intent message) {
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        List<Notification> shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        return shown.get(shown.size() - 1);
    }

    @Test
    public void aMessageShowsANotificationOpeningTheAppOrItsUrl() {
        Notification plain = deliver(new Intent().putExtra("from", "sender").putExtra("kind", "news")
                .putExtra("gcm.notification.title", "Hello").putExtra("gcm.notification.body", "New songs"));
        assertEquals("Hello", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New songs", plain.extras.getString(Notification.EXTRA_TEXT));
        // Without a url, the content intent targets MainActivity by its component.
        assertEquals(MainActivity.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());

        Notification link = deliver(new Intent().putExtra("url", "https://example.com/news")
                .putExtra("gcm.notification.title", "Read").putExtra("gcm.notification.body", "More"));
        // With a url, the tap opens that address in a view intent instead.
        Intent open = shadowOf(link.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/news", open.getDataString());

        // A message with data only is shown too.
        Notification data = deliver(new Intent().putExtra("url", "https://example.com/data"));
        assertEquals("https://example.com/data", shadowOf(data.contentIntent).getSavedIntent().getDataString());
    }
}
