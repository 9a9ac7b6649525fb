/*
 * Rebuilds a list of package names from the active notifications whenever the listener connects or
 * a notification is posted or removed, and asks the home screen to reload its icons when the list
 * changes.
 */
package zennotec.launcher.orbitui.ui.receivers;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import zennotec.launcher.orbitui.ui.customs.MyBroadcast;

import java.util.ArrayList;

/** Keeps the packages that have clearable notifications, for the unread badges. */
public class MyNotificationService extends NotificationListenerService {

    /**
     * Static, and replaced by a new list on each change rather than edited in place.
     */
    public static ArrayList<String> notiCountsList = new ArrayList<>();

    void reloadList() {
        ArrayList<String> list = new ArrayList<>();
        // May be null, for example when the listener is not connected, so the loop is guarded.
        StatusBarNotification[] notifications = getActiveNotifications();
        if (notifications != null) {
            for (StatusBarNotification sbn : notifications) {
                // Ongoing, non-clearable notifications are skipped, and a package is listed once:
                // three clearable notifications from one app give one entry.
                if (sbn.isClearable() && !list.contains(sbn.getPackageName())) {
                    list.add(sbn.getPackageName());
                }
            }
        }
        // ArrayList.equals compares in order, so only a change in the packages or their order
        // triggers the icon reload.
        if (!list.equals(notiCountsList)) {
            notiCountsList = list;
            MyBroadcast.loadHomeIcon(this);
        }
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        reloadList();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        reloadList();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        reloadList();
    }
}
