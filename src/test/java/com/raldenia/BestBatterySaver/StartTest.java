/*
 * Launches the app as the home screen would, checks the dashboard it opens, then saves a rendering
 * of it. The launch intent comes from the manifest through PackageManager, and its activity class
 * is loaded by name. setup() then takes the activity through create, start and resume. A sticky
 * battery broadcast sent first supplies the readings the dashboard shows.
 */
package com.raldenia.BestBatterySaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.raldenia.BestBatterySaver.service.CoreService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the launcher intent of the manifest opens the dashboard. The screen it shows is
 * written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartTest {

    @Test
    public void launcherIntentShowsDashboard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the phone's battery
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Throws if the manifest's launcher component is not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

        for (int id : new int[] {R.id.settings, R.id.home, R.id.info, R.id.boost}) {
            // Each navigation button must have a click listener once setup() finishes.
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
        assertTrue(((TextView) activity.findViewById(R.id.datetime)).getText().length() > 0);
        assertEquals("80%", ((TextView) activity.findViewById(R.id.battery)).getText().toString());
        assertEquals("88.7 °F", ((TextView) activity.findViewById(R.id.temperature)).getText().toString());
        // The child counts pin the number of views each panel's layout builds.
        assertEquals(9 + 8, ((ViewGroup) activity.findViewById(R.id.cell)).getChildCount());
        assertEquals(5 + 4, ((ViewGroup) activity.findViewById(R.id.device)).getChildCount());
        assertEquals(3 + 2, ((ViewGroup) activity.findViewById(R.id.volume_panel)).getChildCount());
        assertEquals(9 + 8, ((ViewGroup) activity.findViewById(R.id.quick_panel)).getChildCount());
        // "pin" reads true until the user turns it off
        assertEquals(CoreService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        View root = activity.getWindow().getDecorView();
        // setup() has measured and laid out the decor view at the w411dp-h891dp size, and NATIVE
        // graphics mode makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs leaves an existing directory
        // as it is.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
