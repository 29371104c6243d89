/*
 * Robolectric tests that drive MainActivity's dashboard tiles with clicks, long clicks and touches
 * and check what each changes: system settings, radios, ringer mode, started activities and the
 * tile icons. setUp fixes a known start state before building the activity: one-minute timeout,
 * manual brightness 100, location, Bluetooth, airplane mode and Wi-Fi off, and the NFC feature
 * present. The tap helper clicks and then drains the main Looper so that posted work and
 * broadcasts finish before any assertion. icon reads the drawable resource id of a tile's image,
 * so assertions compare R.drawable ids rather than pictures.
 */
package com.raldenia.BestBatterySaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.DialogFragment;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.raldenia.BestBatterySaver.ui.dialog.PermissionDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The dashboard's tiles, as a user taps and long-presses them.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private Application app;
    private ContentResolver resolver;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // run the controllers' AsyncTasks at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The brightness and timeout tests rely on these start values: 100 for brightness and
        // 60000 ms for the timeout.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, 0);
        Settings.Global.putInt(resolver, Settings.Global.BLUETOOTH_ON, 0);
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0);
        // Wi-Fi starts off, so the first tap in wifiTileSwitchesWifi has to switch it on.
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        // With the NFC feature present the NFC tile can open its settings page;
        // nfcTileOpensSettingsOnlyWithAnAdapter later takes the hardware away.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Without draining the main Looper, work the click posts would not have run before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Returns the oldest started intent not yet read and removes it, or null when none is
        // left; tests use null to show that a tap started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private int icon(int tileId) {
        // The icon is taken to be the tile's first child, cast to ImageView; getCreatedFromResId
        // returns the resource id the drawable was loaded from.
        ImageView icon = (ImageView) ((ViewGroup) activity.findViewById(tileId)).getChildAt(0);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void wifiTileSwitchesWifi() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        tap(R.id.toggle_wifi);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(R.drawable.ic_wifi_enabled, icon(R.id.toggle_wifi));
        tap(R.id.toggle_wifi);
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void cellularTileOpensDataUsage() {
        tap(R.id.toggle_cellular_data);
        // The cellular tile opens the data usage screen by explicit component class name, not by
        // an action.
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void bluetoothTileSwitchesAdapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The default adapter starts disabled, so an enabled adapter after the tap comes from the
        // tap.
        assertFalse(adapter.isEnabled());
        tap(R.id.toggle_bluetooth);
        assertTrue(adapter.isEnabled());
        assertEquals(R.drawable.ic_bluetooth_enabled, icon(R.id.toggle_bluetooth));
    }

    @Test
    public void settingsTilesOpenTheirPages() {
        tap(R.id.toggle_location);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        tap(R.id.toggle_airplane);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextStarted().getAction());
        tap(R.id.toggle_vpn);
        // The VPN page is matched by its raw action string, not by a Settings constant.
        assertEquals("android.net.vpn.SETTINGS", nextStarted().getAction());
    }

    @Test
    public void syncTileSwitchesAutoSync() {
        // Master sync is turned off first so that the tap's effect, switching it on, is visible.
        ContentResolver.setMasterSyncAutomatically(false);
        tap(R.id.toggle_sync);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals(R.drawable.ic_sync_enabled, icon(R.id.toggle_sync));
    }

    @Test
    public void nfcTileOpensSettingsOnlyWithAnAdapter() {
        tap(R.id.toggle_nfc);
        assertEquals(Settings.ACTION_NFC_SETTINGS, nextStarted().getAction());
        // The first tap's intent was already read on the line above, so null here shows that the
        // second tap, without NFC hardware, started nothing.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        tap(R.id.toggle_nfc);
        assertNull(nextStarted());
    }

    @Test
    public void hotspotTileSwitchesWifiOffBeforeTheHotspot() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Wi-Fi is switched on first; the tap on the hotspot tile must switch it off, and the
        // hotspot state itself is not asserted.
        wifi.setWifiEnabled(true);
        tap(R.id.toggle_hotspot);
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void silentAndVibrationTilesSetRingerMode() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Trace: silent gives RINGER_MODE_SILENT, vibration then gives VIBRATE, and silent again
        // goes to NORMAL rather than back to SILENT; after that the vibration tile still shows its
        // enabled icon.
        tap(R.id.toggle_silent_mode);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        tap(R.id.toggle_vibration);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        tap(R.id.toggle_silent_mode);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(R.drawable.ic_vibration_enabled, icon(R.id.toggle_vibration));
        assertEquals(R.drawable.ic_silent_mode, icon(R.id.toggle_silent_mode));
    }

    @Test
    public void brightnessTileCyclesAutoAndThreeLevels() throws Exception {
        // 100 is between the steps, so the first tap moves up to 255
        int[] expected = {255, -1, 5, 87, 255};
        // One icon for each expected value: full for 255, auto for -1, low for 5, half for 87 and
        // full again for 255.
        int[] icons = {R.drawable.ic_brightness_full, R.drawable.ic_brightness_auto, R.drawable.ic_brightness_low,
                R.drawable.ic_brightness_half, R.drawable.ic_brightness_full};
        for (int i = 0; i < expected.length; i++) {
            tap(R.id.toggle_brightness);
            // -1 in the expected table marks automatic mode, where the brightness value itself is
            // not compared.
            boolean auto = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            assertEquals(expected[i], auto ? -1 : Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
            assertEquals(icons[i], icon(R.id.toggle_brightness));
        }
    }

    @Test
    public void timeoutTileCyclesSixValues() throws Exception {
        // Starting from 60000 ms, six taps walk 2 min, 5 min, 10 min, 15 s, 30 s and back to 1
        // min, so the cycle closes on its start value.
        int[] expected = {120000, 300000, 600000, 15000, 30000, 60000};
        for (int value : expected) {
            tap(R.id.toggle_screen_timeout);
            assertEquals(value, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        }
        assertEquals(R.drawable.ic_screen_1m, icon(R.id.toggle_screen_timeout));
        // a value outside the cycle goes to one minute
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 45000);
        // A Wi-Fi state broadcast is used only to make the activity redraw its tiles; the timeout
        // tile then shows the default icon for a value it doesn't know.
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_screen_default, icon(R.id.toggle_screen_timeout));
        tap(R.id.toggle_screen_timeout);
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void rotationTileAsksForWriteSettingsThenSwitches() {
        // With WRITE_SETTINGS denied, the tap starts the system permission page for a result and
        // leaves rotation unset, which the default of 0 in getInt covers.
        writeSettings(AppOpsManager.MODE_ERRORED);
        tap(R.id.toggle_screen_rotation);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));

        // refused: the dialog explains, and "try again" asks again
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The permission dialog is found by its class name, which serves as its fragment tag.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(PermissionDialog.class.getName());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        writeSettings(AppOpsManager.MODE_ALLOWED);
        tap(R.id.toggle_screen_rotation);
        // Once the app-op is allowed, the same tap writes 1 directly and starts no permission
        // page.
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(R.drawable.ic_screen_rotation_enabled, icon(R.id.toggle_screen_rotation));
    }

    private void writeSettings(int mode) {
        // Sets the WRITE_SETTINGS app-op for this process's uid and package in the shadow
        // AppOpsManager.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void iconsFollowSystemStateOnBroadcast() {
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        // Both changes were made behind the activity's back, so the Wi-Fi icon still shows the old
        // state until a broadcast arrives.
        assertEquals(R.drawable.ic_wifi, icon(R.id.toggle_wifi));
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_wifi_enabled, icon(R.id.toggle_wifi));
        // The single Wi-Fi broadcast also refreshes the rotation icon, a change no broadcast of
        // its own announced.
        assertEquals(R.drawable.ic_screen_rotation_enabled, icon(R.id.toggle_screen_rotation));
    }

    @Test
    public void longPressOpensMatchingSettings() {
        // Each row pairs a tile id with the settings action its long press must start; Object[]
        // holds the mixed Integer and String.
        Object[][] pages = {
                {R.id.toggle_wifi, Settings.ACTION_WIFI_SETTINGS},
                {R.id.toggle_bluetooth, Settings.ACTION_BLUETOOTH_SETTINGS},
                {R.id.toggle_location, Settings.ACTION_LOCATION_SOURCE_SETTINGS},
                {R.id.toggle_airplane, Settings.ACTION_AIRPLANE_MODE_SETTINGS},
                {R.id.toggle_brightness, Settings.ACTION_DISPLAY_SETTINGS},
                {R.id.toggle_vibration, Settings.ACTION_SOUND_SETTINGS},
        };
        for (Object[] page : pages) {
            activity.findViewById((Integer) page[0]).performLongClick();
            assertEquals(page[1], nextStarted().getAction());
        }
        activity.findViewById(R.id.toggle_hotspot).performLongClick();
        assertEquals("com.android.settings.Settings$TetherSettingsActivity", nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.toggle_cellular_data).performLongClick();
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.toggle_sync).performLongClick();
        // A long press on the sync tile starts nothing.
        assertNull(nextStarted());

        // a finger held on the Wi-Fi tile, then lifted: the page opens, Wi-Fi stays off
        View wifi = activity.findViewById(R.id.toggle_wifi);
        long down = SystemClock.uptimeMillis();
        // DOWN and UP share one down time; idling the Looper for a second goes past the long-press
        // timeout, so the long click fires before the finger lifts.
        wifi.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        wifi.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
        // The UP after a long press doesn't count as a click, so Wi-Fi stays off.
        assertFalse(app.getSystemService(WifiManager.class).isWifiEnabled());
    }

    @Test
    public void volumeSliderSetsItsStream() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Each row pairs a slider id with the audio stream it controls.
        int[][] rows = {
                {R.id.volume_ringtone, AudioManager.STREAM_RING},
                {R.id.volume_media, AudioManager.STREAM_MUSIC},
                {R.id.volume_notification, AudioManager.STREAM_NOTIFICATION},
        };
        for (int[] row : rows) {
            SeekBar slider = activity.findViewById(row[0]);
            // The slider's maximum equals the stream's maximum, so each progress step is one
            // volume step.
            assertEquals(audio.getStreamMaxVolume(row[1]), slider.getMax());
            slider.setProgress(2);
            ((SeekBar.OnSeekBarChangeListener) slider.getParent()).onStopTrackingTouch(slider);
            assertEquals(2, audio.getStreamVolume(row[1]));
        }
    }

    @Test
    public void quickAppsLaunchFirstInstalledOrToastOrStore() {
        tap(R.id.quick_calendar);
        // With no calendar app installed the tile shows a toast and starts no activity.
        assertEquals("No Calendar app is installed", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        installLauncher("com.google.android.calculator");
        installLauncher("com.sec.android.app.popupcalculator");
        tap(R.id.quick_calculator);
        // Both calculators are installed, yet the first package in the tile's own order is
        // launched.
        assertEquals("com.google.android.calculator", nextStarted().getComponent().getPackageName());

        tap(R.id.quick_ruler);
        // With no ruler app installed, the tile opens the store page of a fixed package id.
        assertEquals("market://details?id=com.raldenia.ruler", nextStarted().getDataString());
    }

    private void installLauncher(String pkg) {
        // Registers an installed package with one activity that carries a MAIN/LAUNCHER filter, so
        // the package manager can resolve a launch intent for it.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }
}
