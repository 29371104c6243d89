/*
 * Shows label/text pairs in a RecyclerView, one battery_info_item row per LabeledText, with the
 * label in the title view and the text in the summary view. The RecyclerView overrides delegate to
 * the typed createHolder and bindHolder, and the cast in onBindViewHolder holds because
 * createHolder makes every holder. A null list shows no rows.
 */
package com.raldenia.BestBatterySaver.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldenia.BestBatterySaver.R;
import com.raldenia.BestBatterySaver.model.LabeledText;

import java.util.List;

public class BatteryAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Stored by reference; RecyclerView sees changes to the caller's list only after the adapter
     * is notified.
     */
    private List<LabeledText> items;

    public BatteryAdapter(Context context, List<LabeledText> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BatteryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindHolder(BatteryViewHolder holder, int position) {
        // Assumes a non-null list; with null items getItemCount is 0, so RecyclerView never asks
        // for a bind.
        LabeledText item = this.items.get(position);
        holder.titleView.setText(item.label);
        holder.summaryView.setText(item.text);
    }

    public BatteryViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        return new BatteryViewHolder(this.inflater.inflate(R.layout.battery_info_item, parent, false));
    }

    public static class BatteryViewHolder extends RecyclerView.ViewHolder {
        public TextView summaryView;
        public TextView titleView;

        public BatteryViewHolder(View arg0) {
            super(arg0);
            // The row layout must use the platform's title and summary ids, or these fields are
            // null and bindHolder fails.
            this.titleView = (TextView) arg0.findViewById(android.R.id.title);
            this.summaryView = (TextView) arg0.findViewById(android.R.id.summary);
        }
    }
}
