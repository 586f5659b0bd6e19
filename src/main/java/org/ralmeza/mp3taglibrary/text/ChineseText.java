package org.ralmeza.mp3taglibrary.text;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * 繁體與簡體中文字對照表，字元資料取自 opencc4j。EncodingDetector 以其鍵判斷一個字是否為繁體或簡體中文字。
 */
public class ChineseText {

    private static Map<Character, Character> t2s, s2t;

    /**
     * 繁體字對簡體字：鍵為所有繁體中文字（含繁簡同形者），值為其簡體字。
     */
    public static synchronized Map<Character, Character> getT2S() {
        if (t2s == null) {
            t2s = build(true);
        }
        return t2s;
    }

    /**
     * 簡體字對繁體字：鍵為所有簡體中文字（含繁簡同形者），值為其繁體字。
     */
    public static synchronized Map<Character, Character> getS2T() {
        if (s2t == null) {
            s2t = build(false);
        }
        return s2t;
    }

    /**
     * Walks the CJK ideographs (the extension A block and the unified block) and keeps those that
     * opencc4j counts as Traditional, or as Simplified, each with its first conversion or itself.
     */
    private static Map<Character, Character> build(boolean traditional) {
        Map<Character, Character> map = new HashMap<>();
        for (char c = '\u3400'; c <= '\u9fff'; c++) {
            if (traditional ? ZhConverterUtil.isTraditional(c) : ZhConverterUtil.isSimple(c)) {
                List<String> other = traditional ? ZhConverterUtil.toSimple(c) : ZhConverterUtil.toTraditional(c);
                map.put(c, other == null || other.isEmpty() ? c : other.get(0).charAt(0));
            }
        }
        return map;
    }
}
