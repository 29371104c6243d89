package com.raldenia.BestBatterySaver.model;

public class BatterySnapshot {

  public int kind, code;
  public String title, summary;
  public boolean checked;

  /**
   * Values are stored as given; kind is never checked against code.
   */
  public BatterySnapshot(int kind, int code, String title, String summary, boolean checked) {
    this.kind = kind;
    this.code = code;
    this.title = title;
    this.summary = summary;
    this.checked = checked;
  }
}
