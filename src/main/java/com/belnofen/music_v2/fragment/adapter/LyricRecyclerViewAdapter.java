package com.belnofen.music_v2.fragment.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.music.R;
import com.belnofen.music.SharedPreferencesManager;
import com.belnofen.music.activity.SettingsActivity;
import com.belnofen.music.lyric.Analysis;
import com.belnofen.music.lyric.LyricObject;

import java.util.TreeMap;

/**
 * Shows the lines of a lyric, keyed 0 to n-1, in the Chinese script that the lyric setting asks
 * for. The line at the index set last is highlighted.
 */
public class LyricRecyclerViewAdapter extends RecyclerView.Adapter<LyricRecyclerViewAdapter.ViewHolder> {

    private TreeMap<Integer, LyricObject> mValues;
    private int mIndex = -1;

    public LyricRecyclerViewAdapter(TreeMap<Integer, LyricObject> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyric_line_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LyricObject lyricObject = mValues.get(position);
        String lrc = lyricObject == null ? "" : lyricObject.lrc;
        switch (SharedPreferencesManager.getLyricType(holder.itemView.getContext())) {
            case SettingsActivity.LYRIC_TRADITIONAL:
                lrc = Analysis.StoT(lrc);
                break;
            case SettingsActivity.LYRIC_SIMPLIFIED:
                lrc = Analysis.TtoS(lrc);
                break;
            default:
                break;
        }
        holder.tvLyric.setText(lrc);
        holder.tvLyric.setTypeface(null, position == mIndex ? Typeface.BOLD : Typeface.NORMAL);
        holder.tvLyric.setAlpha(position == mIndex ? 1f : 0.6f);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void setList(TreeMap<Integer, LyricObject> list) {
        mValues = list;
        mIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Highlights the line at index, the one being sung.
     */
    public void setIndex(int index) {
        if (index == mIndex) {
            return;
        }
        int old = mIndex;
        mIndex = index;
        // With a payload the row is bound again in place; without one, RecyclerView cross-fades
        // to a new row and ends at full alpha, undoing the dimming.
        notifyItemChanged(old, mIndex);
        notifyItemChanged(index, mIndex);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvLyric;

        ViewHolder(View view) {
            super(view);
            tvLyric = view.findViewById(R.id.tvLyric);
        }
    }
}
