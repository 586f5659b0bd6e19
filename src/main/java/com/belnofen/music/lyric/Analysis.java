package com.belnofen.music.lyric;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Simplified and Traditional Chinese conversion of lyric text and song names.
 */
public class Analysis {

    /**
     * Simplified to Traditional.
     */
    public static String StoT(String text) {
        return text == null ? null : ZhConverterUtil.toTraditional(text);
    }

    /**
     * Traditional to Simplified.
     */
    public static String TtoS(String text) {
        return text == null ? null : ZhConverterUtil.toSimple(text);
    }
}
