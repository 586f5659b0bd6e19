package com.belnofen.music.helper;

/**
 * Receives drag moves and swipe removals by adapter position.
 */
public interface ItemTouchHelperAdapter {
    /**
     * 拖动中更新位置
     * @param fromPosition
     * @param toPosition
     * @return
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * item被移除
     * @param position
     */
    void onItemDismiss(int position);
}
