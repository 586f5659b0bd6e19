/*
 * Splits lyric text, after removing a fixed site credit, into the plain part before the first '['
 * and the timed part from that '[' on.
 */
package com.belnofen.music.lyric;

import android.content.Context;

import com.belnofen.music.R;

public class MojimLyric {

    private String staticLyric = "";
    private String dynamicLyric = "";

    public MojimLyric(Context context, String staticLyric) {
        String lyric = staticLyric.replace("更多更詳盡歌詞 在 ※ Mojim.com　魔鏡歌詞網", "");
        int lrcIndex = lyric.indexOf('[');
        if (lrcIndex >= 0) {
            if (lrcIndex > 0) {
                // Also drops the character just before '[', e.g. "abc\n[00:01]x" gives "abc"; with
                // no '[' at all, R.string.staticLyric is prefixed and the timed part stays empty.
                this.staticLyric = lyric.substring(0, lrcIndex - 1);
            }
            this.dynamicLyric = lyric.substring(lrcIndex, lyric.length());
        } else {
            this.staticLyric = context.getString(R.string.staticLyric) + lyric;
        }
    }

    public String getDynamicLyric() {
        return dynamicLyric;
    }

    public String getStaticLyric() {
        return staticLyric;
    }
}
