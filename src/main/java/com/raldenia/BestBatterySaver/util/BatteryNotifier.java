/*
 * Builds the app's ongoing status notification from values that other code has stored in
 * preferences, or removes it. Each call reads the cached battery level and the Wi-Fi, data,
 * rotation and torch states, draws them into a custom remote view, and wires each icon to an
 * action sent to ControlService or MainActivity. Because every post uses one fixed id, each call
 * replaces the previous notification instead of adding another.
 */
package com.raldenia.BestBatterySaver.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.raldenia.BestBatterySaver.MainActivity;
import com.raldenia.BestBatterySaver.R;
import com.raldenia.BestBatterySaver.prefs.Prefs;
import com.raldenia.BestBatterySaver.service.ControlService;
import com.raldenia.BestBatterySaver.ui.util.DisplayUtil;
import com.raldenia.BestBatterySaver.ui.indicator.RingBitmapFactory;

import java.util.UUID;

public class BatteryNotifier {

  /**
   * Notification id.
   */
  private static final int NB_NOTIF_ID = 538185991;

  /**
   * Shows the status notification, or cancels it when disabled.
   */
  public static void update(Context context, boolean notification) {
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notification) {
      // A level that was never stored comes back as -1 and is passed on unchanged to the ring and
      // small-icon builders.
      int level = Prefs.getInt(context, "battery.level");
      int wifiStatus = Prefs.getInt(context, "wifi.status");
      boolean wifiConnected = Prefs.getBooleanOrDefault(context, "wifi.connected", false);
      boolean rotation = Prefs.getBooleanOrDefault(context, "screen.rotation", false);
      boolean data = Prefs.getBooleanOrDefault(context, "cellular.data", false);

      RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
      rv.setImageViewBitmap(R.id.level, RingBitmapFactory.create(context, level));
      // Only the enabled and disabled states set a Wi-Fi icon; the transitional states leave the
      // layout's own image in place.
      switch (wifiStatus) {
        case WifiManager.WIFI_STATE_ENABLED:
          rv.setImageViewResource(R.id.wifi, wifiConnected ? R.drawable.ic_nb_wifi_connected : R.drawable.ic_nb_wifi_enabled);
          break;
        case WifiManager.WIFI_STATE_DISABLED:
          rv.setImageViewResource(R.id.wifi, R.drawable.ic_nb_wifi);
          break;
        default:
          break;
      }
      rv.setImageViewResource(R.id.cellular_data, data ? R.drawable.ic_nb_data_enabled : R.drawable.ic_nb_data);
      rv.setImageViewResource(R.id.rotation, rotation ? R.drawable.ic_nb_rotation_enabled : R.drawable.ic_nb_rotation);

      // Each pending intent gets a random request code, so every rebuild creates a separate
      // PendingIntent rather than matching an earlier one; FLAG_UPDATE_CURRENT only takes effect
      // if two codes happen to collide.
      PendingIntent wifiIntent = PendingIntent.getService(context, UUID.randomUUID().hashCode(),
          new Intent(context, ControlService.class).setAction("action.wifi"),
          PendingIntent.FLAG_UPDATE_CURRENT);
      rv.setOnClickPendingIntent(R.id.wifi, wifiIntent);

      // The toggle opens MainActivity with its own action, and it needs FLAG_ACTIVITY_NEW_TASK
      // because it is started from outside an activity.
      PendingIntent toggle = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(),
          new Intent(context, MainActivity.class).setAction("action.toggle").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
          PendingIntent.FLAG_UPDATE_CURRENT);
      rv.setOnClickPendingIntent(R.id.toggle, toggle);

      PendingIntent rotationIntent = PendingIntent.getService(context, UUID.randomUUID().hashCode(),
          new Intent(context, ControlService.class).setAction("action.rotation"),
          PendingIntent.FLAG_UPDATE_CURRENT);
      rv.setOnClickPendingIntent(R.id.rotation, rotationIntent);

      PendingIntent cellularData = PendingIntent.getService(context, UUID.randomUUID().hashCode(),
          new Intent(context, ControlService.class).setAction("action.data"),
          PendingIntent.FLAG_UPDATE_CURRENT);
      rv.setOnClickPendingIntent(R.id.cellular_data, cellularData);

      PendingIntent torchIntent = PendingIntent.getService(context, UUID.randomUUID().hashCode(),
          new Intent(context, ControlService.class).setAction("action.torch"),
          PendingIntent.FLAG_UPDATE_CURRENT);
      rv.setOnClickPendingIntent(R.id.torch, torchIntent);
      // Prefs.getBoolean defaults to true, so the torch icon shows as enabled until torch.status
      // has been stored.
      rv.setImageViewResource(R.id.torch, Prefs.getBoolean(context, "torch.status") ? R.drawable.ic_nb_torch_enabled
          : R.drawable.ic_nb_torch);

      // Because the notification is ongoing and not auto-cancelled, it stays until cancel runs;
      // sound and vibration are cleared so that repeated updates make no noise.
      nm.notify(NB_NOTIF_ID, new NotificationCompat.Builder(context)
          .setContent(rv)
          .setSmallIcon(DisplayUtil.getLevelDrawable(context, level))
          .setWhen(System.currentTimeMillis())
          .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class).setFlags(Intent
              .FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT))
          .setVibrate(null)
          .setSound(null)
          .setAutoCancel(false)
          .setOngoing(true)
          .build());
    } else {
      // Cancelling by the same id removes the notification whether or not it is currently posted.
      nm.cancel(NB_NOTIF_ID);
    }
  }
}
