package com.belnofen.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.belnofen.music.AppRule;
import com.belnofen.music.R;
import com.belnofen.stubs.StorePageServer;

import static com.belnofen.music.AppRule.waitFor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** About: the update check against the store page stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Rule
    public AppRule app = new AppRule();


    @Test
    public void aNewerStoreVersionOffersTheUpdateAndTheSameOneDoesNot() throws Exception {
        StorePageServer store = new StorePageServer();
        store.start(0);
        store.setProperties();
        // The finally block stops the server even when an assertion fails.
        try {
            AboutActivity about = app.start(AboutActivity.class, null).get();
            // 3.3.7 is the base that every store version below is compared with.
            assertEquals("3.3.7", ((android.widget.TextView) about.findViewById(R.id.tvVersionName)).getText().toString());
            System.setProperty("onemusic.storeVersion", "3.3.7");
            about.findViewById(R.id.rltVersion).performClick();
            // The check ends in background work, so waitFor idles the main looper every 50 ms, for
            // at most 100 rounds, until the toast appears.
            waitFor(() -> about.getString(R.string.no_updates_available).equals(ShadowToast.getTextOfLatestToast()));

            System.setProperty("onemusic.storeVersion", "3.4.0");
            about.findViewById(R.id.rltVersion).performClick();
            // 3.4.0 is above 3.3.7, so the dialog must show the update_tips message.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(about.getString(R.string.update_tips), org.robolectric.Shadows.shadowOf(update).getMessage().toString());

            // A store version with one label more than the installed one is newer too.
            update.dismiss();
            System.setProperty("onemusic.storeVersion", "3.3.7.1");
            about.findViewById(R.id.rltVersion).performClick();
            // Waiting for a dialog other than the dismissed one keeps the earlier dialog from
            // meeting this condition.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != update && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            store.stop();
        }
    }

    @Test
    public void theVersionAndTheRateAndFeedbackLinks() {
        AboutActivity about = app.start(AboutActivity.class, null).get();
        assertEquals("75", ((android.widget.TextView) about.findViewById(R.id.tvVersionNumber)).getText().toString());
        about.findViewById(R.id.rltComment).performClick();
        assertEquals("market://details?id=com.belnofen.music",
                org.robolectric.Shadows.shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.rltIssueResponses).performClick();
        // For the feedback row only the ACTION_VIEW action is checked, not its target.
        assertEquals(android.content.Intent.ACTION_VIEW, org.robolectric.Shadows.shadowOf(about).getNextStartedActivity().getAction());
    }
}
