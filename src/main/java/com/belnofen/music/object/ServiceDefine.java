package com.belnofen.music.object;

public class ServiceDefine {
    public final static int PLAYER_YOUTUBE = 0;     // 禁用 youtube 播放，改採網頁播放器
    public final static int PLAYER_WEB_VIEW = 1;    // 使用 網頁 播放器

    /**
     * Mutable selector that starts as the web player; compare it against the two constants above.
     */
    public static int PLAYER_TYPE = PLAYER_WEB_VIEW; // 播放器 選擇
}
