package com.belnofen.music.object;

// 排序 Enum 設定
public class SortMode {

  /**
   * Pairs per key, with odd values ascending and even values descending.
   */
  public static final int NAME_UP = 1;    // 依檔名 正序排列
  public static final int NAME_DOWN = 2;  // 依檔名 降序排列
  public static final int TIME_UP = 3;    // 依修改日期 正序排列
  public static final int TIME_DOWN = 4;  // 依修改日期 降序排列
  public static final int SIZE_UP = 5;    // 依大小 正序排列
  public static final int SIZE_DOWN = 6;  // 依大小 降序排列

}
