/*
 * Plain holder for one timed lyric entry, with public mutable fields.
 */
package com.belnofen.music.lyric;

public class LyricObject {
    //开始时间
    public int beginTime;
    //时间轴
    public int timeline;
    //内容
    public String lrc;
}
