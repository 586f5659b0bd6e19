/*
 * Shows the current song list, one row per MusicInfo, with name, length and a highlight when the
 * item is selected. Each row's overflow button opens a popup menu. Delete posts a MusicListEvent
 * over EventBus, Share sends a text chooser, and Details opens the video or file details screen.
 * The static context and the static ItemButtonClick.position are shared by every adapter instance
 * and popup. The popup finds its item by row position in SongDao.getCurrentDBSongList(), not in
 * this adapter's list, so the two lists must share the same order.
 */
package com.belnofen.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belnofen.music.R;
import com.belnofen.music.activity.MusicDetailsActivity;
import com.belnofen.music.activity.YoutubeDetailsActivity;
import com.belnofen.music.event.MusicListEvent;
import com.belnofen.music.object.FileType;
import com.belnofen.music.sqlite.MusicInfo;
import com.belnofen.music.sqlite.SongDao;
import com.belnofen.music.utils.GoogleAnalyticsLog;
import com.belnofen.music.utils.LogUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MusicListAdapter extends ArrayAdapter<MusicInfo> {

    private List<MusicInfo> mMusicInfoList;
    private LayoutInflater myInflater;
    /**
     * Static so the static ItemButtonClick can use it; each new adapter overwrites it, so popups
     * use the context of the newest adapter.
     */
    private static Context mContext;

    public MusicListAdapter(Context context, List<MusicInfo> musicListMap) {
        // ArrayAdapter's insert and remove act on the list given here, while getCount, getItem and
        // getView read mMusicInfoList. The two stay the same only until setList is passed a
        // different list.
        super(context, 0, musicListMap);
        mContext = context;
        myInflater = LayoutInflater.from(context);
        setList(musicListMap);
    }

    public void setList(List<MusicInfo> musicListMap) {
        mMusicInfoList = musicListMap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is shown as empty instead of throwing.
        if (mMusicInfoList == null) {
            return 0;
        }
        return mMusicInfoList.size();
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions return -1; valid ones return the position, so ids move when rows
        // are inserted or removed.
        if (mMusicInfoList == null || position < 0 || position >= mMusicInfoList.size()) {
            return -1;
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh tag is discarded when a recycled row brings its own tag.
        ViewTag viewTag = new ViewTag();

        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.music_view, null);
            viewTag.tvName = convertView.findViewById(R.id.tvName);
            viewTag.tvTime = convertView.findViewById(R.id.tvTime);
            viewTag.ibOverflow = convertView.findViewById(R.id.ibOverflow);
            // A focusable button inside a ListView row would take focus and stop clicks on the row
            // itself.
            viewTag.ibOverflow.setFocusable(false);
            convertView.setTag(viewTag);
        } else {
            viewTag = (ViewTag) convertView.getTag();
        }

        MusicInfo mediaInfo = mMusicInfoList.get(position);
        viewTag.name = mediaInfo.getName();
        viewTag.path = mediaInfo.getPath();
        viewTag.len = mediaInfo.getLen();

        viewTag.tvName.setText(viewTag.name);
        viewTag.tvTime.setText(mediaInfo.getLen());
        viewTag.position = position;

        // The row position is stored as the button's tag so the shared listener class can tell
        // rows apart.
        viewTag.ibOverflow.setOnClickListener(new ItemButtonClick());
        viewTag.ibOverflow.setTag(position);

        // Selection lives on the MusicInfo, so the highlight follows the item rather than a stored
        // position.
        if (mediaInfo.getIsSelected()) {
            convertView.setBackgroundResource(R.color.pressed_color);
        } else {
            convertView.setBackgroundResource(R.color.transparent);
        }

        return convertView;
    }

    @Override
    public MusicInfo getItem(int position) {
        return mMusicInfoList.get(position);
    }

    @Override
    public void insert(MusicInfo object, int index) {
        super.insert(object, index);
        this.notifyDataSetChanged();
    }

    @Override
    public void remove(MusicInfo object) {
        super.remove(object);
    }

    /*
        項目 id 是列位置，插入或刪除後會變
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    private class ViewTag {
        ImageButton ibOverflow;
        TextView tvName, tvTime;
        public int position;
        public String len, name, path;
    }

    public static class ItemButtonClick implements View.OnClickListener {
        /**
         * Static and overwritten on every overflow click, so it holds the position of the last
         * button pressed.
         */
        public static int position;

        @Override
        public void onClick(View v) {
            GoogleAnalyticsLog.addGALog();
            position = (Integer) v.getTag();

            //建立選單的UI介面
            PopupMenu popupMenu = new PopupMenu(mContext, v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_music, popupMenu.getMenu());
            // The item is looked up in the DAO's current list by row position, e.g. a tap on row 3
            // reads element 3 of that list.
            MusicInfo mediaInfo = SongDao.getCurrentDBSongList().get(position);
            if (mediaInfo.getType() == FileType.YOUTUBE) {
                LogUtil.d();
            } else {
                // Only YouTube items keep the third entry of menu_music; for all other types it is
                // hidden.
                popupMenu.getMenu().getItem(2).setVisible(false);
            }

            //設定物件註冊監聽器用來處理使用者點取選項事件
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menuDelete: {
                            //event bus
                            MusicListEvent event = new MusicListEvent();
                            event.setEvent(MusicListEvent.DELETE);
                            event.setPosition(position);
                            EventBus.getDefault().post(event);
                        }
                        break;
                        case R.id.menuShare: {
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                            // The text joins the app's store page, built from the package name,
                            // with the song name and a watch link built from its video id.
                            intent.putExtra(Intent.EXTRA_TEXT,
                                    "在 OneMusic" + "\n" +
                                            "https://play.google.com/store/apps/details?id=" + mContext.getPackageName() + "\n" +
                                            "聽聽看 " + mediaInfo.getName() + "\n" +
                                            "https://www.youtube.com/watch?v=" + mediaInfo.getVideoId());
                            mContext.startActivity(Intent.createChooser(intent, ""));
                        }
                        break;
                        case R.id.menuDetails: {
                            // YouTube items open their details by video id; any other type opens
                            // by file path.
                            if (mediaInfo.getType() == FileType.YOUTUBE) {
                                Intent intent = new Intent(mContext, YoutubeDetailsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("videoId", mediaInfo.getVideoId());
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            } else {
                                //專輯資訊
                                Intent intent = new Intent(mContext, MusicDetailsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("FilePath", mediaInfo.getPath());
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            }
                        }
                        break;
                    }
                    // Every menu item is reported as handled, including ids with no case.
                    return true;
                }
            });

            //顯示彈出式選單
            popupMenu.show();
        }
    }
}
