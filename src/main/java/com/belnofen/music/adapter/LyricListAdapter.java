/*
 * Lists lyric search results with artist, title and a lyric button per row, and optionally
 * highlights one row. Tapping the button starts DownloadTask, which shows the host activity's
 * progress overlay and then gets the lyric text in the background. How it gets the text depends on
 * the result's type. A non-empty result opens LyricActivity with the text and this adapter's file
 * path; an empty one shows a toast. Row views are kept on the SongInfo objects themselves and in
 * the row tag, not in a separate holder.
 */
package com.belnofen.music.adapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belnofen.music.R;
import com.belnofen.music.activity.LyricActivity;
import com.belnofen.music.activity.LyricListActivity;
import com.belnofen.music.api.LyricApi;
import com.belnofen.music.lyric.Lyric;
import com.belnofen.music.object.SongInfo;
import com.belnofen.music.utils.LogUtil;

import java.text.MessageFormat;
import java.util.List;

public class LyricListAdapter extends BaseAdapter {

    private List<SongInfo> lyricDownloadInfoList;
    private LayoutInflater myInflater;
    private final LyricListActivity mContext;
    private final String mFilePath;

    /**
     * -1 matches no position, so no row is highlighted until setSelectItem is called.
     */
    private int selectItem = -1;

    /**
     * Does not redraw the list; the new highlight appears on the next getView pass.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    public LyricListAdapter(LyricListActivity mContext, List<SongInfo> lyricDownloadInfoList, String filePath) {
        this.mFilePath = filePath;
        this.mContext = mContext;
        myInflater = LayoutInflater.from(mContext);
        this.lyricDownloadInfoList = lyricDownloadInfoList;
    }

    @Override
    public int getCount() {
        return lyricDownloadInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return lyricDownloadInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final SongInfo info = lyricDownloadInfoList.get(position);
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.lyric_list_view, null);

            // The item itself holds its row views and is the tag of both the row and the button,
            // so a click can find the item.
            info.ibLyric = convertView.findViewById(R.id.ibLyric);
            info.tvArtist = convertView.findViewById(R.id.tvArtist);
            info.tvTitle = convertView.findViewById(R.id.tvTitle);
            info.ibLyric.setTag(info);
            convertView.setTag(info);
        } else {
            // A recycled row's tag is the item it last showed; its view references move to the
            // current item.
            SongInfo viewInfo = (SongInfo) convertView.getTag();
            info.ibLyric = viewInfo.ibLyric;
            info.tvArtist = viewInfo.tvArtist;
            info.tvTitle = viewInfo.tvTitle;
            // the recycled row now belongs to this item
            info.ibLyric.setTag(info);
            convertView.setTag(info);
        }

        // The handler reads the button's tag at click time, so after recycling it downloads for
        // the row's current item.
        info.ibLyric.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SongInfo songInfo = (SongInfo) arg0.getTag();
                new DownloadTask().execute(songInfo);
            }
        });

        info.tvArtist.setText(info.artist);
        info.tvTitle.setText(info.songName);

        // Each bind sets the background explicitly so a recycled row does not keep another row's
        // highlight.
        if (position == selectItem) {
            convertView.setBackgroundResource(R.color.pressed_color);
        } else {
            convertView.setBackgroundResource(R.color.transparent);
        }
        return convertView;
    }

    //載入歌詞工作
    public class DownloadTask extends AsyncTask<SongInfo, Void, String> {
        private SongInfo downloadInfo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the overlay is visible
            // for the whole download.
            mContext.rltProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(SongInfo... params) {
            String result = "";

            downloadInfo = params[0];

            // Type 0 builds a download path from a generated code, 1 uses text already on the
            // item, 2 fetches the item's link directly and 3 goes through LyricApi. Any other type
            // returns "", which ends in the no-lyrics toast.
            switch (downloadInfo.type) {
                case 0: {
                    String code;
                    String path = "";

                    try {
                        // If sLrcId is not a number, parseInt throws and path stays "", so getLRC
                        // is called with an empty path.
                        code = Lyric.createCode(downloadInfo.artist, downloadInfo.songName, Integer.parseInt(downloadInfo.sLrcId));
                        // The format fills slot {0} with the id and slot {1} with the code.
                        path = MessageFormat.format(Lyric.DownloadPath, downloadInfo.sLrcId, code);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    result = Lyric.getLRC(path);
                }
                break;
                case 1: {
                    result = downloadInfo.lrcContent;
                }
                break;
                case 2: {
                    result = Lyric.getLRC(downloadInfo.lrclink);
                }
                break;
                case 3: {
                    result = LyricApi.getLyric(mContext, downloadInfo.lrclink);
                }
                break;
            }


            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty or null result shows the toast and nothing opens.
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(mContext, mContext.getString(R.string.no_lyrics), Toast.LENGTH_SHORT).show();
            } else {
                LogUtil.d("result : " + result);

                Intent intent = new Intent(mContext, LyricActivity.class);
                intent.putExtra("lyric", result);
                intent.putExtra("filePath", mFilePath);
                mContext.startActivity(intent);
            }

            // The overlay is hidden in both branches, after startActivity has been called.
            mContext.rltProgressBar.setVisibility(View.GONE);
        }
    }
}
