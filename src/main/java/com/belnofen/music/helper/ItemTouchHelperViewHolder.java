/*
 * Two no-argument callbacks that a view holder receives around a drag.
 */
package com.belnofen.music.helper;

public interface ItemTouchHelperViewHolder {
    /**
     * item被选中时回调
     */
    void onItemSelected();
    /**
     * item拖动结束时回调
     */
    void onItemClear();
}
