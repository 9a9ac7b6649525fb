/*
 * Sends app-local broadcasts that carry only an action string and no extras, so receivers can tell
 * messages apart by action alone. Every public method is a one-line wrapper over send. Several
 * wrapper names differ from the action they send: apply_theme_widget_page sends
 * "widget_apply_change" and sendMessageSearch sends "search_apps_loaded".
 */
package zennotec.launcher.orbitui.ui.customs;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Local broadcasts between the launcher's screens. Each method sends the action that its
 * receiver registers through LocalBroadcastManager.
 */
public class MyBroadcast {

    /**
     * The broadcast reaches only receivers registered with LocalBroadcastManager in this process
     * under exactly the same action string. A spelling difference on either side means nothing
     * receives it.
     */
    private static void send(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    public static void loadHomeIcon(Context context) {
        send(context, "load_home_icons");
    }

    public static void addAppHomeBroadcast(Context context) {
        send(context, "add_apps_home");
    }

    public static void mainActivityChanges(Context context) {
        send(context, "main_activity_changes");
    }

    public static void edit_mode_off(Context context) {
        send(context, "edit_mode_off");
    }

    public static void apply_theme_widget_page(Context context) {
        send(context, "widget_apply_change");
    }

    public static void reloadCategoryCurrentPage(Context context) {
        send(context, "reload_page");
    }

    public static void redoNews(Context context) {
        send(context, "redo_news");
    }

    public static void reloadCategoryPage(Context context) {
        send(context, "reload_category");
    }

    public static void reloadAllApps(Context context) {
        send(context, "reload_all_apps");
    }

    public static void redoPinfo(Context context) {
        send(context, "redo_pinfo");
    }

    public static void sendMessageSearch(Context context) {
        send(context, "search_apps_loaded");
    }

    public static void sendMessageGlobalSearch(Context context) {
        send(context, "global_search");
    }

    /**
     * "reload_recent" is the action RecentSearchFragment registers for, so this call rebuilds its
     * rows.
     */
    public static void reloadRecentFrag(Context context) {
        send(context, "reload_recent");
    }
}
