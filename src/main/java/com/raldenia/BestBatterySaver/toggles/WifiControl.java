/*
 * Turns Wi-Fi and the Wi-Fi hotspot on and off, reads their state, and opens Wi-Fi and tethering
 * settings. Hotspot calls go through WifiManager's non-public setWifiApEnabled and getWifiApState,
 * found by reflection. Enabling the hotspot first turns Wi-Fi off, and setWifiEnabled and
 * toggleWifiAp both read the hotspot state on a background AsyncTask before acting.
 */
package com.raldenia.BestBatterySaver.toggles;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;

import com.raldenia.BestBatterySaver.util.DeviceUtils;

import java.lang.reflect.Method;

public class WifiControl {
    private Context context;
    private WifiManager wifiManager;

    public WifiControl(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifiSettings(Context context) {
        try {
            Intent wifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
            context.startActivity(wifiSettings);
        } catch (Exception e) {
        }
    }

    public void setWifiEnabled(final boolean enable) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                int mode = getWifiApState();
                // The hotspot is turned off first when getWifiApState reports 2 or 3, then Wi-Fi
                // is set as requested; the shutdown happens even when enable is false.
                if (mode == 2 || mode == 3) {
                    setWifiApEnabled(null, false);
                }
                wifiManager.setWifiEnabled(enable);
                return null;
            }
        }.execute();
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
        boolean result = false;
        try {
            if (enabled) {
                // Wi-Fi is switched off before the hotspot starts; disabling the hotspot leaves
                // Wi-Fi as it is.
                wifiManager.setWifiEnabled(false);
            }
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            // Every caller in this class passes a null configuration; the result is false when the
            // method is missing or the call throws.
            result = (Boolean) method.invoke(wifiManager, wifiConfig, enabled);
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    public int getWifiApState() {
        int mode = 0;
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            // Example: on a newer platform a reported 13 becomes 3, the value isWifiApEnabled
            // treats as enabled; if the reflective call fails, 0 is returned.
            mode = (Integer) method.invoke(wifiManager);
            // Newer platform versions report the AP states with an offset of 10.
            if (DeviceUtils.isIceCreamSandwichOrLater()) {
                mode = mode - 10;
            }
            return mode;
        } catch (Exception e) {
            return mode;
        }
    }

    public void openTetherSettings(Context context) {
        try {
            // JELLY_BEAN and later open the tethering screen as a nested Settings activity, older
            // releases by its standalone class name; a failed launch is swallowed.
            if (DeviceUtils.isJellyBeanOrLater()) {
                context.startActivity(new Intent()
                        .setComponent(
                                new ComponentName(
                                        "com.android.settings",
                                        "com.android.settings.Settings$TetherSettingsActivity"
                                )
                        )
                );
            } else {
                context.startActivity(
                        new Intent().setClassName(
                                "com.android.settings",
                                "com.android.settings.TetherSettings"
                        )
                );
            }
        } catch (Exception e) {

        }
    }

    public boolean isWifiApEnabled() {
        return getWifiApState() == 3;
    }

    public void toggleWifiAp() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                int mode = getWifiApState();
                // States 2 and 3 turn the hotspot off; any other value, including the 0 returned
                // on a reflection failure, turns it on.
                if (mode == 2 || mode == 3) {
                    setWifiApEnabled(null, false);
                } else {
                    setWifiApEnabled(null, true);
                }
                return null;
            }
        }.execute();
    }
}
