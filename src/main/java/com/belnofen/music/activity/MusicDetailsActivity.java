/*
 * Shows the tags, duration, path and cover of one audio file whose path arrives in the FilePath
 * extra, and lets the user edit and save the tags or open the lyric screens. onCreate binds the
 * views and calls init, which derives the file name and lower-cased extension and starts a
 * LoadThread. That thread reads the metadata off the main thread and posts a message to a handler
 * that fills the views and hides the progress bar. The loaded metadata object is shared state that
 * the settings menu, the lyric helpers and the handler all read, and it stays null until loading
 * succeeds.
 */
package com.belnofen.music.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belnofen.music.App;
import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.adapter.MusicListAdapter;
import com.belnofen.music.event.TextViewClick;
import com.belnofen.music.media.MediaDuration;
import com.belnofen.music.media.Mp3Metadata;
import com.belnofen.music.object.FileType;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.IntentUtil;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music.utils.SupportFile;
import com.belnofen.music_v2.eventbox.EventManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.ralmeza.mp3taglibrary.MP3File;
import org.ralmeza.mp3taglibrary.MP3Metadata;

public class MusicDetailsActivity extends BaseActivity {
    /**
     * Passed to the file manager screen when choosing a local lyric; onActivityResult does not act
     * on this code.
     */
    public static final int REQUEST_CODE = 1000;
    /**
     * Request code for the external viewer opened by editLrc, matched in onActivityResult.
     */
    public static final int FILE_LRC_REQUEST_CODE = 1001;
    /**
     * end holds the lower-cased file extension, which decides whether tags can be read or saved.
     */
    private String mFilePath, mFileName, end;
    private ImageButton ibSettings;
    private EditText etArtist, etTitle;
    private TextView etAlbum, etYear, tvLen, tvPath, tvFileName;
    private File fileLrc;
    private ImageView ivCover;
    private RelativeLayout rltProgressBar;
    /**
     * Null until LoadThread parses the tags; it is assigned on the background thread and read by
     * the handler and the menu actions.
     */
    private MP3Metadata localMP3Metadata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneMusicApp.addActivity(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_music_details);
        ibSettings = findViewById(R.id.ibSettings);
        etArtist = findViewById(R.id.etArtist);
        etAlbum = findViewById(R.id.etAlbum);
        ivCover = findViewById(R.id.ivCover);
        etYear = findViewById(R.id.etYear);
        etTitle = findViewById(R.id.etTitle);
        tvLen = findViewById(R.id.tvLen);
        tvPath = findViewById(R.id.tvPath);
        tvFileName = findViewById(R.id.tvFileName);
        rltProgressBar = findViewById(R.id.rltProgressBar);
        init();
        setListener();
    }

    private void init() {
        // Without an intent or extras nothing loads, and the path fields stay null.
        if (getIntent() == null) return;
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) return;
        // A missing FilePath gives an empty path, so the file name and the extension both become
        // empty.
        mFilePath = bundle.getString("FilePath", "");
        mFileName = new File(mFilePath).getName();
        // Takes the text after the last dot and lower-cases it: for Song.MP3 the dot is at index
        // 4, so substring(5) gives MP3 and end becomes mp3. With no dot, lastIndexOf returns -1,
        // so the whole name is used.
        end = mFileName.substring(mFileName.lastIndexOf(".") + 1, mFileName.length()).toLowerCase();
        rltProgressBar.setVisibility(View.VISIBLE);
        // The LoadThread is constructed here on the main thread, so its handler field binds to the
        // main looper and handleMessage may touch the views.
        new LoadThread(1).start();
        GoogleAnalyticsLog.addGALog();
    }

    private void setListener() {
        tvPath.setOnClickListener(new TextViewClick(tvPath));
        tvFileName.setOnClickListener(new TextViewClick(tvFileName));
        ibSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //建立PopupMenu物件，anchor為選單Menu彈出的相對位置
                PopupMenu popup = new PopupMenu(MusicDetailsActivity.this, v);
                //透過XML檔案渲染選單
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_music_details_settings, popup.getMenu());
                //設定Menu被選擇時的監聽事件
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        //利用item.getItemId()來取得當前點選項目的id
                        switch (item.getItemId()) {
                            case R.id.menuEdit:
                                toLyricActivity();
                                break;
                            case R.id.menuSearch:
                                // Defaults to the values from the intent; once tags are loaded,
                                // the name and path reported by the parsed file take over.
                                String fileName = mFileName, filePath = mFilePath;
                                if (localMP3Metadata != null) {
                                    MP3File mp3File = localMP3Metadata.getMP3File();
                                    fileName = mp3File.getFileName();
                                    filePath = mp3File.getFilePath();
                                }
                                Intent intent = new Intent(MusicDetailsActivity.this, LyricListActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("FileName", fileName);
                                bundle.putString("FilePath", filePath);
                                // Artist and title come from the edit fields, so the lyric search
                                // uses any unsaved edits.
                                bundle.putString("Artist", etArtist.getText().toString());
                                bundle.putString("Title", etTitle.getText().toString());
                                intent.putExtras(bundle);
                                startActivity(intent);
                                // This screen closes after handing off to the search list.
                                finish();
                                break;
                            case R.id.menuSave:
                                // Saving needs an extension that can carry tags and a loaded
                                // metadata object; otherwise the item does nothing.
                                if (!SupportFile.isSupportGetMp3Metadata(end) || localMP3Metadata == null) break;
                                localMP3Metadata.setArtist(etArtist.getText().toString());
                                localMP3Metadata.setTitle(etTitle.getText().toString());
                                localMP3Metadata.setAlbum(etAlbum.getText().toString());
                                localMP3Metadata.setYear(etYear.getText().toString());
                                // All four field values are written in one call, and the toast
                                // reports its boolean result.
                                if (localMP3Metadata.writeMetadata()) {
                                    Toast.makeText(MusicDetailsActivity.this, "儲存成功!", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(MusicDetailsActivity.this, "儲存失敗!", Toast.LENGTH_LONG).show();
                                }
                                break;
                            case R.id.menuLocalLyric:
                                IntentUtil.toFileManagerActivity(MusicDetailsActivity.this, FileType.LOCAL_LYRIC, REQUEST_CODE);
                                finish();
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
                //呼叫show()來顯示列表
                popup.show();
            }
        });

    }

    private void toLyricActivity() {
        // Lyric files are grouped by the song's parent folder name: for /music/Pop/a.mp3 the path
        // is App.appLyricPath followed by Pop, a separator and a.lrc.
        String folderName = new File(mFilePath).getParentFile().getName();
        try {
            // If tags never loaded, localMP3Metadata is null and this call throws, and the catch
            // below only prints the trace.
            if (localMP3Metadata.getMP3File() == null) {
                Toast.makeText(this, "檔案發生錯誤!", Toast.LENGTH_SHORT).show();
                return;
            }
            // replace is case-sensitive and swaps every .mp3 in the name, so a name ending in .MP3
            // keeps its extension.
            String lrcFileName = localMP3Metadata.getMP3File().getFileName().replace(".mp3", ".lrc");
            String lrcFile = App.appLyricPath + folderName + File.separator;
            File fileDir = new File(lrcFile);
            boolean isSuccess = fileDir.mkdirs();
            // mkdirs returns false when the folder already exists, so the method returns only when
            // the folder still does not exist.
            if (!isSuccess && !fileDir.exists()) {
                return;
            }
            fileLrc = new File(lrcFile, lrcFileName);
            // An empty lyric file is created when it is missing, so the reader below can open it
            // and the lyric screen receives empty text.
            if (!fileLrc.exists()) {
                boolean isCreate = fileLrc.createNewFile();
                LogUtil.d("isCreate:" + isCreate);
            }
            FileReader fileReader = new FileReader(fileLrc);
            BufferedReader bur = new BufferedReader(fileReader);
            StringBuilder sb = new StringBuilder();
            String s = bur.readLine();
            // Every line is re-joined with a newline, including the last, so a two-line file gives
            // a string that ends in a newline.
            while (s != null) {//使用readLine方法，一次讀一行
                sb.append(s);
                sb.append("\n");
                s = bur.readLine();
            }
            bur.close();
            Intent intent = new Intent(this, LyricActivity.class);
            intent.putExtra("lyric", sb.toString());
            // The song path is passed, not the lyric path; the lyric arrives as text in the lyric
            // extra.
            intent.putExtra("filePath", mFilePath);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same lyric path as toLyricActivity and opens it in an external viewer for a
     * result, so onActivityResult can hand the file on afterwards.
     */
    public void editLrc() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String folderName = new File(mFilePath).getParentFile().getName();
            String lrcFileName = localMP3Metadata.getMP3File().getFileName().replace(".mp3", ".lrc");
            String lrcFile = App.appLyricPath + folderName + File.separator;
            File fileDir = new File(lrcFile);
            boolean isSuccess = fileDir.mkdirs();
            if (!isSuccess && !fileDir.exists()) {
                return;
            }
            fileLrc = new File(lrcFile, lrcFileName);
            if (!fileLrc.exists()) {
                try {
                    boolean isCreate = fileLrc.createNewFile();
                    LogUtil.d("isCreate:" + isCreate);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String fileName = fileLrc.getName().toLowerCase();
            if (fileName.endsWith("txt") || fileName.endsWith("lrc")) {
                intent.setDataAndType(Uri.fromFile(fileLrc), "text/*");
            }
            startActivityForResult(intent, FILE_LRC_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null metadata object or no app that handles the intent,
            // shows the exception message as a toast.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // fileLrc is set only by the two lyric helpers, so a result that comes before either has
        // run is ignored; resultCode is not checked.
        if (requestCode == FILE_LRC_REQUEST_CODE && fileLrc != null) {
            // The lyric file goes to EventManager only when SongDao's current song position equals
            // the position last stored by MusicListAdapter.ItemButtonClick.
            if (SongDao.getCurrentSongPos() == MusicListAdapter.ItemButtonClick.position) {
                EventManager.setLyricFile(fileLrc);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsLog.addGALog();
        LogUtil.i();
    }

    public class LoadThread extends Thread {
        int type;

        LoadThread(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            Message message = new Message();
            // Three outcomes: what becomes 1 when tags load, 2 when the extension cannot carry
            // tags, and stays 0 when a supported file yields null metadata, which only hides the
            // progress bar.
            if (SupportFile.isSupportGetMp3Metadata(end)) {
                localMP3Metadata = Mp3Metadata.getMp3Metadata(mFilePath);
                if (localMP3Metadata != null) {
                    message.what = 1;
                }
            } else {
                message.what = 2;
            }
            // This runs on the background thread, but the handler runs its messages on the main
            // looper it was bound to at construction.
            handler.sendMessage(message);
        }

        public final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        etArtist.setText(localMP3Metadata.getArtist());
                        etTitle.setText(localMP3Metadata.getTitle());
                        etAlbum.setText(localMP3Metadata.getAlbum());
                        etYear.setText(localMP3Metadata.getYear());
                        // Duration is read from the path that the parsed file reports, not from
                        // mFilePath.
                        String sTime = MediaDuration.getMp3Time(localMP3Metadata.getMP3File().getFilePath());
                        tvLen.setText(sTime);
                        tvPath.setText(mFilePath);
                        tvFileName.setText(localMP3Metadata.getMP3File().getFileName());
                        Glide.with(MusicDetailsActivity.this).load(localMP3Metadata.getCoverFront()).into(ivCover);
                        break;
                    case 2:
                        tvPath.setText(mFilePath);
                        break;
                    default:
                        break;
                }
                // Runs for every message, so the spinner shown in init is hidden whatever the
                // outcome.
                rltProgressBar.setVisibility(View.GONE);//隱藏等待元件
                super.handleMessage(msg);
            }
        };
    }

}
