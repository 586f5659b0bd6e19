/*
 * Backs a file-browser list: each FileInfo row shows a text and an icon chosen from its path and
 * name. Rows named "b1" and "b2" are navigation entries showing the return-to-root and go-back
 * strings. Every other row shows the file's own name, with a folder icon for directories and a
 * music-note icon otherwise. The four icons are decoded once in the constructor and shared by all
 * rows.
 */
package com.belnofen.music.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnofen.music.R;
import com.belnofen.music.object.FileInfo;

import java.io.File;
import java.util.List;

public class FileAdapter extends BaseAdapter {

    private List<FileInfo> fileInfoList;
    private LayoutInflater mInflater;
    /**
     * Icons 1 to 4 are, in order, the return-to-root, go-back, folder and file images, matching
     * the branches in getView.
     */
    private Bitmap mIcon1;
    private Bitmap mIcon2;
    private Bitmap mIcon3;
    private Bitmap mIcon4;
    private final Context mContext;

    public FileAdapter(Context mContext, List<FileInfo> fileInfoList) {
        mInflater = LayoutInflater.from(mContext);
        this.fileInfoList = fileInfoList;
        this.mContext = mContext;

        // Decoding here instead of in getView means each bitmap is loaded once per adapter, not
        // once per row bind.
        mIcon1 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back01);
        mIcon2 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back02);
        mIcon3 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.folder);
        mIcon4 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_music_note_white_18dp);
    }

    @Override
    public int getCount() {
        return fileInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes when the list is replaced.
        return position;
    }

    /**
     * Only swaps the reference; this method does not call notifyDataSetChanged.
     */
    public void setList(List<FileInfo> fileInfoList) {
        this.fileInfoList = fileInfoList;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when the list has no recycled view; recycled rows reuse the
        // holder from their tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.file_row, null);
            holder = new ViewHolder();
            holder.tvText = view.findViewById(R.id.tvText);
            holder.ivIcon = view.findViewById(R.id.ivIcon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The File is built for every row, including the two navigation rows whose path is not
        // used.
        File file = new File(fileInfoList.get(position).path);

        if (fileInfoList.get(position).name.equals("b1")) {
            holder.tvText.setText(mContext.getString(R.string.return_root));
            holder.ivIcon.setImageBitmap(mIcon1);
        } else if (fileInfoList.get(position).name.equals("b2")) {
            holder.tvText.setText(mContext.getString(R.string.go_back));
            holder.ivIcon.setImageBitmap(mIcon2);
        } else {
            holder.tvText.setText(file.getName());
            // isDirectory checks the file system on every bind; a path that does not exist returns
            // false and gets the music icon.
            if (file.isDirectory()) {
                holder.ivIcon.setImageBitmap(mIcon3);
            } else {
                holder.ivIcon.setImageBitmap(mIcon4);
            }
        }

        return view;
    }

    private class ViewHolder {
        TextView tvText;
        ImageView ivIcon;
    }
}
