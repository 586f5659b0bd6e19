/*
 * Walks the app's start path through SplashActivity using AppRule's startSplash and start helpers.
 * Granted permissions lead to exactly one MainActivity launch, while a denied permission sends the
 * user to the app's settings. A refused overlay prompt, or a newer version code in the remote
 * config, stops the splash before the main screen. The last case fills the old SQLite play_list
 * and media_list tables and checks that two launches move their rows into the greenDAO session
 * only once.
 */
package com.belnofen.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.belnofen.music.AppRule;
import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.sqlite.DbHelper;
import com.belnofen.music.sqlite.MediaListTable;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.sqlite.PlayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The start: splash, permissions, the update prompt, the old database's migration, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Each permission-result array below holds three codes, so this list is used as three entries,
     * matched by position.
     */
    private static final String[] PERMISSIONS = AppRule.PERMISSIONS;

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void grantedPermissionsOpenTheMainScreen() {
        // startSplash returns the intent the splash started next, and returns null when it starts
        // nothing, as in the update-prompt case.
        Intent next = app.startSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = app.start(MainActivity.class, next).get();
        assertNotNull(main.findViewById(R.id.recyclerView));
        assertNotNull(main.findViewById(R.id.sbPlaybackProgress));
        assertNotNull(main.findViewById(R.id.ibAdd));
    }

    @Test
    public void permissionsGrantedInTheDialogOpenTheMainScreenOnce() {
        // With overlays already allowed, the splash goes straight on after the permission result
        // instead of asking for the overlay.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<SplashActivity> controller = app.start(SplashActivity.class, null);
        SplashActivity splash = controller.get();
        // The permission dialog's intent is drained here, so the loop below counts only launches
        // that follow the grant.
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
        // Pause, grant, deliver the result and then resume, the way the system dialog wraps the
        // activity. Both the result and the resume could each start the main screen, which is why
        // the count below must be exactly one.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        splash.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.resume();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        int mains = 0;
        // Drains every started intent and counts only those aimed at MainActivity.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            mains += next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, mains);
    }

    @Test
    public void aDeniedPermissionOpensTheAppSettingsAndAnOverlayRefusalEndsTheSplash() {
        SplashActivity splash = app.start(SplashActivity.class, null).get();
        // All permissions are requested together in a single request.
        assertEquals(PERMISSIONS.length, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
        // One denial among the three grants is enough to trigger the toast, the settings intent
        // and the finish.
        splash.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(splash.getString(R.string.grant_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());

        // The second launch has every permission granted but overlays refused. It must show the
        // overlay dialog, and declining that dialog ends the splash with nothing started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(false);
        SplashActivity second = app.start(SplashActivity.class, null).get();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionInTheRemoteConfigShowsTheUpdatePrompt() throws Exception {
        // versionCode 76 is newer than the running build, so the splash stops at the prompt,
        // starts no activity, and startSplash returns null.
        app.remoteConfig("versionCode=76\nisOpenBilling=true\n");
        assertNull(app.startSplash());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        // An empty config removes the newer version, so the same start path reaches MainActivity.
        app.remoteConfig("");
        Intent next = app.startSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void oldPlayListsAndSongsMoveToGreenDaoOnce() {
        // Opens the old SQLite database with version 1. It receives one play_list row whose
        // tableName points at a per-list song table.
        SQLiteDatabase old = DbHelper.getDatabase(RuntimeEnvironment.getApplication(), 1);
        ContentValues list = new ContentValues();
        list.put("name", "Old list");
        list.put("tableName", "media_list_3");
        old.insert("play_list", null, list);
        // MediaListTable is constructed for media_list_3 before the song insert, which depends on
        // that table existing.
        new MediaListTable(RuntimeEnvironment.getApplication(), "media_list_3");
        ContentValues song = new ContentValues();
        song.put("name", "Song");
        song.put("path", "/sdcard/song.mp3");
        song.put("len", "03:35");
        song.put("type", 1);
        old.insert("media_list_3", null, song);

        // Two launches run the migration path twice. The single play list and single song found
        // below show that the second run adds no duplicates.
        app.startSplash();
        app.startSplash();

        List<PlayList> playLists = OneMusicApp.getDaoSession().getPlayListDao().loadAll();
        assertEquals(1, playLists.size());
        assertEquals("Old list", playLists.get(0).getName());
        List<MusicInfo> songs = OneMusicApp.getDaoSession().getMusicInfoDao().loadAll();
        assertEquals(1, songs.size());
        // The migrated song keeps its old table name, which is what links it to its play list.
        assertEquals("media_list_3", songs.get(0).getTableName());
        assertEquals("/sdcard/song.mp3", songs.get(0).getPath());
        assertEquals("03:35", songs.get(0).getLen());
    }
}
