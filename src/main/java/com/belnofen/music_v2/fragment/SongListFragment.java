/*
 * Shows the songs of the current play list in a RecyclerView and decides which song plays next.
 * Button popups (add, delete, mode, sort) and each row's overflow menu turn user choices into
 * SongDao and MusicInfoDao changes, EventBus posts, or picker activities whose results go to
 * EventManager.addMusic. Two sticky EventBus subscribers handle the rest. Player events (next,
 * previous, completion) move the selection in SongDao and call PlayerManager.play. List events
 * insert, delete or reload rows. The static playerMode, loaded in onCreateView and saved on each
 * mode pick, decides how the selection moves, and folder loading runs on a LoadAsyncTask that
 * shows rltProgressBar until it ends.
 */
package com.belnofen.music_v2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.SharedPreferencesManager;
import com.belnofen.music.activity.MusicDetailsActivity;
import com.belnofen.music.activity.RecorderActivity;
import com.belnofen.music.activity.SortActivity;
import com.belnofen.music.activity.YoutubeActivity;
import com.belnofen.music.activity.YoutubeDetailsActivity;
import com.belnofen.music.adapter.MusicListAdapter;
import com.belnofen.music.event.MusicListEvent;
import com.belnofen.music.event.PlayerEvent;
import com.belnofen.music.manager.PlayerManager;
import com.belnofen.music.media.MediaDuration;
import com.belnofen.music.object.FileType;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.sqlite.MusicInfoDao;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.music.utils.GetFilePathUtil;
import com.belnofen.music.utils.GetPathUtils;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.IntentUtil;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music.utils.SupportFile;
import com.belnofen.music_v2.ListCallback;
import com.belnofen.music_v2.eventbox.EventManager;
import com.belnofen.music_v2.fragment.adapter.SongRecyclerViewAdapter;
import com.belnofen.music_v2.object.PlayMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A fragment showing the songs of the current play list.
 * It acts as its own {@link ListCallback.OnSongListListener}.
 */
public class SongListFragment extends Fragment implements ListCallback.OnSongListListener {

    /**
     * Request code for IntentUtil.toFileManagerActivity and the YouTube screen; onActivityResult
     * handles only the two document codes below, so results under this code take neither branch.
     */
    public static final int FILE_REQUEST_CODE = 1000;
    /**
     * Static, so every instance and any other class share one mode; next, previous and completion
     * read it on each call, and it holds one of the PlayMode constants.
     */
    public static int playerMode = PlayMode.MODE_ORDER_OF_PLAY;

    /**
     * Request code for the folder picker; onActivityResult turns its tree Uri into a directory
     * path and sends it as type 2.
     */
    private static final int REQUEST_OPEN_DOCUMENT_TREE = 40;
    /**
     * Request code for the single-file picker; onActivityResult turns its Uri into an absolute
     * path and sends it as type 1.
     */
    private static final int REQUEST_OPEN_DOCUMENT = 42;

    /**
     * Overlay made visible when an ADD event starts LoadAsyncTask and hidden again in
     * onPostExecute.
     */
    private RelativeLayout rltProgressBar;

    private Button btAdd, btDelete, btSort;
    private ImageButton btMode;
    /**
     * Built in onCreateView, or lazily by updateAdapter if absent, and always fed from
     * SongDao.getCurrentDBSongList().
     */
    private SongRecyclerViewAdapter mSongRecyclerViewAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Set in onCreateView and set again in insertMediaInfo; every delete, insert and re-sort in
     * this class goes through it.
     */
    private MusicInfoDao mMusicInfoDao;
    /**
     * Set in onAttach only when the context is an Activity; popups, intents, toasts and the layout
     * manager all use it as their Context.
     */
    private Activity mActivity;

    /**
     * Points to this fragment from onAttach to onDetach and is handed to each adapter, so row taps
     * come back to onItemClick and overflowOnClick.
     */
    private ListCallback.OnSongListListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d();
        // Pairs with the register call at the end of onCreateView, which registers only once.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_song_list, container, false);

        btAdd = view.findViewById(R.id.btAdd);
        btDelete = view.findViewById(R.id.btDelete);
        btMode = view.findViewById(R.id.btMode);
        btSort = view.findViewById(R.id.btSort);

        rltProgressBar = view.findViewById(com.belnofen.core.R.id.rltProgressBar);

        mRecyclerView = view.findViewById(R.id.recyclerView);

        // Set the LayoutManager that
        // this RecyclerView will use.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        // Apply the layout manager to the RecyclerView
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Read after btMode is found, since setMode only changes that button's icon from the
        // stored mode.
        playerMode = SharedPreferencesManager.getMode(mActivity);
        setMode(playerMode);

        mMusicInfoDao = OneMusicApp.getDaoSession().getMusicInfoDao();
        // The adapter gets mListener, which onAttach has already set to this fragment by the time
        // the view is created.
        mSongRecyclerViewAdapter = new SongRecyclerViewAdapter(SongDao.getCurrentDBSongList(), mListener);
        mRecyclerView.setAdapter(mSongRecyclerViewAdapter);
        setListener();

        // Scrolls straight to the playing song so that row is visible when the list opens.
        int currentSongPos = SongDao.getCurrentSongPos();
        mRecyclerView.scrollToPosition(currentSongPos);

        // Registered last on purpose. Both subscribers are sticky, so EventBus may deliver a held
        // event during this call. The handlers touch the adapter, the RecyclerView and
        // rltProgressBar, so all of them must already exist. A view made again for the same
        // fragment keeps the registration it has, so held events are not replayed.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Wires each toolbar button to the method that builds its popup; it must run after the buttons
     * are found in onCreateView.
     */
    private void setListener() {
        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add(view);
            }
        });

        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete(view);
            }
        });

        btMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode(view);
            }
        });

        btSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sort(view);
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assigned here rather than in onCreate so it is ready before onCreateView builds the
        // first adapter.
        mListener = this;
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Adapters built after this point by updateAdapter receive null as their listener.
        mListener = null;
    }

    @Override
    public void overflowOnClick(final View view, final MusicInfo mediaInfo, final int position) {
        // Rows call this with the anchor view, the row's song and its index in the current list.
        GoogleAnalyticsLog.addGALog();
        // The lyric and details screens opened from this menu compare it with the playing row.
        MusicListAdapter.ItemButtonClick.position = position;
        // The popup is anchored to the tapped overflow view, so it opens next to that row.
        PopupMenu popupMenu = new PopupMenu(mActivity, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_music, popupMenu.getMenu());
        // type 5: YouTube
        if (mediaInfo.getType() == FileType.YOUTUBE) {
            LogUtil.d();
        } else {
            // Hides the menu item at index 2 of menu_music for every non-YouTube song; the index
            // depends on the order of items in that resource.
            popupMenu.getMenu().getItem(2).setVisible(false);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menuDelete:
                        GoogleAnalyticsLog.addGALog("menuDetails");
                        // The row is not deleted here: a plain DELETE post reaches
                        // onMusicListEvent in this same fragment, which removes the row at
                        // position and reloads the list.
                        MusicListEvent musicListEvent = new MusicListEvent();
                        musicListEvent.setEvent(MusicListEvent.DELETE);
                        musicListEvent.setPosition(position);
                        EventBus.getDefault().post(musicListEvent);
                        break;
                    case R.id.menuDetails:
                        GoogleAnalyticsLog.addGALog("menuDetails");
                        // YouTube entries open their details by video id, and every other type
                        // opens them by file path under the key FilePath.
                        if (mediaInfo.getType() == FileType.YOUTUBE) {
                            Intent intent = new Intent(mActivity, YoutubeDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("videoId", mediaInfo.getVideoId());
                            intent.putExtras(bundle);
                            mActivity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mActivity, MusicDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("FilePath", mediaInfo.getPath());
                            intent.putExtras(bundle);
                            mActivity.startActivity(intent);
                        }
                        break;
                    case R.id.menuShare:
                        GoogleAnalyticsLog.addGALog("menuShare");
                        // Builds a plain-text share joining a store-page link for this package,
                        // the listen string, the song name and a watch link made from the song's
                        // video id.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                        intent.putExtra(Intent.EXTRA_TEXT, "在 OneMusic\nhttps://play.google.com/store/apps/details?id=" +
                                mActivity.getPackageName() + getString(R.string.listen) + mediaInfo.getName() +
                                "\nhttps://www.youtube.com/watch?v=" + mediaInfo.getVideoId());
                        // The chooser title is empty, so the system's default chooser title is
                        // shown.
                        mActivity.startActivity(Intent.createChooser(intent, ""));
                        break;

                }
                // Returning true marks every click as handled, including ids that match no case.
                return true;
            }
        });

        popupMenu.show();
    }

    @Override
    public void onItemClick(View v, int position) {
        LogUtil.d("currentMusicListItem : " + position);
        GoogleAnalyticsLog.addGALog();
        // The selection is stored in SongDao and the list refreshed before play is called, so
        // SongDao already holds the tapped row when playback starts.
        setCurrentSong(position);
        PlayerManager.play();
    }

    private void setCurrentSong(int position) {
        // Earlier selections are cleared first, then position is marked, the list scrolls to it
        // and the adapter reloads from SongDao.
        SongDao.clearSelectedSongs();
        SongDao.selectSong(position);

        setListSelection(position);

        updateAdapter();
    }

    /**
     * search the list select item, on list scrolls to the equivalent position
     *
     * @param position
     */
    public void setListSelection(final int position) {
        // Instances RecyclerView's LayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // An empty or not yet laid out list reports -1 for both ends, so any position 0 or higher
        // then counts as off screen and is scrolled to.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (mRecyclerView != null) {
            // Scrolls only when the row is off screen: with rows 3 to 9 visible, position 12
            // scrolls and position 5 does nothing.
            if (position < first || position > last) {
                try {
                    // Posting defers the scroll until the RecyclerView's queued work has run, such
                    // as a layout after the adapter reload that follows in setCurrentSong.
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.clearFocus();
                            mRecyclerView.getLayoutManager().scrollToPosition(position);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the adapter if none exists and attaches it when the RecyclerView is present,
     * otherwise hands the existing adapter a fresh copy of the current list.
     */
    public void updateAdapter() {
        if (mSongRecyclerViewAdapter == null) {
            mSongRecyclerViewAdapter = new SongRecyclerViewAdapter(SongDao.getCurrentDBSongList(), mListener);
            if (mRecyclerView != null) {
                mRecyclerView.setAdapter(mSongRecyclerViewAdapter);
            }
        } else {
            mSongRecyclerViewAdapter.setList(SongDao.getCurrentDBSongList());
        }
    }

    /**
     * Maps a stored mode to the same icons mode() uses; a value that matches no case leaves the
     * icon unchanged.
     */
    private void setMode(int mode) {
        switch (mode) {
            case PlayMode.MODE_SINGLE: // single play
                btMode.setImageResource(R.drawable.ic_repeat_one_white_18dp);
                break;
            case PlayMode.MODE_SINGLE_CYCLE: // single cycle
                btMode.setImageResource(R.drawable.ic_repeat_white_18dp);
                break;
            case PlayMode.MODE_ORDER_OF_PLAY: // order
                btMode.setImageResource(R.drawable.ic_replay_white_18dp);
                break;
            case PlayMode.MODE_LOOP_PLAY: // order loop
                btMode.setImageResource(R.drawable.ic_loop_white_18dp);
                break;
            case PlayMode.MODE_SHUFFLE: // Shuffle
                btMode.setImageResource(R.drawable.ic_shuffle_white_18dp);
                break;
        }
    }


    /**
     * Perform pick directory action.
     */
    private void performDirectoryChoose() {
        // The folder chosen comes back in onActivityResult under REQUEST_OPEN_DOCUMENT_TREE.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, REQUEST_OPEN_DOCUMENT_TREE);
    }

    /**
     * Perform pick file action.
     */
    private void performDirectoryFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The wildcard type is narrowed by EXTRA_MIME_TYPES, so the picker offers only audio and
        // video documents.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"audio/*", "video/*"});
        startActivityForResult(intent, REQUEST_OPEN_DOCUMENT);
    }


    /**
     * add() passes plain numbers here, so they must equal the FileType constants; a number that
     * matches no case starts nothing.
     */
    public void intentFileManagerActivity(int type) {
        // 開啟系統檔案管理員選取檔案
        switch (type) {
            case FileType.FILE: // file
                // On Lollipop and later, single files and folders go through the system document
                // pickers; older versions use the file manager screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    performDirectoryFile();
                } else {
                    IntentUtil.toFileManagerActivity(mActivity, type, FILE_REQUEST_CODE);
                }
                break;
            case FileType.FOLDER: // folder
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    performDirectoryChoose();
                } else {
                    IntentUtil.toFileManagerActivity(mActivity, type, FILE_REQUEST_CODE);
                }
                break;
            case FileType.CONTAINS_SUB_FOLDERS: // folder with subfolders
                // Recursive folder adds always use the file manager screen, because the system
                // pickers return only one file or one tree.
                IntentUtil.toFileManagerActivity(mActivity, type, FILE_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // A returned Intent of null leaves the method with no work, so the code below may read its
        // data.
        if (result == null) {
            return;
        }

        Uri treeUri = result.getData();

        if (requestCode == REQUEST_OPEN_DOCUMENT) {
            if (treeUri != null) {
                // The document Uri is turned into a filesystem path, because LoadAsyncTask later
                // opens it as a File.
                String path = GetFilePathUtil.getFileAbsolutePath(mActivity, treeUri);
                LogUtil.d("folderUri -> " + path);
                // setDuration(0) keeps the long duration, since LENGTH_LONG is 0 in Snackbar.
                Snackbar snackbar = Snackbar.make(mRecyclerView, getString(com.belnofen.core.R.string.add) + " " + path, Snackbar.LENGTH_LONG).setDuration(0);
                final TextView snackText = snackbar.getView().findViewById(com.belnofen.core.R.id.snackbar_text);
                // Lets a long path wrap over up to five lines instead of being cut short.
                snackText.setMaxLines(5);
                snackbar.show();
                // The literal type is later matched against the FileType cases in
                // LoadAsyncTask.doInBackground.
                setMediaInfoResult(path, 1);
            }
        } else if (requestCode == REQUEST_OPEN_DOCUMENT_TREE) {
            if (treeUri != null) {
                LogUtil.d("folderUri -> " + treeUri.toString());
                // The tree Uri is resolved to a directory path, which LoadAsyncTask lists with
                // File.listFiles.
                String path = GetPathUtils.getDirectoryPathFromUri(getActivity(), treeUri);
                LogUtil.d("path -> " + path);
                Snackbar snackbar = Snackbar.make(mRecyclerView, getString(com.belnofen.core.R.string.add) + " " + path, Snackbar.LENGTH_LONG).setDuration(0);
                final TextView snackText = snackbar.getView().findViewById(com.belnofen.core.R.id.snackbar_text);
                snackText.setMaxLines(5);
                snackbar.show();
                setMediaInfoResult(path, 2);
            }
        }
    }

    /**
     * Builds a MusicInfo holding only a path and a type, the two fields LoadAsyncTask reads for
     * file and folder entries, and hands it to EventManager.addMusic.
     */
    private void setMediaInfoResult(String path, int type) {
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.setPath(path);
        musicInfo.setType(type);
        EventManager.addMusic(musicInfo);
    }

    public void add(View v) {
        PopupMenu popupMenu = new PopupMenu(mActivity, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_add, popupMenu.getMenu());
        // Hides the menu item at index 5 of menu_add; the index depends on that resource's item
        // order.
        popupMenu.getMenu().getItem(5).setVisible(false);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menuAddFile:
                        intentFileManagerActivity(1);
                        break;
                    case R.id.menuAddFolder:
                        intentFileManagerActivity(2);
                        break;
                    case R.id.menuAddContainsSubfolders:
                        intentFileManagerActivity(3);
                        break;
                    case R.id.menuYoutube:
                        Intent intent = new Intent(mActivity, YoutubeActivity.class);
                        // Started for a result under FILE_REQUEST_CODE, which onActivityResult
                        // does not match.
                        startActivityForResult(intent, FILE_REQUEST_CODE);
                        break;
                    case R.id.menuRecord:
                        Intent recorderIntent = new Intent(mActivity, RecorderActivity.class);
                        startActivity(recorderIntent);
                        break;

                    case R.id.menuScanFolder:
                        intentFileManagerActivity(4);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        popupMenu.show();
    }

    public void delete(View v) {
        PopupMenu popupMenu = new PopupMenu(mActivity, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_delete, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.menuDeleteAll:
                        deleteAllFiles();
                        break;
                    case R.id.menuSelectFile:
                        // Deletes only when the current position is a valid index: with 4 songs,
                        // positions 0 to 3 pass, while -1 or 4 skip the delete.
                        if (SongDao.getCurrentSongPos() >= 0 && SongDao.getCurrentSongPos() < SongDao.getCurrentDBSongList().size()) {
                            mMusicInfoDao.delete(SongDao.getCurrentDBSongList().get(SongDao.getCurrentSongPos()));
                            // After a database delete the in-memory list in SongDao is reloaded
                            // from the database, then the adapter is refreshed from it.
                            SongDao.setCurrentMusicInfoList(SongDao.getCurrentDBSongList());
                            updateAdapter();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        popupMenu.show();
    }

    public void deleteAllFiles() {
        List<MusicInfo> musicInfoList = SongDao.getCurrentDBSongList();
        // Every row of the current play list is removed in one transaction; an empty list deletes
        // nothing and the screen just reloads.
        mMusicInfoDao.deleteInTx(musicInfoList);
        SongDao.setCurrentMusicInfoList(SongDao.getCurrentDBSongList());
        updateAdapter();
    }

    /**
     * Each pick updates the shared playerMode, the button icon and the saved preference; a click
     * that matches no case still saves the unchanged mode.
     */
    public void mode(View v) {
        PopupMenu popupMenu = new PopupMenu(mActivity, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_mode, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menuSinglePlay: // single play
                        playerMode = PlayMode.MODE_SINGLE;
                        btMode.setImageResource(R.drawable.ic_repeat_one_white_18dp);
                        break;
                    case R.id.menuSingleCycle: // single cycle
                        playerMode = PlayMode.MODE_SINGLE_CYCLE;
                        btMode.setImageResource(R.drawable.ic_repeat_white_18dp);
                        break;
                    case R.id.menuLoopPlay: // order loop
                        playerMode = PlayMode.MODE_LOOP_PLAY;
                        btMode.setImageResource(R.drawable.ic_loop_white_18dp);
                        break;
                    case R.id.menuOrderOfPlay: // order
                        playerMode = PlayMode.MODE_ORDER_OF_PLAY;
                        btMode.setImageResource(R.drawable.ic_replay_white_18dp);
                        break;
                    case R.id.menuShuffle: // Shuffle
                        playerMode = PlayMode.MODE_SHUFFLE;
                        btMode.setImageResource(R.drawable.ic_shuffle_white_18dp);
                        break;
                    default:
                        break;
                }
                // Saved on each pick, so onCreateView restores the same mode the next time the
                // view is made.
                SharedPreferencesManager.setMode(mActivity, playerMode);
                return true;
            }
        });

        // Force the popup to show the menu icons
        try {
            // Reaches PopupMenu's private mPopup field by reflection to call setForceShowIcon; if
            // the field or method is not there, the exception is logged and the menu shows without
            // icons.
            Field mFieldPopup = PopupMenu.class.getDeclaredField("mPopup");
            mFieldPopup.setAccessible(true);
            Object mPopup = mFieldPopup.get(popupMenu);
            mPopup.getClass().getDeclaredMethod("setForceShowIcon", boolean.class).invoke(mPopup, true);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }

        popupMenu.show();
    }

    /**
     * Each sort option reorders the current list in place, then updateDatabase rewrites the play
     * list table in that order and reloads the adapter.
     */
    public void sort(View v) {
        PopupMenu popupMenu = new PopupMenu(mActivity, v);
        Menu root = popupMenu.getMenu();

        popupMenu.getMenuInflater().inflate(R.menu.menu_sort, root);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Read fresh on each click, so the sort starts from the list SongDao holds at that
                // moment.
                List<MusicInfo> musicInfoList = SongDao.getCurrentDBSongList();
                switch (item.getItemId()) {
                    case R.id.menuSortByTimeDown:
                        GoogleAnalyticsLog.addGALog("menuSortByTimeDown");
                        musicInfoList = sortByTime(musicInfoList, 2);
                        updateDatabase(musicInfoList);
                        break;
                    case R.id.menuSortByTimeUp:
                        GoogleAnalyticsLog.addGALog("menuSortByTimeUp");
                        musicInfoList = sortByTime(musicInfoList, 1);
                        updateDatabase(musicInfoList);
                        break;
                    case R.id.menuSortBySizeDown:
                        GoogleAnalyticsLog.addGALog("menuSortBySizeDown");
                        musicInfoList = sortBySize(musicInfoList, 2);
                        updateDatabase(musicInfoList);
                        break;
                    case R.id.menuSortBySizeUp:
                        GoogleAnalyticsLog.addGALog("menuSortBySizeUp");
                        musicInfoList = sortBySize(musicInfoList, 1);
                        updateDatabase(musicInfoList);
                        break;
                    case R.id.menuSortByNameDown:
                        GoogleAnalyticsLog.addGALog("menuSortByNameDown");
                        musicInfoList = sortByName(musicInfoList, 2);
                        updateDatabase(musicInfoList);
                        break;
                    case R.id.menuSortByNameUp:
                        GoogleAnalyticsLog.addGALog("menuSortByNameUp");
                        musicInfoList = sortByName(musicInfoList, 1);
                        updateDatabase(musicInfoList);
                        break;
                    case R.id.menuByType:

                        // Orders by type ascending; Collections.sort is stable, so rows of the
                        // same type keep their order: types 5, 1, 2, 1 become 1, 1, 2, 5.
                        Collections.sort(musicInfoList, new Comparator<MusicInfo>() {
                            @Override
                            public int compare(MusicInfo m1, MusicInfo m2) {
                                int compareName;

                                if (m1.getType() == m2.getType()) {
                                    compareName = 0;
                                } else {
                                    compareName = m1.getType() - m2.getType();
                                }
                                return compareName;

                            }
                        });
                        updateDatabase(musicInfoList);
                        break;
                    case R.id.menuByManually:
                        // Manual ordering is left to SortActivity, and nothing is rewritten here.
                        Intent intent = new Intent(mActivity, SortActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Type 1 sorts names ascending and type 2 descending by swapping the operands; any other type
     * compares all pairs equal, so the list keeps its order.
     */
    private List<MusicInfo> sortByName(List<MusicInfo> musicInfoList, final int type) {
        Collections.sort(musicInfoList, new Comparator<MusicInfo>() {
            @Override
            public int compare(MusicInfo m1, MusicInfo m2) {
                int compare = 0;
                switch (type) {
                    case 1: // 升序
                        // String.compareTo compares UTF-16 code units, so upper case sorts before
                        // lower case: Zoo comes before apple.
                        compare = m1.getName().compareTo(m2.getName());
                        break;
                    case 2: // 降序
                        compare = m2.getName().compareTo(m1.getName());
                        break;
                    default:
                        break;
                }
                LogUtil.d("" + compare);
                return compare;

            }
        });

        return musicInfoList;
    }

    /**
     * Type 1 puts newer files first and type 2 older files first, by last-modified time; equal
     * times keep their order. A missing file reports time 0, so it counts as the oldest, and a
     * song without a path (a YouTube video) is older still.
     */
    private List<MusicInfo> sortByTime(List<MusicInfo> musicInfoList, final int type) {
        Collections.sort(musicInfoList, new Comparator<MusicInfo>() {
            @Override
            public int compare(MusicInfo m1, MusicInfo m2) {
                int compare = 0;
                switch (type) {
                    case 1: // 較新的
                        if (m1.getPath() != null && m2.getPath() != null) {
                            // Each comparison reads both files' last-modified times from storage
                            // again; a missing file reports 0.
                            File f1 = new File(m1.getPath());
                            Date t1 = new Date(f1.lastModified());
                            File f2 = new File(m2.getPath());
                            Date t2 = new Date(f2.lastModified());
                            compare = t2.compareTo(t1); // 上次修改時間
                        } else {
                            // false sorts before true, so when m1 has no path the result is 1 and
                            // m1 goes after m2, putting pathless songs last.
                            compare = Boolean.compare(m1.getPath() == null, m2.getPath() == null);
                        }
                        break;
                    case 2: // 較舊的
                        if (m1.getPath() != null && m2.getPath() != null) {
                            File f1 = new File(m1.getPath());
                            Date t1 = new Date(f1.lastModified());
                            File f2 = new File(m2.getPath());
                            Date t2 = new Date(f2.lastModified());
                            compare = t1.compareTo(t2); // 上次修改時間
                        } else {
                            // The operands are swapped, so a pathless m1 gives -1 and goes first,
                            // matching the older-first order.
                            compare = Boolean.compare(m2.getPath() == null, m1.getPath() == null);
                        }
                        break;
                    default:
                        LogUtil.d("" + compare);
                        break;
                }

                return compare;
            }
        });

        return musicInfoList;
    }

    /**
     * Both type values lead to the same comparator, which ignores the songs.
     */
    private List<MusicInfo> sortBySize(List<MusicInfo> musicInfoList, final int type) {
        Collections.sort(musicInfoList, new Comparator<MusicInfo>() {
            @Override
            public int compare(MusicInfo m1, MusicInfo m2) {
                // Sizes are not compared, so every pair counts as equal
                long compare = 0;
                LogUtil.d("" + compare);
                // Because Collections.sort is stable and every pair compares equal, the list comes
                // back in its current order.
                return (int) compare;
            }
        });

        return musicInfoList;
    }

    private void updateDatabase(List<MusicInfo> musicInfoList) {
        // The sorted list goes into SongDao first, then every row of the current play list table
        // is deleted before the copies are inserted.
        SongDao.setCurrentMusicInfoList(musicInfoList);
        SongDao.deleteCurrentDBSongList(SongDao.getCurrentDBPlayListTableName());
        for (int i = 0; i < musicInfoList.size(); i++) {
            // Fresh objects without a key are inserted in list order, so each row gets a new key
            // while the sorted originals keep their old ones.
            MusicInfo mediaInfo = new MusicInfo();
            // The selected flag is copied, so the mark on the playing song survives the rewrite.
            mediaInfo.setIsSelected(musicInfoList.get(i).getIsSelected());
            LogUtil.d(i + ";" + musicInfoList.get(i).getIsSelected());
            mediaInfo.setLen(musicInfoList.get(i).getLen());
            mediaInfo.setName(musicInfoList.get(i).getName());
            mediaInfo.setPath(musicInfoList.get(i).getPath());
            mediaInfo.setTableName(musicInfoList.get(i).getTableName());
            mediaInfo.setType(musicInfoList.get(i).getType());
            mediaInfo.setVideoId(musicInfoList.get(i).getVideoId());
            mMusicInfoDao.insert(mediaInfo);
        }

        // The adapter is given the rows just read back from the current table, so its items carry
        // the new keys rather than the sorted originals.
        List<MusicInfo> now = mMusicInfoDao.queryBuilder()
                .where(MusicInfoDao.Properties.TableName.eq(SongDao.getCurrentDBPlayListTableName()))
                .list();

        LogUtil.d("size:" + now.size());
        mSongRecyclerViewAdapter.setList(now);
        mSongRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread; event codes other than NEXT, PREVIOUS and COMPLETION are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(PlayerEvent event) {
        switch (event.getEvent()) {
            case PlayerEvent.NEXT: // next
                next();
                break;
            case PlayerEvent.PREVIOUS: // previous
                previous();
                break;
            case PlayerEvent.COMPLETION: // completion
                completion();
                break;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMusicListEvent(MusicListEvent event) {
        LogUtil.d("event.getEvent() : " + event.getEvent());

        switch (event.getEvent()) {
            case MusicListEvent.UPDATE:
                updateAdapter();
                break;
            case MusicListEvent.INSERT: // playback
                // Sticky so that a list made after the post still gets it, but handled only once.
                EventBus.getDefault().removeStickyEvent(event);
                // A MusicInfo supplied with the event is inserted as it is; otherwise the event's
                // path is inserted as a file.
                if (event.getMusicInfo() != null) {
                    insertMediaInfo(event.getMusicInfo());
                    SongDao.setCurrentMusicInfo(event.getMusicInfo());
                } else {
                    MusicInfo musicInfo = insertMediaInfoByFile(event.getPath());
                    SongDao.setCurrentMusicInfo(musicInfo);
                }
                // Update recycle view
                int size = SongDao.getCurrentDBSongList().size() - 1;
                setCurrentSong(size);
                PlayerManager.play();
                break;
            case MusicListEvent.DELETE: // delete
                // Deletes the row at the posted index in the list SongDao returns now, then
                // reloads SongDao and the adapter.
                mMusicInfoDao.delete(SongDao.getCurrentDBSongList().get(event.getPosition()));
                SongDao.setCurrentMusicInfoList(SongDao.getCurrentDBSongList());
                updateAdapter();
                break;
            case MusicListEvent.ADD: // load added music
                if (event.getMusicInfo() != null) {
                    rltProgressBar.setVisibility(View.VISIBLE);
                    // The thread pool executor runs the load in parallel with any other AsyncTask
                    // instead of queuing behind them on the serial executor.
                    new LoadAsyncTask(event.getMusicInfo()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                // Runs right away, before the background load ends, so rows added by the task
                // appear only after onPostExecute reloads the list.
                updateAdapter();
                break;
        }
    }

    /**
     * Manual skip forward: in every mode except shuffle it steps one row and wraps at the end, so
     * with 5 songs and current 4, position 5 is past the end and song 0 plays.
     */
    public void next() {
        LogUtil.i("playerMode:" + playerMode);
        int currentSongPos = SongDao.getCurrentSongPos();
        int newPos = currentSongPos + 1; // next song
        int random;
        switch (playerMode) {
            case PlayMode.MODE_SINGLE: // single play
            case PlayMode.MODE_SINGLE_CYCLE: // single cycle
            case PlayMode.MODE_ORDER_OF_PLAY: // order
            case PlayMode.MODE_LOOP_PLAY: // order loop
                if (newPos >= SongDao.getCurrentDBSongList().size()) {
                    setCurrentSong(0);
                    PlayerManager.play();
                } else {
                    setCurrentSong(newPos);
                    PlayerManager.play();
                }
                break;
            case PlayMode.MODE_SHUFFLE: // Shuffle
                // Math.random is in [0, 1), so the index is 0 to size minus 1: with 5 songs 0.93
                // gives 4; the current song can be picked again.
                random = (int) (Math.random() * SongDao.getCurrentDBSongList().size());
                setCurrentSong(random);
                PlayerManager.play();
                break;
            default:
                break;
        }
    }

    /**
     * Manual skip back: in every mode except shuffle it steps one row and wraps at the start, so
     * from song 0 the last song plays.
     */
    public void previous() {
        int currentSongPos = SongDao.getCurrentSongPos();
        int newPos = currentSongPos - 1; // previous song
        int random;
        LogUtil.i("playerMode:" + playerMode);

        switch (playerMode) {
            case PlayMode.MODE_SINGLE: // single play
            case PlayMode.MODE_SINGLE_CYCLE: // single cycle
            case PlayMode.MODE_ORDER_OF_PLAY: // order
            case PlayMode.MODE_LOOP_PLAY: // order loop
                if (newPos >= 0) {
                    setCurrentSong(newPos);
                    PlayerManager.play();
                } else {
                    setCurrentSong(SongDao.getCurrentDBSongList().size() - 1);
                    PlayerManager.play();
                }
                break;
            case PlayMode.MODE_SHUFFLE: // Shuffle
                random = (int) (Math.random() * SongDao.getCurrentDBSongList().size());
                setCurrentSong(random);
                PlayerManager.play();
                break;
            default:
                break;
        }
    }

    /**
     * Called when a song ends; unlike next, MODE_SINGLE falls to default and nothing more plays.
     */
    public void completion() {
        LogUtil.i("playerMode:" + playerMode);
        int currentSongPos = SongDao.getCurrentSongPos();
        int newPos = currentSongPos + 1; // next song
        int random;

        switch (playerMode) {
            case PlayMode.MODE_SINGLE_CYCLE: // single cycle
                // Plays again without moving the selection, so the same song repeats.
                PlayerManager.play();
                break;
            case PlayMode.MODE_ORDER_OF_PLAY: // order
                // Order mode stops at the end: after the last of 5 songs, position 5 only shows a
                // toast and no song is selected or played.
                if (newPos >= SongDao.getCurrentDBSongList().size()) {
                    Toast.makeText(mActivity, getString(R.string.last_song), Toast.LENGTH_SHORT).show();
                } else {
                    setCurrentSong(newPos);
                    PlayerManager.play();
                }
                break;
            case PlayMode.MODE_LOOP_PLAY: // order loop
                // Loop mode wraps like next: after the last song, song 0 is selected and played.
                if (newPos >= SongDao.getCurrentDBSongList().size()) {
                    setCurrentSong(0);
                    PlayerManager.play();
                } else {
                    setCurrentSong(newPos);
                    PlayerManager.play();
                }
                break;
            case PlayMode.MODE_SHUFFLE: // Shuffle
                random = (int) (Math.random() * SongDao.getCurrentDBSongList().size());
                setCurrentSong(random);
                PlayerManager.play();
                break;
            default:
                break;
        }
    }

    /**
     * Tags the song with the current play list table name so it joins that list, inserts it and
     * reloads SongDao's in-memory list; LoadAsyncTask calls this from its background thread.
     */
    public void insertMediaInfo(MusicInfo musicInfo) {
        musicInfo.setTableName(SongDao.getCurrentDBPlayListTableName());
        LogUtil.d("mediaInfo : " + musicInfo.getId());
        mMusicInfoDao = OneMusicApp.getDaoSession().getMusicInfoDao();
        mMusicInfoDao.insert(musicInfo);
        SongDao.setCurrentMusicInfoList(SongDao.getCurrentDBSongList());
    }

    public void insertMediaInfoByFolder(String folderPath, boolean containsSubfolders) {
        if (TextUtils.isEmpty(folderPath)) {
            return;
        }

        // listFiles returns null for a path that is not a readable directory, and then nothing is
        // inserted.
        File[] files = new File(folderPath).listFiles();

        if (files != null) {
            insertFolderFile(files, containsSubfolders);
        }
    }

    /**
     * Inserts every supported file among files; with containsSubfolders each directory is walked
     * recursively with true, so the whole tree is covered.
     */
    public void insertFolderFile(File[] files, boolean containsSubfolders) {
        if (files == null) return;
        for (File f : files) {
            String fileName = f.getName();
            // The extension is the text after the last dot, lower-cased: Song.MP3 gives mp3, and a
            // name with no dot yields the whole name, since -1 plus 1 starts at 0.
            String pos = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();

            if (SupportFile.isSupport(pos)) {
                MusicInfo musicInfo = new MusicInfo();
                musicInfo.setName(f.getName());
                musicInfo.setPath(f.getPath());
                musicInfo.setLen(MediaDuration.getMp3Time(f.getPath()));
                insertMediaInfo(musicInfo);
            }

            if (f.isDirectory() && containsSubfolders) {
                insertFolderFile(f.listFiles(), true);
            }
        }
    }

    /**
     * Returns null for an empty path or a missing file, and for a directory after inserting its
     * top-level files; only a single file returns the MusicInfo it inserted.
     */
    public MusicInfo insertMediaInfoByFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        File f = new File(filePath);

        if (!f.exists()) {
            return null;
        }

        if (f.isDirectory()) {
            insertMediaInfoByFolder(filePath, false);
            return null;
        } else {
            MusicInfo musicInfo = new MusicInfo();
            musicInfo.setName(f.getName());
            musicInfo.setPath(f.getPath());
            musicInfo.setLen(MediaDuration.getMp3Time(f.getPath()));
            insertMediaInfo(musicInfo);
            LogUtil.d(" size: " + (SongDao.getCurrentDBSongList().size() - 1));
            return musicInfo;
        }
    }

    /**
     * Does the database inserts for an ADD event off the main thread, then refreshes the list and
     * hides the progress overlay on the main thread.
     */
    private class LoadAsyncTask extends AsyncTask<Void, Void, MusicInfo> {

        private final MusicInfo mediaInfo;

        LoadAsyncTask(MusicInfo mediaInfo) {
            this.mediaInfo = mediaInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtil.d("onPreExecute");
        }

        @Override
        protected MusicInfo doInBackground(Void... voids) {
            LogUtil.d("doInBackground");
            // Selects the insert by the type set in setMediaInfoResult or by the caller of
            // EventManager.addMusic; a type that matches no case inserts nothing and the list is
            // still refreshed.
            switch (mediaInfo.getType()) {
                case FileType.FILE: // file
                    insertMediaInfoByFile(mediaInfo.getPath());
                    break;
                case FileType.FOLDER: // folder
                    insertMediaInfoByFolder(mediaInfo.getPath(), false);
                    break;
                case FileType.CONTAINS_SUB_FOLDERS: // folder with subfolders
                    insertMediaInfoByFolder(mediaInfo.getPath(), true);
                    break;
                case FileType.SCAN_FOLDER: // scanned folder
                    // A scanned folder is loaded like a folder with subfolders, walking the whole
                    // tree.
                    insertMediaInfoByFolder(mediaInfo.getPath(), true);
                    break;
                case FileType.YOUTUBE: // YouTube
                    // A YouTube entry has no file to read, so the given MusicInfo is inserted as
                    // it is.
                    insertMediaInfo(mediaInfo);
                    break;
            }

            return mediaInfo;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(MusicInfo musicInfo) {
            super.onPostExecute(musicInfo);
            LogUtil.d("onPostExecute");
            // Scrolls to the last row, where new songs are added, before the adapter gets the
            // reloaded list.
            setListSelection(SongDao.getCurrentDBSongList().size() - 1);

            mSongRecyclerViewAdapter.setList(SongDao.getCurrentDBSongList());
            mSongRecyclerViewAdapter.notifyDataSetChanged();
            mRecyclerView.requestLayout();

            // Hidden only here, so the overlay stays up until the task's work is done.
            rltProgressBar.setVisibility(View.GONE);
        }
    }
}
