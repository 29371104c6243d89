/*
 * Shows a one-time snapshot of the battery state as a list of label and value rows inside a
 * dialog. onCreate builds the shared row list, its adapter and a BatteryInfo, onCreateView binds
 * the RecyclerView to that adapter, and onActivityCreated registers a receiver for the
 * battery-changed broadcast. On its first delivery the receiver unregisters itself, passes the raw
 * extras to BatteryInfo.update, rebuilds the rows from BatteryInfo's text getters and notifies the
 * adapter. The close button dismisses the dialog.
 */
package com.raldenia.BestBatterySaver.ui.dialog;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldenia.BestBatterySaver.R;
import com.raldenia.BestBatterySaver.model.LabeledText;
import com.raldenia.BestBatterySaver.ui.adapter.BatteryAdapter;
import com.raldenia.BestBatterySaver.util.BatteryInfo;

import java.util.ArrayList;

public class BatteryInfoDialog extends DialogFragment implements
        View.OnClickListener {
    /**
     * Taken from getActivity() in onCreate; the receiver registers and unregisters through this
     * same object, so registration must not happen before onCreate has run.
     */
    Context context;
    RecyclerView recyclerView;
    BatteryAdapter adapter;
    /**
     * The same list instance is handed to the adapter in onCreate, so the receiver edits it in
     * place and only has to call notifyDataSetChanged; assigning a new list here would leave the
     * adapter showing the old one.
     */
    ArrayList<LabeledText> items;
    BatteryInfo batteryInfo;

    /**
     * Applies the dialog theme and an empty arguments bundle before the fragment is shown; callers
     * should create the dialog through this method.
     */
    public static BatteryInfoDialog newInstance() {
        BatteryInfoDialog batteryInfoDialog = new BatteryInfoDialog();
        batteryInfoDialog.setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog);
        batteryInfoDialog.setArguments(new Bundle());
        return batteryInfoDialog;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Registered here, after onCreate has set context and batteryInfo, which onReceive uses.
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the last battery intent is normally
        // delivered straight after registering and the list fills without waiting for the battery
        // to change.
        new BatteryReceiver().register();
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; clicks from any other view id fall through and do
        // nothing.
        switch (v.getId()) {
            case android.R.id.closeButton:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle state) {
        // Fields are built here rather than in onCreateView because both the view binding and the
        // receiver depend on them.
        context = getActivity();
        items = new ArrayList<>();
        adapter = new BatteryAdapter(context, items);
        batteryInfo = new BatteryInfo(context);
        super.onCreate(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(R.string.app_name);
        View root = inflater.inflate(R.layout.battery_info, container, false);
        // The layout must contain a RecyclerView with the platform list id, or the casts and calls
        // below fail.
        recyclerView = (RecyclerView) root.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        // Routes the close button to onClick, which dismisses the dialog.
        root.findViewById(android.R.id.closeButton).setOnClickListener(this);

        return root;
    }

    private class BatteryReceiver extends BroadcastReceiver {
        public void register() {
            context.registerReceiver(this, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
        }

        @Override
        public void onReceive(Context ctxt, Intent i) {
            // Unregistering on the first delivery makes the dialog a single snapshot: later
            // battery changes do not refresh the rows.
            context.unregisterReceiver(this);

            // battery level
            int level = i.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // maximum battery level
            int scale = i.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // battery temperature
            float temperature = i.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,
                    0);
            // battery voltage
            int voltage = i.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            // battery status
            int status = i.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);
            // battery plug
            int plug = i.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // battery percentage
            final int percent = (level * 100) / scale;
            // battery health
            int health = i.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            // battery technology
            String technology = i.getExtras().getString(
                    BatteryManager.EXTRA_TECHNOLOGY);

            // update
            batteryInfo.update(percent, status, plug, temperature, voltage,
                    health, technology);

            // cache items
            items.clear();
            // Rows are cleared and re-added in a fixed order (level, temperature, status, power
            // source, health, technology, voltage, capacity), so the list always holds exactly
            // eight entries. The level row reflects the percent passed to update, for example
            // level 45 with scale 50 gives 4500 / 50 = 90.
            items.add(new LabeledText(
                    getString(R.string.battery_info_level), batteryInfo
                    .getLevelText()));
            // The temperature passed to update is the broadcast's raw integer, which Android
            // reports in tenths of a degree Celsius.
            items.add(new LabeledText(
                    getString(R.string.battery_info_temperature),
                    batteryInfo.getTemperatureText()));
            items.add(new LabeledText(
                    getString(R.string.battery_info_status), batteryInfo
                    .getStatusText()));
            items.add(new LabeledText(
                    getString(R.string.battery_info_power_source),
                    batteryInfo.getPlugText()));
            items.add(new LabeledText(
                    getString(R.string.battery_info_health), batteryInfo
                    .getHealthText()));
            items.add(new LabeledText(
                    getString(R.string.battery_info_technology),
                    batteryInfo.getTechnology()));
            // The voltage passed to update is the broadcast's raw value, which Android reports in
            // millivolts.
            items.add(new LabeledText(
                    getString(R.string.battery_info_voltage),
                    batteryInfo.getVoltageText()));
            // Last of the eight rows; the adapter is then notified once for the whole rebuilt
            // list.
            items.add(new LabeledText(
                    getString(R.string.battery_info_capacity),
                    batteryInfo.getCapacityText()));

            // notify adapter
            adapter.notifyDataSetChanged();
        }
    }
}
