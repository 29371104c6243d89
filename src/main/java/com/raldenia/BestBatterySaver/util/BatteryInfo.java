/*
 * Holds the last battery readings passed to update and turns them into display strings. Callers
 * must call update first; until then the numeric fields stay zero, so status, health and plug read
 * as their fallback text and technology is null. Level, temperature and voltage are formatted
 * through string resources, while capacity is looked up through reflection on every call.
 */
package com.raldenia.BestBatterySaver.util;

import android.content.Context;
import android.os.BatteryManager;

import com.raldenia.BestBatterySaver.R;

public class BatteryInfo {

  private String technology;

  private float temperature;

  private int level, status, voltage, health, plugged;

  private Context context;

  public BatteryInfo(Context context) {
    this.context = context;
  }

  public String getLevelText() {
    return context.getString(R.string.percent_formatter, level);
  }

  public void update(
      int level, int status, int plugged, float temperature, int voltage, int health, String technology) {
    this.level = level;
    this.status = status;
    this.plugged = plugged;
    this.temperature = temperature;
    this.voltage = voltage;
    this.health = health;
    this.technology = technology;
  }

  public String getStatusText() {
    String val;
    switch (status) {
      case BatteryManager.BATTERY_STATUS_CHARGING:
        val = "Charging";
        break;
      case BatteryManager.BATTERY_STATUS_DISCHARGING:
        val = "Discharging";
        break;
      case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
        val = "Not charging";
        break;
      case BatteryManager.BATTERY_STATUS_FULL:
        val = "Full";
        break;
      // Any status not listed, such as the unknown code or zero before update, reads as Unknown.
      default:
        val = "Unknown";
        break;
    }
    return val;
  }

  /**
   * The temperature is kept in tenths of a degree Celsius, so 312 becomes 31.2 degrees Celsius and
   * 88.16 degrees Fahrenheit, with Fahrenheit passed to the formatter first.
   */
  public String getTemperatureText() {
    return context.getString(R.string.temperature_formatter,
        Temperatures.toFahrenheit(temperature / 10.f), temperature / 10.f);
  }

  public String getVoltageText() {
    return context.getString(R.string.voltage_formatter, voltage);
  }

  /**
   * Reads the design capacity through the hidden PowerProfile class.
   */
  public String getCapacityText() {
    String val = "Unknown";
    // Any failure in the class lookup, the constructor, the invoke or the cast leaves the result
    // as Unknown.
    try {
      Object o = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(context);
      double capacity =
          (Double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower", String.class)
              .invoke(o, "battery.capacity");
      // The capacity is cut to a whole number, so 3000.7 is shown as 3000.
      val = context.getString(R.string.capacity_formatter, (int) capacity);
    } catch (Exception ignored) {

    }
    return val;
  }

  public String getHealthText() {
    String val;
    switch (health) {
      case BatteryManager.BATTERY_HEALTH_GOOD:
        val = "Good";
        break;
      case BatteryManager.BATTERY_HEALTH_COLD:
        val = "Cold";
        break;
      case BatteryManager.BATTERY_HEALTH_DEAD:
        val = "Dead";
        break;
      case BatteryManager.BATTERY_HEALTH_OVERHEAT:
        val = "Overheat";
        break;
      case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
        val = "Over voltage";
        break;
      default:
        val = "Unknown";
        break;
    }
    return val;
  }

  public String getPlugText() {
    String val;
    switch (plugged) {
      case BatteryManager.BATTERY_PLUGGED_AC:
        val = "AC";
        break;
      case BatteryManager.BATTERY_PLUGGED_USB:
        val = "USB";
        break;
      // Any other plug code, including zero when no power source is attached, reads as Battery.
      default:
        val = "Battery";
        break;
    }
    return val;
  }

  public String getTechnology() {
    return technology;
  }
}
