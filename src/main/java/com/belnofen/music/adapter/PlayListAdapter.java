/*
 * Lists playlists taken from a map keyed by string, with one highlighted row and an overflow
 * button per row. Row order is the iteration order of the map's values(), which is read again on
 * each getItem and getView call. setPlayList gives each PlayList object the index it had when the
 * adapter was built, and getItemId returns that index as the stable id. The overflow button opens
 * the menu_play_list popup, whose handler reports every click as handled. PlayList carries a table
 * name, a display name and a database row id.
 */
package com.belnofen.music.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belnofen.music.R;
import com.belnofen.music.utils.GoogleAnalyticsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayListAdapter extends BaseAdapter {

    private LayoutInflater myInflater;
    private Context context;
    /**
     * Starts at 0, so the first row is highlighted until setSelectItem chooses another.
     */
    private int selectItem = 0;                             //點選Item
    /**
     * PlayList does not override equals or hashCode, so keys are matched by object identity.
     */
    private HashMap<PlayList, Integer> mIdMap = new HashMap<>();
    private Map<String, PlayList> playListMap;

    public PlayListAdapter(Context context, Map<String, PlayList> playListMap) {
        this.context = context;
        myInflater = LayoutInflater.from(context);
        setPlayList(playListMap);
    }

    public void setSelectItem(int position) {
        this.selectItem = position;
    }

    /**
     * Private and called only from the constructor, so mIdMap is filled once and never cleared.
     * For example, three playlists get ids 0, 1 and 2 in iteration order.
     */
    private void setPlayList(Map<String, PlayList> playListMap) {
        this.playListMap = playListMap;

        List<PlayList> playList = new ArrayList<>(playListMap.values());
        for (int i = 0; i < playList.size(); i++) {
            mIdMap.put(playList.get(i), i);
        }
    }

    @Override
    public int getCount() {
        return playListMap.size();
    }

    @Override
    public Object getItem(int position) {
        // A new list is copied on every call so a position can index the map's values; this relies
        // on the map iterating in the same order each time.
        List<PlayList> playList = new ArrayList<>(playListMap.values());
        return playList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The bound is the size of mIdMap when the adapter was built, not the map's current size.
        if (position < 0 || position >= mIdMap.size()) {
            return -1;
        }
        PlayList item = (PlayList) getItem(position);
        return mIdMap.get(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTag viewTag = new ViewTag();

        // getView indexes values().toArray() directly and must see the same order as getItem.
        PlayList mediaInfo = (PlayList) playListMap.values().toArray()[position];

        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.play_list_view, null);
            viewTag.tvName = convertView.findViewById(R.id.tvName);
            viewTag.ibOverflow = convertView.findViewById(R.id.ibOverflow);
            convertView.setTag(viewTag);
        } else {
            viewTag = (ViewTag) convertView.getTag();
        }

        viewTag.tvName.setText(mediaInfo.name);
        viewTag.ibOverflow.setFocusable(false);
        viewTag.ibOverflow.setOnClickListener(new ItemButtonClick());
        viewTag.ibOverflow.setTag(position);

        if (position == selectItem) {
            convertView.setBackgroundResource(R.color.pressed_color);
        } else {
            convertView.setBackgroundResource(R.color.transparent);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from mIdMap, which keeps one index per PlayList object whatever its row
        // position.
        return true;
    }

    private class ViewTag {
        ImageButton ibOverflow;
        TextView tvName;
        public int position;
        public String len, name, path;
    }

    private class ItemButtonClick implements View.OnClickListener {

        public int position;

        @Override
        public void onClick(View v) {
            GoogleAnalyticsLog.addGALog();
            // The row position comes from the button tag set in getView.
            position = (Integer) v.getTag();

            //建立選單的UI介面
            PopupMenu popupMenu = new PopupMenu(context, v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_play_list, popupMenu.getMenu());

            //設定物件註冊監聽器用來處理使用者點取選項事件
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                private AlertDialog alertDialog;

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return true;
                }
            });

            //顯示彈出式選單
            popupMenu.show();
        }
    }

    /**
     * One playlist entry: tableName and name are strings, and sqlId is the database row id set
     * through setSqlId.
     */
    public static class PlayList {
        public String tableName, name;
        public long sqlId;

        public void setSqlId(long sqlId) {
            this.sqlId = sqlId;
        }

        public long getSqlId() {
            return sqlId;
        }
    }
}
