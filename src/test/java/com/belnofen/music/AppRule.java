package com.belnofen.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;

import com.belnofen.music.activity.MainActivity;
import com.belnofen.music.activity.SplashActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the host's part for a test, as the device would: starts the splash with the permissions and the overlay
 * granted, runs the services that the app starts, and at the end destroys what it started, so that no screen of
 * one test still listens on the event bus in the next.
 */
public class AppRule extends ExternalResource {

    public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    @Override
    protected void before() {
        EventBus.getDefault().removeAllStickyEvents();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new process: nothing fetched from the remote config yet.
        com.belnofen.music.object.RemoteConfig.isOpenBilling = false;
        com.belnofen.music.object.RemoteConfig.isOpenAd = false;
        // The VM of a device: Retrofit then calls back on the main thread, as on Android.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /** Lets the app's background work and main thread run until done holds, for five seconds at most. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    /** The remote config that the next fetch reads: a properties file named by FirebaseRemoteConfig's setting. */
    public void remoteConfig(String properties) throws java.io.IOException {
        java.io.File config = java.io.File.createTempFile("remote-config", ".properties");
        config.deleteOnExit();
        java.nio.file.Files.write(config.toPath(), properties.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        System.setProperty(com.google.firebase.remoteconfig.FirebaseRemoteConfig.CONFIG_FILE_PROPERTY, config.getPath());
    }

    @Override
    protected void after() {
        System.clearProperty(com.google.firebase.remoteconfig.FirebaseRemoteConfig.CONFIG_FILE_PROPERTY);
        close();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** The app is closed: its screens and the services that it started end, so nothing of this run ticks on. */
    public void close() {
        for (ActivityController<?> controller : activities) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    public <T extends android.app.Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Starts the splash with the permissions and the overlay granted; the intent it starts next, if any. */
    public Intent startSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        return shadowOf(start(SplashActivity.class, null).get()).getNextStartedActivity();
    }

    public MainActivity startMain() {
        return start(MainActivity.class, startSplash()).get();
    }

    /** The activity goes behind another app (false) or comes back (true); the services get what it sent. */
    public void foreground(android.app.Activity activity, boolean front) {
        for (ActivityController<?> controller : activities) {
            if (controller.get() == activity) {
                if (front) {
                    controller.resume();
                } else {
                    controller.pause();
                }
                runServices();
            }
        }
    }

    /** The row at position of the main screen's song list, laid out so that it is there. */
    public static android.view.View songRow(MainActivity main, int position) {
        androidx.recyclerview.widget.RecyclerView songs = main.findViewById(R.id.songListFrameLayout).findViewById(R.id.recyclerView);
        songs.measure(0, 0);
        songs.layout(0, 0, 1000, 2000);
        return songs.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the song at position, as the user does to play it, and runs what that starts. */
    public void tapSong(MainActivity main, int position) {
        songRow(main, position).performClick();
        ShadowLooper.idleMainLooper();
        runServices();
    }

    /** Each service that the app started gets its commands; stopped ones are destroyed. */
    public void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type;
            try {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            services.computeIfAbsent(type, t -> Robolectric.buildService(type).create()).withIntent(intent).startCommand(0, 1);
            ShadowLooper.idleMainLooper();
        }
    }
}
