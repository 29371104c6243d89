/*
 * Toggles device features on request as a started service: the action string of each start intent
 * selects one toggle, namely auto-rotation, wifi, the torch, the mobile-data settings screen or
 * the recent-apps screen. onCreate builds one torch Controller suited to the OS level and
 * registers the service as its listener, and onDestroy releases it. The torch branch stores the
 * new state in preferences and refreshes the notification. The listener callbacks do nothing.
 */
package com.raldenia.BestBatterySaver.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;

import com.raldenia.BestBatterySaver.prefs.Prefs;
import com.raldenia.BestBatterySaver.util.DeviceUtils;
import com.raldenia.BestBatterySaver.util.torch.Controller;
import com.raldenia.BestBatterySaver.util.torch.LegacyController;
import com.raldenia.BestBatterySaver.util.torch.MidController;
import com.raldenia.BestBatterySaver.util.torch.ModernController;
import com.raldenia.BestBatterySaver.toggles.DisplayControl;
import com.raldenia.BestBatterySaver.toggles.MobileDataControl;
import com.raldenia.BestBatterySaver.toggles.WifiControl;
import com.raldenia.BestBatterySaver.ui.util.DisplayUtil;
import com.raldenia.BestBatterySaver.ui.util.StatusBarHelper;

public class ControlService extends Service implements Controller.ControllerListener {
    /**
     * Created once in initController and reused for every torch toggle; the torch branch of
     * handleAction dereferences it without a null check, so it must exist before onStartCommand
     * runs, which onCreate ensures.
     */
    Controller controller;

    @Override
    public IBinder onBind(Intent i) {
        // Returning null means the service can only be started, not bound, so every request
        // arrives through onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        initController();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (this.controller != null) {
            this.controller.release(this);
        }
        super.onDestroy();
    }

    /**
     * Chooses by OS level: Marshmallow or later gets ModernController, Lollipop up to Marshmallow
     * gets MidController, and anything older gets LegacyController. The null checks keep a
     * repeated call from replacing the controller and registering the listener twice.
     */
    private void initController() {
        if (DeviceUtils.isMarshmallowOrLater()) {
            if (this.controller == null) {
                this.controller = new ModernController(this);
                this.controller.addListener(this);
            }
        } else if (DeviceUtils.isLollipopOrLater()) {
            if (this.controller == null) {
                this.controller = new MidController(this);
                this.controller.addListener(this);
            }
        } else if (this.controller == null) {
            this.controller = new LegacyController(this);
            this.controller.addListener(this);
        }
    }

    /**
     * A null or empty action, or an unknown string, does nothing. Each branch flips the current
     * state rather than setting a fixed one, so two identical intents in a row cancel out.
     */
    private void handleAction(String action) {
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("action.rotation")) {
                // From Marshmallow on, writing system settings needs a user grant, so the grant
                // screen for this package opens; FLAG_ACTIVITY_NEW_TASK is needed because the
                // activity starts from a service. The write below is still tried at once, and any
                // exception it throws is caught and ignored.
                if (DeviceUtils.isMarshmallowOrLater() && !Settings.System.canWrite(this)) {
                    startActivity(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + getPackageName()))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                try {
                    ContentResolver resolver = getContentResolver();
                    // A missing setting reads as 0, so it counts as off and becomes 1; any nonzero
                    // value becomes 0.
                    int mode = Settings.System.getInt(resolver, "accelerometer_rotation", 0);
                    Settings.System.putInt(resolver, "accelerometer_rotation", mode == 0 ? 1 : 0);
                } catch (Exception ex) {
                }
            } else if (action.equals("action.wifi")) {
                try {
                    WifiControl wc = new WifiControl(this);
                    wc.setWifiEnabled(!wc.isWifiEnabled());
                } catch (Exception ex2) {
                }
            } else if (action.equals("action.torch")) {
                // Reads the live state from the controller, not the stored "torch.status" flag,
                // then writes the flipped value before refreshing the notification. The vibration
                // pattern waits 25 ms, vibrates 50 ms, pauses 100 ms and vibrates 200 ms, played
                // once because the repeat index is -1.
                boolean enabled = !this.controller.isTorchOn();
                this.controller.setTorch(enabled);
                Prefs.setBoolean(this, "torch.status", enabled);
                DisplayUtil.refreshNotification(this, false);
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{25, 50, 100, 200}, -1);
            } else if (action.equals("action.data")) {
                // Mobile data is not switched here; the data-usage settings screen opens and the
                // status bar collapses, both through the application context.
                Context requestor = getApplicationContext();
                MobileDataControl.openDataUsageSettings(requestor);
                StatusBarHelper.collapseStatusBar(requestor);
            } else if (action.equals("action.recent_apps")) {
                DisplayControl.toggleRecentApps();
            }
        }
    }

    @Override
    public void onBatteryChanged(boolean status) {
    }

    @Override
    public void onPowerChanged(boolean attached) {
    }

    @Override
    public void onControllerUpdate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system receives a null intent, so a restart toggles
        // nothing.
        if (intent != null) {
            handleAction(intent.getAction());
        }
        // The system recreates the service if its process is killed.
        return START_STICKY;
    }
}
