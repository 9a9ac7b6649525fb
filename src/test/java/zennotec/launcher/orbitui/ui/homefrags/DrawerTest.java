/*
 * Exercises the drawer page of the home pager, its category pages, and the hidden-app and
 * locked-app pages under Robolectric. Tests install fake apps, start home and wait until
 * AllAppsFrag.allAppsList holds the expected count. They then drive the UI by finding TextViews by
 * label and clicking their parents, and read results from that static list, the popup in
 * MyPopUpWindow and the lists stored through ArrayHelper. Drags are simulated by dispatching
 * DragEvents at the window root, and credential checks are answered by returning RESULT_OK to the
 * page that asked. Helpers idle the looper for fixed times, so each test's steps depend on their
 * order.
 */
package zennotec.launcher.orbitui.ui.homefrags;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zennotec.launcher.orbitui.LauncherTest;
import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.HiddenAppsActivity;
import zennotec.launcher.orbitui.ui.MainActivity;
import zennotec.launcher.orbitui.ui.PInfo;
import zennotec.launcher.orbitui.ui.SettingsPage;
import zennotec.launcher.orbitui.ui.customs.ArrayHelper;
import zennotec.launcher.orbitui.ui.customs.LockedAppsActivity;
import zennotec.launcher.orbitui.ui.customs.MyBroadcast;
import zennotec.launcher.orbitui.ui.customs.MyPopUpWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends LauncherTest {

    /** Drawer labels in order, leaving out the launcher itself (PInfo lists its LAUNCHER activity too). */
    private static List<String> listed() {
        List<String> names = new ArrayList<>();
        // Reads the static list rather than the views, so it follows the loaded data even for rows
        // not yet laid out.
        for (PInfo p : AllAppsFrag.allAppsList) {
            if (!p.getPname().equals("zennotec.launcher.orbitui")) names.add(p.getAppname());
        }
        return names;
    }

    /** Labels of the drawer rows on screen, top to bottom, leaving out the launcher itself. */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        ViewGroup rows = drawer().findViewById(R.id.fr1_recycler_view);
        // Only rows the RecyclerView has laid out are children, so this matches listed() only
        // while every row fits on screen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.fr1_app_name)).getText().toString());
        }
        // Rows carry no package name, so the launcher's row is dropped by its label;
        // List.remove(Object) drops only the first match.
        names.remove(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        return names;
    }

    private void startWith(int apps) {
        startHome();
        // apps counts only the installed fake apps, since listed() leaves out the launcher.
        waitFor(() -> listed().size() == apps);
    }

    private static TextView find(View root, String text) {
        // Depth-first search for the first TextView whose text equals text exactly; it returns
        // null when none does, so callers that use the result straight away throw on a missing
        // label.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(View root, String text) {
        ((View) find(root, text).getParent()).performClick();
        idle(300);
    }

    private static AllAppsFrag drawerFragment() {
        // The drawer is page 2 of the pager adapter; the cast throws if another fragment sits
        // there.
        return (AllAppsFrag) ((MainActivity.MyAdapter) MainActivity.viewPager.getAdapter()).getItem(2);
    }

    private View drawer() {
        return drawerFragment().getView();
    }

    /** The grid of the category page shown over the drawer. */
    private static ViewGroup flowLay() {
        // If no child fragment holds the CATEGORY_CONTAINER tag, the lookup gives null and getView
        // throws.
        return ((CategoryContainer) drawerFragment().getChildFragmentManager().findFragmentByTag("CATEGORY_CONTAINER")).getView().findViewById(R.id.flowLay);
    }

    private View drawerRow(String label) {
        return (View) find(drawer().findViewById(R.id.fr1_recycler_view), label).getParent();
    }

    private static View popup() {
        // Asserts the shared popup is showing before returning its content, so a step that failed
        // to open it fails here instead of searching a stale view.
        assertTrue(MyPopUpWindow.popupWindowApp.isShowing());
        return MyPopUpWindow.popupWindowApp.getContentView();
    }

    /** The activity that {@code action} starts. */
    private Intent started(Runnable action) {
        // Earlier recorded starts are cleared first, so the result is the first activity the
        // action started, or null if it started none.
        shadowOf(activity).clearNextStartedActivities();
        action.run();
        idle(400);
        return shadowOf(activity).getNextStartedActivity();
    }

    private ArrayList<String> stored(String key) {
        return new ArrayHelper(context).getArray(key);
    }

    private void secureKeyguard() {
        // Both the keyguard and the device are marked secure, so the credential path is taken
        // whichever of the two a page checks.
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
    }

    /** Answers the device-credential request of a page with RESULT_OK. */
    private static void confirmCredential(Activity page) {
        // Takes the oldest pending start-for-result, checks that it is the credential request,
        // clears the recorded starts so later reads see only what the result triggers, and answers
        // RESULT_OK on the same intent.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, request.intent.getAction());
        shadowOf(page).clearNextStartedActivities();
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle(100);
    }

    /** What the system sends to the home window while a held cell is dragged: the actions at point {@code at}. */
    private void drag(View dragged, int[] at, int... actions) {
        for (int action : actions) {
            // The point is 10 px inside the target's top-left corner so it lands on the target,
            // and the local state is the dragged view.
            DragEvent event = DragEventBuilder.newBuilder().setAction(action).setLocalState(dragged).setX(at[0] + 10).setY(at[1] + 10).build();
            // The event is handed to the parent of the decor view through its dispatchDragEvent
            // method, called by reflection, so it is routed down through the window as a system
            // drag would be.
            ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getParent(), "dispatchDragEvent",
                    ReflectionHelpers.ClassParameter.from(DragEvent.class, event));
            idle(100);
        }
    }

    private static void touch(View view, int action) {
        // Sends a synthetic touch at (1, 1) straight to the view, not through its parents.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    @Test
    public void drawerListsAppsWithIndexLaunchesOnTapAndOpensPopupOnLongPress() {
        // Install times run in a different order from the labels, so the two sort modes give
        // different lists, and the lowercase label checks that sorting ignores case.
        installApp("com.example.zeta", "zeta", 3000);
        installApp("com.example.alpha", "Alpha", 1000);
        installApp("com.example.mid", "Mid", 2000);
        startWith(3);

        assertEquals(Arrays.asList("Alpha", "Mid", "zeta"), listed());
        RecyclerView list = drawer().findViewById(R.id.fr1_recycler_view);
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        List<Object> sections = Arrays.asList(index.getSections());
        assertTrue(sections.containsAll(Arrays.asList("A", "M", "Z")));
        // The section index points into the same order as allAppsList, so section M maps to
        // position 1, Mid.
        assertEquals("Mid", AllAppsFrag.allAppsList.get(index.getPositionForSection(sections.indexOf("M"))).getAppname());

        // A tap launches the app's main activity by package and class.
        assertEquals(new ComponentName("com.example.mid", "com.example.mid.Main"), started(() -> drawerRow("Mid").performClick()).getComponent());
        drawerRow("Mid").performLongClick();
        assertNotNull(find(popup(), "Mid"));
    }

    @Test
    public void sortMenuSortsByInstallDateOrNameAndOpensHiddenApps() {
        installApp("com.example.zeta", "zeta", 3000);
        installApp("com.example.alpha", "Alpha", 1000);
        installApp("com.example.mid", "Mid", 2000);
        startWith(3);

        AllAppsFrag.editAllAppsPage.performClick();
        // Last installed stores false and sorts newest first: 3000, 2000, 1000 gives zeta, Mid,
        // Alpha.
        click(popup(), "Last installed");
        assertFalse(Constants.isAlphaOrDate(context));
        assertEquals(Arrays.asList("zeta", "Mid", "Alpha"), listed());
        // The rows on screen follow the new order too, not only the list.
        assertEquals(listed(), shown());
        assertFalse(MyPopUpWindow.popupWindowApp.isShowing());

        AllAppsFrag.editAllAppsPage.performClick();
        click(popup(), "Alphabetic order");
        assertTrue(Constants.isAlphaOrDate(context));
        assertEquals(Arrays.asList("Alpha", "Mid", "zeta"), listed());
        assertEquals(listed(), shown());

        AllAppsFrag.editAllAppsPage.performClick();
        // The third entry of the same menu starts HiddenAppsActivity.
        assertEquals(HiddenAppsActivity.class.getName(), started(() -> click(popup(), "Hidden apps")).getComponent().getClassName());
    }

    @Test
    public void sortOrdersOfALoad() {
        installApp("com.example.beta", "beta", 1000);
        installApp("com.example.alpha", "Alpha", 3000);
        installApp("com.example.gamma", "Gamma", 2000);
        // The date order is stored before home starts, so the first load already uses it.
        Constants.setAlphaOrDate(context, false);
        startWith(3);
        // Newest first: Alpha 3000, Gamma 2000, beta 1000.
        assertEquals(Arrays.asList("Alpha", "Gamma", "beta"), listed());

        Constants.setAlphaOrDate(context, true);
        // After the preference changes the test sends the reload broadcast and waits for the
        // case-insensitive name order, which puts beta before Gamma.
        MyBroadcast.reloadAllApps(context);
        waitFor(() -> listed().equals(Arrays.asList("Alpha", "beta", "Gamma")));
    }

    @Test
    public void categoriesAreAddedFromPresetOrTypedNameAndShownOverTheList() {
        // Two of these packages are in the Social preset and Alpha is not, which the seeded grid
        // below depends on.
        installApp("com.whatsapp", "WhatsApp", 1000);
        installApp("com.instagram.android", "Instagram", 2000);
        installApp("com.example.alpha", "Alpha", 3000);
        startWith(3);
        // Shows the drawer page before its views are searched.
        MainActivity.viewPager.setCurrentItem(2, false);
        View chips = drawer().findViewById(R.id.fr1_category_chips);

        AllAppsFrag.util_apps_showcase.performClick();
        click(popup(), "Categories");
        // Picking a preset in the Categories dialog adds it at once, with no further dialog.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Social");
        AllAppsFrag.util_apps_showcase.performClick();
        click(popup(), "Categories");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "New collection");
        View nameDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) ((ViewGroup) find(nameDialog, "Add collection").getParent()).getChildAt(0)).setText("Work");
        find(nameDialog, "Add collection").performClick();
        idle(300);
        // Categories are stored under categories_list in the order they were added.
        assertEquals(Arrays.asList("Social", "Work"), stored("categories_list"));
        assertNotNull(find(chips, "Work"));

        find(chips, "Social").performClick();
        idle(300);
        // Opening a chip shows the category page and hides the app list under it.
        assertEquals(View.VISIBLE, AllAppsFrag.cat_container.getVisibility());
        assertEquals(View.GONE, drawer().findViewById(R.id.fr1_recycler_view).getVisibility());
        assertEquals("Social", ((TextView) AllAppsFrag.cat_container.findViewById(R.id.cat_name)).getText().toString());
        // seeded from social.txt: the installed apps of that list, in drawer order
        assertEquals(2, flowLay().getChildCount());
        assertNotNull(find(flowLay(), "Instagram"));
        assertNotNull(find(flowLay(), "WhatsApp"));
        // The seeded apps are also written to the list stored under the category's name.
        assertEquals(2, stored("Social").size());

        // Back closes the category page and brings the list back, instead of leaving the drawer.
        activity.onBackPressed();
        assertEquals(View.GONE, AllAppsFrag.cat_container.getVisibility());
        assertEquals(View.VISIBLE, drawer().findViewById(R.id.fr1_recycler_view).getVisibility());
    }

    private void openCategory(String name) {
        MainActivity.viewPager.setCurrentItem(2, false);
        // Adds the category straight to storage and sends the reload so its chip appears; in these
        // tests Social comes seeded with the installed apps of its preset.
        Constants.addNewCategory(context, name);
        MyBroadcast.reloadCategoryPage(context);
        idle(100);
        find(drawer().findViewById(R.id.fr1_category_chips), name).performClick();
        idle(300);
    }

    /** Holds the first category cell and releases it at {@code at}, then Remove in its popup (after the 3 s auto-close of the last popup). */
    private void removeFirstCategoryCell(int[] at) {
        // Waits out the 3 s after which the last popup closes on its own, so the hold below opens
        // a new one.
        idle(3000);
        View cell = flowLay().getChildAt(0);
        touch(cell, MotionEvent.ACTION_DOWN);
        idle(600);
        // Only ACTION_DRAG_ENDED is sent, so no cell is dropped on another and the order stays as
        // it was before Remove.
        drag(cell, at, DragEvent.ACTION_DRAG_ENDED);
        click(popup(), "Remove");
    }

    @Test
    public void categoryPageLaunchesReordersAndRemovesApps() {
        installApp("com.whatsapp", "WhatsApp", 1000);
        installApp("com.instagram.android", "Instagram", 2000);
        startWith(2);
        openCategory("Social");
        View first = flowLay().getChildAt(0);
        View second = flowLay().getChildAt(1);
        // Cells follow drawer order, so the alphabetically first app is cell 0.
        assertNotNull(find(first, "Instagram"));

        // A quick down and up on a cell launches its app.
        assertEquals("com.instagram.android", started(() -> {
            touch(first, MotionEvent.ACTION_DOWN);
            touch(first, MotionEvent.ACTION_UP);
        }).getComponent().getPackageName());

        // hold: the app popup opens and the cell is dragged onto the second one
        touch(first, MotionEvent.ACTION_DOWN);
        // 600 ms is longer than the hold the cell needs, so the popup has opened by now.
        idle(600);
        assertNotNull(find(popup(), "Remove"));
        int[] at = new int[2];
        second.getLocationInWindow(at);
        // Start, drop on the second cell and end: the stored entries swap, so index 0 now holds
        // the other app.
        drag(first, at, DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED);
        assertTrue(stored("Social").get(0).contains("com.whatsapp"));
        assertNotNull(find(flowLay().getChildAt(0), "WhatsApp"));

        // hold and release, then Remove in the popup, for both apps
        for (int i = 0; i < 2; i++) {
            // Each pass removes whatever is cell 0, so two passes empty the category.
            removeFirstCategoryCell(at);
        }
        assertEquals(0, stored("Social").size());
        assertEquals(0, flowLay().getChildCount());
        // An empty category shows its no-apps text.
        assertEquals(View.VISIBLE, AllAppsFrag.cat_container.findViewById(R.id.no_apps).getVisibility());
    }

    @Test
    public void categoryPageAddsAppsOnceAndDeletesTheCategory() {
        installApp("com.whatsapp", "WhatsApp", 1000);
        installApp("com.example.alpha", "Alpha", 2000);
        startWith(2);
        openCategory("Social");
        // Only one installed app is in the Social preset, so the grid starts with one cell.
        assertEquals(1, flowLay().getChildCount());

        AllAppsFrag.cat_container.findViewById(R.id.cat_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_apps_lay).performClick();
        idle(300);
        Dialog select = ShadowDialog.getLatestDialog();
        // Checks a new app and one already in the category; a stored count of 2 afterwards shows
        // the app already there is not added again.
        for (String app : new String[]{"Alpha", "WhatsApp"}) {
            ((CheckBox) ((ViewGroup) find(select.findViewById(R.id.recyler_view), app).getParent()).findViewById(R.id.checkBox)).setChecked(true);
        }
        select.findViewById(R.id.save_button).performClick();
        idle(300);
        assertEquals(2, stored("Social").size());
        assertEquals(2, flowLay().getChildCount());
        assertNotNull(find(flowLay(), "Alpha"));

        AllAppsFrag.cat_container.findViewById(R.id.cat_options).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_category_lay).performClick();
        // Delete asks for confirmation, and okay_button removes both the category name and its
        // stored list.
        ShadowDialog.getLatestDialog().findViewById(R.id.okay_button).performClick();
        idle(300);
        assertTrue(stored("categories_list").isEmpty());
        assertTrue(stored("Social").isEmpty());
        assertNull(find(drawer().findViewById(R.id.fr1_category_chips), "Social"));
        // Deleting the open category also closes its page.
        assertEquals(View.GONE, AllAppsFrag.cat_container.getVisibility());
    }

    @Test
    public void appListChangesRebuildTheListAndFirstLaunchSeedsHome() {
        installApp("com.whatsapp", "WhatsApp", 1000);
        installApp("com.example.alpha", "Alpha", 2000);
        startWith(2);
        // An extra idle lets first-launch seeding finish before the flag and the home list are
        // read.
        idle(1500);
        assertFalse(Constants.isFirstTimeLaunch(context));
        // Home entries join the package and the activity with //; the test expects the preset app
        // on home and Alpha not.
        assertTrue(stored("home_apps_list").toString().contains("com.whatsapp//com.whatsapp.Main"));
        assertFalse(stored("home_apps_list").toString().contains("com.example.alpha"));

        installApp("com.example.newer", "Newer", 3000);
        MyBroadcast.reloadAllApps(context);
        waitFor(() -> listed().contains("Newer"));
        // Waits for loading to finish so the removal below does not overlap a load still running.
        waitFor(() -> PInfo.isAppReady);
        ComponentName alpha = new ComponentName("com.example.alpha", "com.example.alpha.Main");
        shadowOf(context.getPackageManager()).clearIntentFilterForActivity(alpha);
        shadowOf(context.getPackageManager()).removeActivity(alpha);
        // The activity, its intent filter and the package are all removed from the shadow package
        // manager before the redoPinfo broadcast, after which the test waits for Alpha to leave
        // the list.
        shadowOf(context.getPackageManager()).removePackage("com.example.alpha");
        MyBroadcast.redoPinfo(context);
        waitFor(() -> !listed().contains("Alpha"));
    }

    @Test
    public void hiddenAppIsSkippedInCategoryAndKeptByDragAndRemove() {
        installApp("com.whatsapp", "WhatsApp", 1000);
        installApp("com.instagram.android", "Instagram", 2000);
        installApp("com.snapchat.android", "Snapchat", 3000);
        // Hidden before home starts, so three apps are installed but the drawer lists two.
        Constants.addAppTohiddenList(context, "com.whatsapp");
        startWith(2);
        assertFalse(listed().contains("WhatsApp"));
        // Each entry is APP_PACK followed by package, activity class and label, joined with //.
        new ArrayHelper(context).saveArray("Social", new ArrayList<>(Arrays.asList(
                "APP_PACK//com.whatsapp//com.whatsapp.Main//WhatsApp",
                "APP_PACK//com.instagram.android//com.instagram.android.Main//Instagram",
                "APP_PACK//com.snapchat.android//com.snapchat.android.Main//Snapchat")));
        openCategory("Social");
        // The hidden entry stays stored but gets no cell, so three entries show as two cells.
        assertEquals(2, flowLay().getChildCount());
        View instagram = flowLay().getChildAt(0);
        assertNotNull(find(instagram, "Instagram"));

        // Instagram dragged onto Snapchat: the two swap and the hidden app stays stored
        touch(instagram, MotionEvent.ACTION_DOWN);
        idle(600);
        int[] at = new int[2];
        flowLay().getChildAt(1).getLocationInWindow(at);
        // The drop swaps the stored entries of the two visible cells at indexes 1 and 2, while the
        // hidden entry keeps index 0.
        drag(instagram, at, DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED);
        assertEquals(3, stored("Social").size());
        assertTrue(stored("Social").get(0).contains("com.whatsapp"));
        assertTrue(stored("Social").get(1).contains("com.snapchat.android"));

        // Remove in the popup of the first cell (now Snapchat) removes Snapchat
        removeFirstCategoryCell(at);
        // Remove takes out only the visible first cell's entry, so the hidden one stays at index 0
        // and one cell is left.
        assertEquals(2, stored("Social").size());
        assertTrue(stored("Social").get(0).contains("com.whatsapp"));
        assertEquals(1, flowLay().getChildCount());
        assertNotNull(find(flowLay(), "Instagram"));
    }

    @Test
    public void twoCategoryPagesKeepTheirOwnListsAndGridsAndLetGoAtDestroy() {
        installApp("com.whatsapp", "WhatsApp", 1000);
        installApp("com.instagram.android", "Instagram", 2000);
        installApp("com.example.alpha", "Alpha", 3000);
        String whatsApp = "APP_PACK//com.whatsapp//com.whatsapp.Main//WhatsApp";
        String instagram = "APP_PACK//com.instagram.android//com.instagram.android.Main//Instagram";
        String alpha = "APP_PACK//com.example.alpha//com.example.alpha.Main//Alpha";
        new ArrayHelper(context).saveArray("Social", new ArrayList<>(Arrays.asList(whatsApp, instagram)));
        new ArrayHelper(context).saveArray("Work", new ArrayList<>(Arrays.asList(alpha)));
        // The two pages sit in a plain FragmentActivity, away from the drawer, so each shows only
        // the list named by its param argument.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        CategoryContainer[] pages = {new CategoryContainer(), new CategoryContainer()};
        String[] names = {"Social", "Work"};
        for (int i = 0; i < 2; i++) {
            Bundle args = new Bundle();
            args.putString("param", names[i]);
            pages[i].setArguments(args);
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, pages[i]).commitNow();
        }
        ViewGroup social = pages[0].getView().findViewById(R.id.flowLay);
        ViewGroup work = pages[1].getView().findViewById(R.id.flowLay);

        // A reload redraws each page from its own list.
        new ArrayHelper(context).saveArray("Social", new ArrayList<>(Arrays.asList(instagram, whatsApp)));
        // One reload broadcast redraws both pages, each from its own stored list.
        MyBroadcast.reloadCategoryCurrentPage(context);
        idle(100);
        assertNotNull(find(social.getChildAt(0), "Instagram"));
        assertEquals(1, work.getChildCount());

        // Social's first cell dropped on its second: Social's entries swap, Work stays.
        View first = social.getChildAt(0);
        first.setTag("CAT_DRAG_VIEW");
        // onDrag is called directly with a drop whose local state is the tagged first cell, so the
        // swap is tested without dispatching through the window.
        pages[0].onDrag(social.getChildAt(1), DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(first).build());
        assertEquals(Arrays.asList(whatsApp, instagram), stored("Social"));
        assertEquals(Arrays.asList(alpha), stored("Work"));
        assertNotNull(find(social.getChildAt(0), "WhatsApp"));

        // Hold Social's first cell, then Remove in its popup: WhatsApp leaves Social, Work stays.
        touch(social.getChildAt(0), MotionEvent.ACTION_DOWN);
        idle(600);
        click(popup(), "Remove");
        assertEquals(Arrays.asList(instagram), stored("Social"));
        assertEquals(Arrays.asList(alpha), stored("Work"));

        // Once the host is destroyed nothing receives reload_page, so sendBroadcast returns false,
        // which shows that both pages let go of their receivers.
        host.pause().stop().destroy();
        assertFalse(LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("reload_page")));
    }

    @Test
    public void hidingIsPremiumAndHiddenAppsPageUnhidesBehindTheCredential() {
        installApp("com.example.alpha", "Alpha", 1000);
        installApp("com.example.beta", "Beta", 2000);
        startWith(2);

        // The unpaid pass should bring up the premium dialog and hide nothing; the paid pass hides
        // Alpha.
        for (boolean paid : new boolean[]{false, true}) {
            Constants.setItemPurchased(context, paid);
            drawerRow("Alpha").performLongClick();
            ((ViewGroup) ((ViewGroup) popup()).getChildAt(0)).getChildAt(3).performClick();
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Hide apps");
        }
        assertEquals("Premium feature", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(Arrays.asList("com.example.alpha"), Constants.getHiddenAppsList(context));
        // The drawer list drops the hidden app without a restart.
        waitFor(() -> listed().equals(Arrays.asList("Beta")));

        AllAppsFrag.editAllAppsPage.performClick();
        Intent hiddenPage = started(() -> click(popup(), "Hidden apps"));
        // without a screen lock the page lists the hidden apps at once
        assertNotNull(find(Robolectric.buildActivity(HiddenAppsActivity.class, hiddenPage).setup().get().findViewById(R.id.flow_lay), "Alpha"));
        // With a secure lock the page shows no rows until the credential request is answered.
        secureKeyguard();
        HiddenAppsActivity page = Robolectric.buildActivity(HiddenAppsActivity.class, hiddenPage).setup().get();
        ViewGroup rows = page.findViewById(R.id.flow_lay);
        assertEquals(0, rows.getChildCount());
        confirmCredential(page);
        assertNotNull(find(rows, "Alpha"));
        ((ViewGroup) rows.getChildAt(0)).getChildAt(2).performClick();
        idle(700);
        assertTrue(Constants.getHiddenAppsList(context).isEmpty());
        // With no hidden apps left, the page shows its empty text.
        assertEquals(View.VISIBLE, page.findViewById(R.id.textView2).getVisibility());
        page.findViewById(R.id.back_arrow).performClick();
        // Going back brings Alpha back into the drawer list.
        waitFor(() -> listed().equals(Arrays.asList("Alpha", "Beta")));
    }

    @Test
    public void lockedAppsPageFromSettingsUnlocksBehindTheCredentialAndLockedAppLaunchesAfterIt() {
        installApp("com.example.alpha", "Alpha", 1000);
        Constants.addApptoLock(context, "com.example.alpha");
        secureKeyguard();
        // The lock is stored and the keyguard made secure before home starts, so the first tap
        // already meets the lock.
        startWith(1);

        // A tap on a locked app starts LockedAppsActivity as a gate instead of the app.
        Intent launch = started(() -> drawerRow("Alpha").performClick());
        assertEquals(LockedAppsActivity.class.getName(), launch.getComponent().getClassName());
        LockedAppsActivity gate = Robolectric.buildActivity(LockedAppsActivity.class, launch).setup().get();
        confirmCredential(gate);
        assertEquals(new ComponentName("com.example.alpha", "com.example.alpha.Main"), shadowOf(gate).getNextStartedActivity().getComponent());
        // After RESULT_OK the gate starts the app and finishes itself.
        assertTrue(gate.isFinishing());

        // util_4 on the home screen opens the settings page.
        Intent settingsPage = started(() -> activity.findViewById(R.id.util_4).performClick());
        SettingsPage settings = Robolectric.buildActivity(SettingsPage.class, settingsPage).setup().get();
        Intent lockerPage = started(() -> click(settings.getWindow().getDecorView(), "App locker"));
        LockedAppsActivity page = Robolectric.buildActivity(LockedAppsActivity.class, lockerPage).setup().get();
        ViewGroup rows = page.findViewById(R.id.acts_list);
        // Like the hidden-apps page, the locker page lists nothing until the credential is
        // confirmed.
        assertEquals(0, rows.getChildCount());
        confirmCredential(page);
        assertNotNull(find(rows, "Alpha"));
        ((ViewGroup) rows.getChildAt(0)).getChildAt(2).performClick();
        assertTrue(Constants.getLockedList(context).isEmpty());
        assertEquals(View.VISIBLE, page.findViewById(R.id.acts_empty_text).getVisibility());
    }
}
