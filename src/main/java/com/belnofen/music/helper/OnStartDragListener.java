/*
 * Single-method callback that receives the RecyclerView.ViewHolder a drag should start for.
 */
package com.belnofen.music.helper;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
