/*
 * Presents the app's settings as a list of headers, actions and toggles whose initial state comes
 * from Prefs and from whether the boot receiver component is enabled. onCreate creates the shared
 * row list and adapter, onCreateView binds the ListView to them, and onActivityCreated fills the
 * rows through buildItems. A tap is routed by row kind to performAction or toggleSetting. These
 * write the change back to Prefs or the system, update the row in place and notify the adapter.
 */
package com.raldenia.BestBatterySaver.ui.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raldenia.BestBatterySaver.MainActivity;
import com.raldenia.BestBatterySaver.R;
import com.raldenia.BestBatterySaver.model.BatterySnapshot;
import com.raldenia.BestBatterySaver.prefs.Prefs;
import com.raldenia.BestBatterySaver.receiver.BootReceiver;
import com.raldenia.BestBatterySaver.service.CoreService;
import com.raldenia.BestBatterySaver.ui.adapter.PreferencesAdapter;
import com.raldenia.BestBatterySaver.util.BatteryNotifier;
import com.raldenia.BestBatterySaver.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * In these rows, BatterySnapshot.kind is 0 for a header, 1 for an action, 2 for a toggle; code is
 * the action code, summary the subtitle, and checked the toggle's state or the header flag.
 */
public class PreferencesDialog extends DialogFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Taken from getActivity() in onCreate and used for every Prefs read and write.
     */
    private Context context;
    private ListView listView;
    private PreferencesAdapter adapter;
    /**
     * Shared with the adapter, so rows are edited in place and refreshed with
     * notifyDataSetChanged.
     */
    private List<BatterySnapshot> items;

    public static PreferencesDialog newInstance() {
        PreferencesDialog preferencesDialog = new PreferencesDialog();
        preferencesDialog.setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog);
        preferencesDialog.setArguments(new Bundle());
        return preferencesDialog;
    }

    /**
     * Code 100 flips the temperature unit, 200 and 201 open store pages, and any other code only
     * refreshes the list; position is the row whose summary is rewritten.
     */
    private void performAction(int code, int position) {
        switch (code) {
            case 100:
                // A stored "unit" of true means Fahrenheit. For example, a stored false (Celsius)
                // becomes true, is saved, and the row's summary switches to the Fahrenheit label.
                boolean fahrenheit = !Prefs.getBoolean(context, "unit");
                Prefs.setBoolean(context, "unit", fahrenheit);
                items.get(position).summary = getString(fahrenheit ? R.string.fahrenheit
                        : R.string.celsius);

                // The host is told about the new unit only when it is MainActivity; otherwise only
                // the preference and the row change.
                Activity mainActivity = getActivity();
                if (mainActivity instanceof MainActivity) {
                    // change flag •C ⇋ •F
                    ((MainActivity) mainActivity)
                            .setTemperatureUnit(fahrenheit);
                }
                break;
            case 200:
                DeviceUtils.rateApp(context);
                break;
            case 201:
                DeviceUtils.openPublisherMarket(context);
                break;
        }
        // Runs for every code, so the list is refreshed even when the action only opens the store.
        adapter.notifyDataSetChanged();
    }

    /**
     * Clearing first keeps rows from being duplicated when this runs again on a later
     * onActivityCreated. The codes given here (100, 101–103, 200, 201) must match the cases in
     * performAction and toggleSetting, or taps on those rows do nothing.
     */
    private void buildItems() {
        items.clear();

        // General
        // > Unit of temperature °C ⇋ °F
        // > Fully charged notification, pin to notification bar, automatic startup
        // About
        // > Rate this app
        // > More apps
        items.add(new BatterySnapshot(0, 0, getString(R.string.category_general),
                "", true));
        items.add(new BatterySnapshot(1, 100, getString(R.string.unit_of_temperature),
                getString(Prefs.getBoolean(context, "unit") ? R.string.fahrenheit
                        : R.string.celsius), false));
        // Toggle rows start from the same Prefs keys that toggleSetting writes, so the shown state
        // matches the stored one.
        items.add(new BatterySnapshot(2, 101, getString(R.string.fully_charged_notification),
                "", Prefs.getBoolean(context, "fully.charged")));
        items.add(new BatterySnapshot(2, 102, getString(R.string.pin_to_notification_bar),
                "", Prefs.getBoolean(context, "pin")));
        // Automatic startup is read from whether BootReceiver is enabled as a component, not from
        // a preference.
        items.add(new BatterySnapshot(2, 103, getString(R.string.automatic_startup),
                "", DeviceUtils.isComponentEnabled(context, BootReceiver.class)));
        items.add(new BatterySnapshot(0, 0, getString(R.string.category_about),
                "", true));
        items.add(new BatterySnapshot(1, 200, getString(R.string.item_rate_this_app), "",
                false));
        items.add(new BatterySnapshot(1, 201, getString(R.string.item_more_apps), "",
                false));

        // update
        adapter.notifyDataSetChanged();
    }

    /**
     * The new state is the opposite of what the row currently shows, and it is written to the row
     * before the setting is applied.
     */
    private void toggleSetting(int code, int position) {
        // get current state
        boolean checked = !adapter.itemAt(position).checked;

        // toggle current state and update
        items.get(position).checked = checked;

        // Code 101 only stores the preference, 102 also starts or updates the notification, and
        // 103 enables or disables BootReceiver so the system itself keeps that state.
        switch (code) {
            case 101:
                Prefs.setBoolean(context, "fully.charged", checked);
                break;
            case 102:
                Prefs.setBoolean(context, "pin", checked);

                // Turning pinning on starts CoreService; turning it off calls
                // BatteryNotifier.update with false instead.
                if (checked)
                    context.startService(new Intent(context, CoreService.class));
                else
                    BatteryNotifier.update(context, false);
                break;
            case 103:
                DeviceUtils.setComponentEnabled(context, BootReceiver.class, checked);
                break;
        }

        // update
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        buildItems();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.closeButton:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle state) {
        context = getActivity();
        items = new ArrayList<>();
        adapter = new PreferencesAdapter(context, items);
        // Clears the "showcase" flag every time the dialog is created.
        Prefs.setBoolean(context, "showcase", false);
        super.onCreate(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(R.string.preferences);
        View root = inflater.inflate(R.layout.preferences, container, false);

        root.findViewById(android.R.id.closeButton).setOnClickListener(this);

        listView = (ListView) root.findViewById(R.id.preferences);
        listView.setAdapter(adapter);
        // Header rows have kind 0 and match neither case in onItemClick, so tapping them does
        // nothing.
        listView.setOnItemClickListener(this);
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The row is read through the adapter, and the same position indexes items in the
        // handlers; this only works because both hold the same list.
        BatterySnapshot item = adapter.itemAt(position);
        switch (item.kind) {
            case 1:
                performAction(item.code, position);
                break;
            case 2:
                toggleSetting(item.code, position);
                break;
        }
    }
}
