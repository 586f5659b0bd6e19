/*
 * Checks playback end to end through the app's own classes under Robolectric, with no real audio.
 * Songs are tiny files registered with the shadow media player for their lengths, inserted into
 * the current play list and tapped in the song list. Each action is followed by idling the main
 * looper and running started services, because the player in MediaPlayerService acts only when its
 * intents run. The checks read MediaPlayerService.mediaPlayer, SongDao's current song and the
 * saved preferences.
 */
package com.belnofen.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;


import com.belnofen.music.AppRule;
import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.SharedPreferencesManager;
import com.belnofen.music.activity.MainActivity;
import com.belnofen.music.media.MediaDuration;
import com.belnofen.music.receiver.NotificationReceiver;
import com.belnofen.music.receiver.RemoteControlReceiver;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.music.view.NotificationView;
import com.belnofen.music_v2.eventbox.EventManager;
import com.belnofen.music_v2.fragment.SongListFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Playback through the app's own classes: the song list, PlayerManager, MediaPlayerService and the player controls. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public AppRule app = new AppRule();

    private MainActivity main;

    /** Three songs of 200, 150 and 100 seconds in the current play list. */
    @Before
    public void start() throws Exception {
        // Set before the app starts, so this address points at the local machine.
        System.setProperty("onemusic.mojimUrl", "http://127.0.0.1:9");
        main = app.startMain();
        // Lengths of 200, 150 and 100 seconds show as 03:20, 02:30 and 01:40.
        int[] seconds = {200, 150, 100};
        for (int i = 0; i < seconds.length; i++) {
            File file = folder.newFile("song" + i + ".mp3");
            // The bytes are arbitrary; the shadow player takes the length from the MediaInfo
            // registered for the path.
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(seconds[i] * 1000, 0));
            addSong("song" + i + ".mp3", file.getPath(), seconds[i]);
        }
        // Refreshed so the three rows exist before any test taps one.
        EventManager.updateMusicList();
        ShadowLooper.idleMainLooper();
    }

    private static void addSong(String name, String path, int seconds) {
        MusicInfo song = new MusicInfo();
        song.setName(name);
        song.setPath(path);
        song.setType(1);
        song.setLen(MediaDuration.getMp3Time(seconds * 1000L));
        song.setTableName(SongDao.getCurrentDBPlayListTableName());
        OneMusicApp.getDaoSession().getMusicInfoDao().insert(song);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idle and runServices let the click's posted work and service intents finish before the
        // caller checks.
        ShadowLooper.idleMainLooper();
        app.runServices();
    }

    private String playing() {
        return SongDao.getCurrentMusicInfo().getName();
    }

    private int position() {
        return MediaPlayerService.mediaPlayer.getCurrentPosition();
    }

    private void songEnds() {
        // Fires the completion listener as if the song reached its end; the play mode then decides
        // what follows.
        shadowOf(MediaPlayerService.mediaPlayer).invokeCompletionListener();
        ShadowLooper.idleMainLooper();
        app.runServices();
    }

    @Test
    public void aTappedSongPlaysWithItsLengthProgressAndNotification() {
        // Every row is marked selected first, so the count below shows that a tap clears the
        // others.
        for (MusicInfo song : SongDao.getCurrentDBSongList()) {
            song.setIsSelected(true);
            OneMusicApp.getDaoSession().getMusicInfoDao().update(song);
        }
        app.tapSong(main, 0);
        // The tapped song is the only one selected.
        assertEquals(1, OneMusicApp.getDaoSession().getMusicInfoDao().queryBuilder()
                .where(com.belnofen.music.sqlite.MusicInfoDao.Properties.IsSelected.eq(true)).count());
        app.tapSong(main, 1);
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        assertEquals("song1.mp3", playing());
        assertEquals("02:30", ((TextView) main.findViewById(R.id.tvMaxDuration)).getText().toString());
        // Two seconds of looper time while playing move the progress bar past 0.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(((SeekBar) main.findViewById(R.id.sbPlaybackProgress)).getProgress() > 0);
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(NotificationView.Notification_ID));
    }

    @Test
    public void playPauseNextPreviousSkipsAndSeeking() {
        app.tapSong(main, 0);
        click(R.id.ibPlay);
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
        click(R.id.ibPlay);
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());

        // Next from song0 gives song1; two previous steps reach song0 and then wrap to song2, the
        // last.
        click(R.id.ibNext);
        assertEquals("song1.mp3", playing());
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        click(R.id.ibPrevious);
        click(R.id.ibPrevious);
        assertEquals("song2.mp3", playing());

        click(R.id.ibPlay); // paused, so the clock moving on between a seek and its check moves no position
        SeekBar progress = main.findViewById(R.id.sbPlaybackProgress);
        // Called with fromUser true, as a drag to 40 s would.
        shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 40000, true);
        app.runServices();
        assertEquals(40000, position());
        // The bar is kept at the player's position before each long press; next moves 30 s on
        // (40000 to 70000) and previous 30 s back.
        progress.setProgress(40000);
        main.findViewById(R.id.ibNext).performLongClick();
        app.runServices();
        assertEquals(70000, position());
        progress.setProgress(70000);
        main.findViewById(R.id.ibPrevious).performLongClick();
        app.runServices();
        assertEquals(40000, position());
    }

    private void chooseMode(int item) {
        // The mode button opens a popup menu, and the item is picked by its menu id.
        click(R.id.btMode);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theFivePlayModesAreSavedAndDecideWhatFollowsASong() {
        app.tapSong(main, 2);
        // Starting on the last song, in order of play, its end shows the last-song toast and keeps
        // song2 current.
        chooseMode(R.id.menuOrderOfPlay);
        songEnds();
        assertEquals(main.getString(R.string.last_song), ShadowToast.getTextOfLatestToast());
        assertEquals("song2.mp3", playing());

        // Loop play wraps from song2 to song0 and keeps playing.
        chooseMode(R.id.menuLoopPlay);
        songEnds();
        assertEquals("song0.mp3", playing());
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());

        chooseMode(R.id.menuSingleCycle);
        songEnds();
        assertEquals("song0.mp3", playing());
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());

        // Single play keeps song0 current but stops, unlike single cycle above.
        chooseMode(R.id.menuSinglePlay);
        songEnds();
        assertEquals("song0.mp3", playing());
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());

        chooseMode(R.id.menuShuffle);
        java.util.Set<String> shuffled = new java.util.HashSet<>();
        // 60 ends must reach all three songs; if each pick were uniform over three, a song would
        // be missed about 3 × (2/3)^60 ≈ 8 × 10^-11 of the time.
        for (int i = 0; i < 60; i++) {
            songEnds();
            shuffled.add(playing());
        }
        assertEquals(3, shuffled.size());
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        // Shuffle is saved as mode 4; playerMode is set to 2 before a restart, so a 4 afterwards
        // can only come from the saved mode.
        assertEquals(4, SharedPreferencesManager.getMode(main));
        SongListFragment.playerMode = 2;
        app.start(MainActivity.class, new Intent(main, MainActivity.class));
        assertEquals(4, SongListFragment.playerMode);
    }

    @Test
    public void theLastSongAndPositionResumeUnlessATimerStartsTheApp() {
        app.tapSong(main, 1);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        app.close();
        int saved = SharedPreferencesManager.getMediaPlayerCurrentPosition(main);
        assertTrue(saved > 0);
        // The current song is cleared, so the restart must take song1 and its position from what
        // close saved.
        SongDao.setCurrentMusicInfo(null);
        app.start(MainActivity.class, new Intent(main, MainActivity.class));
        app.runServices();
        assertEquals("song1.mp3", playing());
        assertEquals(saved, position());

        // A start with launchType 1 starts no MediaPlayerService.
        app.start(MainActivity.class, new Intent(main, MainActivity.class).putExtra("launchType", 1));
        for (Intent started; (started = shadowOf(main.getApplication()).getNextStartedService()) != null; ) {
            assertFalse(started.getComponent().getClassName().equals(MediaPlayerService.class.getName()));
        }
    }

    @Test
    public void volumeBarMuteAndVolumeKeys() {
        AudioManager audio = main.getSystemService(AudioManager.class);
        SeekBar volume = main.findViewById(R.id.sbAudioVolume);
        // The bar sets the music stream volume; the volume button mutes to 0 and a second press
        // brings back 9.
        volume.setProgress(9);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.ibVolume);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.ibVolume);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The volume is set to 4 outside the screen, and after the volume-up key the bar reads 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        ShadowLooper.idleMainLooper();
        assertEquals(4, volume.getProgress());

        // A mute sent to the player stays when the screen comes back.
        EventManager.mute();
        ShadowLooper.idleMainLooper();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        app.foreground(main, false);
        app.foreground(main, true);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void notificationAndHeadsetButtonsAndAMissingFile() {
        app.tapSong(main, 0);
        Context context = main.getApplicationContext();
        // The receivers are called directly: the notification's play/pause pauses, its next gives
        // song1, and a media-button next gives song2.
        new NotificationReceiver().onReceive(context, new Intent(NotificationReceiver.ACTION_PLAY_OR_PAUSE));
        ShadowLooper.idleMainLooper();
        app.runServices();
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
        new NotificationReceiver().onReceive(context, new Intent(NotificationReceiver.ACTION_NEXT));
        ShadowLooper.idleMainLooper();
        app.runServices();
        assertEquals("song1.mp3", playing());
        new RemoteControlReceiver().onReceive(context, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        ShadowLooper.idleMainLooper();
        app.runServices();
        assertEquals("song2.mp3", playing());

        // A row whose file does not exist, row 3 after the refresh.
        addSong("gone.mp3", folder.getRoot() + "/gone.mp3", 10);
        EventManager.updateMusicList();
        ShadowLooper.idleMainLooper();
        app.tapSong(main, 3);
        assertEquals(main.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
        // Nothing is loaded, so play/pause looks for the file again and plays nothing.
        ShadowToast.reset();
        click(R.id.ibPlay);
        assertEquals(main.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals("gone.mp3", playing());
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
    }
}
