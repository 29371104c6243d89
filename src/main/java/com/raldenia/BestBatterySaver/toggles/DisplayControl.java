/*
 * Reads and writes display-related system settings (brightness and its mode, screen timeout,
 * auto-rotate), checks whether location is on, and opens display and location settings screens.
 * Brightness uses -1 as a shared code for automatic mode: getBrightness returns it and
 * setBrightness accepts it. Writes go to Settings.System through the constructor's
 * ContentResolver, and setBrightness also applies the level to the given Activity's window so the
 * change shows at once.
 */
package com.raldenia.BestBatterySaver.toggles;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.view.WindowManager;

import com.raldenia.BestBatterySaver.util.DeviceUtils;

import java.lang.reflect.Method;

public class DisplayControl {
    private ContentResolver resolver;

    public DisplayControl(Context context) {
        this.resolver = context.getContentResolver();
    }

    // Calls the hidden status bar service through reflection to show the recent apps list.
    public static void toggleRecentApps() {
        try {
            // The chain gets the status bar binder from ServiceManager, loads the interface class
            // named by its descriptor, turns the binder into a proxy with the first nested class's
            // asInterface, then invokes toggleRecentApps on it; any step that fails ends the call
            // with no effect.
            final Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            final IBinder binder = (IBinder) serviceManager.getMethod(
                    "getService", String.class).invoke(serviceManager, new Object[] {
                    "statusbar"
            });
            final Class<?> statusBarService = Class
                    .forName(binder.getInterfaceDescriptor());
            final Object statusBar = statusBarService.getClasses()[0]
                    .getMethod("asInterface", IBinder.class).invoke(
                    null, new Object[] {
                            binder
                    });
            final Method method = statusBarService.getMethod("toggleRecentApps");
            method.setAccessible(true);
            method.invoke(statusBar);
        } catch (Exception ignored) {
        }
    }

    public int getBrightness() throws Settings.SettingNotFoundException {
        // Returns -1 when automatic brightness is on, otherwise the stored manual level; either
        // read throws SettingNotFoundException if its key is absent.
        return (Settings.System.getInt(
                resolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) ? -1
                : Settings.System.getInt(resolver,
                Settings.System.SCREEN_BRIGHTNESS);
    }

    public void openLocationSettings(Context context) {
        try {
            Intent locationSettings = new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // FLAG_ACTIVITY_NEW_TASK lets this screen be started from a context that is not an
            // Activity.
            locationSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(locationSettings);
        } catch (Exception e) {
        }
    }

    public boolean setScreenTimeout(int timeOut) {
        boolean flag = false;
        try {
            flag = Settings.System.putInt(resolver,
                    Settings.System.SCREEN_OFF_TIMEOUT, timeOut);
        } catch (Exception e) {
        }
        return flag;
    }

    public boolean setBrightness(Activity context, int brightness) {
        boolean flag;
        // -1 switches to automatic mode and clears the window override so the system level
        // applies; the result is putInt's return, and a throwing write returns false before the
        // window is touched.
        if (brightness == -1) {
            flag = false;
            try {
                flag = Settings.System
                        .putInt(resolver,
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            } catch (Exception e) {
                return flag;
            }
            WindowManager.LayoutParams layoutParams = context.getWindow().getAttributes();
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            context.getWindow().setAttributes(layoutParams);
        } else {
            WindowManager.LayoutParams layoutParams = context.getWindow().getAttributes();
            try {
                // flag comes from the level write alone; the following write to manual mode makes
                // the stored level take effect instead of the automatic one.
                flag = Settings.System.putInt(resolver,
                        Settings.System.SCREEN_BRIGHTNESS, brightness);
                Settings.System.putInt(resolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            } catch (Exception e) {
                return false;
            }
            // The window expects 0.0 to 1.0, so the 0 to 255 setting scale is divided out: 128
            // gives about 0.502.
            layoutParams.screenBrightness = brightness / 255.0F;
            context.getWindow().setAttributes(layoutParams);
        }
        return flag;
    }

    public boolean setAutoRotate(boolean isEnabled) {
        boolean flag = false;
        try {
            // Returns true unless the write throws; putInt's own return value does not change the
            // result.
            flag = true;
            Settings.System.putInt(resolver,
                    Settings.System.ACCELEROMETER_ROTATION,
                    isEnabled ? 1 : 0);
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    public int getScreenTimeout() throws Settings.SettingNotFoundException {
        return Settings.System.getInt(resolver,
                Settings.System.SCREEN_OFF_TIMEOUT);
    }

    public void openLocationSettingsAlt(Context context) {
        openLocationSettings(context);
    }

    public void openDisplaySettings(Context context) {
        try {
            Intent displaySettings = new Intent(
                    Settings.ACTION_DISPLAY_SETTINGS);
            context.startActivity(displaySettings);
        } catch (Exception e) {

        }
    }

    public boolean isAutoRotate() {
        // A missing key reads as 0, so auto-rotate is reported off instead of throwing.
        return Settings.System.getInt(resolver,
                Settings.System.ACCELEROMETER_ROTATION, 0) != 0;
    }

    public boolean isLocationEnabled() throws Settings.SettingNotFoundException {
        boolean flag = true;
        // From KitKat, LOCATION_MODE 0 means off and any other mode counts as on; earlier releases
        // count location as on only when the allowed providers string contains gps, so
        // network-only location reads as off.
        if (DeviceUtils.isKitkatOrLater()) {
            int val = Settings.Secure.getInt(resolver,
                    Settings.Secure.LOCATION_MODE);
            if (val == 0) {
                flag = false;
            }
        } else {
            String val = Settings.Secure.getString(resolver,
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (!val.contains("gps")) {
                flag = false;
            }
        }
        return flag;
    }
}
