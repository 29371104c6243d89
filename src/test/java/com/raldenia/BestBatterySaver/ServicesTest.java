/*
 * Drives CoreService, ControlService and the boot broadcast through Robolectric and checks the
 * notification they keep in step with device state. Each test first starts CoreService and sends
 * it a battery broadcast. It then either changes system state and drains the main looper, or
 * clicks a view of the inflated notification and hands the recorded PendingIntent start to a
 * ControlService controller. Assertions read back the posted notification's icons, the default
 * SharedPreferences the services write, and shadowed system services such as camera torch, Wi-Fi,
 * settings and started activities.
 */
package com.raldenia.BestBatterySaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.raldenia.BestBatterySaver.service.ControlService;
import com.raldenia.BestBatterySaver.service.CoreService;
import com.raldenia.BestBatterySaver.ui.util.DisplayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The notification, the services behind it and the boot receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Application under test; the helpers inflate notification views and read started services and
     * activities through its shadow.
     */
    private Application app;
    private ContentResolver resolver;
    /**
     * NotificationManager whose shadow lists the posted notifications; the helpers always read
     * index 0.
     */
    private NotificationManager nm;
    /**
     * Null until the first tap of a test, then reused, so a second tap reaches the ControlService
     * that handled the first.
     */
    private ServiceController<ControlService> control;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        nm = app.getSystemService(NotificationManager.class);
        // AsyncTask work then runs at once on the calling thread, so its results are visible right
        // after idle() without a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void idle() {
        // The main looper is paused in this runner: broadcasts, observers and posted work stay
        // queued until this drains them, so each state change is followed by idle() before
        // asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View notificationView() {
        // Throws IndexOutOfBoundsException when nothing is posted, so callers must have started
        // CoreService with pin on first.
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // Inflates the RemoteViews into a fresh view tree on each call, so every read reflects the
        // notification as last posted.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private int icon(View root, int id) {
        // Returns the resource id the ImageView's drawable was created from; the view with this id
        // must be an ImageView or the cast fails.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a notification button and runs ControlService with the intent its PendingIntent starts. */
    private void tapButton(int id) {
        // Clicking fires the button's PendingIntent, which the shadow records as a started service
        // instead of running it.
        notificationView().findViewById(id).performClick();
        idle();
        // Takes the oldest queued service start; the assert checks that the button targets
        // ControlService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ControlService.class.getName(), started.getComponent().getClassName());
        // a started service stays alive: later starts reach the same instance
        if (control == null) {
            control = Robolectric.buildService(ControlService.class, started).create();
        }
        // Delivers the recorded intent to onStartCommand with start id 1, as the system would for
        // the tapped PendingIntent.
        control.withIntent(started).startCommand(0, 1);
        idle();
    }

    private void startCore() {
        Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
        // Level 45 on scale 50 is 45 * 100 / 50 = 90 percent, which the first test expects as
        // battery.level and as the level_90 icon.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        idle();
    }

    private boolean pref(String key) {
        // A key never written reads as true here.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, true);
    }

    @Test
    public void coreServiceMirrorsStateIntoNotification() {
        startCore();
        assertEquals(90, PreferenceManager.getDefaultSharedPreferences(app).getInt("battery.level", -1));
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(R.drawable.level_90, notification.getSmallIcon().getResId());
        // Rotation shows the plain icon because ACCELEROMETER_ROTATION has not been set yet.
        assertEquals(R.drawable.ic_nb_rotation, icon(notificationView(), R.id.rotation));

        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                0, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        // The setting is written with no broadcast, yet after idle() both the pref and the icon
        // change, so the service notices the settings write itself.
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        idle();
        assertTrue(pref("wifi.connected"));
        assertTrue(pref("screen.rotation"));
        View view = notificationView();
        assertEquals(R.drawable.ic_nb_wifi_connected, icon(view, R.id.wifi));
        assertEquals(R.drawable.ic_nb_rotation_enabled, icon(view, R.id.rotation));
    }

    @Test
    public void levelDrawableExistsForEveryLevel() {
        // Each level from 0 to 100 must map to a drawable named level_<level>;
        // getResourceEntryName fails on an id with no resource.
        for (int level = 0; level <= 100; level++) {
            assertEquals("level_" + level, app.getResources().getResourceEntryName(
                    DisplayUtil.getLevelDrawable(app, level)));
        }
        // The out-of-range -1 falls back to level_0.
        assertEquals(R.drawable.level_0, DisplayUtil.getLevelDrawable(app, -1));
    }

    @Test
    public void pinOffPostsNoNotification() {
        // commit() writes synchronously, so the value is in place before CoreService reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pin", false).commit();
        startCore();
        // With pin false, CoreService runs but posts nothing.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void torchButtonSwitchesFlashCamera() {
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // Camera id "0" reports a flash unit, so the torch button has a camera to switch.
        shadowOf(cameras).addCamera("0", flash);
        startCore();

        // The first tap turns the torch on, and torch.status and the icon follow; the second tap
        // reverses all three.
        tapButton(R.id.torch);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(pref("torch.status"));
        assertEquals(R.drawable.ic_nb_torch_enabled, icon(notificationView(), R.id.torch));
        tapButton(R.id.torch);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertFalse(pref("torch.status"));
        assertEquals(R.drawable.ic_nb_torch, icon(notificationView(), R.id.torch));
    }

    @Test
    public void torchButtonWithoutFlashTouchesNoCamera() {
        CameraCharacteristics noFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(noFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", noFlash);
        startCore();
        // With no flash-capable camera, the tap must leave the camera's torch mode unset.
        tapButton(R.id.torch);
        // the shadow has no torch mode for a camera whose torch was never set
        assertThrows(NullPointerException.class, () -> shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void wifiRotationAndDataButtons() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Wi-Fi starts off, so one tap must turn it on.
        wifi.setWifiEnabled(false);
        startCore();
        tapButton(R.id.wifi);
        assertTrue(wifi.isWifiEnabled());

        // without the grant the grant screen opens, and the setting flips all the same
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        tapButton(R.id.rotation);
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        // The grant screen request is the next started activity after the first rotation tap.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        tapButton(R.id.rotation);
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));

        // Rotation taps queue grant-screen starts; clearing them lets the next read see only what
        // the data button starts.
        shadowOf(app).clearNextStartedActivities();
        tapButton(R.id.cellular_data);
        // The data button opens the system data usage screen by explicit component.
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appButtonOpensDashboard() {
        startCore();
        // The toggle button's PendingIntent starts MainActivity directly, without going through
        // ControlService.
        notificationView().findViewById(R.id.toggle).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("action.toggle", started.getAction());
        // recent apps is a best-effort call into the status bar: it must not break the service
        Robolectric.buildService(ControlService.class, new Intent("action.recent_apps")).create().startCommand(0, 1);
    }

    @Test
    public void bootStartsCoreServiceWhenPinned() {
        // pin is unset and so reads true, and the boot broadcast starts CoreService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pin", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The first start was consumed above, so null here means the second boot, with pin false,
        // started nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
