/*
 * Exercises the YouTube screens against a local YouTubeServer that answers from a JSON catalog
 * file. The tests cover search with paging and adding to the play list, filters set in the
 * settings screen, a video's details, importing an account's play list, a shared link, the
 * floating web player, and ad rows. Before each test the catalog is rewritten with seven videos
 * and one account, the main screen is started and the static search settings are reset, so changes
 * a test makes do not leak into the next. Result lists are read straight from the adapter through
 * data, and the RecyclerView is laid out by hand so that rows bind and load-more fires.
 */
package com.belnofen.music.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.music.AppRule;
import com.belnofen.music.R;
import com.belnofen.music.activity.MainActivity;
import com.belnofen.music.activity.YoutubeActivity;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.stubs.YouTubeServer;

import static com.belnofen.music.AppRule.waitFor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** YouTube: search and add, filters, details, account playlists and shared links, against the YouTube server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {

    @Rule
    public AppRule app = new AppRule();

    /** One server for the class: YouTubeService reads its address once, when it loads. */
    private static YouTubeServer server;
    /**
     * The JSON file the server answers from; tests rewrite it to change or break the server's
     * answers.
     */
    private static File catalog;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Only the first test creates and starts the server and the catalog file; later tests
        // reuse both.
        if (server == null) {
            catalog = File.createTempFile("catalog", ".json");
            server = new YouTubeServer(catalog);
            server.start(0);
            server.setProperties();
        }
        // Builds seven videos, vid1 to vid7. Video i lasts i minutes 5 seconds (PT3M5S for i = 3,
        // shown as 03:05) and has i * 10 views, and its publish day alternates with the parity of
        // i.
        StringBuilder videos = new StringBuilder();
        for (int i = 1; i <= 7; i++) {
            videos.append(i > 1 ? "," : "").append("{\"id\":\"vid").append(i).append("\",\"title\":\"Song ").append(i)
                    .append("\",\"description\":\"About song ").append(i).append("\",\"duration\":\"PT").append(i)
                    .append("M5S\",\"publishedAt\":\"2017-11-3").append(i % 2).append("T13:48:44Z\",\"thumbnail\":\"http://127.0.0.1:9/")
                    .append(i).append(".jpg\",\"viewCount\":").append(i * 10).append(",\"rating\":1.0}");
        }
        // The single account lists vid3 and then vid1, in that order; the file is written before
        // every test because some tests overwrite it.
        Files.write(catalog.toPath(), ("{\"videos\":[" + videos + "],\"accounts\":{\"me@example.com\":[\"vid3\",\"vid1\"]}}")
                .getBytes(StandardCharsets.UTF_8));
        main = app.startMain();
        // These settings are static fields, so values set by an earlier test would otherwise carry
        // over into this one.
        com.belnofen.music.activity.YoutubeSettingsActivity.maxResults = "20";
        com.belnofen.music.activity.YoutubeSettingsActivity.videoDuration = "";
        com.belnofen.music.activity.YoutubeSettingsActivity.order = "";
    }


    @Test
    public void searchPagesAndAddsAResultToThePlayList() throws Exception {
        // Five results a page against seven videos leaves two for a second page.
        com.belnofen.music.activity.YoutubeSettingsActivity.maxResults = "5";
        com.belnofen.music.utils.AdUtil.setVisible(false);
        YoutubeActivity youtube = app.start(YoutubeActivity.class, new Intent(main, YoutubeActivity.class)).get();
        RecyclerView results = youtube.findViewById(R.id.recyclerView);
        ((SearchView) youtube.findViewById(R.id.searchView)).setQuery("song", true);
        waitFor(() -> data(results).size() == 5);
        assertFalse(com.belnofen.music.utils.AdUtil.isVisible());
        // The list shown to its end loads the next page, the last two.
        results.measure(0, 0);
        // Measuring and laying out a tall box binds rows down to the end of the list, which
        // triggers loading the next page.
        results.layout(0, 0, 1000, 5000);
        waitFor(() -> data(results).size() == 7);
        assertEquals("Song 7", data(results).get(6).getSnippet().getTitle());

        results.measure(0, 0);
        results.layout(0, 0, 1000, 5000);
        // The list is laid out again so the seven rows have view holders; position 2 is the third
        // result, Song 3.
        results.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ibAdd).performClick();
        waitFor(() -> SongDao.getCurrentDBSongList().size() == 1);
        MusicInfo added = SongDao.getCurrentDBSongList().get(0);
        assertEquals("Song 3", added.getName());
        // Type 5 marks a YouTube entry, and the length comes from the video's duration: PT3M5S
        // gives 03:05.
        assertEquals(5, added.getType());
        assertEquals("vid3", added.getVideoId());
        assertEquals("03:05", added.getLen());

        ((SearchView) youtube.findViewById(R.id.searchView)).setQuery("nothing like it", true);
        // A query with no matches clears the earlier results.
        waitFor(() -> data(results).isEmpty());
    }

    @Test
    public void theSearchFiltersChangeTheNextSearch() throws Exception {
        com.belnofen.music.activity.YoutubeSettingsActivity settings = app.start(com.belnofen.music.activity.YoutubeSettingsActivity.class, null).get();
        ((android.widget.EditText) settings.findViewById(R.id.etMaxResults)).setText("2");
        ((android.widget.RadioButton) settings.findViewById(R.id.radioShort)).setChecked(true);
        ((android.widget.RadioButton) settings.findViewById(R.id.radioViewCount)).setChecked(true);
        // The filters are set through the settings screen's form and its OK button, not by writing
        // the static fields.
        settings.findViewById(R.id.btOK).performClick();
        YoutubeActivity youtube = app.start(YoutubeActivity.class, new Intent(main, YoutubeActivity.class)).get();
        RecyclerView results = youtube.findViewById(R.id.recyclerView);
        ((SearchView) youtube.findViewById(R.id.searchView)).setQuery("song", true);
        // Videos of 1 to 3 minutes, most viewed first, two a page.
        waitFor(() -> data(results).size() == 3);
        // Most viewed first: Song 3 with 30 views leads and Song 1 with 10 ends the list. Three
        // rows at two a page means the second page was loaded as well.
        assertEquals("Song 3", data(results).get(0).getSnippet().getTitle());
        assertEquals("Song 1", data(results).get(2).getSnippet().getTitle());
    }

    @Test
    public void aVideosDetailsAreShown() throws Exception {
        com.belnofen.music.activity.YoutubeDetailsActivity details = app.start(com.belnofen.music.activity.YoutubeDetailsActivity.class,
                new Intent(main, com.belnofen.music.activity.YoutubeDetailsActivity.class).putExtra("videoId", "vid2")).get();
        // The details arrive asynchronously; a filled title shows the answer has come in.
        waitFor(() -> ((android.widget.TextView) details.findViewById(R.id.tvTitle)).getText().length() > 0);
        assertEquals("Song 2", text(details, R.id.tvTitle));
        assertEquals("About song 2", text(details, R.id.tvDescription));
        // The PT2M5S duration of vid2 is shown as 02:05.
        assertEquals("02:05", text(details, R.id.tvLen));
        assertTrue(text(details, R.id.tvPublishedAt).contains("2017"));

        // A screen closed before its answer came takes the answer without failing.
        org.robolectric.android.controller.ActivityController<com.belnofen.music.activity.YoutubeDetailsActivity> closed = org.robolectric.Robolectric.buildActivity(
                com.belnofen.music.activity.YoutubeDetailsActivity.class,
                new Intent(main, com.belnofen.music.activity.YoutubeDetailsActivity.class).putExtra("videoId", "vid3")).create();
        // The screen is destroyed before its answer can arrive; the wait passes only if the late
        // answer still fills the destroyed screen's title.
        closed.destroy();
        waitFor(() -> text(closed.get(), R.id.tvTitle).length() > 0);
    }

    /**
     * Returns the text of a TextView on the given screen as a String, for use with assertEquals.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theAccountsPlayListIsImportedPreviewedAndAdded() throws Exception {
        com.belnofen.music.activity.YoutubeSettingsActivity.maxResults = "5";
        // Extends the account's list to all seven ids, with vid3 and vid1 still first, so at five
        // a page the import needs a second page.
        byte[] liked = new String(Files.readAllBytes(catalog.toPath()), StandardCharsets.UTF_8)
                .replace("[\"vid3\",\"vid1\"]", "[\"vid3\",\"vid1\",\"vid2\",\"vid4\",\"vid5\",\"vid6\",\"vid7\"]").getBytes(StandardCharsets.UTF_8);
        Files.write(catalog.toPath(), liked);
        YoutubeActivity youtube = app.start(YoutubeActivity.class, new Intent(main, YoutubeActivity.class)).get();
        youtube.findViewById(R.id.ibSettings).performClick();
        // The import is reached through the settings popup and then an account picker started for
        // a result, which is answered here with the account name.
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menuImportYoutube, 0);
        Intent picker = shadowOf(youtube).getNextStartedActivityForResult().intent;
        shadowOf(youtube).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
        RecyclerView results = youtube.findViewById(R.id.recyclerView);
        waitFor(() -> data(results).size() == 5);
        // Shown to its end, the list asks for the next page: a failed one is offered again, and it is added to the first.
        Files.write(catalog.toPath(), "{".getBytes(StandardCharsets.UTF_8));
        results.measure(0, 0);
        results.layout(0, 0, 1000, 5000);
        waitFor(() -> youtube.mAdapter.getLoadMoreModule().getLoadMoreStatus() == com.chad.library.adapter.base.loadmore.LoadMoreStatus.Fail);
        Files.write(catalog.toPath(), liked);
        results.measure(0, 0);
        results.layout(0, 0, 1000, 5000);
        // With the good catalog back, the row after the five results, position 5, is clicked to
        // retry the load; the two new videos are then appended after the first five.
        results.findViewHolderForAdapterPosition(5).itemView.performClick();
        waitFor(() -> data(results).size() == 7);
        // The account's order is kept, so vid3 comes first.
        assertEquals("Song 3", data(results).get(0).getSnippet().getTitle());

        results.measure(0, 0);
        results.layout(0, 0, 1000, 5000);
        // Row 1 is vid1; its play button opens the video in a view intent rather than adding it.
        results.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ibPlay).performClick();
        Intent preview = shadowOf(youtube).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertTrue(preview.getData().toString().contains("vid1"));

        // The add button on the same row stores that video in the play list.
        results.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ibAdd).performClick();
        waitFor(() -> SongDao.getCurrentDBSongList().size() == 1);
        assertEquals("vid1", SongDao.getCurrentDBSongList().get(0).getVideoId());
    }

    @Test
    public void aSharedLinkIsAddedAndPlays() throws Exception {
        // Opening the app with a short YouTube link for vid4 adds the video with the title and
        // PT4M5S length the server gives for it.
        app.start(MainActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://youtu.be/vid4")));
        waitFor(() -> SongDao.getCurrentDBSongList().size() == 1);
        MusicInfo added = SongDao.getCurrentDBSongList().get(0);
        assertEquals("Song 4", added.getName());
        assertEquals("04:05", added.getLen());
        boolean started = false;
        // Drains every started service; the |= keeps started true once any one of them is
        // YoutubePlayerService.
        for (Intent service; (service = shadowOf(main.getApplication()).getNextStartedService()) != null; ) {
            started |= service.getComponent().getClassName().equals(com.belnofen.music.service.YoutubePlayerService.class.getName());
        }
        assertTrue(started);
    }

    @Test
    public void aYouTubeEntryPlaysInTheFloatingPlayer() throws Exception {
        // Two videos are inserted straight into the current play list table; the list is then told
        // to refresh and the posted update is run.
        for (int i = 1; i <= 2; i++) {
            MusicInfo video = new MusicInfo();
            video.setName("Song " + i);
            video.setType(5);
            video.setVideoId("vid" + i);
            video.setTableName(SongDao.getCurrentDBPlayListTableName());
            com.belnofen.music.OneMusicApp.getDaoSession().getMusicInfoDao().insert(video);
        }
        com.belnofen.music_v2.eventbox.EventManager.updateMusicList();
        ShadowLooper.idleMainLooper();
        app.tapSong(main, 0);

        android.view.WindowManager windows = main.getApplicationContext().getSystemService(android.view.WindowManager.class);
        org.robolectric.shadows.ShadowWindowManagerImpl shadowWindows = org.robolectric.shadow.api.Shadow.extract(windows);
        // The floating player is a view added through the WindowManager; it is the one that holds
        // the web view.
        android.view.View player = shadowWindows.getViews().stream().filter(v -> v.findViewById(R.id.webView) != null).findFirst().get();
        android.webkit.WebView web = player.findViewById(R.id.webView);
        // Tapping row 0 loads vid1 through a JavaScript call that starts at second 0.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("loadVideoById('vid1',0)"));
        // The page reports 42 s into the video: played again it goes on from there, another video starts at 0.
        new YoutubeWebView.JavaScriptInterface().updateTime(42000);
        app.tapSong(main, 0);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("loadVideoById('vid1',42)"));
        app.tapSong(main, 1);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("loadVideoById('vid2',0)"));
        // While it plays, the page is asked for its time every 500 ms.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        // 600 ms covers at least one 500 ms tick, so the last URL loaded is the time query.
        assertEquals("javascript:updateVideoTime()", shadowOf(web).getLastLoadedUrl());

        player.findViewById(R.id.ibMagnify).performClick();
        assertEquals(android.view.View.VISIBLE, player.findViewById(R.id.ibMinify).getVisibility());
        // Magnify and minify swap their visibility with each other.
        assertEquals(android.view.View.GONE, player.findViewById(R.id.ibMagnify).getVisibility());
        player.findViewById(R.id.ibMinify).performClick();
        assertEquals(android.view.View.VISIBLE, player.findViewById(R.id.ibMagnify).getVisibility());
        player.findViewById(R.id.ibFullscreen).performClick();
        // Running the main looper lets the full-screen change reach the flags of the activity's
        // window.
        ShadowLooper.idleMainLooper();
        assertTrue((main.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        app.foreground(main, false);
        // While the app is in the background the full-screen button is hidden; it comes back in
        // the foreground.
        assertEquals(android.view.View.GONE, player.findViewById(R.id.ibFullscreen).getVisibility());
        app.foreground(main, true);
        assertEquals(android.view.View.VISIBLE, player.findViewById(R.id.ibFullscreen).getVisibility());

        // Closing shrinks the window to one pixel and leaves full screen; the page stays loaded.
        player.findViewById(R.id.ibClose).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, player.getLayoutParams().width);
        assertEquals(0, main.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void adsAreAskedForOnlyWhenTheRemoteConfigTurnsThemOn() throws Exception {
        // Ads start turned off, so the later check shows that the search turned them on.
        com.belnofen.music.utils.AdUtil.setVisible(false);
        YoutubeActivity youtube = app.start(YoutubeActivity.class, new Intent(main, YoutubeActivity.class)).get();
        RecyclerView results = youtube.findViewById(R.id.recyclerView);
        // The remote-config statics switch ads on and place them at position 3 before the search
        // runs.
        com.belnofen.music.object.RemoteConfig.isOpenAd = true;
        com.belnofen.music.object.RemoteConfig.adPosition = 3;
        ((SearchView) youtube.findViewById(R.id.searchView)).setQuery("song", true);
        waitFor(() -> data(results).size() == 7);
        results.measure(0, 0);
        results.layout(0, 0, 1000, 5000);
        ShadowLooper.idleMainLooper();
        // The third row asked for an ad; the stand-in never fills one, so no ad row stays shown.
        assertTrue(com.belnofen.music.utils.AdUtil.isVisible());
        // The ad view of every bound row is GONE, because no ad ever loads.
        for (int i = 0; i < results.getChildCount(); i++) {
            assertEquals(android.view.View.GONE, results.getChildAt(i).findViewById(R.id.adView).getVisibility());
        }
    }

    /**
     * Reads the adapter's backing list, so assertions see the loaded results whether or not their
     * rows are bound. The cast is unchecked because the view-holder type is not known here.
     */
    @SuppressWarnings("unchecked")
    private static java.util.List<com.belnofen.music.api.response.SearchResponse.ItemsBean> data(RecyclerView results) {
        return ((com.chad.library.adapter.base.BaseQuickAdapter<com.belnofen.music.api.response.SearchResponse.ItemsBean, ?>) results.getAdapter()).getData();
    }
}
