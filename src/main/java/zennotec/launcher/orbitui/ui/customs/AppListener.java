package zennotec.launcher.orbitui.ui.customs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import zennotec.launcher.orbitui.ui.PInfo;

/** Reloads the app list and the home icons when an app is installed or removed. */
public class AppListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not inspected. Every broadcast delivered here rebuilds the app list and
        // then reloads the home icons.
        new PInfo().getPackages(context);
        MyBroadcast.loadHomeIcon(context);
    }
}
