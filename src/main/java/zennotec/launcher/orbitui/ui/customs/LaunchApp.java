package zennotec.launcher.orbitui.ui.customs;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.view.View;
import android.widget.Toast;

import zennotec.launcher.orbitui.ui.Constants;

/**
 * Starts an app from the home grid, the drawer, the top widget or the voice assistant. A locked
 * app goes through LockedAppsActivity, which asks the device credential first.
 */
public class LaunchApp {

    /**
     * This is an explicit launcher intent. NEW_TASK allows starting from a non-activity context,
     * and RESET_TASK_IF_NEEDED resumes the app's task as a launcher tap would.
     */
    public static Intent getLaunchIntent(String pkg, String launchClass) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(pkg, launchClass));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /** user is not used yet: every caller passes null (apps of the current user). */
    public static void launcheActivity(Context context, String pkg, String launchClass, UserHandle user, View view) {
        try {
            // The lock is checked by package, so every activity of a locked package goes through
            // the credential screen.
            if (Constants.getLockedList(context).contains(pkg)) {
                Intent intent = new Intent(context, LockedAppsActivity.class);
                intent.putExtra("launch_pkg", pkg);
                intent.putExtra("launch_class", launchClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
            Intent intent = getLaunchIntent(pkg, launchClass);
            if (view != null) {
                // The start animation grows from the tapped view's bounds. Without a view, the
                // default transition is used.
                ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
                context.startActivity(intent, options.toBundle());
            } else {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(context, "Package not found", Toast.LENGTH_SHORT).show();
        }
    }
}
