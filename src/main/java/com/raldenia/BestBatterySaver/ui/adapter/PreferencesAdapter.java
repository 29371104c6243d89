package com.raldenia.BestBatterySaver.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raldenia.BestBatterySaver.R;
import com.raldenia.BestBatterySaver.model.BatterySnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come in three kinds, chosen by each item's kind: 0 for a category header, 1 for a title
 * with a value, 2 for a title with a checkbox.
 */
public class PreferencesAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<BatterySnapshot> items = new ArrayList<>();

    public static class CheckHolder {
        TextView title;
        CheckBox check;
    }

    public static class MoreHolder {
        TextView title;
        TextView value;
    }

    public static class CategoryHolder {
        TextView title;
    }

    public PreferencesAdapter(Context context, List<BatterySnapshot> items) {
        // The list passed in replaces the empty default, so it must not be null for getCount and
        // itemAt.
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    public BatterySnapshot itemAt(int position) {
        return this.items.get(position);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return (long) position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct kinds. ListView requires getItemViewType to stay
        // within 0..2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).kind;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                CategoryHolder holder;
                View convert = null;
                if (convert == null) {
                    convert = this.inflater.inflate(R.layout.settings_category, parent, false);
                    holder = new CategoryHolder();
                    holder.title = (TextView) convert.findViewById(R.id.category);
                    convert.setTag(holder);
                }
                ((CategoryHolder) convert.getTag()).title.setText(itemAt(position).title);
                return convert;
            case 1:
                MoreHolder holder2;
                View convert2 = null;
                if (convert2 == null) {
                    convert2 = this.inflater.inflate(R.layout.settings_more, parent, false);
                    holder2 = new MoreHolder();
                    holder2.title = (TextView) convert2.findViewById(R.id.title);
                    holder2.value = (TextView) convert2.findViewById(R.id.value);
                    convert2.setTag(holder2);
                }
                holder2 = (MoreHolder) convert2.getTag();
                holder2.title.setText(itemAt(position).title);
                holder2.value.setText(itemAt(position).summary);
                return convert2;
            case 2:
                // Check rows reuse the recycled view, so their holder is built only when a view is
                // first inflated.
                if (view == null) {
                    view = this.inflater.inflate(R.layout.settings_check, parent, false);
                    CheckHolder holder3 = new CheckHolder();
                    holder3.title = (TextView) view.findViewById(R.id.title);
                    holder3.check = (CheckBox) view.findViewById(R.id.check);
                    holder3.check.setTag(Integer.valueOf(position));
                    view.setTag(holder3);
                }
                CheckHolder checkHolder = (CheckHolder) view.getTag();
                checkHolder.title.setText(itemAt(position).title);
                // The checkbox shows the item's checked flag.
                checkHolder.check.setChecked(itemAt(position).checked);
                return view;
            // For a kind outside 0..2, the recycled view is returned unchanged, and it may be
            // null.
            default:
                return view;
        }
    }
}
