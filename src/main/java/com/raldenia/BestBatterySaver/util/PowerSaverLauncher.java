/*
 * Opens the power-saving settings screen. It tries a maker-specific settings activity first, then
 * the platform battery saver action, and on API 21 a named settings component instead. Below API
 * 21 nothing is started, and every failed start is silently ignored.
 */
package com.raldenia.BestBatterySaver.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import java.util.List;

public class PowerSaverLauncher {

  public static void openPowerSaverSettings(Context context) {
    if (DeviceUtils.isSamsung()) {
      String pkg = "com.android.settings";
      String cls = "com.android.settings.Settings$PowerSavingModeSettingsActivity";
      // The check runs before the start, so the explicit component is used only when the settings
      // package lists a main activity with that name; if the start fails, the code falls through
      // to the generic paths.
      if (hasMatchingActivity(context, pkg, ".Settings$PowerSavingModeSettingsActivity")) {
        try {
          context.startActivity(new Intent().setComponent(new ComponentName(pkg, cls)));
          return;
        } catch (Exception ignored) {

        }
      }
    }
    if (DeviceUtils.isLollipopMr1OrLater()) {
      try {
        context.startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
      } catch (Exception ignored) {

      }
    } else if (DeviceUtils.isLollipopOrLater()) {
      try {
        context.startActivity(new Intent().setComponent(new ComponentName("com.android.settings",
            "com.android.settings.Settings$PowerSavingModeSettingsActivity")));
      } catch (Exception ignored) {

      }
    }
  }

  public static boolean hasMatchingActivity(Context context, String pkg, String activity) {
    PackageManager pm = context.getPackageManager();
    List<ResolveInfo> ri = pm.queryIntentActivities(new Intent().setAction(Intent.ACTION_MAIN).setPackage(pkg), 0);
    if (ri == null || ri.size() == 0) {
      return false;
    }
    for (ResolveInfo info : ri) {
      // Matching on the end of the name lets a short tail such as .Settings$X match the full
      // activity class name.
      if (info.activityInfo.name.endsWith(activity)) {
        return true;
      }
    }
    return false;
  }
}
