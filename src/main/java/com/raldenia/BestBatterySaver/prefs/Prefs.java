/*
 * Reads and writes single values in the app's default shared preferences, fetching the store anew
 * on each call. Writes use apply, so later reads see the new value at once while the disk write
 * finishes in the background.
 */
package com.raldenia.BestBatterySaver.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

public class Prefs {

  public static void setFlag(Context context, String key, boolean flag) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, flag).apply();
  }

  public static void setInt(Context context, String key, int val) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, val).apply();
  }

  public static void setBoolean(Context context, String key, boolean flag) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, flag).apply();
  }

  /**
   * A key that was never stored reads as true.
   */
  public static boolean getBoolean(Context context, String key) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
  }

  /**
   * A key that was never stored reads as -1.
   */
  public static int getInt(Context context, String key) {
    return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, -1);
  }

  public static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
  }
}
