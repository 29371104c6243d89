/*
 * Reads whether airplane mode is on from the system settings store and can launch the airplane
 * mode settings screen; the state is read through the ContentResolver taken from the constructor's
 * context.
 */
package com.raldenia.BestBatterySaver.toggles;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.raldenia.BestBatterySaver.util.DeviceUtils;

public class AirplaneModeControl {
    private Context context;
    private ContentResolver resolver;

    public AirplaneModeControl(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    public void openSettings(Context context) {
        try {
            Intent airplaneSettings = new Intent("android.settings.AIRPLANE_MODE_SETTINGS");
            context.startActivity(airplaneSettings);
        } catch (Exception e) {
        }
    }

    public boolean isEnabled() throws Settings.SettingNotFoundException {
        boolean flag = true;
        // From JELLY_BEAN_MR1 the flag lives in Settings.Global, before that in Settings.System;
        // either way only a stored 1 counts as on, and a missing key throws
        // SettingNotFoundException to the caller.
        if (DeviceUtils.isJellyBeanMr1OrLater()) {
            int val = Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON);
            if (val != 1) { flag = false; }
        } else {
            int val = Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON);
            if (val != 1) { flag = false; }
        }
        return flag;
    }
}
