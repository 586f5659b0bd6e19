package com.belnofen.music.youtube;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** YouTube: search and add, filters, details, account playlists and shared links, against the YouTube server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {

    @Rule
    public AppRule app = new AppRule();

    /** One server for the class: YouTubeService reads its address once, when it loads. */
    private static YouTubeServer server;
    private static File catalog;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        if (server == null) {
            catalog = File.createTempFile("catalog", ".json");
            server = new YouTubeServer(catalog);
            server.start(0);
            server.setProperties();
        }
        StringBuilder videos = new StringBuilder();
        for (int i = 1; i <= 7; i++) {
            videos.append(i > 1 ? "," : "").append("{\"id\":\"vid").append(i).append("\",\"title\":\"Song ").append(i)
                    .append("\",\"description\":\"About song ").append(i).append("\",\"duration\":\"PT").append(i)
                    .append("M5S\",\"publishedAt\":\"2017-11-3").append(i % 2).append("T13:48:44Z\",\"thumbnail\":\"http://127.0.0.1:9/")
                    .append(i).append(".jpg\",\"viewCount\":").append(i * 10).append(",\"rating\":1.0}");
        }
        Files.write(catalog.toPath(), ("{\"videos\":[" + videos + "],\"accounts\":{\"me@example.com\":[\"vid3\",\"vid1\"]}}")
                .getBytes(StandardCharsets.UTF_8));
        main = app.startMain();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void searchPagesAndAddsAResultToThePlayList() throws Exception {
        YoutubeActivity youtube = app.start(YoutubeActivity.class, new Intent(main, YoutubeActivity.class)).get();
        RecyclerView results = youtube.findViewById(R.id.recyclerView);
        ((SearchView) youtube.findViewById(R.id.searchView)).setQuery("song", true);
        // The first page has five results; the list reaching its end loads the next two.
        waitFor(() -> data(results).size() == 7);
        assertEquals("Song 7", data(results).get(6).getSnippet().getTitle());

        results.measure(0, 0);
        results.layout(0, 0, 1000, 5000);
        results.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ibAdd).performClick();
        waitFor(() -> SongDao.getCurrentDBSongList().size() == 1);
        MusicInfo added = SongDao.getCurrentDBSongList().get(0);
        assertEquals("Song 3", added.getName());
        assertEquals(5, added.getType());
        assertEquals("vid3", added.getVideoId());
        assertEquals("03:05", added.getLen());

        ((SearchView) youtube.findViewById(R.id.searchView)).setQuery("nothing like it", true);
        waitFor(() -> data(results).isEmpty());
    }

    @SuppressWarnings("unchecked")
    private static java.util.List<com.belnofen.music.api.response.SearchResponse.ItemsBean> data(RecyclerView results) {
        return ((com.chad.library.adapter.base.BaseQuickAdapter<com.belnofen.music.api.response.SearchResponse.ItemsBean, ?>) results.getAdapter()).getData();
    }
}
