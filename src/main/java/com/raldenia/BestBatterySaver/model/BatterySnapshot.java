package com.raldenia.BestBatterySaver.model;

public class BatterySnapshot {

  public int level, scale;
  public String status, source;
  public boolean charging;

  /**
   * Values are stored as given; level is never checked against scale.
   */
  public BatterySnapshot(int level, int scale, String status, String source, boolean charging) {
    this.level = level;
    this.scale = scale;
    this.status = status;
    this.source = source;
    this.charging = charging;
  }
}
