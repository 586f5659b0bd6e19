/*
 * Drives the play list screen of MainActivity under Robolectric. It covers adding files and
 * folders through the document picker and the file manager, opening audio sent from other apps,
 * deleting, sorting and manual reordering, sharing a video row, and editing a song's tags. Test
 * MP3s are made under the Music folder and registered with the shadow MediaMetadataRetriever and
 * MediaPlayer, so lengths and playback work. Songs are either added through the UI or inserted
 * straight into the play list table and then refreshed. names reads the resulting order back from
 * SongDao, while menu, menuTitled and songs drive the popups and lay out the list.
 */
package com.belnofen.music_v2.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.music.App;
import com.belnofen.music.AppRule;
import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.activity.FileManagerActivity;
import com.belnofen.music.activity.MainActivity;
import com.belnofen.music.activity.MusicDetailsActivity;
import com.belnofen.music.activity.SortActivity;
import com.belnofen.music.object.FileInfo;
import com.belnofen.music.service.MediaPlayerService;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.sqlite.SongDao;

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
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

/** Building the play list: add, open from other apps, delete, sort, reorder, share, song details. */
@RunWith(RobolectricTestRunner.class)
public class SongListTest {

    @Rule
    public AppRule app = new AppRule();

    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private File music;

    @Before
    public void start() {
        System.setProperty("onemusic.mojimUrl", "http://127.0.0.1:9");
        // Each test gets a fresh main screen started from the splash intent, plus the Music folder
        // with the nested Live/Encore folders that the folder tests use.
        mainController = app.start(MainActivity.class, app.startSplash());
        main = mainController.get();
        music = new File(App.sdFile, "Music");
        new File(music, "Live/Encore").mkdirs();
    }

    /** An MP3 of the given length in milliseconds, as MediaMetadataRetriever and MediaPlayer report it. */
    private File song(String relative, int millis) throws Exception {
        File file = MP3MetadataTest.makeMp3(new File(music, relative));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        // The duration is registered with both the metadata retriever and the media player, so
        // either way of reading it agrees; the MediaInfo's second value is a preparation delay of
        // zero.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return file;
    }


    private List<String> names() {
        // Returns the names in the current play list, in the order SongDao gives them.
        return SongDao.getCurrentDBSongList().stream().map(MusicInfo::getName).collect(Collectors.toList());
    }

    /**
     * Opens the popup of a button in the song list area and picks the item by id. It then runs the
     * main looper so the action's posted work is done before the test checks the result.
     */
    private void menu(int button, int item) {
        main.findViewById(R.id.songListFrameLayout).findViewById(button).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Sorts by the item that shows this title. */
    private void menuTitled(int title) {
        main.findViewById(R.id.songListFrameLayout).findViewById(R.id.btSort).performClick();
        android.view.Menu sort = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // Items are matched by their shown text against the string resource, and every item with
        // that text is performed.
        for (int i = 0; i < sort.size(); i++) {
            if (sort.getItem(i).getTitle().toString().equals(main.getString(title))) {
                sort.performIdentifierAction(sort.getItem(i).getItemId(), 0);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView songs() {
        RecyclerView songs = main.findViewById(R.id.songListFrameLayout).findViewById(R.id.recyclerView);
        // A RecyclerView creates and binds rows only on layout, so this step makes
        // findViewHolderForAdapterPosition work.
        songs.measure(0, 0);
        songs.layout(0, 0, 1000, 2000);
        return songs;
    }

    @Test
    public void filesAndFoldersAreAddedWithTheirLengths() throws Exception {
        // 215000 ms is 3 min 35 s, shown as 03:35; the 30000 ms of d.mp3 later shows as 00:30.
        song("a.mp3", 215000);
        song("b.mp3", 60000);
        song("Live/c.mp3", 90000);
        song("Live/Encore/d.mp3", 30000);
        String authority = "com.android.externalstorage.documents";

        menu(R.id.btAdd, R.id.menuAddFile);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The picker's result is a document URI for Music/a.mp3 on primary external storage.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildDocumentUri(authority, "primary:Music/a.mp3")));
        waitFor(() -> names().size() == 1);
        assertEquals("03:35", SongDao.getCurrentDBSongList().get(0).getLen());

        menu(R.id.btAdd, R.id.menuAddFolder);
        picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // The tree URI names the Live folder; only its own file, c.mp3, is added and not the d.mp3
        // in Encore, so the count is 2.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildTreeDocumentUri(authority, "primary:Music/Live")));
        waitFor(() -> names().size() == 2);
        assertEquals("c.mp3", names().get(1));

        menu(R.id.btAdd, R.id.menuAddContainsSubfolders);
        Intent manager = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FileManagerActivity.class.getName(), manager.getComponent().getClassName());
        FileManagerActivity files = app.start(FileManagerActivity.class, manager).get();
        ListView list = files.findViewById(R.id.listView);
        shadowOf(list).performItemClick(rows(list).indexOf("Music"));
        assertEquals("b1", rows(list).get(0));
        assertEquals("b2", rows(list).get(1));
        shadowOf(list).performItemClick(rows(list).indexOf("Live"));
        // After entering Live, a click on row 1 leaves the shown path at Music again.
        shadowOf(list).performItemClick(1);
        assertEquals(music.getPath(), ((android.widget.TextView) files.findViewById(R.id.mPath)).getText().toString());
        // Live is picked and confirmed; with subfolders included, the d.mp3 in Encore is found and
        // the play list reaches four entries.
        shadowOf(list).performItemClick(rows(list).indexOf("Live"));
        files.findViewById(R.id.buttonConfirm).performClick();
        waitFor(() -> names().size() == 4);
        assertEquals("00:30", SongDao.getCurrentDBSongList().stream().filter(m -> m.getName().equals("d.mp3")).findFirst().get().getLen());
    }

    /**
     * Returns the names of the FileInfo rows in the list's order, folders included.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((FileInfo) list.getAdapter().getItem(i)).name);
        }
        return rows;
    }

    @Test
    public void theFileManagerSortsByNameTimeAndSize() throws Exception {
        File big = song("x.mp3", 1000);
        // Overwriting x.mp3 with 50000 bytes makes it larger than y.mp3, and its timestamp of
        // 1000000 ms against 9000000 makes it the older file.
        java.nio.file.Files.write(big.toPath(), new byte[50000]);
        big.setLastModified(1000000);
        File small = song("y.mp3", 1000);
        small.setLastModified(9000000);
        // Opens the manager with Music as both its root and its current path.
        Intent intent = new Intent(main, FileManagerActivity.class).putExtra("type", 1)
                .putExtra("rootPath", music.getPath()).putExtra("curPath", music.getPath());
        FileManagerActivity files = app.start(FileManagerActivity.class, intent).get();
        ListView list = files.findViewById(R.id.listView);
        String[][] orders = {{"x.mp3", "y.mp3"}, {"y.mp3", "x.mp3"}};
        // Each pair holds a sort menu id and the index of the expected order. By name and by time,
        // x comes first ascending; by size, y comes first because it is smaller.
        int[][] items = {{R.id.menuSortByNameUp, 0}, {R.id.menuSortByNameDown, 1}, {R.id.menuSortByTimeUp, 0},
                {R.id.menuSortByTimeDown, 1}, {R.id.menuSortBySizeUp, 1}, {R.id.menuSortBySizeDown, 0}};
        for (int[] item : items) {
            files.findViewById(R.id.ibSettings).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item[0], 0);
            // Only the .mp3 rows are compared, so folder rows don't affect the check.
            List<String> mp3 = rows(list).stream().filter(n -> n.endsWith(".mp3")).collect(Collectors.toList());
            assertArrayEquals(orders[item[1]], mp3.toArray());
        }

        // The folders that a scan of the storage finds sort too.
        File storage = android.os.Environment.getExternalStorageDirectory();
        new File(storage, "Zed/Alpha").mkdirs();
        MP3MetadataTest.makeMp3(new File(storage, "Zed/a.mp3"));
        MP3MetadataTest.makeMp3(new File(storage, "Zed/Alpha/b.mp3"));
        // Type 4 lists the folders that a storage scan finds; the wait covers the scan setting the
        // adapter later.
        FileManagerActivity scan = app.start(FileManagerActivity.class, new Intent(intent).putExtra("type", 4)).get();
        ListView folders = scan.findViewById(R.id.listView);
        waitFor(() -> folders.getAdapter() != null);
        scan.findViewById(R.id.ibSettings).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menuSortByNameDown, 0);
        // Other folders on storage may appear, so only Zed and Alpha are kept; sorted by name
        // descending, Zed comes before Alpha.
        assertEquals(List.of("Zed", "Alpha"), rows(folders).stream().filter(List.of("Zed", "Alpha")::contains).collect(Collectors.toList()));
    }

    @Test
    public void audioFromOtherAppsIsAddedAndPlayed() throws Exception {
        File a = song("a.mp3", 215000);
        song("b.mp3", 60000);
        // A file URI arriving at the running screen is added and made current; the looper and
        // app.runServices are run before the player is checked.
        mainController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(a)));
        ShadowLooper.idleMainLooper();
        app.runServices();
        assertEquals("a.mp3", SongDao.getCurrentMusicInfo().getName());
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        // A document URI for b.mp3 also plays, and the list now holds both files.
        mainController.newIntent(new Intent(Intent.ACTION_VIEW,
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Music/b.mp3")));
        ShadowLooper.idleMainLooper();
        app.runServices();
        assertEquals("b.mp3", SongDao.getCurrentMusicInfo().getName());
        assertEquals(2, names().size());
    }

    /**
     * Writes rows straight into the current play list table, each backed by a one-second MP3. It
     * then refreshes the list and runs the looper so the screen shows them.
     */
    private void addSongs(String... names) throws Exception {
        for (String name : names) {
            MusicInfo song = new MusicInfo();
            song.setName(name);
            song.setPath(song(name, 1000).getPath());
            song.setTableName(SongDao.getCurrentDBPlayListTableName());
            OneMusicApp.getDaoSession().getMusicInfoDao().insert(song);
        }
        com.belnofen.music_v2.eventbox.EventManager.updateMusicList();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void songsAreDeletedOneByMenuTheCurrentAndAll() throws Exception {
        addSongs("a.mp3", "b.mp3", "c.mp3", "d.mp3");
        // Row 1 is b.mp3; its own row menu deletes only that song.
        songs().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ibOverflow).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menuDelete, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("a.mp3", "c.mp3", "d.mp3"), names());

        // Tapping row 1, now c.mp3, makes it the current song, which the select-file delete then
        // removes.
        songs().findViewHolderForAdapterPosition(1).itemView.performClick();
        menu(R.id.btDelete, R.id.menuSelectFile);
        assertEquals(List.of("a.mp3", "d.mp3"), names());
        menu(R.id.btDelete, R.id.menuDeleteAll);
        assertEquals(0, names().size());
    }

    @Test
    public void songsAreSortedAndReorderedByHand() throws Exception {
        addSongs("b.mp3", "c.mp3", "a.mp3");
        // Modified times: b is newest, then a, and c is oldest.
        new File(music, "b.mp3").setLastModified(3000000);
        new File(music, "a.mp3").setLastModified(2000000);
        new File(music, "c.mp3").setLastModified(1000000);
        // by_time_new orders newest first (b, a, c); by_time_old reverses that order.
        menuTitled(R.string.by_time_new);
        assertEquals(List.of("b.mp3", "a.mp3", "c.mp3"), names());
        menuTitled(R.string.by_time_old);
        assertEquals(List.of("c.mp3", "a.mp3", "b.mp3"), names());
        menu(R.id.btSort, R.id.menuSortByNameUp);
        assertEquals(List.of("a.mp3", "b.mp3", "c.mp3"), names());
        menu(R.id.btSort, R.id.menuSortByNameDown);
        assertEquals(List.of("c.mp3", "b.mp3", "a.mp3"), names());

        // Manual ordering opens SortActivity, whose adapter is driven directly through its move
        // and dismiss calls.
        menu(R.id.btSort, R.id.menuByManually);
        Intent sortIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SortActivity.class.getName(), sortIntent.getComponent().getClassName());
        SortActivity sort = app.start(SortActivity.class, sortIntent).get();
        RecyclerView list = sort.findViewById(R.id.recyclerView);
        ((com.belnofen.music.helper.ItemTouchHelperAdapter) list.getAdapter()).onItemMove(0, 1);
        ((com.belnofen.music.helper.ItemTouchHelperAdapter) list.getAdapter()).onItemMove(1, 2);
        // Starting from c, b, a: moving 0 to 1 gives b, c, a, and moving 1 to 2 gives b, a, c. The
        // database follows each move.
        assertEquals(List.of("b.mp3", "a.mp3", "c.mp3"), names());
        ((com.belnofen.music.helper.ItemTouchHelperAdapter) list.getAdapter()).onItemDismiss(0);
        // Dismissing row 0 also removes b from the play list.
        assertEquals(List.of("a.mp3", "c.mp3"), names());
        ShadowLooper.idleMainLooper();
        // After the looper runs, the main list shows the two rows that are left.
        assertEquals(2, songs().getAdapter().getItemCount());
    }

    /** A YouTube video, "Video", at the end of the current play list. */
    private void addVideo() {
        // The video is only inserted; callers refresh the list themselves when the screen must
        // show it.
        MusicInfo video = new MusicInfo();
        video.setName("Video");
        video.setType(5);
        video.setVideoId("abc123");
        video.setTableName(SongDao.getCurrentDBPlayListTableName());
        OneMusicApp.getDaoSession().getMusicInfoDao().insert(video);
    }

    @Test
    public void byTimeEqualTimesKeepTheirOrderAndVideosCountAsOldest() throws Exception {
        addSongs("b.mp3", "c.mp3", "a.mp3");
        addVideo();
        // b and c share a time, a is newest, and the video has no file.
        new File(music, "b.mp3").setLastModified(2000000);
        new File(music, "c.mp3").setLastModified(2000000);
        new File(music, "a.mp3").setLastModified(3000000);
        menuTitled(R.string.by_time_new);
        // Ties keep their insertion order in both directions, and the video counts as oldest: last
        // when newest comes first, first when oldest comes first.
        assertEquals(List.of("a.mp3", "b.mp3", "c.mp3", "Video"), names());
        menuTitled(R.string.by_time_old);
        assertEquals(List.of("Video", "b.mp3", "c.mp3", "a.mp3"), names());
    }

    @Test
    public void aYouTubeSongIsSharedFromItsRowMenu() {
        addVideo();
        com.belnofen.music_v2.eventbox.EventManager.updateMusicList();
        ShadowLooper.idleMainLooper();
        songs().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ibOverflow).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menuShare, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share goes through a chooser, which carries the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected text ends with the video's watch link, built from its id abc123.
        assertEquals("在 OneMusic\nhttps://play.google.com/store/apps/details?id=com.belnofen.music\nListen to Video"
                + "\nhttps://www.youtube.com/watch?v=abc123", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void songDetailsShowAndSaveTheTags() throws Exception {
        File file = song("tagged.mp3", 215000);
        // Writes a title, an artist and a small front cover into the file, then closes it so the
        // details screen reads them from disk.
        MP3Metadata tags = new MP3Metadata(new MP3File(file.getPath(), true));
        tags.setTitle("Old");
        tags.setArtist("Singer");
        tags.setCoverFront(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        tags.writeMetadata();
        tags.getMP3File().close();

        MusicDetailsActivity details = app.start(MusicDetailsActivity.class,
                new Intent(main, MusicDetailsActivity.class).putExtra("FilePath", file.getPath())).get();
        // The tags load asynchronously; a filled title shows they have arrived.
        waitFor(() -> ((EditText) details.findViewById(R.id.etTitle)).getText().length() > 0);
        assertEquals("Old", ((EditText) details.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("Singer", ((EditText) details.findViewById(R.id.etArtist)).getText().toString());
        // The length comes from the 215000 ms registered by song.
        assertEquals("03:35", ((android.widget.TextView) details.findViewById(R.id.tvLen)).getText().toString());

        ((EditText) details.findViewById(R.id.etTitle)).setText("New");
        // Only the title is changed before Save is chosen from the settings popup.
        details.findViewById(R.id.ibSettings).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menuSave, 0);
        // Reading the file again shows the new title, while the artist and cover written earlier
        // are kept.
        MP3Metadata reread = new MP3Metadata(new MP3File(file.getPath(), false));
        reread.getMP3File().close();
        assertEquals("New", reread.getTitle());
        assertEquals("Singer", reread.getArtist());
        assertNotNull(reread.getCoverFront());
    }
}
