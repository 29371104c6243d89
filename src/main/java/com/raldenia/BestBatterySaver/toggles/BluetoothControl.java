/*
 * Reports and flips the Bluetooth radio state and opens the Bluetooth settings screen; the stored
 * setting is read through a ContentResolver, while toggling goes through the default
 * BluetoothAdapter.
 */
package com.raldenia.BestBatterySaver.toggles;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.raldenia.BestBatterySaver.util.DeviceUtils;

public class BluetoothControl {
    private ContentResolver resolver;

    public BluetoothControl(Context context) {
        this.resolver = context.getContentResolver();
    }

    public void openSettings(Context context) {
        try {
            Intent bluetoothSettings = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            context.startActivity(bluetoothSettings);
        } catch (Exception e) {
        }
    }

    public boolean isEnabled() throws Settings.SettingNotFoundException {
        boolean flag = true;
        // From JELLY_BEAN_MR1 the value is in Settings.Global, before that in Settings.Secure;
        // only 1 counts as on, and a missing key throws to the caller.
        if (DeviceUtils.isJellyBeanMr1OrLater()) {
            int val = Settings.Global.getInt(resolver, Settings.Global.BLUETOOTH_ON);
            if (val != 1) { flag = false; }
        } else {
            int val = Settings.Secure.getInt(resolver, Settings.Secure.BLUETOOTH_ON);
            if (val != 1) { flag = false; }
        }
        return flag;
    }

    public void toggle() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, so toggle does nothing.
        if (bluetoothAdapter == null) {
            return;
        }
        // enable and disable only start the change, so isEnabled may still report the old state
        // right after this call.
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        } else {
            bluetoothAdapter.enable();
        }
    }
}
