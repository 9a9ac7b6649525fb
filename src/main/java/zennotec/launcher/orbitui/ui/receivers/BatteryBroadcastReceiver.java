/*
 * Turns each battery broadcast's level into a percentage and writes it to the top widget's arc and
 * text, when those views exist.
 */
package zennotec.launcher.orbitui.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.orbitwidgets.TopWidgetOne;

/** Shows the battery level of ACTION_BATTERY_CHANGED in the top widget. */
public class BatteryBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both extras default to -1 when absent.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Stops a missing or zero scale from causing a division by zero.
        if (scale <= 0) return;
        // Integer percentage: level 45 with scale 50 gives 90.
        int battery = level * 100 / scale;
        // The widget views are static and stay null while the top widget is not built, so each one
        // is checked separately.
        if (TopWidgetOne.batteryArcProgress != null) {
            TopWidgetOne.batteryArcProgress.setProgress(battery);
        }
        if (TopWidgetOne.batterText != null) {
            TopWidgetOne.batterText.setText(context.getString(R.string.battery_str) + " " + battery + "% ");
        }
    }
}
