/*
 * Lets the user browse external storage and pick a file or folder, with the kind depending on the
 * type extra, or scans all of external storage on a background thread for folders that hold
 * supported files. onCreate reads the extras and views, then initFile either lists curPath through
 * getFileDir or starts LoadThread, which reports progress and completion to handler on the main
 * thread. Listings are kept in three lists: rootFileInfoList holds the navigation entries and
 * always comes first, tempFileInfoList holds the sortable entries, and the static fileInfoList
 * joins them and backs both the adapter and item clicks. A pick ends in EventManager, either as a
 * MusicInfo or, for lyrics, as a written lyric file.
 */
package com.belnofen.music.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.SharedPreferencesManager;
import com.belnofen.music.adapter.FileAdapter;
import com.belnofen.music.adapter.MusicListAdapter;
import com.belnofen.music.object.FileInfo;
import com.belnofen.music.object.FileType;
import com.belnofen.music.object.SortMode;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.music.utils.FileIO;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music.utils.SupportFile;
import com.belnofen.music_v2.eventbox.EventManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileManagerActivity extends BaseActivity {
    /**
     * Both paths are static, so they outlive an instance; onCreate overwrites them from the extras
     * before initFile reads them.
     */
    private static String rootPath = Environment.getExternalStorageDirectory().getPath();
    private static String curPath = Environment.getExternalStorageDirectory().getPath();

    private Activity activity;

    /**
     * One of the FileType constants from the extras; it selects the listing filter in getFileDir
     * and the action taken when a file is clicked.
     */
    private int type;

    /**
     * Navigation entries placed ahead of the listing; empty when the shown folder is rootPath or
     * after a scan.
     */
    private ArrayList<FileInfo> rootFileInfoList;
    /**
     * Entries of the shown folder; this is the only part the sort menu and sort() reorder.
     */
    private List<FileInfo> tempFileInfoList;
    /**
     * Combined list in display order; item click positions index into it, so it must be rebuilt
     * whenever the adapter is given new data.
     */
    public static List<FileInfo> fileInfoList;

    private FileAdapter fileAdapter;

    private TextView mPath;
    private TextView tvPbDesc;
    private Button buttonConfirm, buttonCancel;

    private RelativeLayout rltProgressBar;

    private ListView listView;

    private ImageButton ibSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        OneMusicApp.addActivity(this);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题

        // The launching intent must carry extras with type, rootPath and curPath, since initFile
        // and getFileDir depend on all three.
        Bundle bundle = getIntent().getExtras();
        type = bundle.getInt("type");
        rootPath = bundle.getString("rootPath");
        curPath = bundle.getString("curPath");

        setContentView(R.layout.activity_file_manager_list);

        mPath = findViewById(R.id.mPath);
        buttonConfirm = findViewById(R.id.buttonConfirm);
        buttonCancel = findViewById(R.id.buttonCancel);
        rltProgressBar = findViewById(R.id.rltProgressBar);
        listView = findViewById(R.id.listView);
        tvPbDesc = findViewById(R.id.tvPbDesc);
        ibSettings = findViewById(R.id.ibSettings);

        initFile();

        setListener();
    }

    private void initFile() {
        // A file path is replaced by its folder, so /sdcard/Music/a.mp3 opens /sdcard/Music.
        File file = new File(curPath);
        if (!file.isDirectory()) {
            curPath = file.getParent();
        }
        // FILE, FOLDER, CONTAINS_SUB_FOLDERS and LOCAL_LYRIC all list curPath and differ only in
        // getFileDir's filter; any other type loads nothing.
        switch (type) {
            //歌曲
            case FileType.FILE:
                getFileDir(curPath);
                break;
            case FileType.FOLDER:
                getFileDir(curPath);
                break;
            case FileType.CONTAINS_SUB_FOLDERS:
                getFileDir(curPath);
                break;
            case FileType.SCAN_FOLDER:
                scanFolder();
                break;
            //歌詞
            case FileType.LOCAL_LYRIC:
                getFileDir(curPath);
                break;
        }
    }

    private void scanFolder() {
        mPath.setText(getString(R.string.scan_folder));
        // fileInfoList is filled by the worker thread and is handed to an adapter only when
        // handler receives message 1.
        fileInfoList = new ArrayList<>();
        rltProgressBar.setVisibility(View.VISIBLE);
        // This local shadows the field, so a scan always starts at the storage root whatever
        // rootPath the extras gave.
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        LoadThread thread = new LoadThread(rootPath);
        thread.start();
    }

    /**
     * Walks the tree depth-first on LoadThread, adding a folder once when one of its entries has a
     * supported suffix and otherwise recursing into subdirectories.
     */
    public void getFolderFile(File[] files) {
        boolean scaned = false;
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                // Takes the text after the last dot in lowercase: Song.MP3 gives mp3, and a name
                // with no dot such as README gives readme, because lastIndexOf returns -1 and the
                // substring starts at 0.
                String postfixName = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
                // Every entry, file or folder, posts message 2 so the progress text shows the name
                // currently being scanned.
                Message msg = new Message();
                msg.what = 2;
                Bundle bd = new Bundle();
                bd.putString("name", fileName);
                msg.setData(bd);
                handler.sendMessage(msg);
                // The extension is tested before isDirectory, so a folder whose name ends in a
                // supported extension counts as a file. scaned stops a parent being added once per
                // supported file; each subdirectory walk has its own.
                if (SupportFile.isSupport(postfixName) && !scaned) {
                    // The parent of the matched entry is the folder being walked, so the folder is
                    // recorded under its own name and path.
                    File file1 = file.getParentFile();
                    fileInfoList.add(new FileInfo(file1.getName(), file1.getPath()));
                    scaned = true;
                } else if (file.isDirectory()) {
                    getFolderFile(file.listFiles());
                }
            }
        }
    }

    private void setListener() {
        ibSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(activity, v);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.menu_file_settings, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each choice reorders only tempFileInfoList and saves a sort-mode number
                        // from 1 to 6 through SharedPreferencesManager, which sort() consults on
                        // later listings.
                        switch (item.getItemId()) {
                            case R.id.menuSortByNameDown:
                                GoogleAnalyticsLog.addGALog("menuSortByNameDown");
                                tempFileInfoList = sortByName(tempFileInfoList, 2);
                                SharedPreferencesManager.setFileSortMode(activity, 2);
                                break;
                            case R.id.menuSortByNameUp:
                                GoogleAnalyticsLog.addGALog("menuSortByNameUp");
                                tempFileInfoList = sortByName(tempFileInfoList, 1);
                                SharedPreferencesManager.setFileSortMode(activity, 1);
                                break;
                            case R.id.menuSortByTimeUp:
                                GoogleAnalyticsLog.addGALog("menuSortByTimeUp");
                                tempFileInfoList = sortByTime(tempFileInfoList, 1);
                                SharedPreferencesManager.setFileSortMode(activity, 3);
                                break;
                            case R.id.menuSortByTimeDown:
                                GoogleAnalyticsLog.addGALog("menuSortByTimeDown");
                                tempFileInfoList = sortByTime(tempFileInfoList, 2);
                                SharedPreferencesManager.setFileSortMode(activity, 4);
                                break;
                            case R.id.menuSortBySizeUp:
                                GoogleAnalyticsLog.addGALog("menuSortBySizeUp");
                                tempFileInfoList = sortBySize(tempFileInfoList, 1);
                                SharedPreferencesManager.setFileSortMode(activity, 5);
                                break;
                            case R.id.menuSortBySizeDown:
                                GoogleAnalyticsLog.addGALog("menuSortBySizeDown");
                                tempFileInfoList = sortBySize(tempFileInfoList, 2);
                                SharedPreferencesManager.setFileSortMode(activity, 6);
                                break;
                        }

                        // fileInfoList is refilled in place with navigation entries first, so the
                        // positions the click listener sees match the new order.
                        fileInfoList.clear();
                        fileInfoList.addAll(rootFileInfoList);
                        fileInfoList.addAll(tempFileInfoList);
                        fileAdapter.setList(fileInfoList);
                        fileAdapter.notifyDataSetChanged();
                        return true;
                    }
                });
                popupMenu.show();

            }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm returns curPath, which is the folder being shown unless a file click has
                // changed it.
                setMediaInfoResult();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileInfo f = fileInfoList.get(position);
                File file = new File(f.path);
                // A directory, including the navigation entries, is re-listed in place; a file
                // ends the screen.
                if (file.isDirectory()) {
                    curPath = fileInfoList.get(position).path;
                    getFileDir(curPath);
                } else {
                    if (type == FileType.LOCAL_LYRIC) {
                        curPath = file.getAbsolutePath();
                        // The chosen .lrc file is read and rewritten under the current song's
                        // folder name and song name; the written file goes to EventManager only
                        // when SongDao's current position equals
                        // MusicListAdapter.ItemButtonClick.position.
                        String json = FileIO.getLRC(curPath);
                        File lrcFile = FileIO.writeLyricFile(
                                new File(SongDao.getCurrentMusicInfo().getPath()).getParentFile().getName(),
                                SongDao.getCurrentMusicInfo().getName(), json);
                        if (SongDao.getCurrentSongPos() == MusicListAdapter.ItemButtonClick.position) {
                            //不同歌曲，歌詞不用更新
                            EventManager.setLyricFile(lrcFile);
                        }
                        finish();
                    } else {
                        // For the other types, the clicked file's own path becomes the result.
                        curPath = file.getAbsolutePath();
                        setMediaInfoResult();
                    }
                }
            }
        });
    }

    /**
     * Packs curPath and type into a MusicInfo for EventManager.addMusic and closes the screen, so
     * callers must set curPath first.
     */
    private void setMediaInfoResult() {
        MusicInfo info = new MusicInfo();
        info.setPath(curPath);
        info.setType(type);
        EventManager.addMusic(info);
        finish();
    }

    /**
     * Created during construction on the main thread, so it handles messages there: what 2 updates
     * the progress text with the scanned name, and what 1 finishes a scan.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The scanned folders are the listing that the sort menu sorts; a scan has no
                    // navigation entries.
                    rootFileInfoList = new ArrayList<>();
                    tempFileInfoList = new ArrayList<>(fileInfoList);
                    // fileInfoList is complete here because LoadThread sends message 1 only after
                    // getFolderFile returns.
                    fileAdapter = new FileAdapter(activity, fileInfoList);
                    listView.setAdapter(fileAdapter);
                    //完成后
                    rltProgressBar.setVisibility(View.GONE);
                    break;
                case 2:
                    Bundle bundle = msg.getData();
                    String name = bundle.getString("name");
                    tvPbDesc.setText("掃描檔案:" + name);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 加载文件夹文件
     */
    private void getFileDir(String filePath) {
        mPath.setText(filePath);
        // Both lists are replaced rather than cleared, so the adapter currently shown keeps its
        // old list until a new adapter is set below.
        fileInfoList = new ArrayList<>();
        rootFileInfoList = new ArrayList<>();

        // An empty path returns before any new adapter is set.
        if (TextUtils.isEmpty(filePath))
            return;
        //目录下的所有文件和目录
        File f = new File(filePath);
        File[] files = f.listFiles();

        // When the folder is not rootPath, entries named b1 and b2 point at rootPath and at the
        // parent folder.
        if (!filePath.equals(rootPath)) {
            rootFileInfoList.add(new FileInfo("b1", rootPath));
            rootFileInfoList.add(new FileInfo("b2", f.getParent()));
        }

        if (files != null) {
            tempFileInfoList = new ArrayList<>();
            for (File file : files) {
                String fileName = file.getName();
                //筛选文件
                if (isContainFile(file)) {
                    String postfixName = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
                    // Every type keeps folders so the user can descend; FILE also keeps names
                    // whose suffix SupportFile accepts, LOCAL_LYRIC also keeps .lrc files, and the
                    // other types show folders only.
                    switch (type) {
                        case FileType.FILE:
                            if (SupportFile.isSupport(postfixName) || file.isDirectory()) {
                                tempFileInfoList.add(new FileInfo(file.getName(), file.getPath(), file));
                            }
                            break;
                        case FileType.FOLDER:
                            if (file.isDirectory()) {
                                tempFileInfoList.add(new FileInfo(file.getName(), file.getPath(), file));
                            }
                            break;
                        case FileType.CONTAINS_SUB_FOLDERS:
                            if (file.isDirectory()) {
                                tempFileInfoList.add(new FileInfo(file.getName(), file.getPath(), file));
                            }
                            break;
                        case FileType.SCAN_FOLDER:
                            if (file.isDirectory()) {
                                tempFileInfoList.add(new FileInfo(file.getName(), file.getPath(), file));
                            }
                            break;
                        case FileType.LOCAL_LYRIC:
                            if (file.isDirectory() || postfixName.equals("lrc")) {
                                tempFileInfoList.add(new FileInfo(file.getName(), file.getPath(), file));
                            }
                            break;
                    }
                }

            }
            // sort() orders tempFileInfoList and appends both lists to fileInfoList.
            sort();
        } else {
            // When listFiles returns null, only the navigation entries are shown.
            fileInfoList.addAll(rootFileInfoList);
        }

        fileAdapter = new FileAdapter(this, fileInfoList);
        listView.setAdapter(fileAdapter);
    }

    /**
     * A folder passes if it can be listed and, following only its first entry while that entry is
     * a folder, each level can be listed; non-folders always pass. For example, folder A holding
     * only an empty folder B passes, because B lists as an empty array.
     */
    private boolean isContainFile(File f) {
        //目录下的所有文件和目录
        File[] files = f.listFiles();
        boolean contain = true;
        if (f.isDirectory()) {
            if (files != null) {
                if (files.length > 0) {
                    File fs = files[0];
                    if (fs.isDirectory()) {
                        contain = FileManagerActivity.this.isContainFile(fs);
                    }
                }
            } else {
                contain = false;
            }
        }
        return contain;
    }

    private void sort() {
        // The saved mode picks the comparator, and an unmatched value keeps the order returned by
        // listFiles.
        switch (SharedPreferencesManager.getFileSortMode(this)) {
            case SortMode.NAME_UP:
                tempFileInfoList = sortByName(tempFileInfoList, 1);
                break;
            case SortMode.NAME_DOWN:
                tempFileInfoList = sortByName(tempFileInfoList, 2);
                break;
            case SortMode.TIME_UP:
                tempFileInfoList = sortByTime(tempFileInfoList, 1);
                break;
            case SortMode.TIME_DOWN:
                tempFileInfoList = sortByTime(tempFileInfoList, 2);
                break;
            case SortMode.SIZE_UP:
                tempFileInfoList = sortBySize(tempFileInfoList, 1);
                break;
            case SortMode.SIZE_DOWN:
                tempFileInfoList = sortBySize(tempFileInfoList, 2);
                break;
        }

        fileInfoList.addAll(rootFileInfoList);
        fileInfoList.addAll(tempFileInfoList);
    }

    /**
     * Type 1 sorts ascending and type 2 descending by String.compareTo, which compares UTF-16 code
     * units, so Zed sorts before apple; any other value makes all entries equal, and the stable
     * sort then leaves the order unchanged.
     */
    private List<FileInfo> sortByName(List<FileInfo> list, final int type) {
        Collections.sort(list, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo o1, FileInfo o2) {
                int a = 0;
                switch (type) {
                    case 1:
                        a = o1.name.compareTo(o2.name);
                        break;
                    case 2:
                        a = o2.name.compareTo(o1.name);
                        break;
                }
                LogUtil.d("" + a);
                return a;
            }
        });

        return list;

    }

    /**
     * Each entry must have its file set, because ordering uses File.lastModified: type 1 puts the
     * oldest first and type 2 the newest first.
     */
    private List<FileInfo> sortByTime(List<FileInfo> list, final int type) {
        Collections.sort(list, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo o1, FileInfo o2) {
                int a = 0;
                switch (type) {
                    case 1:
                        a = Long.valueOf(o1.file.lastModified()).compareTo(Long.valueOf(o2.file.lastModified()));
                        break;
                    case 2:
                        a = Long.valueOf(o2.file.lastModified()).compareTo(Long.valueOf(o1.file.lastModified()));
                        break;
                }
                LogUtil.d("" + a);
                return a;
            }
        });

        return list;

    }

    private List<FileInfo> sortBySize(List<FileInfo> list, final int type) {
        Collections.sort(list, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo o1, FileInfo o2) {
                long a = 0;
                switch (type) {
                    case 1:
                        // The long difference is reduced with Long.signum, because casting it to
                        // int could flip its sign: 1 byte against 3,000,000,001 bytes gives
                        // -3,000,000,000, which becomes positive as an int, but signum returns -1.
                        a = o1.file.length() - o2.file.length();
                        break;
                    case 2:
                        a = o2.file.length() - o1.file.length();
                        break;
                }
                LogUtil.d("" + a);
                return Long.signum(a);
            }
        });

        return list;

    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsLog.addGALog();
        LogUtil.i();
    }

    /**
     * Runs the storage walk off the main thread and then sends message 1, so the handler reads
     * fileInfoList only after it is fully built.
     */
    private class LoadThread extends Thread {
        private String filePath;

        LoadThread(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void run() {
            File file = new File(filePath);
            File[] files = file.listFiles();
            getFolderFile(files);
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }


}
