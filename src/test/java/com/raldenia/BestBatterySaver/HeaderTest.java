/*
 * Robolectric tests of MainActivity's header: battery level, icon and temperature from battery
 * broadcasts and the ambient sensor, the home, info and boost buttons, the settings menu, and the
 * preferences dialog with its rows. battery() builds ACTION_BATTERY_CHANGED intents; sent sticky
 * before launch, the activity reads them at start, and sent after launch they arrive as ordinary
 * broadcasts. Preferences are written straight into the default SharedPreferences before launch
 * when a test needs a preset value. shown finds an attached dialog fragment by its class, and
 * clickRow drives the preferences list.
 */
package com.raldenia.BestBatterySaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldenia.BestBatterySaver.receiver.BootReceiver;
import com.raldenia.BestBatterySaver.service.CoreService;
import com.raldenia.BestBatterySaver.ui.dialog.BatteryInfoDialog;
import com.raldenia.BestBatterySaver.ui.dialog.PreferencesDialog;
import com.raldenia.BestBatterySaver.util.BatteryNotifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * The dashboard's header: battery and temperature, its buttons, the settings menu and the dialogs
 * it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderTest {
    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Intent battery(int level, int status, int temperature) {
        // Temperature is in tenths of a degree, as BatteryManager reports it, so 315 is 31.5 °C;
        // with a scale of 100 the level is already a percent.
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    private int batteryIcon() {
        // Index 0 of the compound drawables is the left one, where the battery text shows its
        // level icon.
        return shadowOf(text(R.id.battery).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private Fragment shown(Class<? extends DialogFragment> cls) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    private void setPref(String key, boolean value) {
        // commit writes at once, so the value is there before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    @Test
    public void batteryBroadcastShowsLevelIconAndTemperature() {
        // A "unit" of false selects Celsius.
        setPref("unit", false);
        // The sticky broadcast is sent before launch, so the activity receives it as soon as it
        // registers.
        app.sendStickyBroadcast(battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING, 315));
        launch();
        idle();
        assertEquals("80%", text(R.id.battery).getText().toString());
        assertEquals(R.drawable.level_health, batteryIcon());
        assertEquals("31.5 °C", text(R.id.temperature).getText().toString());
        // a charger plugged in: that broadcast carries no level or temperature
        activity.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertEquals("80%", text(R.id.battery).getText().toString());
        assertEquals("31.5 °C", text(R.id.temperature).getText().toString());
    }

    @Test
    public void levelIconRanges() {
        launch();
        // The pairs sit on either side of each boundary: 100 fully charged, 86 to 99 full, 71 to
        // 85 health, 41 to 70 half, 16 to 40 low, 15 and below empty.
        int[][] cases = {
                {100, R.drawable.level_fully_charged}, {86, R.drawable.level_full}, {85, R.drawable.level_health},
                {71, R.drawable.level_health}, {70, R.drawable.level_half}, {41, R.drawable.level_half},
                {40, R.drawable.level_low}, {16, R.drawable.level_low}, {15, R.drawable.level_empty},
        };
        for (int[] c : cases) {
            activity.sendBroadcast(battery(c[0], BatteryManager.BATTERY_STATUS_DISCHARGING, 300));
            idle();
            assertEquals("level " + c[0], c[1], batteryIcon());
        }
        // Status wins over level: at 50% CHARGING shows the charging icon and FULL shows the fully
        // charged icon.
        activity.sendBroadcast(battery(50, BatteryManager.BATTERY_STATUS_CHARGING, 300));
        idle();
        assertEquals(R.drawable.level_charging, batteryIcon());
        activity.sendBroadcast(battery(50, BatteryManager.BATTERY_STATUS_FULL, 300));
        idle();
        assertEquals(R.drawable.level_fully_charged, batteryIcon());
    }

    @Test
    public void ambientSensorTemperatureWinsOverBattery() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor ambient = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
        shadowOf(sensors).addSensor(ambient);
        launch();
        // The sensor reports 25 °C, which shows as 25 × 9/5 + 32 = 77.0 °F.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(ambient, new float[] {25}).build());
        // "unit" reads true until the user chooses: Fahrenheit
        assertEquals("77.0 °F", text(R.id.temperature).getText().toString());
        // A battery reading of 40.0 °C that arrives later doesn't replace the sensor's value.
        activity.sendBroadcast(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 400));
        idle();
        assertEquals("77.0 °F", text(R.id.temperature).getText().toString());
    }

    @Test
    public void batteryTapListsBatteryInfo() {
        app.sendStickyBroadcast(battery(42, BatteryManager.BATTERY_STATUS_CHARGING, 315));
        launch();
        tap(R.id.battery);
        Fragment dialog = shown(BatteryInfoDialog.class);
        RecyclerView list = dialog.getView().findViewById(android.R.id.list);
        // The RecyclerView is measured and laid out by hand at 480 px so that its rows exist as
        // child views; without this getChildAt would find none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        // Label and value alternate, so string i is column i % 2 of row i / 2; 31.5 °C is 31.5 ×
        // 1.8 + 32 = 88.7 °F, and only the label of the eighth row, Capacity, is checked.
        String[] expected = {"Level", "42%", "Temperature", "31.5 °C / 88.7 °F", "Status", "Charging",
                "Power source", "USB", "Health", "Good", "Technology", "Li-ion", "Voltage", "4100 mV", "Capacity"};
        assertEquals(8, list.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i / 2);
            assertEquals(expected[i], ((TextView) row.getChildAt(i % 2)).getText().toString());
        }
    }

    @Test
    public void homeInfoAndBoostOpenTheirPages() {
        launch();
        tap(R.id.home);
        // Home opens a web page, info the system power usage screen and boost the battery saver
        // settings.
        assertEquals("http://www.vendor.example/", shadowOf(app).getNextStartedActivity().getDataString());
        tap(R.id.info);
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(app).getNextStartedActivity().getAction());
        tap(R.id.boost);
        assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void settingsMenuMarksPreferencesUntilOpened() {
        launch();
        tap(R.id.settings);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // Index 2 is the right-hand drawable, a marker on the preferences row that only shows
        // until preferences have been opened once.
        assertNotNull(((TextView) menu.findViewById(R.id.preferences)).getCompoundDrawables()[2]);
        menu.findViewById(R.id.preferences).performClick();
        idle();
        assertFalse(menu.isShowing());
        assertNotNull(shown(PreferencesDialog.class));

        // the menu key opens the menu too, now without the marker
        launch();
        // onMenuOpened is called directly to stand in for the menu key; each call shows a new menu
        // dialog.
        activity.onMenuOpened(0, null);
        menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertNull(((TextView) menu.findViewById(R.id.preferences)).getCompoundDrawables()[2]);
        menu.findViewById(R.id.system_settings).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        activity.onMenuOpened(0, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_this_app).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        activity.onMenuOpened(0, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.more_apps).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://search"));
    }

    private ListView openPreferences() {
        launch();
        // Goes through the same onItemClick the menu rows use, then returns the ListView inside
        // the preferences dialog.
        activity.onItemClick(R.id.preferences);
        idle();
        return shown(PreferencesDialog.class).getView().findViewById(R.id.preferences);
    }

    private View clickRow(ListView list, int position) {
        // The click passes a null view; getView then builds a fresh row to read the row's current
        // state after the click.
        list.performItemClick(null, position, position);
        idle();
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void preferencesUnitSwitchesAndRedrawsTemperature() {
        app.sendStickyBroadcast(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 315));
        ListView list = openPreferences();
        // With the default unit the header shows 88.7 °F for a 31.5 °C battery; row 1 switches to
        // Celsius and redraws it.
        assertEquals("88.7 °F", text(R.id.temperature).getText().toString());
        View row = clickRow(list, 1);
        assertEquals("Celsius (°C)", ((TextView) row.findViewById(R.id.value)).getText().toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("unit", true));
        assertEquals("31.5 °C", text(R.id.temperature).getText().toString());
    }

    @Test
    public void preferencesFlagsPinAndStartup() {
        ListView list = openPreferences();
        clickRow(list, 2);
        // Row 2 clears the "fully.charged" flag, which reads true until set.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("fully.charged", true));

        // pin: off cancels the notification, on starts CoreService
        BatteryNotifier.update(app, true);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        shadowOf(app).clearStartedServices();
        View row = clickRow(list, 3);
        assertFalse(((android.widget.CheckBox) row.findViewById(R.id.check)).isChecked());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        clickRow(list, 3);
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ComponentName boot = new ComponentName(app, BootReceiver.class);
        // Row 4 switches BootReceiver's enabled state in the package manager: the first click
        // disables it, the second enables it again.
        clickRow(list, 4);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(boot));
        clickRow(list, 4);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));

        // Row 6 opens this app's store page and row 7 a store search.
        clickRow(list, 6);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        clickRow(list, 7);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://search"));
    }
}
