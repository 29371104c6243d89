/*
 * Keeps preference-stored device status current and refreshes the notification after each change.
 * onCreate registers a broadcast receiver for connectivity, battery, wifi-state and
 * wifi-connection broadcasts and a content observer on the auto-rotate setting; onDestroy
 * unregisters both. Each event writes its value to Prefs under keys such as "wifi.status",
 * "cellular.data", "wifi.connected", "battery.level", "battery.status" and "screen.rotation", then
 * calls DisplayUtil.refreshNotification, passing true only for battery updates and start commands.
 */
package com.raldenia.BestBatterySaver.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.raldenia.BestBatterySaver.prefs.Prefs;
import com.raldenia.BestBatterySaver.ui.util.DisplayUtil;

public class CoreService extends Service {
    /**
     * Null whenever no observer is registered; startObserving and stopObserving test it so that
     * registering or unregistering happens at most once each.
     */
    private RotationObserver observer;
    private BroadcastReceiver receiver;
    /**
     * Set in onCreate before the receiver is registered, because the CONNECTIVITY_CHANGE branch
     * reads it on every broadcast.
     */
    private ConnectivityManager connectivityManager;

    /**
     * An inner, non-static class so the connectivity branch can reach the service's
     * connectivityManager. Each branch matches one of the four actions added to the filter in
     * onCreate.
     */
    public class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                    // If the extra is missing, WIFI_STATE_UNKNOWN is stored.
                    Prefs.setInt(context, "wifi.status", intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN));
                    DisplayUtil.refreshNotification(context, false);
                } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    NetworkInfo info = CoreService.this.connectivityManager.getActiveNetworkInfo();
                    // Cellular data counts as on only when the active network is mobile, so an
                    // active wifi connection stores false.
                    if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnectedOrConnecting()) {
                        Prefs.setFlag(context, "cellular.data", true);
                    } else {
                        Prefs.setFlag(context, "cellular.data", false);
                    }
                    DisplayUtil.refreshNotification(context, false);
                } else if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
                    // Unlike the connectivity branch, this reads the broadcast's own "networkInfo"
                    // extra; a missing extra stores false.
                    NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
                    if (networkInfo != null && networkInfo.isConnected()) {
                        Prefs.setFlag(context, "wifi.connected", true);
                    } else {
                        Prefs.setFlag(context, "wifi.connected", false);
                    }
                    DisplayUtil.refreshNotification(context, false);
                } else if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
                    int level = intent.getIntExtra("level", -1);
                    int scale = intent.getIntExtra("scale", -1);
                    // A missing status falls back to BATTERY_STATUS_UNKNOWN.
                    int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
                    // Multiplying before dividing keeps integer precision: level 45 on scale 50
                    // stores 90, and level 1 on scale 3 stores 33.
                    Prefs.setInt(context, "battery.level", (level * 100) / scale);
                    Prefs.setInt(context, "battery.status", status);
                    DisplayUtil.refreshNotification(context, true);
                }
            }
        }
    }

    /**
     * Ignores selfChange and re-reads the setting on every callback, so any nonzero value stores
     * true and 0, or a missing setting, stores false.
     */
    private class RotationObserver extends ContentObserver {
        private Context context;

        RotationObserver(Handler handler, Context applicationContext) {
            super(handler);
            this.context = applicationContext;
        }

        void register() {
            // With notifyForDescendants false, only changes to this exact setting's URI trigger
            // onChange.
            this.context.getContentResolver().registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), false, this);
        }

        void unregister() {
            this.context.getContentResolver().unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            Prefs.setFlag(this.context, "screen.rotation", Settings.System.getInt(this.context.getContentResolver(), "accelerometer_rotation", 0) != 0);
            DisplayUtil.refreshNotification(this.context, false);
        }
    }

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public void onCreate() {
        this.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        this.receiver = new StatusReceiver();
        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        statusFilter.addAction("android.intent.action.BATTERY_CHANGED");
        statusFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        statusFilter.addAction("android.net.wifi.STATE_CHANGE");
        // BATTERY_CHANGED is a sticky broadcast, so the receiver gets the last battery intent
        // right after registering and the battery values are filled without waiting for a change.
        registerReceiver(this.receiver, statusFilter);
        startObserving(getApplicationContext());
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver was never registered, so this must stay paired
        // with the registration in onCreate.
        unregisterReceiver(this.receiver);
        stopObserving();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after its process dies, which runs
        // onCreate again and restores the receiver and observer.
        DisplayUtil.refreshNotification(this, true);
        return START_STICKY;
    }

    private void startObserving(Context context) {
        if (this.observer == null) {
            // new Handler() binds to the looper of the calling thread, the main thread in
            // onCreate, so onChange runs there.
            this.observer = new RotationObserver(new Handler(), context.getApplicationContext());
            this.observer.register();
        }
    }

    private void stopObserving() {
        if (this.observer != null) {
            this.observer.unregister();
            this.observer = null;
        }
    }
}
