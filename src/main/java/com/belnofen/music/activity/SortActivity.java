/*
 * Lists items for reordering in a RecyclerView and lets the user drag rows, using an
 * ItemTouchHelper whose callback wraps the same adapter. The adapter is built with this activity,
 * which implements OnStartDragListener, and onStartDrag hands a row's holder to the helper to
 * begin a drag.
 */
package com.belnofen.music.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.adapter.SortRecyclerListAdapter;
import com.belnofen.music.helper.OnStartDragListener;
import com.belnofen.music.helper.SimpleItemTouchHelperCallback;
import com.belnofen.music.utils.GoogleAnalyticsLog;

public class SortActivity extends BaseActivity implements OnStartDragListener {
    private ItemTouchHelper mItemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneMusicApp.addActivity(this);

        setContentView(R.layout.activity_sort);

        SortRecyclerListAdapter adapter = new SortRecyclerListAdapter(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Tells the RecyclerView that changes to the adapter's contents do not change its own
        // size, so it can skip measuring itself again.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsLog.addGALog();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        GoogleAnalyticsLog.addGALog();
        mItemTouchHelper.startDrag(viewHolder);
    }
}
