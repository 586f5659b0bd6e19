package com.belnofen.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.activity.LaunchTest;
import com.belnofen.music.activity.MainActivity;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.music.view.NotificationView;
import com.belnofen.music_v2.eventbox.EventManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Playback through the app's own classes: the song list, PlayerManager, MediaPlayerService and the player controls. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity main;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    /** Three songs of 200, 150 and 100 seconds in the current play list. */
    @Before
    public void start() throws Exception {
        System.setProperty("onemusic.mojimUrl", "http://127.0.0.1:9");
        main = Robolectric.buildActivity(MainActivity.class, LaunchTest.startSplash()).setup().get();
        ShadowLooper.idleMainLooper();
        int[] seconds = {200, 150, 100};
        for (int i = 0; i < seconds.length; i++) {
            File file = folder.newFile("song" + i + ".mp3");
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(seconds[i] * 1000, 0));
            MusicInfo song = new MusicInfo();
            song.setName("song" + i + ".mp3");
            song.setPath(file.getPath());
            song.setType(1);
            song.setLen(com.belnofen.music.media.MediaDuration.getMp3Time(seconds[i] * 1000L));
            song.setTableName(SongDao.getCurrentDBPlayListTableName());
            OneMusicApp.getDaoSession().getMusicInfoDao().insert(song);
        }
        EventManager.updateMusicList();
        ShadowLooper.idleMainLooper();
    }

    /** The host's part: each service the app starts gets its commands. */
    private void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> type;
            try {
                type = Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ServiceController<? extends Service> controller = services.computeIfAbsent(type,
                    t -> Robolectric.buildService(t.asSubclass(Service.class)).create());
            controller.withIntent(intent).startCommand(0, 1);
            ShadowLooper.idleMainLooper();
        }
    }

    private void tapSong(int position) {
        RecyclerView songs = main.findViewById(R.id.songListFrameLayout).findViewById(R.id.recyclerView);
        songs.measure(0, 0);
        songs.layout(0, 0, 1000, 2000);
        songs.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        runServices();
    }

    @Test
    public void aTappedSongPlaysWithItsLengthProgressAndNotification() {
        tapSong(1);
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        assertEquals("song1.mp3", SongDao.getCurrentMusicInfo().getName());
        assertEquals("02:30", ((TextView) main.findViewById(R.id.tvMaxDuration)).getText().toString());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(((SeekBar) main.findViewById(R.id.sbPlaybackProgress)).getProgress() > 0);
        NotificationManager notifications = (NotificationManager) main.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(NotificationView.Notification_ID));
    }
}
