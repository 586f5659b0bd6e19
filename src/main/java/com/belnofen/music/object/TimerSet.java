/*
 * Model for one scheduled timer row. It holds an on/off flag, status text, hour, minute and day
 * string, plus the row's views and its list position. init also builds zero-padded hour and minute
 * strings for display.
 */
package com.belnofen.music.object;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TimerSet {

  /**
   * Static and non-final, so one value is shared by every instance.
   */
  public static int REQUEST_CODE = 1000;

  public long id;

  public int isCheck; // 啟用開關
  public String status; // 狀態
  private String strHourOfDay;
  private String strMinute;
  public Integer hourOfDay; // 小時
  public Integer minute; // 分鐘
  public String day; // 星期(天)

  public LinearLayout lltTop;
  public TextView tvTime;
  public CheckBox checkBox;
  public TextView tvStatus;
  public TextView tvDay;

  public int position;

  public TimerSet() {
  }

  public TimerSet(int isCheck, String status, int hourOfDay, int minute, String day) {
    init(isCheck, status, hourOfDay, minute, day);
  }

  /**
   * init is the only place the padded strings are set, so after the no-arg constructor getStrHour
   * and getStrMinute return null. Example: hour 7 and minute 5 give "07" and "05".
   */
  public void init(int isCheck, String status, int hourOfDay, int minute, String day) {
    this.isCheck = isCheck;
    this.status = status;
    this.hourOfDay = hourOfDay;
    this.minute = minute;
    this.day = day;

    strHourOfDay = String.valueOf(hourOfDay);
    strMinute = String.valueOf(minute);
    if (strHourOfDay.length() == 1)
      strHourOfDay = "0" + strHourOfDay;

    if (strMinute.length() == 1)
      strMinute = "0" + strMinute;
  }

  public void setSqlId(long sqlId) {
    this.id = sqlId;
  }

  public long getSqlId() {
    return id;
  }

  /**
   * Unboxing the Integer throws NullPointerException if init was never called; getMinute has the
   * same rule.
   */
  public int getHour() {
    return hourOfDay;
  }

  public int getMinute() {
    return minute;
  } // 分鐘

  public String getStrHour() {
    return strHourOfDay;
  } // 小時

  public String getStrMinute() {
    return strMinute;
  } // 分鐘

  // 週期
  public String getDay() {
    return day;
  }

  // 開關 (0 or 1)
  public void setCheck(int isCheck) {
    this.isCheck = isCheck;
  }

  public int getCheck() {
    return isCheck;
  }

  /**
   * Only exactly 1 counts as on; 0 or any other value reads false.
   */
  public boolean getBoolCheck() {
    return isCheck == 1;
  }

  // 狀態
  public String getStatus() {
    return status;
  }

  // 排序位置
  public void setPosition(int position) {
    this.position = position;
  }

  /**
   * Returns the list position stored by setPosition.
   */
  public int getTag() {
    return position;
  }
}
