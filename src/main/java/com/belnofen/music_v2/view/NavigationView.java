/*
 * A drawer panel that lists the playlists stored through PlayListDao and lets the user select,
 * add, rename or delete them. The constructor loads every row and creates a default one if none
 * exist. It then hands the list to a NavigationRecyclerViewAdapter, which calls back into
 * onItemClick and overflowOnClick. Each change writes to the DAO first, then refreshes the
 * adapter. Where the selection or contents change, it also reloads the current song list through
 * SongDao and posts EventManager.updateMusicList. The IsSelected flag marks the active playlist,
 * and clearSelected unsets it in the database before another row is marked.
 */
package com.belnofen.music_v2.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.sqlite.PlayList;
import com.belnofen.music.sqlite.PlayListDao;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.LogUtil;
import com.belnofen.music_v2.ListCallback;
import com.belnofen.music_v2.eventbox.EventManager;
import com.belnofen.music_v2.view.adapter.NavigationRecyclerViewAdapter;

import java.io.File;
import java.util.List;

public class NavigationView extends FrameLayout implements ListCallback.OnPlayListListener{

    private final ImageButton ibAdd;
    private final PlayListDao mPlayListDao;
    /**
     * Holds the same list object the adapter displays, so an in-place removal here shows up in the
     * adapter once it is notified; adding replaces it with a fresh query result.
     */
    private List<PlayList> mPlayLists;
    private final NavigationRecyclerViewAdapter mNavigationRecyclerViewAdapter;
    private final Context mContext;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Passing this as the root attaches the inflated layout as a child of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.navigation_view, this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        ibAdd = findViewById(R.id.ibAdd);

        mPlayListDao = OneMusicApp.getDaoSession().getPlayListDao();


        // On an empty table, one default playlist with table name media_list is inserted as
        // selected, and the list is read again so the adapter shows the stored row.
        mPlayLists = mPlayListDao.queryBuilder().list();
        if (mPlayLists.size() == 0) {
            PlayList playList = new PlayList();
            playList.setName(context.getString(R.string.new_list));
            playList.setTableName("media_list");
            playList.setIsSelected(true);
            mPlayListDao.insert(playList);
            mPlayLists = mPlayListDao.queryBuilder().list();
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter keeps this list by reference and reports clicks back through this view as
        // its listener.
        mNavigationRecyclerViewAdapter = new NavigationRecyclerViewAdapter(mPlayLists, this);
        recyclerView.setAdapter(mNavigationRecyclerViewAdapter);

        setListener();
    }

    private void setListener() {
        ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsLog.addGALog("ibAdd");
                String name = mContext.getString(R.string.new_list);
                String tableName = "media_list";

                // Unsets the previous selection so the new playlist takes its place as the
                // selected one.
                clearSelected();
                List<PlayList> playLists = mPlayListDao.queryBuilder().where(PlayListDao.Properties.TableName.eq(tableName)).list();

                // Probes suffixes until a table name is unused: if media_list and media_list_1
                // exist, the checks go media_list_1 (taken, i becomes 2), then media_list_2
                // (free), giving new_list_2 and media_list_2.
                int i = 1;
                while (playLists.size() != 0) {
                    name = mContext.getString(R.string.new_list) + "_" + i;
                    tableName = "media_list" + "_" + i;
                    playLists = mPlayListDao.queryBuilder().where(PlayListDao.Properties.TableName.eq(tableName)).list();
                    i++;
                }

                PlayList playList = new PlayList();
                playList.setName(name);
                playList.setTableName(tableName);
                playList.setIsSelected(true);
                mPlayListDao.insert(playList);
                mPlayListDao.update(playList);
                // Re-reads the whole table so the adapter list includes the new row along with the
                // cleared selection flags.
                mPlayLists = mPlayListDao.queryBuilder().list();

                mNavigationRecyclerViewAdapter.setList(mPlayLists);

                // Reloads the current song list via SongDao and broadcasts a music-list update so
                // other views refresh.
                SongDao.setCurrentMusicInfoList(SongDao.getCurrentDBSongList());
                EventManager.updateMusicList();
            }
        });
    }

    /**
     * Shows the rename and delete menu for one playlist; the position was captured when the row
     * was bound and is checked only when an item is picked.
     */
    @Override
    public void overflowOnClick(View ibOverflow, final PlayList playList, final int position) {
        GoogleAnalyticsLog.addGALog();
        PopupMenu popupMenu = new PopupMenu(mContext, ibOverflow);
        popupMenu.getMenuInflater().inflate(R.menu.menu_play_list, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // A position bound before a deletion can point past the end of the shrunk list;
                // such clicks are logged and consumed without action.
                if (position >= mPlayLists.size()) {
                    LogUtil.e("position >= playListArray.length");
                    return true;
                }

                int id = item.getItemId();
                switch (id) {
                    case R.id.menuRename:
                        rename(playList);
                        break;
                    case R.id.menuDelete:
                        // Kept before the entity is deleted so the matching songs can be removed
                        // afterwards.
                        String tableName = playList.getTableName();

                        // Removes the entity from the shared list, so the setList call below
                        // redraws without it.
                        mPlayLists.remove(playList);

                        // If a file exists at a path equal to the table name, it is removed, and
                        // the result is only logged.
                        File file = new File(playList.getTableName());
                        if (file.exists()) {
                            boolean isDelete = file.delete();
                            LogUtil.d("isDelete:" + isDelete);
                        }

                        mPlayListDao.delete(playList);
                        mNavigationRecyclerViewAdapter.setList(mPlayLists);
                        SongDao.deleteCurrentDBSongList(tableName);
                        SongDao.setCurrentMusicInfoList(SongDao.getCurrentDBSongList());
                        EventManager.updateMusicList();
                        break;
                }

                // Returning true marks the click handled, including for menu ids not listed in the
                // switch.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Opens a dialog that the user must close with a button. OK stores the entered text as given,
     * even when empty, on the same entity the adapter holds, so notifyDataSetChanged shows the new
     * name.
     */
    private void rename(final PlayList playList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.rename));
        builder.setCancelable(false);

        View view = LayoutInflater.from(mContext).inflate(R.layout.alert_edit_text, null);

        final EditText editText = view.findViewById(R.id.etName);
        editText.setText(playList.getName());
        // Places the cursor after the existing name.
        editText.setSelection(playList.getName().length());

        builder.setView(view);
        builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String name = editText.getText().toString();
                playList.setName(name);
                mPlayListDao.update(playList);
                mNavigationRecyclerViewAdapter.notifyDataSetChanged();

                LogUtil.d(name);
            }
        });

        builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void clearSelected() {
        // Each row currently flagged is written back with the flag unset, one update per row.
        List<PlayList> list = mPlayListDao.queryBuilder().where(PlayListDao.Properties.IsSelected.eq(true)).list();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PlayList playList = list.get(i);
                playList.setIsSelected(false);
                mPlayListDao.update(playList);
            }
        }
    }

    /**
     * Makes the tapped playlist the only selected row, persists it, reloads and broadcasts the
     * song list, redraws the highlight, then closes the drawer.
     */
    @Override
    public void onItemClick(View view, int position) {
        GoogleAnalyticsLog.addGALog("onItemClick");
        clearSelected();
        PlayList playList = mPlayLists.get(position);
        playList.setIsSelected(true);
        mPlayListDao.update(playList);

        SongDao.setCurrentMusicInfoList(SongDao.getCurrentDBSongList());
        EventManager.updateMusicList();
        mNavigationRecyclerViewAdapter.notifyDataSetChanged();

        EventManager.closeDrawers();
    }

}
