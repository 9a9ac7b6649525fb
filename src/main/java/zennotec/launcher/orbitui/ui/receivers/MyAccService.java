/*
 * Keeps the connected accessibility service in a static field so that home-screen code can ask it
 * to open the notification shade.
 */
package zennotec.launcher.orbitui.ui.receivers;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/** Opens the notification shade for the home screen's swipe-down gesture (SwipeCatcher). */
public class MyAccService extends AccessibilityService {

    /**
     * Set on connect and cleared on unbind or destroy, so it is non-null only while the service is
     * connected.
     */
    public static MyAccService instance;

    public static void pullNotifications() {
        // Does nothing when the user has not enabled the service.
        if (instance != null) {
            instance.performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    /**
     * Events are ignored; the service exists only for the global action.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        instance = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
