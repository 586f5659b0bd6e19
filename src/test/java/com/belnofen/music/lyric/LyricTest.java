/*
 * Checks the lyric features end to end under Robolectric: lyrics looked up from a local
 * LyricServer and saved for the song, the scrolling list on the main screen, the floating window,
 * the editor, importing a local file, the lyric settings and the manual search screen. One server
 * serves .lrc files from a temporary folder for the whole class. Each test writes the files it
 * needs there, named as artist - title. Songs are real tagged MP3 files registered with the shadow
 * media classes, put in the current play list and played through PlayerManager. Lookups finish
 * later, so the checks poll with waitFor.
 */
package com.belnofen.music.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.music.App;
import com.belnofen.music.AppRule;
import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.activity.FileManagerActivity;
import com.belnofen.music.activity.LyricActivity;
import com.belnofen.music.activity.LyricListActivity;
import com.belnofen.music.activity.MainActivity;
import com.belnofen.music.activity.SettingsActivity;
import com.belnofen.music.manager.PlayerManager;
import com.belnofen.music.service.FloatService;
import com.belnofen.music.service.MediaPlayerService;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.stubs.LyricServer;

import static com.belnofen.music.AppRule.waitFor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralmeza.mp3taglibrary.MP3File;
import org.ralmeza.mp3taglibrary.MP3Metadata;
import org.ralmeza.mp3taglibrary.MP3MetadataTest;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Lyrics: found and scrolling, floating, edited, imported, and the lyric settings, against the lyric server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LyricTest {

    /**
     * Stamps at 1, 5 and 9 seconds; a position of 6000 ms falls after the second and before the
     * third.
     */
    private static final String LRC = "[00:01.00]First line\n[00:05.00]Second line\n[00:09.00]Third line\n";

    @Rule
    public AppRule app = new AppRule();

    /** One server for the class: Lyric and SearchLyric read its address once, when they load. */
    private static LyricServer server;
    /**
     * Kept so a test that stops the server can start it again at the same address.
     */
    private static int port;
    private static File lyrics;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private File music;

    @Before
    public void start() throws Exception {
        // JUnit makes a new instance per test, so only the first test of the class starts the
        // static server.
        if (server == null) {
            lyrics = Files.createTempDirectory("lyrics").toFile();
            server = new LyricServer(lyrics);
            port = server.start(0);
            server.setProperties();
        }
        // The served folder is emptied so each test finds only the lyric files it writes itself.
        for (File old : lyrics.listFiles()) {
            old.delete();
        }
        // The main screen is started with the result of startSplash as its intent, and runServices
        // then runs the services it started.
        mainController = app.start(MainActivity.class, app.startSplash());
        main = mainController.get();
        app.runServices();
        music = new File(App.sdFile, "Music");
        music.mkdirs();
        // App's folders are fixed when it loads, so they are shared by the tests of this run.
        com.belnofen.music.utils.FileIO.forceDeleteDir(App.appLyricPath);
    }


    /** A tagged MP3 in the current play list, made current and played. */
    private File play(String name, String artist, String title) throws Exception {
        // The artist and title tags written here drive the lookup; a served file named Singer -
        // Song.lrc is found for artist Singer and title Song.
        File file = MP3MetadataTest.makeMp3(new File(music, name));
        MP3Metadata tags = new MP3Metadata(new MP3File(file.getPath(), true));
        tags.setArtist(artist);
        tags.setTitle(title);
        tags.writeMetadata();
        tags.getMP3File().close();
        // Both shadows need the path registered: the retriever reports 200000 ms, and the shadow
        // player gets a 200 s MediaInfo with no prepare delay, without which it does not accept
        // the data source.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(200000, 0));
        MusicInfo song = new MusicInfo();
        song.setName(name);
        song.setPath(file.getPath());
        // The row goes into the current play list and is made current before PlayerManager.play;
        // the idle and runServices let the player service load and start it.
        song.setTableName(SongDao.getCurrentDBPlayListTableName());
        OneMusicApp.getDaoSession().getMusicInfoDao().insert(song);
        SongDao.setCurrentMusicInfo(song);
        PlayerManager.play();
        ShadowLooper.idleMainLooper();
        app.runServices();
        return file;
    }

    private File savedLyric(String name) {
        // For song.mp3 this is appLyricPath, then Music, then song.lrc. The parts are joined by
        // string concatenation, so appLyricPath has to end with its own separator; only the .mp3
        // ending is replaced.
        return new File(App.appLyricPath + "Music", name.replace(".mp3", ".lrc"));
    }

    private RecyclerView lyricList() {
        // Laid out at 1000 by 2000 on each call so the RecyclerView binds its rows; with no layout
        // findViewHolderForAdapterPosition finds nothing.
        RecyclerView list = main.findViewById(R.id.lyricFrameLayout).findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private String line(int position) {
        return ((TextView) lyricList().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvLyric)).getText().toString();
    }

    private boolean highlighted(int position) {
        // Alpha exactly 1 counts as the highlighted line; any other alpha counts as not
        // highlighted.
        return ((TextView) lyricList().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvLyric)).getAlpha() == 1f;
    }

    /** Opens the row menu of a song in the list, as the user does before its details. */
    private void openRowMenu(int position) {
        // The list is refreshed from the database first, so rows inserted since the screen started
        // exist before one is clicked.
        com.belnofen.music_v2.eventbox.EventManager.updateMusicList();
        ShadowLooper.idleMainLooper();
        AppRule.songRow(main, position).findViewById(R.id.ibOverflow).performClick();
    }

    /** other.mp3 on row 0, and song.mp3 on row 1 played, with its saved lyric "Mine" shown. */
    private File playSecondRow() throws Exception {
        // other.mp3 is inserted, with no path, before song.mp3, so it takes row 0 and song.mp3 row
        // 1.
        MusicInfo other = new MusicInfo();
        other.setName("other.mp3");
        other.setTableName(SongDao.getCurrentDBPlayListTableName());
        OneMusicApp.getDaoSession().getMusicInfoDao().insert(other);
        // Written before the song plays, so the app has a saved lyric to show instead of a server
        // result.
        savedLyric("song.mp3").getParentFile().mkdirs();
        Files.write(savedLyric("song.mp3").toPath(), "[00:01.00]Mine\n".getBytes(StandardCharsets.UTF_8));
        File song = play("song.mp3", "Singer", "Song");
        waitFor(() -> line(0).equals("Mine"));
        return song;
    }

    @Test
    public void aPlayingSongsLyricIsFoundSavedAndScrolls() throws Exception {
        Files.write(new File(lyrics, "Singer - Song.lrc").toPath(), LRC.getBytes(StandardCharsets.UTF_8));
        play("song.mp3", "Singer", "Song");
        // The wait ends only when the lyric is both saved and shown as three rows.
        waitFor(() -> savedLyric("song.mp3").exists() && lyricList().getAdapter().getItemCount() == 3);
        assertEquals(LRC.trim(), new String(Files.readAllBytes(savedLyric("song.mp3").toPath()), StandardCharsets.UTF_8).trim());
        assertEquals("First line", line(0));
        // 6000 ms lies between the 5 s and 9 s stamps, so after one second of looper time position
        // 1 is highlighted and position 0 no longer is.
        MediaPlayerService.mediaPlayer.seekTo(6000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(highlighted(1));
        assertFalse(highlighted(0));

        // No served file matches Nobody - Nothing, so the list falls back to one row with the
        // no-lyric message.
        play("other.mp3", "Nobody", "Nothing");
        waitFor(() -> lyricList().getAdapter().getItemCount() == 1 && line(0).equals(main.getString(R.string.search_no_lyric)));
    }

    @Test
    public void aSavedLyricComesBeforeTheServices() throws Exception {
        // The server holds the three-line version; the single row Mine shows the saved file wins.
        Files.write(new File(lyrics, "Singer - Song.lrc").toPath(), LRC.getBytes(StandardCharsets.UTF_8));
        savedLyric("song.mp3").getParentFile().mkdirs();
        Files.write(savedLyric("song.mp3").toPath(), "[00:01.00]Mine\n".getBytes(StandardCharsets.UTF_8));
        play("song.mp3", "Singer", "Song");
        waitFor(() -> lyricList().getAdapter().getItemCount() == 1 && line(0).equals("Mine"));
    }

    @Test
    public void floatingLyricsShowBehindTheAppAndHideInFront() throws Exception {
        play("song.mp3", "Singer", "Song");
        // Pausing the main screen sends FloatService a show request; peeking leaves it queued, so
        // runServices still runs it.
        mainController.pause();
        Intent show = shadowOf(main.getApplication()).peekNextStartedService();
        app.runServices();
        assertEquals(FloatService.OPERATION_SHOW, show.getIntExtra(FloatService.OPERATION, -1));
        android.view.WindowManager windows = main.getApplicationContext().getSystemService(android.view.WindowManager.class);
        org.robolectric.shadows.ShadowWindowManagerImpl shadowWindows = org.robolectric.shadow.api.Shadow.extract(windows);
        android.view.View floating = shadowWindows.getViews().stream().filter(v -> v.getId() == R.id.lltLyric).findFirst().get();
        // A drag from (100, 100) to (150, 180), 50 px right and 80 px down, after which the
        // window's layout position is checked.
        floating.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        floating.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 150, 180, 0));
        assertEquals(80, ((android.view.WindowManager.LayoutParams) floating.getLayoutParams()).x);
        assertEquals(110, ((android.view.WindowManager.LayoutParams) floating.getLayoutParams()).y);
        floating.findViewById(R.id.ibClose).performClick();
        assertFalse(shadowWindows.getViews().contains(floating));

        // runServices after the resume lets the service work it caused finish before the next
        // checks.
        mainController.resume();
        app.runServices();

        // Shown again while it shows: one window, which then hides.
        com.belnofen.music.utils.IntentUtil.showFloatLyric(main, "");
        com.belnofen.music.utils.IntentUtil.showFloatLyric(main, "");
        com.belnofen.music.utils.IntentUtil.hideFloatLyric(main);
        app.runServices();
        assertEquals(0, shadowWindows.getViews().stream().filter(v -> v.getId() == R.id.lltLyric).count());

        // With the floating lyric turned off, leaving the app must start no show request; the loop
        // drains every started service intent and checks each.
        com.belnofen.music.SharedPreferencesManager.setFloatLyric(main, false);
        mainController.pause();
        for (Intent started; (started = shadowOf(main.getApplication()).getNextStartedService()) != null; ) {
            assertFalse(started.getIntExtra(FloatService.OPERATION, -1) == FloatService.OPERATION_SHOW);
        }
    }

    @Test
    public void aLyricIsStampedEditedAndSaved() throws Exception {
        File song = playSecondRow();
        // Paused so the position stays at 65500 ms, which the editor stamps as [01:05.50], one
        // minute and 5.5 seconds.
        MediaPlayerService.mediaPlayer.pause();
        MediaPlayerService.mediaPlayer.seekTo(65500);
        LyricActivity editor = app.start(LyricActivity.class, new Intent(main, LyricActivity.class)
                .putExtra("lyric", "First line\nSecond line").putExtra("filePath", song.getPath())).get();
        EditText text = editor.findViewById(R.id.etLyric);
        // Add stamps the line the caret is on: caret at 0 stamps the first line.
        text.setSelection(0);
        editor.findViewById(R.id.ibAdd).performClick();
        assertEquals("[01:05.50]First line\nSecond line", text.getText().toString());
        // Caret at the end stamps the second line; then caret at 0 with remove takes the first
        // line's stamp off.
        text.setSelection(text.getText().length());
        editor.findViewById(R.id.ibAdd).performClick();
        text.setSelection(0);
        editor.findViewById(R.id.ibRemove).performClick();
        assertEquals("First line\n[01:05.50]Second line", text.getText().toString());
        editor.findViewById(R.id.ibSave).performClick();
        assertEquals("First line\n[01:05.50]Second line",
                new String(Files.readAllBytes(savedLyric("song.mp3").toPath()), StandardCharsets.UTF_8).trim());

        // Edited from the lyric screen, after another row's menu was opened: the playing song's lyric is shown at once.
        openRowMenu(0);
        // The lyric screen's floating button starts the editor, and that same intent is used to
        // build it.
        main.findViewById(R.id.lyricFrameLayout).findViewById(R.id.floatingActionButton).performClick();
        LyricActivity fromScreen = app.start(LyricActivity.class, shadowOf(main).getNextStartedActivity()).get();
        // 3000 ms gives [00:03.00] on the first line while the second keeps [01:05.50].
        MediaPlayerService.mediaPlayer.seekTo(3000);
        ShadowLooper.idleMainLooper();
        ((EditText) fromScreen.findViewById(R.id.etLyric)).setSelection(0);
        fromScreen.findViewById(R.id.ibAdd).performClick();
        fromScreen.findViewById(R.id.ibSave).performClick();
        assertEquals("[00:03.00]First line\n[01:05.50]Second line",
                new String(Files.readAllBytes(savedLyric("song.mp3").toPath()), StandardCharsets.UTF_8).trim());
        ShadowLooper.idleMainLooper();
        // Both lines are stamped now, so the list has two rows, the 3 s line first.
        assertEquals(2, lyricList().getAdapter().getItemCount());
        assertEquals("First line", line(0));

        // Without the storage nothing is saved, and the screen does not crash.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
        LyricActivity offline = app.start(LyricActivity.class, new Intent(main, LyricActivity.class)
                .putExtra("lyric", "Lost").putExtra("filePath", song.getPath())).get();
        offline.findViewById(R.id.ibSave).performClick();
        assertEquals("[00:03.00]First line\n[01:05.50]Second line",
                new String(Files.readAllBytes(savedLyric("song.mp3").toPath()), StandardCharsets.UTF_8).trim());
    }

    @Test
    public void aLocalLyricFileIsImportedForTheCurrentSong() throws Exception {
        // Nobody - Nothing matches no served file, so the song has no lyric until the import.
        play("song.mp3", "Nobody", "Nothing");
        File lrc = new File(music, "mine.lrc");
        Files.write(lrc.toPath(), LRC.getBytes(StandardCharsets.UTF_8));
        FileManagerActivity files = app.start(FileManagerActivity.class, new Intent(main, FileManagerActivity.class)
                .putExtra("type", 6).putExtra("rootPath", App.sdFile.getPath()).putExtra("curPath", music.getPath())).get();
        android.widget.ListView list = files.findViewById(R.id.listView);
        // Looks for mine.lrc among the rows and clicks it, wherever the adapter puts it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((com.belnofen.music.object.FileInfo) list.getAdapter().getItem(i)).name.equals("mine.lrc")) {
                shadowOf(list).performItemClick(i);
            }
        }
        // Compared untrimmed: the import keeps the .lrc's text exactly, and the file browser then
        // finishes.
        assertEquals(LRC, new String(Files.readAllBytes(savedLyric("song.mp3").toPath()), StandardCharsets.UTF_8));
        assertTrue(files.isFinishing());
    }

    @Test
    public void lyricSettingsAreSavedShownAndTakeEffect() throws Exception {
        SettingsActivity settings = app.start(SettingsActivity.class, null).get();
        ((android.widget.RadioButton) settings.findViewById(R.id.radioSimplified)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.cbSearchOnlineLyric)).setChecked(false);
        ((CheckBox) settings.findViewById(R.id.cbRecordPbPg)).setChecked(false);
        // The static copies are set to the opposite values, so the reopened screen can show the
        // new choices only by reading what was saved.
        SettingsActivity.isSearchOnlineLyric = true;
        SettingsActivity.LYRIC_TYPE = 0;
        SettingsActivity again = app.start(SettingsActivity.class, null).get();
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.radioSimplified)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cbSearchOnlineLyric)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cbRecordPbPg)).isChecked());

        // With online search off, the served lyric is not fetched: the list shows the no-lyric row
        // and nothing is saved.
        Files.write(new File(lyrics, "Singer - Song.lrc").toPath(), LRC.getBytes(StandardCharsets.UTF_8));
        play("song.mp3", "Singer", "Song");
        waitFor(() -> lyricList().getAdapter().getItemCount() == 1 && line(0).equals(main.getString(R.string.search_no_lyric)));
        assertFalse(savedLyric("song.mp3").exists());

        savedLyric("song.mp3").getParentFile().mkdirs();
        // A saved lyric in traditional characters is shown converted to simplified ones, the
        // choice made above.
        Files.write(savedLyric("song.mp3").toPath(), "[00:01.00]歌詞裡的國\n".getBytes(StandardCharsets.UTF_8));
        play("song.mp3", "Singer", "Song");
        waitFor(() -> lyricList().getAdapter().getItemCount() == 1 && line(0).equals("歌词里的国"));

        // Clear cache deletes this saved lyric.
        again.findViewById(R.id.lltClearCache).performClick();
        assertFalse(savedLyric("song.mp3").exists());
    }

    private LyricListActivity searchByHand(String title) {
        return app.start(LyricListActivity.class, new Intent(main, LyricListActivity.class).putExtra("FileName", "song.mp3")
                .putExtra("FilePath", new File(music, "song.mp3").getPath()).putExtra("Artist", "Singer").putExtra("Title", title)).get();
    }

    @Test
    public void titlesReachTheServicesWholeAndMatchAsTheyAreWritten() throws Exception {
        // Two titles share the word Rock; the lowercase query rock & roll still gets one result,
        // so the ampersand does not cut the title short and case does not stop the match.
        Files.write(new File(lyrics, "Singer - Rock & Roll.lrc").toPath(), LRC.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(lyrics, "Singer - Rock.lrc").toPath(), LRC.getBytes(StandardCharsets.UTF_8));
        assertEquals(1, Lyric.getDownloadInfoList(true, "Singer", "rock & roll").size());
        android.widget.ListView candidates = searchByHand("Rock & Roll").findViewById(R.id.lvLyricItem);
        // The adapter is set only once the search finishes, so its presence marks the end.
        waitFor(() -> candidates.getAdapter() != null);
        // Mojim, the song links and the song ids each find it, and only it.
        assertEquals(3, candidates.getAdapter().getCount());
    }

    @Test
    public void failedLookupsEndWithNothingFound() throws Exception {
        // A server that takes the connection and never answers: the download gives up with no text.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            // A one-element array lets the callback lambda store the text.
            String[] text = {null};
            Lyric.getLRC(main, "http://127.0.0.1:" + silent.getLocalPort() + "/lrc/1", response -> text[0] = response);
            // The wait ends when the callback runs; a failed download delivers an empty string,
            // not null.
            waitFor(() -> text[0] != null);
            assertEquals("", text[0]);
        }
        // With the server down, a manual search finds nothing and says so in a toast.
        server.stop();
        try {
            LyricListActivity list = searchByHand("Song");
            android.widget.ListView candidates = list.findViewById(R.id.lvLyricItem);
            waitFor(() -> candidates.getAdapter() != null);
            assertEquals(0, candidates.getAdapter().getCount());
            assertEquals(list.getString(R.string.cant_find_the_lyrics), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarted on the saved port in finally, so later tests reach it at the address
            // already in use.
            server.start(port);
        }
    }

    @Test
    public void candidatesAreSearchedByHandDownloadedPlayedAndPreviewed() throws Exception {
        Files.write(new File(lyrics, "Singer - Song.lrc").toPath(), LRC.getBytes(StandardCharsets.UTF_8));
        playSecondRow();
        // Row 1 is song.mp3, the playing song, whose menu is opened before the search.
        openRowMenu(1);
        LyricListActivity list = searchByHand("Song");
        android.widget.ListView candidates = list.findViewById(R.id.lvLyricItem);
        waitFor(() -> candidates.getAdapter() != null);
        assertEquals(3, candidates.getAdapter().getCount());

        // The preview button on a freshly made row opens the editor with the downloaded text as
        // its lyric extra.
        candidates.getAdapter().getView(0, null, candidates).findViewById(R.id.ibLyric).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(LyricActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(LRC.trim(), preview.getStringExtra("lyric").trim());

        // Downloading the first candidate overwrites the saved Mine and finishes the screen; the
        // main screen then shows the three served lines.
        shadowOf(candidates).performItemClick(0);
        list.findViewById(R.id.btDownload).performClick();
        waitFor(list::isFinishing);
        assertEquals(LRC.trim(), new String(Files.readAllBytes(savedLyric("song.mp3").toPath()), StandardCharsets.UTF_8).trim());
        waitFor(() -> lyricList().getAdapter().getItemCount() == 3 && line(0).equals("First line"));

        // Deleted so that the play button's own save can be seen.
        savedLyric("song.mp3").delete();
        LyricListActivity again = searchByHand("Song");
        android.widget.ListView more = again.findViewById(R.id.lvLyricItem);
        waitFor(() -> more.getAdapter() != null);
        // The second candidate is chosen and played: the lyric is saved again and a
        // MediaPlayerService start must be among the started services.
        shadowOf(more).performItemClick(1);
        again.findViewById(R.id.btPlay).performClick();
        waitFor(again::isFinishing);
        assertTrue(savedLyric("song.mp3").exists());
        boolean played = false;
        for (Intent started; (started = shadowOf(main.getApplication()).getNextStartedService()) != null; ) {
            played |= started.getComponent().getClassName().equals(MediaPlayerService.class.getName());
        }
        assertTrue(played);
    }
}
