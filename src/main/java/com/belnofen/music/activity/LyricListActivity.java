/*
 * Searches several lyric sources for one song and lets the user pick a result to save as the
 * song's lyric file, optionally starting playback. Artist, title, file name and path come from the
 * intent extras. An AsyncTask runs one API search in the background, then chains two SearchLyric
 * callbacks, appending every result to mSongInfoList before the list adapter is built. Picking a
 * row stores the chosen SongInfo and enables both buttons. Each button starts a LoadThread that
 * runs downloadLyric and posts the outcome to that thread's Handler, which shows a toast, hands
 * the file to EventManager, and closes the screen or starts playback.
 */
package com.belnofen.music.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.adapter.LyricListAdapter;
import com.belnofen.music.adapter.MusicListAdapter;
import com.belnofen.music.api.LyricApi;
import com.belnofen.music.lyric.Lyric;
import com.belnofen.music.lyric.SearchLyric;
import com.belnofen.music.manager.MusicListManager;
import com.belnofen.music.manager.PlayerManager;
import com.belnofen.music.object.SongInfo;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.music.utils.FileIO;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music_v2.eventbox.EventManager;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class LyricListActivity extends BaseActivity {

    private String artist;
    private String title;
    private String fileName;
    private String filePath;
    private Button btDownload;
    private Button btPlay;
    private ListView lvLyricItem;
    private LyricListAdapter adapter;
    /**
     * Shared result list, appended to by the background task, both callbacks and LoadThread type
     * 2. Clicked row positions index into it.
     */
    private List<SongInfo> mSongInfoList = new ArrayList<>();
    /**
     * Set by a row click and read by downloadLyric, which runs on a LoadThread.
     */
    private SongInfo downloadSongInfo;
    /**
     * Set by downloadLyric after a successful write and read by the handler once the thread
     * reports back.
     */
    private File localFile;
    /**
     * Source the last download fetched from, or null before any.
     */
    private String downloadPath;
    public RelativeLayout rltProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneMusicApp.addActivity(this);
        setContentView(R.layout.activity_lyric_list);

        lvLyricItem = findViewById(R.id.lvLyricItem);
        btDownload = findViewById(R.id.btDownload);
        btPlay = findViewById(R.id.btPlay);
        rltProgressBar = findViewById(R.id.rltProgressBar);

        // Both buttons stay disabled until a row is picked, because downloadLyric reads
        // downloadSongInfo.
        btDownload.setEnabled(false);
        btPlay.setEnabled(false);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;
        // Sizes the window to nine tenths of the screen in each direction. For example, 1080x1920
        // gives 972x1728.
        getWindow().setLayout((screenW * 9 / 10), (screenH * 9 / 10));

        init();
        setListener();
    }

    private void setListener() {
        btDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 only downloads. Type 1 (the play button) downloads and then plays.
                new LoadThread(getBaseContext(), 0).start();
            }
        });

        btPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadThread(getBaseContext(), 1).start();
            }
        });
    }

    private void init() {
        // Without an intent or extras, nothing is searched and rows get no click listener.
        if (getIntent() == null) return;

        Bundle extras = getIntent().getExtras();

        if (extras == null) return;

        artist = extras.getString("Artist", "");
        title = extras.getString("Title", "");
        fileName = extras.getString("FileName", "");
        filePath = extras.getString("FilePath", "");

        rltProgressBar.setVisibility(View.VISIBLE);
        querySongInfoList();

        lvLyricItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // notifyDataSetInvalidated makes the list redraw, so the new highlight shows.
                adapter.setSelectItem(position);
                adapter.notifyDataSetInvalidated();
                downloadSongInfo = mSongInfoList.get(position);
                btDownload.setEnabled(true);
                btPlay.setEnabled(true);
            }
        });
    }


    private void querySongInfoList() {
        new QuerySongInfoListTask().execute("");
    }

    public class QuerySongInfoListTask extends AsyncTask<String, Integer, File> {

        @Override
        protected File doInBackground(String... params) {
            // Runs off the main thread. The search results go straight into the shared list, and
            // the returned value is unused.
            ArrayList<SongInfo> songInfoList = LyricApi.getLyricBySongName(getBaseContext(), artist, title, false);

            mSongInfoList.addAll(songInfoList);
            return null;
        }

        @Override
        protected void onPostExecute(File result) {
            // The callbacks are nested, so querySongId starts only after querySongLink has
            // answered. The adapter is built only after all three sources have been added.
            SearchLyric.querySongLink(LyricListActivity.this, artist, title, new SearchLyric.QuerySongsCallback() {
                @Override
                public void onResponse(List<SongInfo> list) {
                    mSongInfoList.addAll(list);
                    SearchLyric.querySongId(LyricListActivity.this, title, new SearchLyric.QuerySongsCallback() {
                        @Override
                        public void onResponse(List<SongInfo> list) {
                            mSongInfoList.addAll(list);

                            // An empty result still gets an adapter, and the progress bar is still
                            // hidden.
                            if (mSongInfoList.size() == 0)
                                Toast.makeText(LyricListActivity.this, getString(R.string.cant_find_the_lyrics), Toast.LENGTH_LONG).show();

                            adapter = new LyricListAdapter(LyricListActivity.this, mSongInfoList, filePath);
                            lvLyricItem.setAdapter(adapter);
                            rltProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }


    /**
     * Fetches the text for the chosen result by its type. Type 0 builds a download path from
     * Lyric.createCode with the numeric lyric id, type 1 uses content already held in the search
     * result, and types 2 and 3 fetch its link through Lyric or LyricApi. Any other type leaves
     * the text empty. Returns true only after writing a non-empty lyric file named from the
     * audio's parent folder and the FileName extra.
     */
    private boolean downloadLyric(Context context) {
        String lyric = "";

        switch (downloadSongInfo.type) {
            case 0:
                // If sLrcId is not a number, the exception is printed and downloadPath keeps its
                // earlier value, or null, for the fetch below.
                try {
                    String code = Lyric.createCode(downloadSongInfo.artist, downloadSongInfo.songName, Integer.parseInt(downloadSongInfo.sLrcId));
                    downloadPath = MessageFormat.format(Lyric.DownloadPath, downloadSongInfo.sLrcId, code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                lyric = Lyric.getLRC(downloadPath);
                break;
            case 1:
                lyric = downloadSongInfo.lrcContent;
                break;
            case 2:
                lyric = Lyric.getLRC(downloadPath = downloadSongInfo.lrclink);
                break;
            case 3:
                lyric = LyricApi.getLyric(context, downloadPath = downloadSongInfo.lrclink);
                break;

        }


        // A null or empty lyric writes nothing and reports failure.
        if (TextUtils.isEmpty(lyric)) {
            return false;
        } else {
            File localFile = new File(filePath);
            this.localFile = FileIO.writeLyricFile(localFile.getParentFile().getName(), fileName, lyric);
            return true;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsLog.addGALog();
        LogUtil.i();
    }

    /**
     * Runs downloadLyric for types 0 and 1, or a fresh search through Lyric.getDownloadInfoList
     * for type 2; neither button here starts type 2. The handler is created in the constructor's
     * field setup. The buttons build the thread on the main thread, so the handler is bound to the
     * main looper and handleMessage can touch views.
     */
    public class LoadThread extends Thread {
        private final Context context;
        int type = 0;

        LoadThread(Context context, int type) {
            this.context = context;
            this.type = type;
        }

        @Override
        public void run() {

            // Only case 2 sends this message; cases 0 and 1 use obtainMessage to carry the boxed
            // result.
            Message msg = new Message();

            switch (type) {
                case 0:
                    boolean result0 = downloadLyric(context);
                    Message m0 = handler.obtainMessage(0, result0);
                    handler.sendMessage(m0);
                    break;
                case 1:
                    boolean result1 = downloadLyric(context);
                    Message m1 = handler.obtainMessage(1, result1);
                    handler.sendMessage(m1);
                    break;
                case 2:
                    msg.what = 2;
                    List<SongInfo> list = Lyric.getDownloadInfoList(false, artist, title);
                    mSongInfoList.addAll(list);
                    handler.sendMessage(msg);
                    break;
            }
        }

        public final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        // message.obj carries the Boolean from downloadLyric.
                        boolean result0 = (Boolean) message.obj;
                        if (result0) {

                            // Passes the new file on only when the current song index equals the
                            // list item last clicked.
                            if (localFile != null && SongDao.getCurrentSongPos() == MusicListAdapter.ItemButtonClick.position) {
                                EventManager.setLyricFile(localFile);
                            }

                            Toast.makeText(LyricListActivity.this, getString(R.string.download_successful), Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(LyricListActivity.this, getString(R.string.download_failed), Toast.LENGTH_LONG).show();
                        }

                        break;
                    case 1:
                        boolean result1 = (Boolean) message.obj;
                        if (result1) {

                            if (localFile != null && SongDao.getCurrentSongPos() == MusicListAdapter.ItemButtonClick.position) {
                                EventManager.setLyricFile(localFile);
                            }

                            Toast.makeText(LyricListActivity.this, getString(R.string.download_successful), Toast.LENGTH_LONG).show();

                            // Makes the last clicked list item the current song and plays it
                            // before closing.
                            MusicListManager.setCurrentMusicPosition(MusicListAdapter.ItemButtonClick.position);
                            PlayerManager.play();
                            finish();
                        } else {
                            Toast.makeText(LyricListActivity.this, getString(R.string.download_failed), Toast.LENGTH_LONG).show();
                        }

                        // After a type 1 result, and even after a failure, the adapter is rebuilt
                        // over the same list and the progress bar is hidden, as in case 2.
                        if (mSongInfoList.size() == 0)
                            Toast.makeText(LyricListActivity.this, getString(R.string.cant_find_the_lyrics), Toast.LENGTH_LONG).show();

                        adapter = new LyricListAdapter(LyricListActivity.this, mSongInfoList, filePath);
                        lvLyricItem.setAdapter(adapter);

                        rltProgressBar.setVisibility(View.GONE);


                        break;
                    case 2:
                        // Case 2 shows the results of a LoadThread search, with a toast when
                        // nothing was found.
                        if (mSongInfoList.size() == 0)
                            Toast.makeText(LyricListActivity.this, getString(R.string.cant_find_the_lyrics), Toast.LENGTH_LONG).show();

                        adapter = new LyricListAdapter(LyricListActivity.this, mSongInfoList, filePath);
                        lvLyricItem.setAdapter(adapter);

                        rltProgressBar.setVisibility(View.GONE);

                        break;
                    default:
                        break;
                }
                super.handleMessage(message);
            }
        };

    }
}
