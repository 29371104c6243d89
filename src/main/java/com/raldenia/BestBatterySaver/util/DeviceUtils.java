/*
 * Gathers static helpers for device checks and for starting activities outside the app. Most
 * launch helpers build a view or settings intent and swallow any exception, so a missing handler
 * leaves the user where they were and shows no error. The version checks compare the running SDK
 * level against fixed platform codes.
 */
package com.raldenia.BestBatterySaver.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceUtils {

  public static boolean hasLargeScreen(Context context) {
    // The size bits are masked out and compared by their order, so both large and extra-large
    // layouts pass.
    return (context.getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  public static boolean isSamsung() {
    // Uppercasing with a fixed locale keeps the comparison stable on devices whose default locale
    // changes the rules for letter case.
    return Build.MANUFACTURER.toUpperCase(Locale.US).equals("SAMSUNG");
  }

  public static void launchPackage(Context ctx, String pkg) {
    // Any exception while starting the launch intent falls back to the store page for the same
    // package.
    try {
      ctx.startActivity(ctx.getPackageManager().getLaunchIntentForPackage(pkg));
    } catch (Exception e) {
      openMarketPage(ctx, pkg);
    }
  }

  public static boolean isComponentEnabled(Context context, Class<?> cls) {
    ComponentName name = new ComponentName(context, cls);
    // Only an explicitly disabled state returns false; the default state counts as enabled.
    return context.getPackageManager()
        .getComponentEnabledSetting(name) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
  }

  public static void setComponentEnabled(Context context, Class<?> cls, boolean enabled) {
    ComponentName name = new ComponentName(context, cls);
    // DONT_KILL_APP asks the system not to stop the app's process after the change.
    context.getPackageManager().setComponentEnabledSetting(name, enabled
        ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        PackageManager.DONT_KILL_APP);
  }

  public static void openMarketPage(Context ctx, String id) {
    try {
      ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
    } catch (Exception ignored) {

    }
  }

  public static boolean isPackageInstalled(Context ctx, String packageName) {
    try {
      // Only a name-not-found error counts as absent; any other exception propagates to the
      // caller.
      ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public static void rateApp(Context ctx) {
    try {
      ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName())));
    } catch (Exception ignored) {

    }
  }

  public static void openUrl(Context ctx, String url) {
    // A null or empty url does nothing.
    if (!TextUtils.isEmpty(url)) {
      try {
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      } catch (Exception ignored) {

      }
    }
  }

  /**
   * True when the shorter screen side is wider than 450dp.
   */
  public static boolean isTablet(DisplayMetrics metrics) {
    // Pixel sizes are divided by density to get dp and then truncated: 1080 by 1920 at density 3
    // gives 360 dp, which is not a tablet, while 1200 by 1920 at density 2 gives 600 dp, which is.
    int width = (int) (metrics.widthPixels / metrics.density);
    int height = (int) (metrics.heightPixels / metrics.density);
    int min = width < height ? width : height;
    return min > 450;
  }

  public static void openPublisherMarket(Context ctx) {
    try {
      ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Apps")));
    } catch (Exception ignored) {

    }
  }

  public static void openSettings(Context ctx) {
    try {
      ctx.startActivity(new Intent(Settings.ACTION_SETTINGS));
    } catch (Exception ignored) {

    }
  }

  public static void openPowerUsage(Context ctx) {
    try {
      Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
      ctx.startActivity(intent);
    } catch (Exception ignored) {

    }
  }

  public static boolean isIceCreamSandwichOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  }

  public static boolean isJellyBeanOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }

  public static boolean isJellyBeanMr1OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
  }

  public static boolean isLollipopOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  /**
   * Lollipop MR1 is API level 22, one above Lollipop.
   */
  public static boolean isLollipopMr1OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
  }

  public static boolean isMarshmallowOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  public static boolean isKitkatOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  }
}
