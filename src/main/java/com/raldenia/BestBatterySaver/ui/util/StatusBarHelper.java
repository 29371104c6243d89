/*
 * Collapses the notification shade by calling the hidden StatusBarManager through reflection,
 * choosing collapsePanels on Jelly Bean MR1 or later and collapse on older versions.
 */
package com.raldenia.BestBatterySaver.ui.util;

import android.content.Context;

import com.raldenia.BestBatterySaver.util.DeviceUtils;

import java.lang.reflect.Method;

public class StatusBarHelper {
    public static void collapseStatusBar(Context context) {
        // Any lookup or invocation failure is swallowed, so callers get no signal whether the
        // shade actually collapsed.
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Class<?> statusBarManager = Class
                    .forName("android.app.StatusBarManager");
            Method collapseMethod = DeviceUtils.isJellyBeanMr1OrLater() ? statusBarManager
                    .getMethod("collapsePanels") : statusBarManager
                    .getMethod("collapse");
            collapseMethod.invoke(statusBarService);
        } catch (Exception e) {
            // ignore
        }
    }
}
