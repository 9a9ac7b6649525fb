/*
 * Drives the launcher's home grid through Robolectric: apps are installed and placed in home
 * slots, the launcher is started, and then touches, long presses and synthetic drag events go to
 * slot views while assertions read back the saved "home_apps_list", the intents the activity
 * started, dialogs, popups and toasts. Small helpers find a slot view by the id of its first
 * child, search view trees for a text, and replay the drag sequence the system would send. The
 * tests read static fields such as HomeContainer.home_container, AllAppsFrag.allAppsList and
 * MyPopUpWindow.popupWindowApp after startHome, and advance the main looper with idle wherever a
 * delay or animation must run first.
 */
package zennotec.launcher.orbitui.ui.homefrags;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;

import zennotec.launcher.orbitui.LauncherTest;
import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.IconPackActivity;
import zennotec.launcher.orbitui.ui.MainActivity;
import zennotec.launcher.orbitui.ui.SettingsPage;
import zennotec.launcher.orbitui.ui.activities.UnreadNotificationBadge;
import zennotec.launcher.orbitui.ui.customs.AddAppsFragment;
import zennotec.launcher.orbitui.ui.customs.ArrayHelper;
import zennotec.launcher.orbitui.ui.customs.EditIconActivity;
import zennotec.launcher.orbitui.ui.customs.LockedAppsActivity;
import zennotec.launcher.orbitui.ui.customs.MyPopUpWindow;
import zennotec.launcher.orbitui.ui.customs.UninstallActivity;
import zennotec.launcher.orbitui.ui.receivers.MyNotificationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeGridTest extends LauncherTest {

    /**
     * Entries of the home list have the form TAG_APP//package//activity, e.g.
     * TAG_APP//com.example.alpha//com.example.alpha.Main, which is what slot 6 holds after
     * homeWithTwoApps.
     */
    static final String A = "com.example.alpha", B = "com.example.beta", PACK = "com.example.pack";
    static final String APP_A = "TAG_APP//" + A + "//" + A + ".Main", APP_B = "TAG_APP//" + B + "//" + B + ".Main";

    /** Installs Alpha and Beta, puts them in home slots 6 and 7 and starts the launcher. */
    private void homeWithTwoApps() {
        installApp(A, "Alpha", 1000);
        installApp(B, "Beta", 2000);
        // As the addAppToHome test below shows, passing true with an index puts the app at exactly
        // that index of the 25-entry home list.
        Constants.addAppToHome(context, A, A + ".Main", true, 6, false);
        Constants.addAppToHome(context, B, B + ".Main", true, 7, false);
        startHome();
    }

    /** The view of home slot i (its first child carries the slot index as id). */
    private static ViewGroup slot(int i) {
        // The grid is the first child of home_container, and each of its children wraps one slot.
        ViewGroup layout = (ViewGroup) HomeContainer.home_container.getChildAt(0);
        for (int k = 0; k < layout.getChildCount(); k++) {
            ViewGroup view = (ViewGroup) layout.getChildAt(k);
            // Slots are matched by id, not by child position, because the child count depends on
            // the layout: the Circle test sees only two children for two apps. Returns null when
            // no child carries the id, so callers then fail with a NullPointerException.
            if (view.getChildAt(0).getId() == i) {
                return view;
            }
        }
        return null;
    }

    private ArrayList<String> homeList() {
        // Read anew on every call rather than kept in the test, so each assertion sees what the
        // code saved after the last step.
        return new ArrayHelper(context).getArray("home_apps_list");
    }

    private static void touch(View view, int action) {
        // Downtime and eventtime are both 0 and the point is (10,10). A lone ACTION_DOWN with no
        // ACTION_UP is what lets longPress hold the finger down.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    /** Holds the finger down until the drag (500 ms) and the popup (another 500 ms) have started. */
    private static void longPress(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        // 1100 ms passes both 500 ms delays with 100 ms to spare.
        idle(1100);
    }

    /** The system's part of a drop: DRAG_STARTED to every view, DROP on the target, DRAG_ENDED. */
    private static void drop(View dragged, View target) {
        // STARTED and ENDED go to the root so every view in the window with a drag listener sees
        // them, while only the target gets DROP.
        View root = target.getRootView();
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            // The dragged view is the local state, which is how the drop handler learns which slot
            // was moved.
            DragEvent event = DragEventBuilder.newBuilder().setAction(action).setLocalState(dragged).build();
            (action == DragEvent.ACTION_DROP ? target : root).dispatchDragEvent(event);
        }
        // Lets work posted by the drop handlers run before the caller asserts.
        idle(100);
    }

    private static void dragTo(int slot, int zoneId) {
        longPress(slot(slot));
        // The zone is looked up from the root view so any id in the window can be reached, not
        // just views inside the grid.
        drop(slot(slot), HomeContainer.home_container.getRootView().findViewById(zoneId));
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * exactly; contentEquals compares against any CharSequence, so styled text matches too.
     */
    private static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // The instanceof test in the loop condition ends the search at leaf views; null comes back
        // when nothing matches.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean listed(String pkg) {
        // True when any entry of the static all-apps list has this package; the tests poll it
        // through waitFor.
        return AllAppsFrag.allAppsList.stream().anyMatch(app -> app.getPname().equals(pkg));
    }

    private Intent next() {
        // Each call consumes one intent from the shadow's queue, so consecutive calls return
        // successive launches and null once it is empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the settings page from the wheel, taps its row {@code stringId} and returns what it started. */
    private Intent fromSettings(int stringId) {
        // util_4 starts SettingsPage, which HomePageTest shows has happened by 350 ms.
        HomeFragment.util_4.performClick();
        idle(350);
        SettingsPage settings = Robolectric.buildActivity(SettingsPage.class, next()).setup().get();
        ((View) text(settings.getWindow().getDecorView(), context.getString(stringId)).getParent()).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void tapLaunchesAndLockedAppAsksCredentialFirst() {
        // Set before startHome so the grid is built in the Circle layout, which holds only the two
        // placed apps.
        Constants.setHomeLayoutString(context, "Circle");
        homeWithTwoApps();
        assertEquals(2, ((ViewGroup) HomeContainer.home_container.getChildAt(0)).getChildCount());
        touch(slot(6), MotionEvent.ACTION_DOWN);
        touch(slot(6), MotionEvent.ACTION_UP);
        assertEquals(new ComponentName(A, A + ".Main"), next().getComponent());

        // Locking takes effect without restarting the launcher: the next tap on slot 7 is routed
        // to LockedAppsActivity instead of Beta.
        Constants.addApptoLock(context, B);
        touch(slot(7), MotionEvent.ACTION_DOWN);
        touch(slot(7), MotionEvent.ACTION_UP);
        Intent locked = next();
        assertEquals(LockedAppsActivity.class.getName(), locked.getComponent().getClassName());
        // With a secure keyguard the lock screen asks for the device credential rather than
        // launching straight away.
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        // A fresh LockedAppsActivity is built from the same intent for each result: cancelling
        // starts nothing, OK starts Beta, and both end with the activity finishing.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            LockedAppsActivity lockScreen = Robolectric.buildActivity(LockedAppsActivity.class, locked).setup().get();
            ShadowActivity shadow = shadowOf(lockScreen);
            Intent ask = shadow.getNextStartedActivity();
            assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, ask.getAction());
            // Nothing else may start before the credential result arrives.
            assertNull(shadow.getNextStartedActivity());
            shadow.receiveResult(ask, result, null);
            Intent started = shadow.getNextStartedActivity();
            assertEquals(result == Activity.RESULT_OK ? new ComponentName(B, B + ".Main") : null, started == null ? null : started.getComponent());
            assertTrue(lockScreen.isFinishing());
        }
    }

    @Test
    public void dragSwapsAppsAndMovesToEmptySlot() {
        homeWithTwoApps();
        longPress(slot(6));
        // A long press retags the slot from HOME_APPS_STILL_TAG to HOME_APPS_DRAG_TAG and shows
        // the drop bloom.
        assertEquals("HOME_APPS_DRAG_TAG", slot(6).getTag());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_drop_bloom).getVisibility());
        // Dropping one app on another swaps their entries: Alpha moves to 7, Beta to 6.
        drop(slot(6), slot(7));
        assertEquals(APP_B, homeList().get(6));
        assertEquals(APP_A, homeList().get(7));

        longPress(slot(7));
        // Dropping on an empty slot moves the app and leaves TAG_EMPTY behind; the slot gets its
        // still tag back.
        drop(slot(7), slot(8));
        assertEquals(Constants.TAG_EMPTY, homeList().get(7));
        assertEquals(APP_A, homeList().get(8));
        assertEquals("HOME_APPS_STILL_TAG", slot(8).getTag());
    }

    @Test
    public void dropZonesCustomiseChangeHideLockInfoUninstallRemove() {
        homeWithTwoApps();
        // drop_1 opens EditIconActivity with the app's name, package, activity and its
        // ComponentName string as compareString.
        dragTo(6, R.id.drop_1);
        Intent edit = next();
        assertEquals(EditIconActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Alpha", edit.getStringExtra("appname"));
        assertEquals(A, edit.getStringExtra("packagename"));
        assertEquals(A + ".Main", edit.getStringExtra("launchname"));
        assertEquals("ComponentInfo{" + A + "/" + A + ".Main}", edit.getStringExtra("compareString"));

        // drop_2 opens the app picker dialog with a RecyclerView.
        dragTo(6, R.id.drop_2);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull(picker.findViewById(R.id.recyler_view));
        picker.dismiss();

        // drop_3 opens the hide and lock dialog.
        dragTo(6, R.id.drop_3);
        Dialog hideLock = ShadowDialog.getLatestDialog();
        assertTrue(hideLock.isShowing());
        assertNotNull(hideLock.findViewById(R.id.lock_app_text));
        hideLock.dismiss();

        // drop_4 opens the system app details page for the package.
        dragTo(6, R.id.drop_4);
        Intent info = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:" + A, info.getDataString());

        // drop_6 goes through UninstallActivity, which starts ACTION_DELETE for the package and
        // finishes.
        dragTo(6, R.id.drop_6);
        Intent uninstall = next();
        assertEquals(UninstallActivity.class.getName(), uninstall.getComponent().getClassName());
        UninstallActivity uninstaller = Robolectric.buildActivity(UninstallActivity.class, uninstall).setup().get();
        Intent delete = shadowOf(uninstaller).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + A, delete.getDataString());
        assertTrue(uninstaller.isFinishing());

        // drop_5 comes last because it removes Alpha from slot 6, which every earlier drag used;
        // Beta in slot 7 stays.
        dragTo(6, R.id.drop_5);
        assertEquals(Constants.TAG_EMPTY, homeList().get(6));
        assertEquals(Constants.TAG_EMPTY, slot(6).getTag());
        assertEquals(APP_B, homeList().get(7));
    }

    @Test
    public void hideAndLockDialogLocksUnlocksAndHides() {
        // Records the purchase so lock and hide run; without it the popup rows below show a
        // Premium feature alert instead.
        BillingClient.recordPurchaseForTest("orbit.prime.upgrade");
        // Alpha is placed in slot 8 as well as 6, so the hide step must clear both slots.
        Constants.addAppToHome(context, A, A + ".Main", true, 8, false);
        homeWithTwoApps();
        waitFor(() -> listed(A));
        // The first pass locks Alpha, the second unlocks it, and each click closes the dialog.
        for (boolean locked : new boolean[]{true, false}) {
            dragTo(6, R.id.drop_3);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.lock_app_text).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(locked, Constants.getLockedList(context).contains(A));
        }
        dragTo(6, R.id.drop_3);
        ShadowDialog.getLatestDialog().findViewById(R.id.hide_app_text).performClick();
        assertTrue(Constants.getHiddenAppsList(context).contains(A));
        assertEquals(Constants.TAG_EMPTY, homeList().get(6));
        assertEquals(Constants.TAG_EMPTY, homeList().get(8));
        assertEquals(APP_B, homeList().get(7));
        // Hiding also drops Alpha from the drawer list, which is polled because the list changes
        // after the click returns.
        waitFor(() -> !listed(A));
        assertTrue(listed(B));
    }

    @Test
    public void popupsShowShortcutsRowsAndSettingsSheet() throws Exception {
        homeWithTwoApps();
        // The shortcut is built under Alpha's package context and registered with the shadow
        // LauncherApps, so Alpha's popup lists "New note".
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context.createPackageContext(A, 0), "note")
                .setShortLabel("New note").setActivity(new ComponentName(A, A + ".Main")).setIntent(new Intent(Intent.ACTION_VIEW)).build();
        shadowOf(context.getSystemService(LauncherApps.class)).addDynamicShortcut(shortcut);
        longPress(slot(6));
        View home = MyPopUpWindow.popupWindowApp.getContentView();
        assertTrue(MyPopUpWindow.popupWindowApp.isShowing());
        assertNotNull(text(home, "Alpha"));
        assertNotNull(text(home, "New note"));
        // The home popup offers no uninstall row.
        assertNull(text(home, context.getString(R.string.uninstall_str)));

        waitFor(() -> listed(B));
        // Page 2 of the pager holds the drawer entry for Beta that the test long-clicks.
        MainActivity.viewPager.setCurrentItem(2);
        idle(500);
        View drawer = MainActivity.viewPager.getRootView();
        ((View) text(drawer, "Beta").getParent()).performLongClick();
        ViewGroup popup = (ViewGroup) MyPopUpWindow.popupWindowApp.getContentView();
        assertNotNull(text(popup, "Beta"));
        // The drawer popup has the opposite rows: uninstall but no remove.
        assertNull(text(popup, context.getString(R.string.remove_str)));
        assertNotNull(text(popup, context.getString(R.string.uninstall_str)));
        ((View) text(popup, context.getString(R.string.add_to_home)).getParent()).performClick();
        // Add to home takes the first free slot; in the default layout index 0 is passed over, so
        // with 6 and 7 taken Beta lands at 1.
        assertEquals(APP_B, homeList().get(1));
        assertEquals("Added to home", ShadowToast.getTextOfLatestToast());

        ViewGroup header = (ViewGroup) popup.getChildAt(0);
        // Child 3 of the popup header opens the app's settings sheet.
        header.getChildAt(3).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(text(sheet.getWindow().getDecorView(), "Beta"));
        ((View) text(sheet.getWindow().getDecorView(), context.getString(R.string.edit_app_icon)).getParent()).performClick();
        Intent edit = next();
        assertEquals(EditIconActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("ComponentInfo{" + B + "/" + B + ".Main}", edit.getStringExtra("compareString"));
        // Choosing a sheet row also closes the sheet.
        assertFalse(sheet.isShowing());

        // This test records no purchase, so both lock and hide stop at the Premium feature alert
        // and leave both lists empty.
        for (int row : new int[]{R.string.lock_str, R.string.hide_app_str}) {
            ((View) text(drawer, "Beta").getParent()).performLongClick();
            ((ViewGroup) ((ViewGroup) MyPopUpWindow.popupWindowApp.getContentView()).getChildAt(0)).getChildAt(3).performClick();
            sheet = ShadowDialog.getLatestDialog();
            ((View) text(sheet.getWindow().getDecorView(), context.getString(row)).getParent()).performClick();
            idle(300);
            assertEquals("Premium feature", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        assertTrue(Constants.getLockedList(context).isEmpty());
        assertTrue(Constants.getHiddenAppsList(context).isEmpty());
    }

    @Test
    public void changeAppFillsTheSlotAndEmptySlotOpensThePicker() {
        homeWithTwoApps();
        waitFor(() -> listed(B));
        dragTo(6, R.id.drop_2);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Gives the picker time to fill its list before Beta's row is looked up.
        idle(500);
        RecyclerView list = picker.findViewById(R.id.recyler_view);
        View row = (View) text(list, "Beta").getParent();
        ((CheckBox) row.findViewById(R.id.checkBox)).setChecked(true);
        // Checking the box replaces slot 6 with Beta; 1100 ms covers the delay before the list is
        // saved and the picker closes.
        idle(1100);
        assertEquals(APP_B, homeList().get(6));
        assertFalse(picker.isShowing());

        View container = activity.findViewById(R.id.first_time_container);
        assertEquals(View.GONE, container.getVisibility());
        // A long click on an empty slot opens the add-apps fragment in first_time_container,
        // visible within 1600 ms.
        slot(8).performLongClick();
        idle(1600);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("add_apps_fragment") instanceof AddAppsFragment);
    }

    @Test
    public void addAppToHomeTakesGivenSlotElseFirstFreeOneAndRefusesFullGrid() {
        // Needs no running launcher: addAppToHome works on the saved list alone, which always has
        // 25 entries.
        Constants.addAppToHome(context, A, A + ".Main", true, 12, true);
        assertEquals(25, homeList().size());
        assertEquals(APP_A, homeList().get(12));
        // With false the given index is ignored and the first free slot is used; in the default
        // layout that is 1, not 0.
        Constants.addAppToHome(context, B, B + ".Main", false, 0, true);
        assertEquals(APP_B, homeList().get(1));
        assertEquals("Added to home", ShadowToast.getTextOfLatestToast());

        Constants.setHomeLayoutString(context, "Circle");
        // In the Circle layout index 0 counts as a slot, so the same call fills 0.
        Constants.addAppToHome(context, B, B + ".Main", false, 0, true);
        assertEquals(APP_B, homeList().get(0));

        ArrayList<String> full = new ArrayList<>(Collections.nCopies(25, APP_A));
        new ArrayHelper(context).saveArray("home_apps_list", full);
        // With all 25 entries taken the list is left as it was and a toast reports it.
        Constants.addAppToHome(context, B, B + ".Main", false, 0, true);
        assertEquals(full, homeList());
        assertEquals("No free place on the home screen", ShadowToast.getTextOfLatestToast());
    }

    /** Resources of the installed icon pack: its appfilter maps Alpha and Beta to two drawables. */
    class PackResources extends Resources {
        PackResources() {
            super(context.getAssets(), context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
        }

        @Override
        public int getIdentifier(String name, String type, String pkg) {
            // Maps "appfilter" to a fixed id and the two drawable names to real drawables of the
            // app; any other name gets 0, the not-found value of Resources.getIdentifier.
            return name.equals("appfilter") ? 1 : name.equals("pack_alpha") ? R.drawable.launcher_icon : name.equals("pack_beta") ? R.drawable.cross_icon : 0;
        }

        @Override
        public XmlResourceParser getXml(int id) {
            // The id is ignored: every request gets an appfilter document in the icon pack format,
            // mapping each app's ComponentInfo string to a drawable name.
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(new StringReader("<resources><item component=\"ComponentInfo{" + A + "/" + A + ".Main}\" drawable=\"pack_alpha\"/>"
                        + "<item component=\"ComponentInfo{" + B + "/" + B + ".Main}\" drawable=\"pack_beta\"/></resources>"));
                // The proxy answers each XmlResourceParser call by invoking the XmlPullParser
                // method of the same name and parameter types on the string-backed parser.
                return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{XmlResourceParser.class},
                        (proxy, method, args) -> XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args));
            } catch (Exception e) {
                // Rethrown as AssertionError so a failure here fails the test.
                throw new AssertionError(e);
            }
        }
    }

    private static int homeIcon() {
        // The resource id Robolectric records for the drawable shown in slot 6.
        return shadowOf(((ImageView) slot(6).getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void iconPackAndCustomIconChangeTheHomeIcon() {
        installApp(PACK, "Round Pack", 500);
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName theme = new ComponentName(PACK, PACK + ".Theme");
        pm.addActivityIfNotPresent(theme);
        // An activity with the org.adw.launcher.THEMES filter is what makes the package show up as
        // an icon pack.
        pm.addIntentFilterForActivity(theme, new IntentFilter("org.adw.launcher.THEMES"));
        ShadowPackageManager.resources.put(PACK, new PackResources());
        homeWithTwoApps();
        // Before a pack is chosen, slot 6 does not show the pack's Alpha drawable.
        assertFalse(homeIcon() == R.drawable.launcher_icon);

        Intent packs = fromSettings(R.string.icon_packs);
        IconPackActivity packPage = Robolectric.buildActivity(IconPackActivity.class, packs).setup().get();
        assertNotNull(text(packPage.getWindow().getDecorView(), context.getString(R.string.acts_default_icons)));
        ((View) text(packPage.getWindow().getDecorView(), "Round Pack").getParent()).performClick();
        assertEquals(PACK, Constants.getIconPackStr(context));
        assertTrue(packPage.isFinishing());
        idle(100);
        assertEquals(R.drawable.launcher_icon, homeIcon());

        dragTo(6, R.id.drop_1);
        Intent editIntent = next();
        // One EditIconActivity per pass from the same intent. Grid child 1 is pack_beta, stored as
        // PACK//pack_beta and shown as cross_icon; reset stores "" and brings back the pack's
        // launcher_icon.
        for (boolean reset : new boolean[]{false, true}) {
            EditIconActivity edit = Robolectric.buildActivity(EditIconActivity.class, editIntent).setup().get();
            RecyclerView grid = edit.findViewById(R.id.acts_icon_grid);
            // The grid lists the pack's two drawables, so two children mean it has loaded.
            waitFor(() -> grid.getChildCount() == 2);
            (reset ? edit.findViewById(R.id.acts_reset) : grid.getChildAt(1)).performClick();
            assertTrue(edit.isFinishing());
            idle(100);
            assertEquals(reset ? "" : PACK + "//pack_beta", Constants.getCustomIcon(context, editIntent.getStringExtra("compareString")));
            assertEquals(reset ? R.drawable.launcher_icon : R.drawable.cross_icon, homeIcon());
        }
    }

    @Test
    public void notificationBadgesFollowTheServiceAndTheirSettings() {
        homeWithTwoApps();
        MyNotificationService service = Robolectric.buildService(MyNotificationService.class).create().get();
        shadowOf(service).addActiveNotification(A, 1, new Notification());
        // Called with null: the badge follows the service's active notifications, not the
        // argument.
        service.onNotificationPosted(null);
        idle(100);
        View badge = slot(6).findViewWithTag("home_noti_icon");
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Badge width is a percentage of 720: 4 percent gives 720 * 4 / 100 = 28 px.
        assertEquals(720 * 4 / 100, badge.getLayoutParams().width);
        assertEquals(View.GONE, slot(7).findViewWithTag("home_noti_icon").getVisibility());

        ActivityController<UnreadNotificationBadge> controller = Robolectric.buildActivity(UnreadNotificationBadge.class, fromSettings(R.string.notification_badge_text)).setup();
        UnreadNotificationBadge page = controller.get();
        View access = page.findViewById(R.id.acts_access_text);
        // The access row stays visible until the listener is enabled; after the secure setting is
        // written, pause and resume hide it.
        assertEquals(View.VISIBLE, access.getVisibility());
        access.performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(context, MyNotificationService.class).flattenToString());
        controller.pause().resume();
        assertEquals(View.GONE, access.getVisibility());

        SeekBar size = page.findViewById(R.id.acts_size_seek);
        // Progress 6 gives 8 percent, 720 * 8 / 100 = 57 px with integer division, and look 3 a
        // rectangle badge.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 6, true);
        ((RadioGroup) page.findViewById(R.id.acts_look_group)).check(R.id.acts_look_3);
        idle(100);
        badge = slot(6).findViewWithTag("home_noti_icon");
        assertEquals(720 * 8 / 100, badge.getLayoutParams().width);
        assertEquals(GradientDrawable.RECTANGLE, ((GradientDrawable) badge.getBackground()).getShape());
        ((Switch) page.findViewById(R.id.acts_badge_switch)).setChecked(false);
        idle(100);
        assertEquals("off", Constants.isNotification(context));
        assertEquals(View.GONE, slot(6).findViewWithTag("home_noti_icon").getVisibility());

        service.cancelAllNotifications();
        service.onNotificationRemoved(null);
        // After the notifications are removed, the service's count list is empty.
        assertTrue(MyNotificationService.notiCountsList.isEmpty());
    }
}
