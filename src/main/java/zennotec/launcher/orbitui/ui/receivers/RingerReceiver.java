package zennotec.launcher.orbitui.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import zennotec.launcher.orbitui.ui.homefrags.BottomWidgetOne;

/** Updates the ringer control of the bottom widget when the ringer mode changes. */
public class RingerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intent extras are unused; BottomWidgetOne reads the current ringer state itself.
        BottomWidgetOne.updateRinger(context);
    }
}
