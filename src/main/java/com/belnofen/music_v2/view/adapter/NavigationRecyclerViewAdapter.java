/*
 * Displays PlayList rows as a name plus an overflow button and highlights the selected row. Row
 * and overflow clicks go to an OnPlayListListener together with the position the row was bound at.
 * setList swaps the backing list and redraws every row. The list is held by reference, so a
 * caller's changes appear after any notify call.
 */
package com.belnofen.music_v2.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.music.R;
import com.belnofen.music.sqlite.PlayList;
import com.belnofen.music_v2.ListCallback;

import java.util.List;

public class NavigationRecyclerViewAdapter extends RecyclerView.Adapter<NavigationRecyclerViewAdapter.ViewHolder> {

    /**
     * Shared with the caller rather than copied.
     */
    private List<PlayList> mValues;
    private final ListCallback.OnPlayListListener mListener;

    public NavigationRecyclerViewAdapter(List<PlayList> items, ListCallback.OnPlayListListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.play_list_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        holder.tvName.setText(holder.mItem.getName());
        // The position is stored in the tag at bind time and read back on click, so it stays as
        // last bound until the row is rebound.
        holder.mView.setTag(position);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onItemClick(view, (int) view.getTag());
                }
            }
        });

        holder.ibOverflow.setTag(position);
        holder.ibOverflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    // Passes the bound entity as well, so the listener can act on the object even
                    // if the index has become stale.
                    mListener.overflowOnClick(view, holder.mItem, (int) view.getTag());
                }
            }
        });

        // Both branches are needed because recycled views keep the background from their previous
        // row.
        if (holder.mItem.getIsSelected()) {
            holder.mView.setBackgroundResource(R.color.pressed_color);
        } else {
            holder.mView.setBackgroundResource(R.color.transparent);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Replaces the list and redraws all rows, since no per-item change information is kept.
     */
    public void setList(List<PlayList> list) {
        mValues = list;
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        TextView tvName;
        ImageButton ibOverflow;
        public int position;
        public String path;
        public String name;
        public String len;
        PlayList mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;

            tvName = view.findViewById(R.id.tvName);
            ibOverflow = view.findViewById(R.id.ibOverflow);
            // Keeps the overflow button from taking focus away from its row.
            ibOverflow.setFocusable(false);
        }

        /**
         * Appends the displayed name to the default description for debugging output.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + tvName.getText() + "'";
        }
    }
}
