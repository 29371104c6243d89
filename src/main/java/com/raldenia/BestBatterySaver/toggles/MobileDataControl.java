/*
 * Controls mobile data, the master auto-sync switch and NFC status, and opens related settings
 * screens. Mobile data is read and written through non-public ConnectivityManager members found by
 * reflection, so where they are absent the setter does nothing and the getter reports false. Sync
 * uses ContentResolver's static master switch, and NFC checks go through the default NfcAdapter
 * for the stored context.
 */
package com.raldenia.BestBatterySaver.toggles;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import com.raldenia.BestBatterySaver.util.DeviceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MobileDataControl {
    private Context context;
    private ConnectivityManager connectivityManager;

    public MobileDataControl(Context context) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static void openDataUsageSettings(Context context) {
        Intent dataUsageSettings;
        // Samsung devices get the data roaming screen; all others target the stock settings app's
        // data usage activity by component name, and a failed launch is swallowed by the catch
        // below.
        if (DeviceUtils.isSamsung()) {
            dataUsageSettings = new Intent(
                    Settings.ACTION_DATA_ROAMING_SETTINGS
            );
        } else {
            dataUsageSettings = new Intent(Intent.ACTION_MAIN)
                    .setComponent(
                            new ComponentName(
                                    "com.android.settings",
                                    "com.android.settings.Settings$DataUsageSummaryActivity"
                            )
                    );
        }
        // NEW_TASK allows starting from any context; CLEAR_TOP, when the screen already runs in
        // that task, closes the activities above it and brings it forward.
        dataUsageSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(dataUsageSettings);
        } catch (Exception e) {

        }
    }

    // Uses the hidden connectivity service method through reflection.
    public void setMobileDataEnabled(boolean enable) {
        try {
            // Reads the manager's private mService field to reach the underlying connectivity
            // service object, then calls its setMobileDataEnabled(boolean); a missing member or a
            // refused access ends the call silently.
            Field field = Class.forName(connectivityManager.getClass().getName())
                    .getDeclaredField("mService");
            field.setAccessible(true);
            Object service = field.get(connectivityManager);
            Method setMobileDataEnabledMethod = Class.forName(service.getClass().getName())
                    .getDeclaredMethod("setMobileDataEnabled", boolean.class);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(service, enable);
        } catch (Exception e) {
        }
    }

    public boolean isMobileDataEnabled() {
        boolean flag = false;
        try {
            // getMobileDataEnabled is looked up on the manager itself; if it is absent or the call
            // throws, the result stays false, the same as data off.
            Method method = connectivityManager.getClass()
                    .getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            flag = (Boolean) method.invoke(connectivityManager);
        } catch (Exception e){ }
        return flag;
    }

    @SuppressWarnings("deprecation")
    public boolean isAutoSync() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    @SuppressWarnings("deprecation")
    public void toggleAutoSync() {
        try {
            // Sets the global auto-sync switch to the opposite of its current value; if either
            // call throws, the exception is swallowed.
            boolean masterSyncAutomatically = ContentResolver.getMasterSyncAutomatically();
            if (masterSyncAutomatically) {
                ContentResolver.setMasterSyncAutomatically(false);
            } else {
                ContentResolver.setMasterSyncAutomatically(true);
            }
        } catch (Exception e) {
        }
    }

    public boolean isNfcAvailable() {
        boolean flag = false;
        try {
            // Only the presence of an adapter is checked, so this is true even when NFC is
            // switched off.
            NfcAdapter nfcDefaultAdapter = NfcAdapter.getDefaultAdapter(context);
            if (nfcDefaultAdapter != null) {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    public boolean isNfcEnabled() {
        boolean flag = false;
        NfcAdapter nfcDefaultAdapter = NfcAdapter.getDefaultAdapter(context);
        // Without an adapter, NFC reads as disabled.
        if (nfcDefaultAdapter != null) {
            flag = nfcDefaultAdapter.isEnabled();
        }
        return flag;
    }

    public void openNfcSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }


    public void openVpnSettings() {
        Intent intent = new Intent("android.net.vpn.SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
