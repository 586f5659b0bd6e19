/*
 * Backs a RecyclerView list of the stored songs that the user can reorder by dragging a handle and
 * remove by swiping. The list is loaded once from SongDao when the adapter is built. Each move or
 * dismiss is applied to that in-memory list, written back through MusicInfoDao, and then announced
 * with EventManager.updateMusicList. Drags start only through the OnStartDragListener passed in,
 * which the handle's touch listener calls.
 */
package com.belnofen.music.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.music.OneMusicApp;
import com.belnofen.music.R;
import com.belnofen.music.helper.ItemTouchHelperAdapter;
import com.belnofen.music.helper.ItemTouchHelperViewHolder;
import com.belnofen.music.helper.OnStartDragListener;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.sqlite.MusicInfoDao;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.music_v2.eventbox.EventManager;

import java.util.Collections;
import java.util.List;

public class SortRecyclerListAdapter extends RecyclerView.Adapter<SortRecyclerListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    private final MusicInfoDao mMusicInfoDao;
    private final List<MusicInfo> mMusicInfoList;
    private final OnStartDragListener mDragStartListener;

    public SortRecyclerListAdapter(OnStartDragListener dragListener) {
        mDragStartListener = dragListener;
        mMusicInfoDao = OneMusicApp.getDaoSession().getMusicInfoDao();
        // Rows are shown in the order of this list, and positions given by the touch helper index
        // into it directly.
        mMusicInfoList = SongDao.getCurrentDBSongList();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        holder.textView.setText(mMusicInfoList.get(position).getName());

        // Start a drag whenever the handle view is touched
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the touch unconsumed so the view still receives it; the
                // drag is started only by the listener call above.
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        return mMusicInfoList.size();
    }

    @Override
    public void onItemDismiss(int position) {
        // The record must be deleted before the list entry is removed, because the lookup reads
        // the item still at that position.
        mMusicInfoDao.delete(mMusicInfoList.get(position));
        mMusicInfoList.remove(position);
        notifyItemRemoved(position);
        EventManager.updateMusicList();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(mMusicInfoList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // swap the ids too so the stored order follows the list order
        long fromId = mMusicInfoList.get(fromPosition).getId();
        long toId = mMusicInfoList.get(toPosition).getId();
        mMusicInfoList.get(fromPosition).setId(toId);
        mMusicInfoList.get(toPosition).setId(fromId);
        mMusicInfoDao.update(mMusicInfoList.get(fromPosition));
        mMusicInfoDao.update(mMusicInfoList.get(toPosition));
        EventManager.updateMusicList();
        return true;
    }

    /**
     * Simple example of a view holder that implements {@link ItemTouchHelperViewHolder} and has a
     * "handle" view that initiates a drag event when touched.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder {

        final TextView textView;
        final ImageView handleView;

        ItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            handleView = itemView.findViewById(R.id.handle);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Colour 0 is fully transparent, which clears the grey set while the row was selected.
            itemView.setBackgroundColor(0);
        }

    }

}
