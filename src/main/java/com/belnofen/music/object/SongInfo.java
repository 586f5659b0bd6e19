/*
 * Holds one song's tag text, lyric fields and list-row views. The byte-array constructor parses a
 * 128-byte ID3v1 block that must open with "TAG".
 */
package com.belnofen.music.object;

import android.widget.ImageButton;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

public class SongInfo {
    public byte r1;
    public byte r2;
    public byte r3;
    public boolean valid;
    public String songName;
    public String artist;
    public String album;
    public String year;
    public String comment;
    public String lrclink;
    public String lrcContent;
    public int type = 0;
    public String path;

    public String songid;
    public String sLrcId;

    public TextView tvTitle;
    public TextView tvArtist;
    public ImageButton ibLyric;

    public SongInfo() {
    }

    public SongInfo(byte[] rawdata) {
        // Any other length throws, so callers must pass exactly 128 bytes.
        if (rawdata.length != 128) {
            throw new RuntimeException("數據長度不合法:" + rawdata.length);
        }

        // The marker is decoded with the platform default charset and compared ignoring case; on a
        // mismatch, valid is false and every text field stays null.
        if (new String(rawdata, 0, 3).equalsIgnoreCase("TAG")) {
            valid = true;
            try {
                // Each field is a fixed-width slot trimmed of spaces and NUL padding. The first
                // three use different named charsets; year and comment use the platform default.
                songName = new String(rawdata, 3, 30, "Cp437").trim(); // 3-33: 歌曲名称
                artist = new String(rawdata, 33, 30, "GBK").trim(); ////33-63: 歌手名称
                album = new String(rawdata, 63, 30, "UTF-8").trim(); //63-93: 专辑名称
                year = new String(rawdata, 93, 4).trim(); //93-97: 年代
                comment = new String(rawdata, 97, 28).trim(); // 97-125: 注释

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            r1 = rawdata[125];
            r2 = rawdata[126];
            r3 = rawdata[127];
        } else {
            // 標籤錯誤
            valid = false;
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
