/*
 * Shows the play lists stored in the database in a vertical RecyclerView and wires an add button.
 * The constructor reads all rows through the DAO from OneMusicApp's static session. If none exist,
 * it inserts one default list marked selected and reads them again, so the adapter always starts
 * with at least one row. The adapter and the add-button listener both get this view.
 * clearSelection writes isSelected false to every row that the database has marked selected.
 */
package com.belnofen.music.view;

import a0.PlayList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c0.AddButtonListener;
import c0.PlayListAdapter;

import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.sqlite.PlayListDao;

import java.util.List;

import q.SelectionClearable;

/**
 * The play list.
 */
public class NavigationView extends FrameLayout implements SelectionClearable {

    public final Context context;
    public final PlayListDao playListDao;
    public List<PlayList> playLists; // The play lists stored in the database
    public final PlayListAdapter adapter;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.navigation_view, this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        ImageButton add = findViewById(R.id.ibAdd);
        // OneMusicApp.daoSession must already be set up before this view is inflated, or this line
        // fails.
        playListDao = OneMusicApp.daoSession.playListDao;
        playLists = playListDao.queryBuilder().list();
        if (playLists.size() == 0) {
            // Create a default play list when none exists yet
            PlayList defaultList = new PlayList();
            defaultList.setDisplayName(context.getString(R.string.new_list));
            defaultList.setTable("media_list");
            defaultList.setIsSelected(true);
            playListDao.insert(defaultList);
            // The list is read again from the database rather than appended to, so playLists
            // matches the stored rows.
            playLists = playListDao.queryBuilder().list();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PlayListAdapter(playLists, this);
        recyclerView.setAdapter(adapter);
        add.setOnClickListener(new AddButtonListener(this));
    }

    @Override
    public final void clearSelection() {
        // Queries only the selected rows afresh; neither the playLists field nor the adapter is
        // touched here.
        List<PlayList> playLists = playListDao.queryBuilder().
                where(PlayListDao.Properties.IsSelected.eq(true)).list();
        if (playLists != null) {
            for (int i = 0; i < playLists.size(); i++) {
                PlayList playList = playLists.get(i);
                playList.setIsSelected(false);
                // Each row is written back one by one, so a failure partway leaves the earlier
                // rows already cleared.
                playListDao.update(playList);
            }
        }
    }
}
