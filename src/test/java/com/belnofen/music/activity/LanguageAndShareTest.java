/*
 * Checks two actions reached from MainActivity's settings. Choosing a language saves its index,
 * finishes the screen and relaunches the app through SplashActivity, and a new main screen then
 * shows its labels in that language. Sharing opens a chooser around an ACTION_SEND intent whose
 * text is the app's store page.
 */
package com.belnofen.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.belnofen.music.AppRule;
import com.belnofen.music.R;
import com.belnofen.music.SharedPreferencesManager;
import com.belnofen.music.utils.LanguageUtil;
import com.belnofen.music.utils.RestartAPPTool;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.TimeUnit;

/** The language of the app and sharing the app, from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class LanguageAndShareTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void aChosenLanguageIsSavedAndTheAppComesBackInIt() {
        MainActivity main = app.startMain();
        // English is the starting language, so the add button reads "Add" before any change.
        assertEquals("Add", ((Button) main.findViewById(R.id.btAdd)).getText().toString());
        // What the language menu does for Traditional Chinese.
        LanguageUtil.setLanguage(main, 2);
        // Restarting finishes the current screen and schedules the relaunch. The checks below
        // depend on setLanguage having saved index 2 first.
        RestartAPPTool.restartAPP(main);
        assertEquals(2, SharedPreferencesManager.getLanguage(main));
        assertTrue(main.isFinishing());
        // The relaunch goes through started services and delayed main-looper work. Both must run,
        // for up to two seconds, before the launcher intent appears.
        app.runServices();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent relaunch = shadowOf(main.getApplication()).getNextStartedActivity();
        // Other activities may have been started first, so intents are skipped until one carries
        // the launcher category.
        while (relaunch != null && !relaunch.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            relaunch = shadowOf(main.getApplication()).getNextStartedActivity();
        }
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
        MainActivity again = app.startMain();
        // The new MainActivity reads the saved index 2 and shows the add label in that language.
        assertEquals("新增", ((Button) again.findViewById(R.id.btAdd)).getText().toString());
    }

    @Test
    public void theAppIsSharedFromTheSettingsMenu() {
        MainActivity main = app.startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // performIdentifierAction runs the share item as if it had been tapped in the popup.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menuShare, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The started intent is the chooser, and the real ACTION_SEND intent is wrapped inside it
        // as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.belnofen.music", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
