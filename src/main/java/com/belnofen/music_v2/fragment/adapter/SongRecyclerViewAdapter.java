/*
 * Binds each MusicInfo of the list to a row inflated from song_list_view, and hands taps on the
 * row and on its overflow button to the OnSongListListener given at construction, together with
 * the row's adapter position. The list is kept by reference. Changes to it, including an item's
 * selected flag, show only after setList or another notify call has the rows bound again.
 */
package com.belnofen.music_v2.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.music.R;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music_v2.ListCallback;

import java.util.List;

/**
 * Shows the songs of the current play list as rows: name, length and an overflow button. The
 * selected song gets the pressed background. Clicks are passed to the listener.
 */
public class SongRecyclerViewAdapter extends RecyclerView.Adapter<SongRecyclerViewAdapter.ViewHolder> {

    private List<MusicInfo> mValues;
    /**
     * May be null. Both click handlers check it when the tap happens and then do nothing.
     */
    private final ListCallback.OnSongListListener mListener;

    public SongRecyclerViewAdapter(List<MusicInfo> items, ListCallback.OnSongListListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_list_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.tvName.setText(holder.mItem.getName());
        holder.tvLen.setText(holder.mItem.getLen());
        // The position is read when the tap happens, not taken from onBindViewHolder's argument,
        // so it stays right after rows move. It is RecyclerView.NO_POSITION (-1) for a row that is
        // being removed.
        holder.itemView.setOnClickListener(view -> {
            if (null != mListener) {
                mListener.onItemClick(view, holder.getAdapterPosition());
            }
        });
        holder.ibOverflow.setOnClickListener(view -> {
            if (null != mListener) {
                // mItem is read when the tap happens, so it is the song this holder was bound to
                // last.
                mListener.overflowOnClick(view, holder.mItem, holder.getAdapterPosition());
            }
        });
        // Both branches set a background, because a recycled row would otherwise keep the pressed
        // colour of the song it showed before.
        holder.itemView.setBackgroundResource(holder.mItem.getIsSelected() ? R.color.pressed_color : R.color.transparent);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Replaces the backing list and redraws every row.
     */
    public void setList(List<MusicInfo> list) {
        mValues = list;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvLen;
        final ImageButton ibOverflow;
        MusicInfo mItem;

        ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvLen = view.findViewById(R.id.tvLen);
            ibOverflow = view.findViewById(R.id.ibOverflow);
            ibOverflow.setFocusable(false);
        }
    }
}
