package com.raldenia.BestBatterySaver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldenia.BestBatterySaver.prefs.Prefs;
import com.raldenia.BestBatterySaver.service.CoreService;

/**
 * Declared for BOOT_COMPLETED; "Automatic startup" in the preferences enables or disables it. It
 * starts CoreService on the same condition as MainActivity does, the "pin" preference.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Prefs.getBoolean(context, "pin")) {
            context.startService(new Intent(context, CoreService.class));
        }
    }
}
