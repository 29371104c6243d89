package com.raldenia.BestBatterySaver.ui.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.raldenia.BestBatterySaver.R;
import com.raldenia.BestBatterySaver.prefs.Prefs;
import com.raldenia.BestBatterySaver.util.BatteryNotifier;

public class DisplayUtil {
    /**
     * Maps a level to a drawable by formatting its name with level_formatter. -1 means unknown and
     * gives level_0.
     */
    public static int getLevelDrawable(Context context, int level) {
        // default drawable
        int drawable = R.drawable.level_0;

        // get level drawable
        if (level != -1) {
            try {
                // getIdentifier returns 0 when no drawable has that name, so the result can be 0.
                drawable = context.getResources()
                        .getIdentifier(
                                context.getString(
                                        R.string.level_formatter,
                                        level),
                                "drawable", context.getPackageName());
            } catch (Exception ignored) {
            }
        }

        return drawable;
    }

    /**
     * Ranges: 75 and above is green, 50 to 74 blue, 26 to 49 orange, and 25 or lower red. For
     * example, 25 is red and 26 is orange.
     */
    public static int batteryColor(int level) {
        if (level > 74)
            return 0xFF6DA000; // green
        if (level > 49)
            return 0xFF0FA1D3; // blue
        if (level > 25)
            return 0xFFFFA00E; // orange
        return 0xFFCC0000; // red
    }

    public static Typeface loadTypeface(Context context) {
        // Builds a new Typeface from the asset on every call.
        return Typeface.createFromAsset(context.getAssets(), "light.ttf");
    }

    /**
     * Does nothing unless "pin" is set.
     */
    public static void refreshNotification(Context context, boolean forceRefresh) {
        if (Prefs.getBoolean(context, "pin")) {
            // When forceRefresh is true, the notification is redrawn only if "battery.level"
            // differs from "battery.last.level", which is saved first. For example, 80 then 80
            // skips and 80 then 79 redraws. When it is false, the notification is always redrawn.
            if (forceRefresh) {
                int lastBatteryLevel = Prefs.getInt(context, "battery.last.level");
                int batteryLevel = Prefs.getInt(context, "battery.level");

                if (batteryLevel != lastBatteryLevel)
                    Prefs.setInt(context, "battery.last.level", batteryLevel);
                else
                    return;
            }

            BatteryNotifier.update(context, true);
        }
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device
     * density.
     *
     * @param context
     *            Context to get resources and device specific display metrics
     * @param dp
     *            A value in dp (density independent pixels) unit. Which we need
     *            to convert into pixels
     * @return An int value to represent px equivalent to dp depending on
     *         device density
     */
    public static int dpToPx(Context context, float dp) {
        // The cast truncates. At density 1.5, 10dp is 15px and 1.5dp is 2.25, which becomes 2px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }
}
