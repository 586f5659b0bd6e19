/*
 * Drives the app in Robolectric the way the device and the user would, from its launcher screen to
 * its main screen. First it starts three local servers, and each calls setProperties before any
 * activity is built. A bounded loop then idles the main looper and answers whatever the app
 * produced last: a permission request, a showing dialog, an overlay-settings intent or a started
 * activity. Once a screen whose class is named MainActivity runs, it prints the view tree, renders
 * a 1080 by 1920 screenshot and stops the servers.
 */
package com.belnofen.music.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.belnofen.music.activity.SplashActivity;
import com.belnofen.stubs.LyricServer;
import com.belnofen.stubs.StorePageServer;
import com.belnofen.stubs.YouTubeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, doing the host's and the user's part only: it starts the manifest's
 * launcher activity, grants the permissions that it asks for and the overlay permission when asked, follows the
 * app to the main screen, prints that screen's view tree and saves a screenshot to target/main-screen.png.
 * It first starts the lyric server stand-in on the .lrc files of -Donemusic.lyrics (default target/lyrics) and
 * the YouTube server stand-in on the catalog -Donemusic.youtubeCatalog (default target/youtube-catalog.json, made
 * empty when missing) and the store page stand-in (version -Donemusic.storeVersion), and points the app at them. Run with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        // Storage is marked mounted before anything starts, so the app sees external storage
        // available from its first screen on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File lyrics = new File(System.getProperty("onemusic.lyrics", "target/lyrics"));
        lyrics.mkdirs();
        LyricServer lyricServer = new LyricServer(lyrics);
        // Port 0 lets the server take a free port, and setProperties runs before the first
        // activity is built.
        lyricServer.start(0);
        lyricServer.setProperties();
        System.out.println("host: lyric server serving " + lyrics.getAbsolutePath());
        File catalog = new File(System.getProperty("onemusic.youtubeCatalog", "target/youtube-catalog.json"));
        // A missing catalog is written as an empty one, with no videos and no accounts.
        if (!catalog.exists()) {
            java.nio.file.Files.write(catalog.toPath(), "{\"videos\":[],\"accounts\":{}}".getBytes("UTF-8"));
        }
        YouTubeServer youTubeServer = new YouTubeServer(catalog);
        youTubeServer.start(0);
        youTubeServer.setProperties();
        System.out.println("host: YouTube server serving " + catalog.getAbsolutePath());
        StorePageServer store = new StorePageServer();
        store.start(0);
        store.setProperties();
        // setup() takes the splash screen through create, start and resume, as a launcher start
        // does.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity activity = controller.get();
        Activity main = null;
        ShadowActivity.PermissionsRequest answered = null;
        // At most 20 rounds, each answering one event, so an app needing more prompts ends the
        // loop and fails the check below. The chain handles a new permission request first, then a
        // showing dialog, then an overlay-settings intent, then any started activity.
        for (int step = 0; step < 20 && main == null; step++) {
            // Idling first lets posted work run, so what is read below is what the last answer
            // produced.
            ShadowLooper.idleMainLooper();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            Intent next = shadow.getNextStartedActivity();
            // The same PermissionsRequest object stays the last one until the app asks again, so
            // the identity check answers each request once and not on every round.
            if (request != null && request != answered) {
                answered = request;
                System.out.println("host: granting " + String.join(", ", request.requestedPermissions));
                // Granting on the application's shadow makes later permission checks pass; the
                // callback below delivers the result itself, with every entry PERMISSION_GRANTED.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                // The system's dialog pauses the screen; the result comes just before it resumes.
                controller.pause();
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                controller.resume();
            } else if (dialog != null && dialog.isShowing()) {
                System.out.println("host: the user answers yes to the overlay request");
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (next != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction())) {
                System.out.println("host: overlay permission granted");
                // The grant from the settings screen is set directly, and the pause and resume
                // stand for leaving the app and coming back.
                ShadowSettings.setCanDrawOverlays(true);
                controller.pause().resume();
            } else if (next != null && next.getComponent() != null) {
                System.out.println("host: starting " + next.getComponent().getClassName());
                // The activity is built from the started intent itself, so its extras reach it;
                // asSubclass throws if the named class is not an Activity.
                controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                activity = controller.get();
                // Only the simple name is compared, so the first started screen named MainActivity
                // ends the loop.
                if (activity.getClass().getSimpleName().equals("MainActivity")) {
                    main = activity;
                }
            }
        }
        ShadowLooper.idleMainLooper();
        if (main == null) {
            throw new AssertionError("the app did not reach its main screen");
        }
        View root = main.getWindow().getDecorView();
        print(root, "");
        // The decor view gets an exact 1080 by 1920 measure and layout before drawing, and NATIVE
        // graphics mode makes the draw put real pixels in the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A path relative to the working directory; PNG ignores the quality argument.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("host: screenshot saved to target/main-screen.png");
        lyricServer.stop();
        youTubeServer.stop();
        store.stop();
    }

    /**
     * Prints one line per view, depth first, two more spaces per level: simple class name,
     * resource entry name after # when it has an id, a TextView's text in quotes (Buttons and
     * EditTexts included), and (hidden) for INVISIBLE or GONE.
     */
    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
