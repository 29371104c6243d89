package com.raldenia.BestBatterySaver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldenia.BestBatterySaver.prefs.Prefs;
import com.raldenia.BestBatterySaver.util.DeviceUtils;
import com.raldenia.BestBatterySaver.util.PowerSaverLauncher;
import com.raldenia.BestBatterySaver.util.Temperatures;
import com.raldenia.BestBatterySaver.model.ToggleState;
import com.raldenia.BestBatterySaver.toggles.AirplaneModeControl;
import com.raldenia.BestBatterySaver.toggles.AudioControl;
import com.raldenia.BestBatterySaver.toggles.BluetoothControl;
import com.raldenia.BestBatterySaver.toggles.DisplayControl;
import com.raldenia.BestBatterySaver.toggles.MobileDataControl;
import com.raldenia.BestBatterySaver.toggles.WifiControl;
import com.raldenia.BestBatterySaver.service.CoreService;
import com.raldenia.BestBatterySaver.ui.dialog.BatteryInfoDialog;
import com.raldenia.BestBatterySaver.ui.dialog.PermissionDialog;
import com.raldenia.BestBatterySaver.ui.dialog.PreferencesDialog;
import com.raldenia.BestBatterySaver.ui.util.DisplayUtil;
import com.raldenia.BestBatterySaver.ui.widget.OptionDialog;
import com.raldenia.BestBatterySaver.ui.widget.SliderRow;
import com.raldenia.BestBatterySaver.ui.widget.ToggleItemView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dashboard of system toggles, volume sliders and app shortcuts. The boolean and int fields mirror
 * system state; loadState reads them on every resume and on every state broadcast, and the toggle
 * methods flip them locally so the icon changes before the system confirms.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, View.OnLongClickListener,
													OptionDialog.ItemSelectListener, SliderRow.VolumeChangeListener
{
	/**
	 * Both receivers are created once in initControllers, registered in onResume and unregistered
	 * in onPause. Each register must stay paired with one unregister, because unregistering a
	 * receiver that is not registered throws IllegalArgumentException.
	 */
	private BroadcastReceiver batteryReceiver;
	private BroadcastReceiver stateReceiver;
	/**
	 * These flags hold the last state read by loadState or set by a toggle method. A local flip is
	 * overwritten by the next loadState, so a toggle that did not take effect shows its wrong icon
	 * only until then.
	 */
	private boolean wifiEnabled;
	private boolean cellularEnabled;
	private boolean bluetoothEnabled;
	private boolean locationEnabled;
	private boolean silentModeEnabled;
	private boolean vibrationEnabled;
	private boolean airplaneEnabled;
	private boolean syncEnabled;
	/**
	 * -1 means automatic mode, otherwise a manual value on the 0 to 255 scale. cycleBrightness and
	 * refreshToggles both rely on 87 and 255 as the step points.
	 */
	private int  brightness;
	/**
	 * Screen timeout in milliseconds. Only the six values handled in cycleScreenTimeout get their
	 * own icon in refreshToggles.
	 */
	private int screenTimeout;
	/**
	 * Pixel width of one tile, computed in initViews. It must be set before the build panel
	 * methods run, because they size every tile with it.
	 */
	private int tileWidth;
	private TextView batteryText;
	private AudioControl audioController;
	
	private SensorManager sensorManager;
	private Sensor temperatureSensor;
	private TextView temperatureText;
	/**
	 * True only while the temperature sensor listener registered successfully in onResume. While
	 * true, the battery temperature is not shown.
	 */
	private boolean sensorRegistered;
	private OptionDialog settingsMenu;
	private boolean nfcEnabled;
	private boolean hotspotEnabled;
	private BluetoothControl bluetoothController;
	private boolean screenRotationEnabled;
	/**
	 * 12345 marks "no reading yet", and updateTemperatureText shows N/A for it. The sensor
	 * listener writes whole degrees here; without a registered sensor, the battery receiver
	 * writes tenths of a degree.
	 */
	private float lastTemperature = 12345;
	/**
	 * Read again from the "unit" preference on every onResume.
	 */
	private boolean fahrenheit;
	private WifiControl wifiController;
	private DisplayControl deviceController;
	private AirplaneModeControl airplaneController;
	private MobileDataControl cellularController;
	/**
	 * Registered in onResume and unregistered in onPause, in both places only when
	 * temperatureSensor is not null.
	 */
	private SensorEventListener sensorListener = new SensorEventListener()
	{
		
		// Registered without a Handler, so callbacks arrive on the main thread and may touch
		// views. values[0] is taken as whole degrees Celsius, which is why it is passed with
		// fromSensor true and not divided by 10. Equal readings are skipped to avoid redundant
		// redraws.
		@Override
		public final void onSensorChanged(SensorEvent event)
		{
			// if the temperature is different
			if (event.values[0] != lastTemperature)
			{
				lastTemperature = event.values[0];
				updateTemperatureText(true, fahrenheit, lastTemperature);
			}
		}

		@Override
		public final void onAccuracyChanged(Sensor sensor, int accuracy) { }
	
	};

	/**
	 * The flag flips only if toggle() returns normally. A thrown exception leaves flag and icon as
	 * they were, and the ACTION_STATE_CHANGED broadcast later reloads the real state.
	 */
	private void toggleBluetooth()
	{
		try
		{
			this.bluetoothController.toggle();
			this.bluetoothEnabled = !this.bluetoothEnabled;
		}
		catch (Exception e) { }
		this.refreshToggles();
	}

	/**
	 * Does nothing on large screen devices. onClick calls this only before Lollipop; on newer
	 * versions it opens data usage settings instead.
	 */
	private void toggleCellularData()
	{
		// if we are not on large screen device
		if (!DeviceUtils.hasLargeScreen(this))
		{
			// If the airplane state cannot be read, the method returns without changing anything.
			boolean airplaneMode;
			
			// check if airplane mode is on
			try { airplaneMode = this.airplaneController.isEnabled(); }  catch (Exception e) { return; }
	
			// if airplane mode is on
			if (airplaneMode)
			{
				// show message to disable airplane mode
				Toast.makeText(this, this.getString(R.string.airplane_mode_error), Toast.LENGTH_LONG).show();
				return;
			}
			
			// enable/disable cellular data
			this.cellularEnabled = !this.cellularEnabled;
			// The flag is flipped before the write, so the icon shows the requested state even if
			// the system ignores it, until the next loadState.
			this.cellularController.setMobileDataEnabled(cellularEnabled);
			this.refreshToggles();
		}
	}
	
	private void toggleWifi()
	{
		// Same order as cellular data: flag first, then the system call. The WIFI_STATE_CHANGED
		// broadcast later corrects the flag.
		this.wifiEnabled = !this.wifiEnabled;
		this.wifiController.setWifiEnabled(wifiEnabled);
		this.refreshToggles();
	}

	private void showSettingsMenu()
	{
		this.settingsMenu.show();
	}

	/**
	 * Looks up every tile by id, so it needs the panels built in onCreate; onResume runs after
	 * that. The vpn tile has no entry here and keeps the icon set when it was built.
	 */
	private void refreshToggles()
	{
		ToggleItemView toggle;
		
		// get toggle for wifi
		toggle = (ToggleItemView)this.findViewById(R.id.toggle_wifi);
		// set icon state depending on status
		toggle.setIcon(this.wifiEnabled ? R.drawable.ic_wifi_enabled : R.drawable.ic_wifi);

		// get toggle for cellular data
		toggle = (ToggleItemView)this.findViewById(R.id.toggle_cellular_data);
		// set icon state depending on status
		toggle.setIcon(this.cellularEnabled ? R.drawable.ic_cellular_data_enabled : R.drawable.ic_cellular_data);
		
		// get toggle for bluetooth
		toggle = (ToggleItemView)this.findViewById(R.id.toggle_bluetooth);
		// set icon state depending on status
		toggle.setIcon(this.bluetoothEnabled ? R.drawable.ic_bluetooth_enabled : R.drawable.ic_bluetooth);

		// get toggle for location
		toggle = (ToggleItemView)this.findViewById(R.id.toggle_location);
		// set icon state depending on status
		toggle.setIcon(this.locationEnabled ? R.drawable.ic_location_enabled : R.drawable.ic_location);

		// get toggle for silent mode
		toggle = (ToggleItemView)this.findViewById(R.id.toggle_silent_mode);
		// set icon state depending on status
		toggle.setIcon(this.silentModeEnabled ? R.drawable.ic_silent_mode_enabled : R.drawable.ic_silent_mode);

		// get toggle for vibration
		toggle = (ToggleItemView)this.findViewById(R.id.toggle_vibration);
		// set icon state depending on status
		toggle.setIcon(this.vibrationEnabled ? R.drawable.ic_vibration_enabled : R.drawable.ic_vibration);

		// get toggle for airplane mode
		toggle = (ToggleItemView)this.findViewById(R.id.toggle_airplane);
		// set icon state depending on status
		toggle.setIcon(this.airplaneEnabled ? R.drawable.ic_airplane_enabled : R.drawable.ic_airplane);

		// get toggle for sync
		toggle = (ToggleItemView)this.findViewById(R.id.toggle_sync);
		// set icon state depending on status
		toggle.setIcon(this.syncEnabled ? R.drawable.ic_sync_enabled : R.drawable.ic_sync);
		
		// get toggle for nfc
		toggle = (ToggleItemView)this.findViewById(R.id.toggle_nfc);
		// set icon state depending on status
		toggle.setIcon(this.nfcEnabled ? R.drawable.ic_nfc_enabled : R.drawable.ic_nfc);

		// get toggle for hotspot
		toggle = (ToggleItemView)this.findViewById(R.id.toggle_hotspot);
		// set icon state depending on status
		toggle.setIcon(this.hotspotEnabled ? R.drawable.ic_hotspot_enabled : R.drawable.ic_hotspot);
		
		// get toggle for screen rotation
		toggle = (ToggleItemView)this.findViewById(R.id.toggle_screen_rotation);
		// set icon state depending on status
		toggle.setIcon(this.screenRotationEnabled ? R.drawable.ic_screen_rotation_enabled : R.drawable.ic_screen_rotation);

		// get toggle for brightness
		toggle = (ToggleItemView)this.findViewById(R.id.toggle_brightness);
		// if brightness = "automatic"
		if (this.brightness == -1)
			// set icon to brightness auto icon
			toggle.setIcon(R.drawable.ic_brightness_auto);
		// if brightness = 100%
		else if (this.brightness == 255)
			// set icon to brightness full icon
			toggle.setIcon(R.drawable.ic_brightness_full);
		// if brightness > 33%
		else if (brightness >= 87)
			// set icon to brightness half icon
			toggle.setIcon(R.drawable.ic_brightness_half);
		// if brightness <= 33%
		else
			// set icon to brightness low icon
			toggle.setIcon(R.drawable.ic_brightness_low);
			
		// get toggle for screen timeout
		toggle = (ToggleItemView)this.findViewById(R.id.toggle_screen_timeout);
		// set icon state depending on value
		switch (this.screenTimeout)
		{
			// These keys must stay in step with the cycle in cycleScreenTimeout. Any other value,
			// for example 45000, falls to the default icon.
			case 15000:
				toggle.setIcon(R.drawable.ic_screen_15s);
				break;
			case 30000:
				toggle.setIcon(R.drawable.ic_screen_30s);
				break;
			case 60000:
				toggle.setIcon(R.drawable.ic_screen_1m);
				break;
			case 120000:
				toggle.setIcon(R.drawable.ic_screen_2m);
				break;
			case 300000:
				toggle.setIcon(R.drawable.ic_screen_5m);
				break;
			case 600000:
				toggle.setIcon(R.drawable.ic_screen_10m);
				break;
			default:
				toggle.setIcon(R.drawable.ic_screen_default);
				break;
		}
	}
	
	/**
	 * The service starts only when the "pin" preference reads true.
	 */
	private void startCoreService()
	{
		if (Prefs.getBoolean(this, "pin"))
			this.startService(new Intent(this, CoreService.class));
	}
	
	/**
	 * Tries the known packages in order; the first installed one is launched. If none is
	 * installed, a toast names the missing app type.
	 */
	private void openCalendar()
	{
		String calendar = "com.android.calendar";
		
		// if default calendar app is available
		if (DeviceUtils.isPackageInstalled(this, calendar))
		{
			DeviceUtils.launchPackage(this, calendar);
			return;
		}
		
		calendar = "com.google.android.calendar";
		
		// if google calendar app is available
		if (DeviceUtils.isPackageInstalled(this, calendar))
		{
			DeviceUtils.launchPackage(this, calendar);
			return;
		}
		
		Toast.makeText(this, this.getString(R.string.app_not_available, this.getString(R.string.calendar)), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Same pattern, in this order: stock, Google, then Samsung calculator.
	 */
	private void openCalculator()
	{
		String calculator = "com.android.calculator2";
		
		// if default calculator app is available
		if (DeviceUtils.isPackageInstalled(this, calculator))
		{
			DeviceUtils.launchPackage(this, calculator);
			return;
		}
		
		calculator = "com.google.android.calculator";
		
		// if google calculator app is available
		if (DeviceUtils.isPackageInstalled(this, calculator))
		{
			DeviceUtils.launchPackage(this, calculator);
			return;
		}
		
		calculator = "com.sec.android.app.popupcalculator";
		
		// if samsung calculator app is available
		if (DeviceUtils.isPackageInstalled(this, calculator))
		{
			DeviceUtils.launchPackage(this, calculator);
			return;
		}
		
		Toast.makeText(this, this.getString(R.string.app_not_available, this.getString(R.string.calculator)), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Tries three known camera packages first, then any app that resolves ACTION_IMAGE_CAPTURE.
	 */
	private void openCamera()
	{
		String camera = "com.google.android.GoogleCamera";
		
		// if google camera app is available
		if (DeviceUtils.isPackageInstalled(this, camera))
		{
			DeviceUtils.launchPackage(this, camera);
			return;
		}
		
		camera = "com.android.camera";
		
		// if default camera app is available
		if (DeviceUtils.isPackageInstalled(this, camera))
		{
			DeviceUtils.launchPackage(this, camera);
			return;
		}
		
		camera = "com.sec.android.app.camera";
		
		// if samsung camera app is available
		if (DeviceUtils.isPackageInstalled(this, camera))
		{
			DeviceUtils.launchPackage(this, camera);
			return;
		}
		
		// find any app that handles image capture
		ComponentName cameraActivity = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(getPackageManager());
		// resolveActivity returns null when no app handles the intent. That case becomes a null
		// package name, so the isEmpty check below covers both null and empty.
		camera = cameraActivity != null ? cameraActivity.getPackageName() : null;
		
		// if default camera is found
		if (!TextUtils.isEmpty(camera))
		{
			// enter default camera app
			DeviceUtils.launchPackage(this, camera);
			return;
		}
		
		Toast.makeText(this, this.getString(R.string.app_not_available, this.getString(R.string.camera)), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Stock recorder first, then Samsung; toast if neither is installed.
	 */
	private void openRecorder()
	{
		String recorder = "com.android.soundrecorder";
		
		// if default recorder app is available
		if (DeviceUtils.isPackageInstalled(this, recorder))
		{
			DeviceUtils.launchPackage(this, recorder);
			return;
		}
		
		recorder = "com.sec.android.app.voicenote";
		
		// if samsung recorder app is available
		if (DeviceUtils.isPackageInstalled(this, recorder))
		{
			DeviceUtils.launchPackage(this, recorder);
			return;
		}
		
		Toast.makeText(this, this.getString(R.string.app_not_available, this.getString(R.string.recorder)), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Stock, Samsung, then Google clock; the first installed one wins.
	 */
	private void openClock()
	{
		String clock = "com.android.deskclock";
		
		// if default clock app is available
		if (DeviceUtils.isPackageInstalled(this, clock))
		{
			DeviceUtils.launchPackage(this, clock);
			return;
		}

		clock = "com.sec.android.app.clockpackage";
		
		// if samsung clock app is available
		if (DeviceUtils.isPackageInstalled(this, clock))
		{
			DeviceUtils.launchPackage(this, clock);
			return;
		}

		clock = "com.google.android.deskclock";
		
		if (DeviceUtils.isPackageInstalled(this, clock))
		{
			DeviceUtils.launchPackage(this, clock);
			return;
		}
		
		Toast.makeText(this, this.getString(R.string.app_not_available, this.getString(R.string.alarm)), Toast.LENGTH_LONG).show();
	}

	/**
	 * status carries the EXTRA_STATUS value (charging, full, discharging and so on). The battery
	 * temperature is shown only when no sensor listener is registered.
	 */
	private void updateBatteryStatus(int level, int status, int temperature)
	{
		// if we are not showing temperature from sensor
		if (!sensorRegistered)
		{
			// keep it for a redraw in another unit
			lastTemperature = temperature;
			// update temperature
			updateTemperatureText(false, this.fahrenheit, temperature);
		}
	
		// update battery level
		batteryText.setText(this.getString(R.string.percent_formatter, level));

		// switch on battery status
		switch (status)
		{
			case BatteryManager.BATTERY_STATUS_CHARGING:
				// battery is charging, set charging icon
				setBatteryIcon(R.drawable.level_charging);
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				// battery is fully charged, set fully charged icon
				setBatteryIcon(R.drawable.level_fully_charged);
				break;
			// Discharging, not charging and unknown all fall here and get the level-based icon.
			default:
				// update battery level icon
				setBatteryLevelIcon(level);
				break;
		}
	}
	
	/**
	 * Sensor values are whole degrees; battery values are tenths of a degree and are divided by 10
	 * before any conversion. For example, 315 from the battery shows as 31.5 in Celsius and 88.7
	 * in Fahrenheit. The division is done on a float, so the fraction is kept.
	 */
	private void updateTemperatureText(boolean fromSensor, boolean fahrenheit, float temp)
	{
		// if no temperature is available
		if (temp == 12345)
		{
			// show N/A
			temperatureText.setText(R.string.na);
			// The marker is checked before any conversion, so a missing reading is never converted
			// or formatted.
			return;
		}
		
		// battery values are tenths of a degree
		if (!fromSensor)
			temp = temp / 10;

		int res = R.string.celsius_formatter;
		
		// if temperature is in fahrenheit
		if (fahrenheit)
		{
			// convert from celsius to fahrenheit
			temp = Temperatures.toFahrenheit(temp);
			// set fahrenheit resource
			res = R.string.fahrenheit_formatter;
		}
		
		// show temperature
		temperatureText.setText(this.getString(res, temp));
	}

	private void setBatteryIcon(int resId)
	{
		batteryText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	/**
	 * Level ranges: exactly 100 gives fully charged, 86 to 99 full, 71 to 85 health, 41 to 70
	 * half, 16 to 40 low, and 15 or less, including negatives, empty.
	 */
	private void setBatteryLevelIcon(int level)
	{
		if (level == 100) setBatteryIcon(R.drawable.level_fully_charged);
		else if (level > 85) setBatteryIcon(R.drawable.level_full);
		else if (level > 70) setBatteryIcon(R.drawable.level_health);
		else if (level > 40) setBatteryIcon(R.drawable.level_half);
		else if (level > 15) setBatteryIcon(R.drawable.level_low);
		else setBatteryIcon(R.drawable.level_empty);
	}

	
	/**
	 * Runs only while "first_run" reads true. The flag is cleared here, so the torch default is
	 * written once.
	 */
	private void applyFirstRunDefaults()
	{
		// if it's first launch
		if (Prefs.getBoolean(this, "first_run"))
		{
			// torch is initially disabled
			Prefs.setBoolean(this, "torch.status", false);
			// first run has been done
			Prefs.setBoolean(this, "first_run", false);
		}
	}

	/**
	 * getDefaultSensor returns null when the device has no such sensor. temperatureSensor then
	 * stays null, and temperature comes from the battery broadcast. TYPE_AMBIENT_TEMPERATURE
	 * exists only from API 14, hence the version check.
	 */
	private void initSensors()
	{
		// get instance of sensor manager
		this.sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		
		// if android version is ICE_CREAM_SANDWICH or newer
		if (DeviceUtils.isIceCreamSandwichOrLater())
			// get temperature sensor
			this.temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
		else
			// get temperature sensor
			this.temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE);
			
	}
	
	/**
	 * Must run before buildVolumePanel and before the first loadState, since both call these
	 * controllers. The receivers are created here so that onResume and onPause always have an
	 * instance.
	 */
	private void initControllers()
	{
		// init wifi controller
		this.wifiController = new WifiControl(this);
		
		// init device controller
		this.deviceController = new DisplayControl(this);
		
		// init airplane mode controller
		this.airplaneController = new AirplaneModeControl(this);
		
		// init mobile data controller
		this.cellularController = new MobileDataControl(this);
		
		// init bluetooth controller
		this.bluetoothController = new BluetoothControl(this);
		
		// init audio controller
		this.audioController = new AudioControl(this);
		
		// init battery status receiver
		this.batteryReceiver = new BatteryReceiver();
		
		// init state change receiver
		this.stateReceiver = new StateChangeReceiver();	
	}
	
	/**
	 * Must run before the build panel methods, which depend on tileWidth. It also sets
	 * temperatureText and batteryText, which the battery receiver writes to.
	 */
	private void initViews()
	{
		// init settings menu dialog
		this.settingsMenu = new OptionDialog(this, Gravity.RIGHT|Gravity.TOP, R.style.PopupRightAnimation,
										   R.layout.settings_menu, R.array.menu_action_ids, 10, 10);
	
		// set this as item select listener
		this.settingsMenu.setItemSelectListener(this);
		
		// get screen width
		DisplayMetrics dm = new DisplayMetrics();
		// Example: a screen 1080 px wide at density 3 has a 10 dp margin of 30 px. That gives
		// (1080 - 60) / 5 = 204 px per tile on a phone, and 1020 / 8 = 127 px on a tablet, since
		// integer division drops the fraction.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int margin = DisplayUtil.dpToPx(this, 10);
		// calculate width for tiles to fit the screen from left and right margin and physical separators
		tileWidth = (dm.widthPixels - (margin * 2)) / (DeviceUtils.isTablet(dm) ? 8 : 5); 
		
		// get settings button view
		View settingsButton = findViewById(R.id.settings);
		// set click listener
		settingsButton.setOnClickListener(this);
		
		// get home button view
		View homeButton = findViewById(R.id.home);
		// set click listener
		homeButton.setOnClickListener(this);

		// get info button view
		View infoButton = findViewById(R.id.info);
		// set click listener
		infoButton.setOnClickListener(this);
		
		// get boost button view
		View boostButton = findViewById(R.id.boost);
		// set click listener
		boostButton.setOnClickListener(this);
		
		// get date time text view
		TextView dateTime = (TextView)findViewById(R.id.datetime);
		// get current time and date
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d", Locale.US);
		// Locale.US fixes English abbreviated weekday and month names, whatever the device
		// language. The text is set once here and is not refreshed while the activity lives.
		String currentDateAndTime = sdf.format(Calendar.getInstance().getTime());
		// set date time
		dateTime.setText(currentDateAndTime);
		
		// get temperature text view
		temperatureText = (TextView)findViewById(R.id.temperature);
		
		// get battery status text view
		batteryText = (TextView)findViewById(R.id.battery);
		// set battery button click listener
		batteryText.setOnClickListener(this);
	}

	/**
	 * Tiles alternate with 0.5 dp separators, and the same two LayoutParams objects are reused for
	 * every child. Each tile's id is what onClick, onLongClick and refreshToggles switch on, so
	 * the ids must stay unique.
	 */
	private void buildConnectivityPanel()
	{
		// get connectivity panel
		LinearLayout rootLayout = (LinearLayout)findViewById(R.id.cell);	
			
		// init layout params for tiles and separators
		LinearLayout.LayoutParams params						= new LinearLayout.LayoutParams(tileWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams separatorLinearLayoutParams	= new LinearLayout.LayoutParams(DisplayUtil.dpToPx(this, 0.5f), LinearLayout.LayoutParams.MATCH_PARENT);
	
		// init cellular data toggle
		ToggleItemView cellularDataToggle = new ToggleItemView(this);
		// set toggle view id
		cellularDataToggle.setId(R.id.toggle_cellular_data);
		// set click listener
		cellularDataToggle.setOnClickListener(this);
		// set long click listener
		cellularDataToggle.setOnLongClickListener(this);
		// set attributes
		cellularDataToggle.setContent(R.drawable.ic_cellular_data, R.string.cellular_data, false);
		// add toggle to layout
		rootLayout.addView(cellularDataToggle, params);
		
		// add line separator
		View separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		rootLayout.addView(separator, separatorLinearLayoutParams);

		// init wifi toggle
		ToggleItemView wifiToggle = new ToggleItemView(this);		
		// set attributes and add toggle
		wifiToggle.setContent(R.drawable.ic_wifi, R.string.wifi, false);
		// set toggle view id
		wifiToggle.setId(R.id.toggle_wifi);
		// set click listener
		wifiToggle.setOnClickListener(this);
		// set long click listener
		wifiToggle.setOnLongClickListener(this);
		// add toggle to layout
		rootLayout.addView(wifiToggle, params);
		
		// add line separator
		separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		rootLayout.addView(separator, separatorLinearLayoutParams);
		
		// init bluetooth toggle
		ToggleItemView bluetoothToggle = new ToggleItemView(this);
		// set attributes and add toggle
		bluetoothToggle.setContent(R.drawable.ic_bluetooth, R.string.bluetooth, false);
		// set toggle view id
		bluetoothToggle.setId(R.id.toggle_bluetooth);
		// set click listener
		bluetoothToggle.setOnClickListener(this);
		// set long click listener
		bluetoothToggle.setOnLongClickListener(this);
		// add toggle to layout
		rootLayout.addView(bluetoothToggle, params);
		
		// add line separator
		separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		rootLayout.addView(separator, separatorLinearLayoutParams);
		
		// init location toggle
		ToggleItemView locationToggle = new ToggleItemView(this);
		// set attributes and add toggle
		locationToggle.setContent(R.drawable.ic_location, R.string.location, false);
		// set toggle view id
		locationToggle.setId(R.id.toggle_location);
		// set click listener
		locationToggle.setOnClickListener(this);
		// set long click listener
		locationToggle.setOnLongClickListener(this);
		// add toggle to layout
		rootLayout.addView(locationToggle, params);
		
		// add line separator
		separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		rootLayout.addView(separator, separatorLinearLayoutParams);
		
		// init airplane toggle
		ToggleItemView airplaneToggle = new ToggleItemView(this);
		// set attributes and add toggle
		airplaneToggle.setContent(R.drawable.ic_airplane, R.string.airplane_mode, false);
		// set toggle view id
		airplaneToggle.setId(R.id.toggle_airplane);
		// set click listener
		airplaneToggle.setOnClickListener(this);
		// set long click listener
		airplaneToggle.setOnLongClickListener(this);
		// add toggle to layout
		rootLayout.addView(airplaneToggle, params);
		
		// add line separator
		separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		rootLayout.addView(separator, separatorLinearLayoutParams);
		
		// init sync toggle
		ToggleItemView syncToggle = new ToggleItemView(this);		
		// set attributes and add toggle
		syncToggle.setContent(R.drawable.ic_sync, R.string.auto_sync, false);
		// set toggle view id
		syncToggle.setId(R.id.toggle_sync);
		// set click listener
		syncToggle.setOnClickListener(this);
		// set long click listener
		syncToggle.setOnLongClickListener(this);
		// add toggle to layout
		rootLayout.addView(syncToggle, params);
		
		// add line separator
		separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		rootLayout.addView(separator, separatorLinearLayoutParams);
		
		// init nfc toggle
		ToggleItemView nfcToggle = new ToggleItemView(this);		
		// set attributes and add toggle
		nfcToggle.setContent(R.drawable.ic_nfc, R.string.nfc, false);
		// set toggle view id
		nfcToggle.setId(R.id.toggle_nfc);
		// set click listener
		nfcToggle.setOnClickListener(this);
		// set long click listener
		nfcToggle.setOnLongClickListener(this);
		// add toggle to layout
		rootLayout.addView(nfcToggle, params);
		
		// add line separator
		separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		rootLayout.addView(separator, separatorLinearLayoutParams);
		
		// init hotspot toggle
		ToggleItemView hotspotToggle = new ToggleItemView(this);
		// set hotspot toggle data
		hotspotToggle.setContent(R.drawable.ic_nfc, R.string.hotspot, false);
		// set component id
		hotspotToggle.setId(R.id.toggle_hotspot);
		// set click listener
		hotspotToggle.setOnClickListener(this);
		// set long click listener
		hotspotToggle.setOnLongClickListener(this);
		// add hotspot toggle to layout
		rootLayout.addView(hotspotToggle, params);
		
		// add line separator
		separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		rootLayout.addView(separator, separatorLinearLayoutParams);
		
		// init vpn toggle
		ToggleItemView vpnToggle = new ToggleItemView(this);
		// set vpn toggle data
		vpnToggle.setContent(R.drawable.ic_vpn, R.string.vpn, false);
		// set component id
		vpnToggle.setId(R.id.toggle_vpn);
		// set click listener
		vpnToggle.setOnClickListener(this);
		// set long click listener
		vpnToggle.setOnLongClickListener(this);
		// add vpn toggle to layout
		rootLayout.addView(vpnToggle, params);
	}

	/**
	 * Same layout scheme as the connectivity panel. The initial icons here are replaced by
	 * refreshToggles in onResume.
	 */
	private void buildDevicePanel()
	{
		// get device panel
		LinearLayout rootLayout = (LinearLayout)findViewById(R.id.device);
		
		// init layout params for tiles and separators
		LinearLayout.LayoutParams params						= new LinearLayout.LayoutParams(tileWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams separatorLinearLayoutParams	= new LinearLayout.LayoutParams(DisplayUtil.dpToPx(this, 0.5f), LinearLayout.LayoutParams.MATCH_PARENT);

		// init silent mode toggle
		ToggleItemView silentModeToggle = new ToggleItemView(this);
		// set silent mode toggle data
		silentModeToggle.setContent(R.drawable.ic_silent_mode, R.string.silent_mode, false);
		// set toggle id
		silentModeToggle.setId(R.id.toggle_silent_mode);
		// set click listener
		silentModeToggle.setOnClickListener(this);
		// set long click listener
		silentModeToggle.setOnLongClickListener(this);
		// add silent mode toggle to layout
		rootLayout.addView(silentModeToggle, params);
		
		// add line separator
		View separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		rootLayout.addView(separator, separatorLinearLayoutParams);
		
		// init vibration toggle
		ToggleItemView vibrationToggle = new ToggleItemView(this);
		// set vibration toggle data
		vibrationToggle.setContent(R.drawable.ic_vibration, R.string.vibration, false);
		// set toggle id
		vibrationToggle.setId(R.id.toggle_vibration);
		// set click listener
		vibrationToggle.setOnClickListener(this);
		// set long click listener
		vibrationToggle.setOnLongClickListener(this);
		// add vibration toggle to layout
		rootLayout.addView(vibrationToggle, params);
		
		// add line separator
		separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		rootLayout.addView(separator, separatorLinearLayoutParams);
		
		// init brightness toggle
		ToggleItemView brightnessToggle = new ToggleItemView(this);
		// set brightness toggle data
		brightnessToggle.setContent(R.drawable.ic_brightness_auto, R.string.brightness, false);
		// set toggle id
		brightnessToggle.setId(R.id.toggle_brightness);
		// set click listener
		brightnessToggle.setOnClickListener(this);
		// set long click listener
		brightnessToggle.setOnLongClickListener(this);
		// add brightness toggle to layout
		rootLayout.addView(brightnessToggle, params);
		
		// add line separator
		separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		rootLayout.addView(separator, separatorLinearLayoutParams);
		
		// init screen timeout toggle
		ToggleItemView screenTimeoutToggle = new ToggleItemView(this);
		// set screen timeout toggle data
		screenTimeoutToggle.setContent(R.drawable.ic_screen_2m, R.string.screen_timeout, false);
		// set toggle id
		screenTimeoutToggle.setId(R.id.toggle_screen_timeout);
		// set click listener
		screenTimeoutToggle.setOnClickListener(this);
		// set long click listener
		screenTimeoutToggle.setOnLongClickListener(this);
		// add screen timeout toggle to layout
		rootLayout.addView(screenTimeoutToggle, params);
		
		// add line separator
		separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		rootLayout.addView(separator, separatorLinearLayoutParams);
		
		// init screen rotation toggle
		ToggleItemView screenRotationToggle = new ToggleItemView(this);
		// set screen rotation toggle data
		screenRotationToggle.setContent(R.drawable.ic_screen_rotation, R.string.screen_rotation, false);
		// set toggle id
		screenRotationToggle.setId(R.id.toggle_screen_rotation);
		// set click listener
		screenRotationToggle.setOnClickListener(this);
		// set long click listener
		screenRotationToggle.setOnLongClickListener(this);
		// add screen rotation toggle to layout
		rootLayout.addView(screenRotationToggle, params);
	}
	
	/**
	 * A vertical stack of slider rows. Each row's id must match a case in onVolumeChanged, or
	 * changes to that row are ignored.
	 */
	private void buildVolumePanel()
	{
		// get root layout of layout
		LinearLayout rootLayout = (LinearLayout)findViewById(R.id.volume_panel);
	
		// init layout params for separators
		LinearLayout.LayoutParams separatorLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(this, 0.5f));
		
		// init item layout params
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// set margins
		int margin = DisplayUtil.dpToPx(this, 8);
		// An 8 dp margin on all four sides of each slider row.
		layoutParams.leftMargin = margin;
		layoutParams.rightMargin = margin;
		layoutParams.topMargin = margin;
		layoutParams.bottomMargin = margin;
		layoutParams.gravity = Gravity.CENTER;

		// init view for ringtone item
		SliderRow sliderRow = new SliderRow(this);
		// add ringtone item
		sliderRow.addSliderRow(R.id.volume_ringtone, R.drawable.ic_volume_ringtone, R.string.ringtone);
		// set as volume change listener
		sliderRow.setOnVolumeChangeListener(this);
		// set the max value of progress bar
		sliderRow.setMax(this.audioController.getMaxVolume(AudioManager.STREAM_RING));
		// set ringtone volume
		sliderRow.setProgress(this.audioController.getVolume(AudioManager.STREAM_RING));
		// add ringer row to layout
		rootLayout.addView(sliderRow, layoutParams);
		
		// init line separator
		View separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		separator.setLayoutParams(separatorLinearLayoutParams);
		rootLayout.addView(separator);
		
		// init view for media item
		sliderRow = new SliderRow(this);
		// add media item
		sliderRow.addSliderRow(R.id.volume_media, R.drawable.ic_volume_media, R.string.media);	
		// set as volume change listener
		sliderRow.setOnVolumeChangeListener(this);
		// set the max value of progress bar
		sliderRow.setMax(this.audioController.getMaxVolume(AudioManager.STREAM_MUSIC));
		// set media volume
		sliderRow.setProgress(this.audioController.getVolume(AudioManager.STREAM_MUSIC));
		// add media row to layout
		rootLayout.addView(sliderRow, layoutParams);
		
		// init line separator
		separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		separator.setLayoutParams(separatorLinearLayoutParams);
		rootLayout.addView(separator);
		
		// init view for notification item
		sliderRow = new SliderRow(this);
		// add notification item
		sliderRow.addSliderRow(R.id.volume_notification, R.drawable.ic_volume_notification, R.string.notification);	
		// set as volume change listener
		sliderRow.setOnVolumeChangeListener(this);
		// set the max value of progress bar
		sliderRow.setMax(this.audioController.getMaxVolume(AudioManager.STREAM_NOTIFICATION));
		// set notification volume
		sliderRow.setProgress(this.audioController.getVolume(AudioManager.STREAM_NOTIFICATION));
		// add notification row to layout
		rootLayout.addView(sliderRow, layoutParams);
	}
	
	/**
	 * Shortcut tiles get only a click listener, so a long press on them does nothing.
	 */
	private void buildQuickPanel()
	{
		// get root layout of panel
		LinearLayout rootLayout = (LinearLayout)findViewById(R.id.quick_panel);
		
		// init layout params for tiles and separators
		LinearLayout.LayoutParams params						= new LinearLayout.LayoutParams(tileWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams separatorLinearLayoutParams	= new LinearLayout.LayoutParams(DisplayUtil.dpToPx(this, 0.5f), LinearLayout.LayoutParams.MATCH_PARENT);
		
		// init calendar toggle
		ToggleItemView calendarToggle = new ToggleItemView(this);
		// set calendar toggle data
		calendarToggle.setContent(R.drawable.ic_calendar, R.string.calendar, true);
		// set toggle id
		calendarToggle.setId(R.id.quick_calendar);
		// set click listener
		calendarToggle.setOnClickListener(this);
		// add calendar toggle to layout
		rootLayout.addView(calendarToggle, params);
		
		// init line separator
		View separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		separator.setLayoutParams(separatorLinearLayoutParams);
		rootLayout.addView(separator);
		
		// init calculator toggle
		ToggleItemView calculatorToggle = new ToggleItemView(this);
		// set calculator toggle data
		calculatorToggle.setContent(R.drawable.ic_calculator, R.string.calculator, true);
		// set toggle id
		calculatorToggle.setId(R.id.quick_calculator);
		// set click listener
		calculatorToggle.setOnClickListener(this);
		// add calculator toggle to layout
		rootLayout.addView(calculatorToggle, params);
		
		// init line separator
		separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		separator.setLayoutParams(separatorLinearLayoutParams);
		rootLayout.addView(separator);
		
		// init camera toggle
		ToggleItemView cameraToggle = new ToggleItemView(this);
		// set camera toggle data
		cameraToggle.setContent(R.drawable.ic_camera, R.string.camera, true);
		// set toggle id
		cameraToggle.setId(R.id.quick_camera);
		// set click listener
		cameraToggle.setOnClickListener(this);
		// add camera toggle to layout
		rootLayout.addView(cameraToggle, params);
		
		// init line separator
		separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		separator.setLayoutParams(separatorLinearLayoutParams);
		rootLayout.addView(separator);
		
		// init recorder toggle
		ToggleItemView recorderToggle = new ToggleItemView(this);
		// set recorder toggle data
		recorderToggle.setContent(R.drawable.ic_recorder, R.string.recorder, true);
		// set toggle id
		recorderToggle.setId(R.id.quick_recorder);
		// set click listener
		recorderToggle.setOnClickListener(this);
		// add recorder toggle to layout
		rootLayout.addView(recorderToggle, params);
		
		// init line separator
		separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		separator.setLayoutParams(separatorLinearLayoutParams);
		rootLayout.addView(separator);
		
		// init alarm toggle
		ToggleItemView alarmToggle = new ToggleItemView(this);
		// set alarm toggle data
		alarmToggle.setContent(R.drawable.ic_alarm, R.string.alarm, true);
		// set toggle id
		alarmToggle.setId(R.id.quick_alarm);
		// set click listener
		alarmToggle.setOnClickListener(this);
		// add alarm toggle to layout
		rootLayout.addView(alarmToggle, params);
		
		// init line separator
		separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		separator.setLayoutParams(separatorLinearLayoutParams);
		rootLayout.addView(separator);
		
		// init mirror toggle
		ToggleItemView mirrorToggle = new ToggleItemView(this);
		// set mirror toggle data
		mirrorToggle.setContent(R.drawable.ic_mirror, R.string.mirror, true);
		// set toggle id
		mirrorToggle.setId(R.id.quick_mirror);
		// set click listener
		mirrorToggle.setOnClickListener(this);
		// add mirror toggle to layout
		rootLayout.addView(mirrorToggle, params);
		
		// init line separator
		separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		separator.setLayoutParams(separatorLinearLayoutParams);
		rootLayout.addView(separator);
		
		// init google keep toggle
		ToggleItemView googleKeepToggle = new ToggleItemView(this);
		// set google keep toggle data
		googleKeepToggle.setContent(R.drawable.ic_google_keep, R.string.note, true);
		// set toggle id
		googleKeepToggle.setId(R.id.quick_google_keep);
		// set click listener
		googleKeepToggle.setOnClickListener(this);
		// add google keep toggle to layout
		rootLayout.addView(googleKeepToggle, params);
		
		// init line separator
		separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		separator.setLayoutParams(separatorLinearLayoutParams);
		rootLayout.addView(separator);
		
		// init google map toggle
		ToggleItemView googleMapToggle = new ToggleItemView(this);
		// set google map toggle data
		googleMapToggle.setContent(R.drawable.ic_google_map, R.string.map, true);
		// set toggle id
		googleMapToggle.setId(R.id.quick_google_map);
		// set click listener
		googleMapToggle.setOnClickListener(this);
		// add google map toggle to layout
		rootLayout.addView(googleMapToggle, params);
		
		// init line separator
		separator = new View(this);
		separator.setBackgroundResource(R.color.gray_dark);
		separator.setLayoutParams(separatorLinearLayoutParams);
		rootLayout.addView(separator);

		// init ruler toggle
		ToggleItemView rulerToggle = new ToggleItemView(this);
		// set ruler toggle data
		rulerToggle.setContent(R.drawable.ic_ruler, R.string.ruler, true);
		// set toggle id
		rulerToggle.setId(R.id.quick_ruler);
		// set click listener
		rulerToggle.setOnClickListener(this);
		// add ruler toggle to layout
		rootLayout.addView(rulerToggle, params);
	}
	
	/**
	 * One try block covers every read. An exception stops the reads that follow, and those fields
	 * keep their previous values. Silent and vibration are updated only when a ringer state is
	 * returned.
	 */
	private void loadState()
	{
		try
		{
			// load if autorotate is enabled
			this.screenRotationEnabled	= this.deviceController.isAutoRotate();
			// current screen timeout
			this.screenTimeout			= this.deviceController.getScreenTimeout();
			// if wifi is enabled
			this.wifiEnabled			= this.wifiController.isWifiEnabled();
			// loads state of cellular data
			this.cellularEnabled		= this.cellularController.isMobileDataEnabled();
			// loads state of bluetooth
			this.bluetoothEnabled		= this.bluetoothController.isEnabled();
			// loads state of location services
			this.locationEnabled		= this.deviceController.isLocationEnabled();
			// current brightness value
			this.brightness				= this.deviceController.getBrightness();
			// get ringer state
			ToggleState state			= this.audioController.getRingerState();
			// if we are able to get ringer state
			if (state != null) 
			{
				// load state of silent mode
				this.silentModeEnabled		= state.silent;
				// load state of vibration
				this.vibrationEnabled		= state.vibrate;
			}
			// load state of airplane mode
			this.airplaneEnabled		= this.airplaneController.isEnabled();
			// load state of auto sync
			this.syncEnabled			= this.cellularController.isAutoSync();
			// load state of nfc
			this.nfcEnabled				= this.cellularController.isNfcEnabled();
			// load the state of hotspot
			this.hotspotEnabled			= this.wifiController.isWifiApEnabled();
		}
		// ignore failures while reading the state
		catch (Exception e) { }
	}
	
	private void boostMemory()
	{
		PowerSaverLauncher.openPowerSaverSettings(this);
	}
	
	/**
	 * From Android 6.0 on, changing this setting needs the write settings grant. Without it, the
	 * method only opens the grant screen and does not toggle; the user has to tap again after
	 * granting.
	 */
	private void toggleScreenRotation()
	{
		// if android version is 6.0 or later and write settings permission is not granted
		if (DeviceUtils.isMarshmallowOrLater() && !Settings.System.canWrite(this))
		{
			// request write settings permission
			this.requestWriteSettings();
		}
		// we already have write settings permission
		else
		{
			// toggle value
			screenRotationEnabled = !screenRotationEnabled;
			// update device
			this.deviceController.setAutoRotate(screenRotationEnabled);
			// refresh toggles state
			this.refreshToggles();	
		}
	}
	
	/**
	 * Cycle: 15 s, 30 s, 1 min, 2 min, 5 min, 10 min, then back to 15 s. Any other current value,
	 * for example 45000, jumps to 1 min.
	 */
	private void cycleScreenTimeout()
	{
		// switch on current value of screen timeout
		switch (this.screenTimeout)
		{
			case 15000: this.screenTimeout = 30000;		break;	// 30 sec
			case 30000: this.screenTimeout = 60000;		break;	// 1 min	
			case 60000: this.screenTimeout = 120000; 	break;	// 2 min
			case 120000: this.screenTimeout = 300000; 	break;	// 5 min
			case 300000:this.screenTimeout = 600000; 	break;	// 10 min
			case 600000: this.screenTimeout = 15000; 	break;	// 15 sec
			default: this.screenTimeout = 60000; 				// 1 min
		}
		
		// update device
		this.deviceController.setScreenTimeout(this.screenTimeout);
		// refresh toggles state
		this.refreshToggles();
	}
	
	/**
	 * Cycle: automatic (-1), then 5, 87, 255, and back to automatic. A manual value in between
	 * moves up to the next step; for example, 50 goes to 87 and 200 goes to 255.
	 */
	private void cycleBrightness()
	{
		// if we are on "automatic" mode
		if (this.brightness == -1) 
		{
			// switch to manual adjusting mode
			this.brightness = 5;
		}
		// status is not "automatic" and it is below 33%
		else if (this.brightness < 87)
		{
			// change it to 33%
			this.brightness = 87;
		}
		// brightness value is below 100%
		else if (this.brightness < 255)
		{
			// change it to 100%
			this.brightness = 255;
		}
		else
		{
			// change mode back to "automatic" mode
			this.brightness = -1;
		}
		
		// set new brightness in device
		this.deviceController.setBrightness(this, this.brightness);
		// refresh toggles state
		this.refreshToggles();
	}
	
	/**
	 * Both flags are passed so the ringer mode is built from the new vibration value and the
	 * unchanged silent value. toggleSilentMode does the same the other way round.
	 */
	private void toggleVibration()
	{
		// toggle vibration status
		this.vibrationEnabled = !this.vibrationEnabled;
		// set new ringer mode
		this.audioController.setRingerMode(this.vibrationEnabled, this.silentModeEnabled);
		// refresh toggles state
		this.refreshToggles();
	}
	
	private void toggleSilentMode()
	{
		// toggle silent mode status
		this.silentModeEnabled = !this.silentModeEnabled;
		// set new ringer mode
		this.audioController.setRingerMode(this.vibrationEnabled, this.silentModeEnabled);
		// refresh toggles state
		this.refreshToggles();
	}
	
	/**
	 * The exception is swallowed so that a device with no matching settings screen does nothing
	 * instead of crashing.
	 */
	private void openAirplaneSettings()
	{
		// try to show airplane mode settings
		try { startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));  } catch (Exception e) { }
	}
	
	/**
	 * NFC is not switched directly. The settings page opens only when NFC is available; otherwise
	 * the tap does nothing.
	 */
	private void toggleNfc()
	{
		// if NFC is available
		if (this.cellularController.isNfcAvailable())
		{
			// open NFC settings
			this.cellularController.openNfcSettings();
		}
	}

	private void toggleVpn()
	{
		// open vpn settings
		this.cellularController.openVpnSettings();
	}
	
	/**
	 * No local flag flip here. The icon changes when the WIFI_AP_STATE_CHANGED broadcast makes
	 * stateReceiver reload the state.
	 */
	private void toggleHotspot()
	{
		// toggle hotspot 
		this.wifiController.toggleWifiAp();
	}
	
	/**
	 * No broadcast for sync is registered, so the icon relies on this local flip until the next
	 * loadState.
	 */
	private void toggleSync()
	{
		// toggle auto sync
		this.cellularController.toggleAutoSync();
		// get new status
		this.syncEnabled = !this.syncEnabled;
		// refresh toggles state
		this.refreshToggles();
	}
	
	/**
	 * Location is not switched here. The new state is read by loadState when the activity resumes
	 * after the settings page.
	 */
	private void toggleLocation()
	{
		// open location settings page
		this.deviceController.openLocationSettings(this);
	}

	/**
	 * The view ids are the ones given to addSliderRow in buildVolumePanel. Each row's maximum came
	 * from that stream's getMaxVolume.
	 */
	@Override
	public void onVolumeChanged(View view, int progress)
	{
		// act based on view id
		switch (view.getId())
		{
			case R.id.volume_media:
				// set media volume
				this.audioController.setVolume(AudioManager.STREAM_MUSIC, progress);
				break;
			case R.id.volume_notification:
				// set notification volume
				this.audioController.setVolume(AudioManager.STREAM_NOTIFICATION, progress);
				break;
			case R.id.volume_ringtone:
				// set ringtone volume
				this.audioController.setVolume(AudioManager.STREAM_RING, progress);
				break;
		}
	}

	/**
	 * The ids come from R.array.menu_action_ids; any other id is ignored.
	 */
	@Override
	public void onItemClick(int itemId)
	{
		switch (itemId)
		{
			case R.id.preferences:
			{
				// init preferences dialog
				PreferencesDialog.newInstance().show(this.getFragmentManager(), null);
				break;
			}
			case R.id.system_settings:
			{
				// open system settings
				DeviceUtils.openSettings(this);
 				break;
			}
			case R.id.rate_this_app:
			{
				// show published app to rate
				DeviceUtils.rateApp(this);
				break;
			}
			case R.id.more_apps:
			{
				// show publisher's other apps
				DeviceUtils.openPublisherMarket(this);
				break;
			}
		}
	}
	
	/**
	 * The unit is stored only for this session, since onResume reads it again from the "unit"
	 * preference. The text is redrawn at once from lastTemperature.
	 */
	public void setTemperatureUnit(boolean isFahrenheit)
	{
		// get status of unit
		this.fahrenheit = isFahrenheit;
		
		// if we are not waiting for sensor value
		if (!sensorRegistered)
			// update temperature from battery
			updateTemperatureText(false, this.fahrenheit, lastTemperature);
		// if we are waiting for temperature sensor
		else
			// update temperature from sensor
			updateTemperatureText(true, this.fahrenheit, lastTemperature);
	}
	
	/**
	 * Request code 10000 must match the check in onActivityResult.
	 */
	public void requestWriteSettings()
	{
		// create new intent to open write settings
		Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + this.getPackageName()));

		// open write settings activity
		this.startActivityForResult(intent, 10000);
	}
	
	/**
	 * Settings.System.canWrite exists only from API 23, hence the version check. When the grant
	 * was given, nothing is toggled here; only a refusal shows the dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// if request was to change settings and android version is 6.0 or later
		if (requestCode == 10000 && DeviceUtils.isMarshmallowOrLater())
		{
			// if write settings permission is not granted
			if (!Settings.System.canWrite(this))
			{
				// init permission dialog
				PermissionDialog dialog = new PermissionDialog();
				// show permission dialog
				dialog.show(this.getFragmentManager(), PermissionDialog.class.getName());
			}
		}
	}

	/**
	 * Handles taps on tiles and header buttons by view id. On Lollipop and later, the cellular
	 * tile opens data usage settings instead of toggling data.
	 */
	@Override
	public void onClick(View v)
	{
		// switch on view id
		switch (v.getId())
		{
			// cellular data
			case R.id.toggle_cellular_data:
				// toggle cellular data
				if (DeviceUtils.isLollipopOrLater())
					MobileDataControl.openDataUsageSettings(this);
				else
					toggleCellularData();
				break;
			// wifi toggle
			case R.id.toggle_wifi:		
				toggleWifi();
				break;
			// bluetooth toggle
			case R.id.toggle_bluetooth:		
				toggleBluetooth();
				break;
			// location toggle
			case R.id.toggle_location:		
				toggleLocation();
				break;
			// silent mode toggle
			case R.id.toggle_silent_mode:		
				toggleSilentMode();
				break;
			// vibration toggle
			case R.id.toggle_vibration:		
				toggleVibration();
				break;
			// airplane mode toggle
			case R.id.toggle_airplane:	
				openAirplaneSettings();
				break;
			// sync toggle
			case R.id.toggle_sync:
				toggleSync();
				break;
			// nfc toggle
			case R.id.toggle_nfc:
				toggleNfc();
				break;
			// vpn toggle
			case R.id.toggle_vpn:
				toggleVpn();
				break;
			// hotspot toggle
			case R.id.toggle_hotspot:
				toggleHotspot();
				break;
			// screen rotation toggle
			case R.id.toggle_screen_rotation:
				toggleScreenRotation();
				break;
			// screen timeout toggle
			case R.id.toggle_screen_timeout:
				cycleScreenTimeout();
				break;
			// brightness toggle
			case R.id.toggle_brightness:	
				cycleBrightness();
				break;
			// alarm toggle
			case R.id.quick_alarm:
				openClock();
				break;
			// compass toggle
			case R.id.quick_compass:
				// start compass app
				DeviceUtils.launchPackage(this, "com.raldenia.compass");
				break;
			// calculator toggle
			case R.id.quick_calculator:
				openCalculator();
				break;
			// calendar toggle
			case R.id.quick_calendar:
				openCalendar();
				break;
			// camera toggle
			case R.id.quick_camera:
				openCamera();
				break;
			// recorder toggle
			case R.id.quick_recorder:
				openRecorder();
				break;
			// google keep toggle
			case R.id.quick_google_keep:	
				// open google keep
				DeviceUtils.launchPackage(this, "com.google.android.keep");
				break;
			// mirror toggle
			case R.id.quick_mirror:
				// open mirror app
				DeviceUtils.launchPackage(this, "com.raldenia.mirror");
				break;
			// google map toggle
			case R.id.quick_google_map:
				// open google map
				DeviceUtils.launchPackage(this, "com.google.android.apps.maps");
				break;
			// ruler toggle
			case R.id.quick_ruler:
				// open ruler app
				DeviceUtils.launchPackage(this, "com.raldenia.ruler");
				break;
			// home button
			case R.id.home:		
				DeviceUtils.openUrl(this, "http://www.vendor.example/");
				break;
			// info button
			case R.id.info:	
				DeviceUtils.openPowerUsage(this);
				break;
			// boost button
			case R.id.boost:
				boostMemory();
				break;
			// settings menu button
			case R.id.settings:	
				showSettingsMenu();
				break;
			// show battery info dialog
			case R.id.battery:
				BatteryInfoDialog.newInstance().show(getFragmentManager(), null);
				break;
		}
	}

	/**
	 * Order matters here. The layout must exist before any findViewById, the controllers before
	 * the volume panel reads volumes, and initViews before the panels use tileWidth.
	 * "battery.last.level" is reset to -1 on every creation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// set main layout
		setContentView(R.layout.activity_main);
		
		// reset last battery level
		Prefs.setInt(this, "battery.last.level", -1);
		
		// init controllers
		this.initControllers();

		// init sensors
		this.initSensors();
		
		// init views
		this.initViews();
		
		// apply first run defaults
		this.applyFirstRunDefaults();
		
		// build connectivity panel
		this.buildConnectivityPanel();
		
		// build device panel
		this.buildDevicePanel();
		
		// build volume panel
		this.buildVolumePanel();

		// build quick panel
		this.buildQuickPanel();
		
		// start core service
		this.startCoreService();
	}
	
	/**
	 * The menu needs at least one item to be opened at all, and opening it is what reaches
	 * onMenuOpened.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add("menu");
		
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * A long press on a toggle opens the matching system settings page. Tiles not listed here,
	 * including sync, nfc, vpn and the shortcuts, do nothing on a long press.
	 */
	@Override
	public boolean onLongClick(View v)
	{
		switch (v.getId())
		{
			case R.id.toggle_wifi:
				wifiController.openWifiSettings(this);
				break;
			case R.id.toggle_bluetooth:
				bluetoothController.openSettings(this);
				break;
			case R.id.toggle_location:
				deviceController.openLocationSettingsAlt(this);
				break;
			// hotspot toggle
			case R.id.toggle_hotspot:
				wifiController.openTetherSettings(this);
				break;
			case R.id.toggle_cellular_data:
				MobileDataControl.openDataUsageSettings(this);
				break;
			case R.id.toggle_airplane:
				airplaneController.openSettings(this);
				break;
			case R.id.toggle_screen_rotation:
			case R.id.toggle_screen_timeout:
			case R.id.toggle_brightness:
				deviceController.openDisplaySettings(this);
				break;
			case R.id.toggle_silent_mode:
			case R.id.toggle_vibration:
				audioController.openSoundSettings(this);
				break;
		}
		
		// consumed, so the click does not follow
		return true;
	}

	/**
	 * Shows the custom dialog instead. Returning false stops the system options menu from opening.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		this.showSettingsMenu();
		return false;
	}

	/**
	 * Mirrors onResume exactly. The sensor is unregistered under the same null check that guarded
	 * its registration.
	 */
	@Override
	protected void onPause()
	{
		if (this.temperatureSensor != null)
			// unregister temperature sensor
			this.sensorManager.unregisterListener(sensorListener);

		// unregister battery status receiver
		unregisterReceiver(batteryReceiver);
		// unregister state change receiver
		unregisterReceiver(stateReceiver);
		
		super.onPause();
	}

	/**
	 * fahrenheit is read before the battery receiver is registered. ACTION_BATTERY_CHANGED is
	 * sticky, so registering delivers the last value immediately and draws the temperature with
	 * the current unit.
	 */
	@Override
	protected void onResume()
	{
		// load state from their controllers
		this.loadState();
		// refresh toggle views
		this.refreshToggles();
		
		// get unit value
		fahrenheit = Prefs.getBoolean(this, "unit");
		
		// if there is no temperature sensor
		if (temperatureSensor == null)
			// we are not waiting for sensor value
			sensorRegistered = false;
		// we are waiting for sensor value
		else
			// register sensor
			sensorRegistered = sensorManager.registerListener(sensorListener, temperatureSensor, SensorManager.SENSOR_DELAY_NORMAL);
			
		// init intent filter for battery receiver
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// add action for state change
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		// Power connect and disconnect go to the same receiver as battery changes.
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		
		// start listening for Battery changes
		this.registerReceiver(batteryReceiver, filter);
		
		// init intent filter for state change receiver
		filter = new IntentFilter();
		// add action for observing wifi state change
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// add action for observing wifi connection state change
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// add action for observing bluetooth state change
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// add action for observing change in ringer mode
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		// add action for observing hotspot change
		filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		// add action for observing data state change
		filter.addAction("android.intent.action.ANY_DATA_STATE");
		// add action for observing nfc state change
		filter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
		
		// start listening for state change
		this.registerReceiver(stateReceiver, filter);

		// super.onResume is called last, after the state is loaded and the receivers are
		// registered.
		super.onResume();
	}
	
	/**
	 * Inner class, so it writes this activity's views directly. It is only registered between
	 * onResume and onPause.
	 */
	public class BatteryReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// power connect and disconnect carry no battery extras: read the sticky battery state
			if (intent != null && !Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
				intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			// if we got intent
			if (intent != null)
			{

					// extract battery data from intent
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
					// Level as a percentage, truncated by integer division. For example, level 150
					// on scale 200 gives 75, and 2 on 3 gives 66. The division relies on the
					// broadcast carrying a positive EXTRA_SCALE.
					final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
					final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
					// Tenths of a degree Celsius, 0 when absent.
					final int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
					// calculate level in percentage
					level = level * 100 / scale;
					
					// update battery status
					updateBatteryStatus(level, status, temperature);

					// save battery level
					Prefs.setInt(context, "battery.level", level);
					// save battery status
					Prefs.setInt(context, "battery.status", status);
					
					// update notification
					DisplayUtil.refreshNotification(context, true);
			}
		}
	}
	
	/**
	 * Ignores which action arrived and reloads every toggle state, so one receiver covers all the
	 * registered actions.
	 */
	public class StateChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// load state from their controllers
			loadState();
			// refresh toggle views
			refreshToggles();
		}

	}
}
