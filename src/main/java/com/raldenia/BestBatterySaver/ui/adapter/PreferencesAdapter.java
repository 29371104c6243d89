/*
 * Fills a ListView of settings rows from a list of BatterySnapshot items, choosing the row layout
 * from each item's kind. Category rows and title-with-value rows are inflated fresh on every
 * getView call, while checkbox rows reuse the recycled view and its CheckHolder tag. ListView
 * passes back only views of the same type, which is why the tag cast in the checkbox branch holds.
 * The list must not be null, since getCount calls size on it.
 */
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
    /**
     * The constructor overwrites this empty list with the caller's list, so the initial value is
     * never used.
     */
    private List<BatterySnapshot> items = new ArrayList<>();

    /**
     * Holders keep a row's child views in its tag so findViewById runs only when a row is
     * inflated.
     */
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
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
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
                // The recycled view is ignored here; every call inflates a new category row and
                // tags it with a new holder.
                View categoryView = this.inflater.inflate(R.layout.settings_category, parent, false);
                CategoryHolder categoryHolder = new CategoryHolder();
                categoryHolder.title = (TextView) categoryView.findViewById(R.id.category);
                categoryView.setTag(categoryHolder);
                categoryHolder.title.setText(itemAt(position).title);
                return categoryView;
            case 1:
                View moreView = this.inflater.inflate(R.layout.settings_more, parent, false);
                MoreHolder moreHolder = new MoreHolder();
                moreHolder.title = (TextView) moreView.findViewById(R.id.title);
                moreHolder.value = (TextView) moreView.findViewById(R.id.value);
                moreView.setTag(moreHolder);
                moreHolder.title.setText(itemAt(position).title);
                moreHolder.value.setText(itemAt(position).summary);
                return moreView;
            case 2:
                // A recycled view here came from an earlier type-2 row, so its tag is a
                // CheckHolder.
                if (view == null) {
                    view = this.inflater.inflate(R.layout.settings_check, parent, false);
                    CheckHolder holder = new CheckHolder();
                    holder.title = (TextView) view.findViewById(R.id.title);
                    holder.check = (CheckBox) view.findViewById(R.id.check);
                    holder.check.setTag(Integer.valueOf(position));
                    view.setTag(holder);
                }
                CheckHolder checkHolder = (CheckHolder) view.getTag();
                // Title and checked state are set on every call, recycled or not, so a reused row
                // never keeps the previous item's values.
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
