/*
 * Drives the launcher's home screen under Robolectric to check the widget page and the top widget
 * end to end: adding, binding, reordering, resizing and removing app widgets, the clock and date,
 * the weather panel, and the RAM, storage and battery gauges. Each test starts the home activity
 * with the inherited startHome, then acts through the app's own click handlers and broadcasts.
 * Results are read from views, from static fields of WidgetPage, TopWidgetOne, HomeFragment and
 * Constants, and from the list ArrayHelper stores under WidgetPage.widgetPageList. After each
 * action the tests call idle or waitFor before asserting.
 */
package zennotec.launcher.orbitui.ui.orbitwidgets;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import zennotec.launcher.orbitui.LauncherTest;
import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.StubServerProcess;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.MainActivity;
import zennotec.launcher.orbitui.ui.MyApplication;
import zennotec.launcher.orbitui.ui.SettingsPage;
import zennotec.launcher.orbitui.ui.customs.ArrayHelper;
import zennotec.launcher.orbitui.ui.homefrags.AllAppsFrag;
import zennotec.launcher.orbitui.ui.homefrags.HomeFragment;
import zennotec.launcher.orbitui.ui.homefrags.WidgetPage;
import zennotec.launcher.orbitui.ui.widgets.WidgetView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inherits context, activity, controller, startHome, installApp, idle and waitFor from
 * LauncherTest; the helpers below share no state of their own and only reach into the running home
 * screen.
 */
public class WidgetsTest extends LauncherTest {

    /** The Geocoder the app creates for a GPS fix answers Tokyo (ShadowGeocoder's answer is per instance). */
    @Implements(Geocoder.class)
    public static class TokyoGeocoder {
        /**
         * While this shadow is active, Robolectric routes every Geocoder.getFromLocation call
         * here, so any coordinates yield one UK-locale address whose locality is Tokyo; max is
         * ignored.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.UK);
            address.setLocality("Tokyo");
            return Collections.singletonList(address);
        }
    }

    /**
     * Registers one installed provider per label, packaged as com.example plus the lowercased
     * label, so "Notes" becomes com.example.notes, with the label as its non-localized name.
     * Returns the shadow so a test can then allow or forbid binding or add bound widgets; with no
     * labels it only returns the shadow.
     */
    private ShadowAppWidgetManager widgetManager(String... labels) {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(context));
        for (String label : labels) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName("com.example." + label.toLowerCase(), "W");
            info.providerInfo = new ActivityInfo();
            info.providerInfo.nonLocalizedLabel = label;
            info.providerInfo.applicationInfo = context.getApplicationInfo();
            manager.addInstalledProvider(info);
        }
        return manager;
    }

    /**
     * Item 0 of the main pager's adapter holds the widget page views that every lookup below
     * starts from; getView gives null before the fragment has a view.
     */
    private View page() {
        return ((MainActivity.MyAdapter) MainActivity.viewPager.getAdapter()).getItem(0).getView();
    }

    /** Opens the widget page menu and taps item 0 (add widget) or 1 (edit widgets). */
    private void menu(int item) {
        // This tap fills WidgetPage.popupWindowApp; the pause comes before its content view's
        // children are read.
        page().findViewById(R.id.utils_click_lay).performClick();
        idle(400);
        ((ViewGroup) WidgetPage.popupWindowApp.getContentView()).getChildAt(item).performClick();
        idle(500);
    }

    /**
     * Clicks a row of the latest dialog's main_container. Rows need not follow the order providers
     * were registered: with Notes then Agenda, row 0 shows Agenda and row 1 binds Notes.
     */
    private void pickWidget(int row) {
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.main_container);
        rows.getChildAt(row).performClick();
        idle(500);
    }

    /**
     * Entries read back have the form TAG_WIDGET//id, optionally followed by //size such as
     * //large, as the assertions show.
     */
    private ArrayList<String> saved() {
        return new ArrayHelper(context).getArray(WidgetPage.widgetPageList);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so asking for an
     * absent position ends in a NullPointerException.
     */
    private View row(int position, int id) {
        RecyclerView list = page().findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Live java.util.Timer threads. */
    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** What DIY mode sends: fresh top and bottom widgets in place of the old ones, here at once. */
    private void replaceTopWidget() {
        // The manager is taken from the current top widget before the broadcast; sendBroadcastSync
        // runs the receivers at once, and executing pending transactions makes the replacement
        // finish before the caller goes on.
        FragmentManager manager = FragmentManager.findFragment(TopWidgetOne.mainLay).getParentFragmentManager();
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("load_top_bottom"));
        manager.executePendingTransactions();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Binding allowed and id 7 allocated: picking row 1 binds Notes directly, saves TAG_WIDGET//7
     * and puts a WidgetView with that id in row 0.
     */
    @Test
    public void widgetMenuAddsBoundWidgetsAsksBindScreenAndGatesTheThird() {
        ShadowAppWidgetManager manager = widgetManager("Notes", "Agenda");
        manager.setAllowedToBindAppWidgets(true);
        startHome();
        // Forcing the next allocated id makes the saved entry and the bind request predictable.
        shadowOf(MyApplication.mAppWidgetHost).setAppWidgetIdToAllocate(7);

        menu(0);
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.main_container);
        assertEquals("Agenda", text((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(2)));
        pickWidget(1);
        assertEquals(Arrays.asList("TAG_WIDGET//7"), saved());
        assertEquals("com.example.notes", AppWidgetManager.getInstance(context).getAppWidgetInfo(7).provider.getPackageName());
        ViewGroup container = (ViewGroup) row(0, R.id.widgetContainer);
        assertTrue(container.getChildAt(0) instanceof WidgetView);
        assertEquals(7, ((WidgetView) container.getChildAt(0)).getAppWidgetId());
        // The curved list: a row above the list's middle is shifted sideways onto the circle.
        assertTrue(((View) container.getParent().getParent()).getTranslationX() > 0);

        // Binding not allowed: the system bind screen is asked; a refusal adds nothing, OK adds the widget.
        manager.setAllowedToBindAppWidgets(false);
        shadowOf(MyApplication.mAppWidgetHost).setAppWidgetIdToAllocate(8);
        menu(0);
        pickWidget(0);
        // The bind screen this pick started is refused with RESULT_CANCELED; the list must stay at
        // one entry.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("not given", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().size());
        // A second pick starts a fresh bind request carrying the allocated id 8 and the row 0
        // provider, Agenda.
        pickWidget(0);
        Intent bind = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.getAction());
        assertEquals(8, bind.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("com.example.agenda", ((ComponentName) bind.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER)).getPackageName());
        // The answer returns the id in EXTRA_APPWIDGET_ID, as the system bind screen does.
        shadowOf(activity).receiveResult(bind, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8));
        idle(500);
        assertEquals(Arrays.asList("TAG_WIDGET//7", "TAG_WIDGET//8"), saved());

        // A third widget without the purchase: the premium dialog instead of the picker.
        menu(0);
        assertEquals("Premium feature", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The saved list is unchanged at two entries after the premium dialog appears.
        assertEquals(2, saved().size());
    }

    @Test
    public void editModeMovesResizesRemovesAndBackLeavesIt() {
        ShadowAppWidgetManager manager = widgetManager("Notes");
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getInstalledProviders().get(0);
        // Binds ids 1 to 3 to the single provider so each seeded entry resolves to a widget.
        for (int id = 1; id <= 3; id++) {
            manager.addBoundWidget(id, info);
        }
        // Seeded before startHome so the page builds its rows from this list; the second entry
        // already carries a large size.
        new ArrayHelper(context).saveArray(WidgetPage.widgetPageList,
                new ArrayList<>(Arrays.asList("TAG_WIDGET//1", "TAG_WIDGET//2//large", "TAG_WIDGET//3")));
        startHome();
        // Outside edit mode the remove/resize box of a row is hidden.
        assertEquals(View.GONE, row(0, R.id.remove_resize_lay).getVisibility());

        // In edit mode the arrows depend on position: the first row has no up arrow and the last
        // no down arrow, while each row still holds exactly one widget view.
        menu(1);
        assertTrue(WidgetPage.editModeOn);
        assertEquals(1, ((ViewGroup) row(0, R.id.widgetContainer)).getChildCount());
        assertEquals(View.VISIBLE, row(0, R.id.remove_resize_lay).getVisibility());
        assertEquals(View.VISIBLE, row(0, R.id.resize_image).getVisibility());
        assertEquals(View.VISIBLE, row(1, R.id.up_down_lay).getVisibility());
        assertEquals(View.GONE, row(0, R.id.go_up).getVisibility());
        assertEquals(View.GONE, row(2, R.id.go_down).getVisibility());

        // Moving row 0 down turns 1,2,3 into 2,1,3; moving the last row up then gives 2,3,1, which
        // the saved list must match.
        row(0, R.id.go_down).performClick();
        idle(300);
        row(2, R.id.go_up).performClick();
        idle(300);
        assertEquals(Arrays.asList("TAG_WIDGET//2//large", "TAG_WIDGET//3", "TAG_WIDGET//1"), saved());
        // Each tap advances the size suffix: the large entry, now at row 0, becomes extra large,
        // and widget 1 at row 2, with no suffix, gets medium.
        row(0, R.id.resize_image).performClick();
        idle(300);
        row(2, R.id.resize_image).performClick();
        idle(300);
        assertEquals(Arrays.asList("TAG_WIDGET//2//extra large", "TAG_WIDGET//3", "TAG_WIDGET//1//medium"), saved());
        // Removing row 1 drops widget 3; the longer 1000 ms pause comes before the list is read.
        row(1, R.id.remove_image).performClick();
        idle(1000);
        assertEquals(Arrays.asList("TAG_WIDGET//2//extra large", "TAG_WIDGET//1//medium"), saved());

        // Back leaves edit mode: every edit control is hidden again, the remove/resize box too.
        activity.onBackPressed();
        idle(300);
        assertFalse(WidgetPage.editModeOn);
        // Only two rows remain after the removal, so positions 0 and 1 are checked.
        for (int position = 0; position < 2; position++) {
            assertEquals(View.GONE, row(position, R.id.remove_resize_lay).getVisibility());
            assertEquals(View.GONE, row(position, R.id.up_down_lay).getVisibility());
            assertEquals(View.GONE, row(position, R.id.remove_image).getVisibility());
            assertEquals(1, ((ViewGroup) row(position, R.id.widgetContainer)).getChildCount());
        }
    }

    /**
     * Installs a clock package so tapping the big time has a clock app to start.
     */
    @Test
    public void clockFollowsTimeSettingOpensClockAppAndDateOpensCalendar() {
        installApp("com.example.alpha", "Alpha", 1000);
        installApp("com.android.deskclock", "Clock", 2000);
        // Taken before start so the shown hour can be checked against the window from this instant
        // to the assertion.
        Calendar before = Calendar.getInstance();
        startHome();
        // Both installed apps must be in the app list before the clock tap below.
        waitFor(() -> AllAppsFrag.allAppsList.size() >= 2);

        // The default is 24 hour: the hour is read as HOUR_OF_DAY and the AM/PM label stays
        // hidden.
        assertClock(before, Calendar.HOUR_OF_DAY);
        assertEquals(View.GONE, TopWidgetOne.am_pm_text.getVisibility());
        Calendar now = Calendar.getInstance();
        assertEquals(DateFormat.format("EEEE", now).toString(), text(TopWidgetOne.day_text));
        assertEquals(DateFormat.format("MMMM dd", now).toString(), text(TopWidgetOne.date_text));

        // Tapping the big time starts com.android.deskclock.Main.
        TopWidgetOne.timeBigText.performClick();
        assertEquals(new ComponentName("com.android.deskclock", "com.android.deskclock.Main"),
                shadowOf(activity).getNextStartedActivity().getComponent());

        // Cleared first so the assertion below proves the date tap sets this flag.
        Constants.isCalendarShowing = false;
        TopWidgetOne.date_text.performClick();
        idle(400);
        // The calendar popup is found as the application shadow's latest PopupWindow, with a
        // CalendarView as its first child.
        PopupWindow calendar = shadowOf((Application) context).getLatestPopupWindow();
        assertTrue(calendar.isShowing());
        assertTrue(((ViewGroup) calendar.getContentView()).getChildAt(0) instanceof CalendarView);
        assertTrue(Constants.isCalendarShowing);
        calendar.dismiss();

        // Settings (wheel button 4) > Time format > 12 hour: the clock changes at once.
        HomeFragment.util_4.performClick();
        idle(400);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsPage.class.getName(), settings.getComponent().getClassName());
        // Robolectric records started intents without launching them, so the settings page is
        // built by hand from the intent.
        SettingsPage page = Robolectric.buildActivity(SettingsPage.class, settings).setup().get();
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, context.getString(R.string.time_str), View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        // The Time format text view may not carry the listener itself, so parents are climbed
        // until one has a click listener.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        // Reset just before switching to 12 hour so the hour window starts after the switch.
        before = Calendar.getInstance();
        // rb_1 picks 12 hour; Constants.isTime12 must report true and the clock must already show
        // HOUR with AM/PM and a visible label.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_1).performClick();
        assertTrue(Constants.isTime12(context));
        assertClock(before, Calendar.HOUR);
        assertEquals(View.VISIBLE, TopWidgetOne.am_pm_text.getVisibility());

        // A fresh top widget stops the clock timer of the one it replaces.
        long timers = timers();
        replaceTopWidget();
        // Passes once the Timer thread count is back to its earlier value, so the replaced
        // widget's timer thread has ended while the new one's runs.
        waitFor(() -> timers() == timers);
    }

    /** The clock shows the hour (and in 12 hour mode AM/PM) of an instant between {@code before} and now. */
    private static void assertClock(Calendar before, int hourField) {
        // Taken after reading nothing yet, so the allowed window runs from before to this instant.
        Calendar after = Calendar.getInstance();
        // Only the first three characters, such as "09:", are compared, so minutes do not matter;
        // in 12 hour mode the AM/PM text is appended, e.g. "09:PM".
        String shown = text(TopWidgetOne.timeBigText).substring(0, 3) + (hourField == Calendar.HOUR ? text(TopWidgetOne.am_pm_text) : "");
        List<String> allowed = new ArrayList<>();
        for (Calendar time : new Calendar[]{before, after}) {
            // Calendar.HOUR gives 0 for twelve o'clock, so it is shown as 12: at 00:30 the allowed
            // text is "12:AM". Both ends are allowed because the hour can roll over between them:
            // 10:59:59 and 11:00:01 allow "10:" and "11:".
            int hour = hourField == Calendar.HOUR && time.get(hourField) == 0 ? 12 : time.get(hourField);
            allowed.add(String.format(Locale.ROOT, "%02d:", hour)
                    + (hourField == Calendar.HOUR ? (time.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM") : ""));
        }
        assertTrue(shown + " not in " + allowed, allowed.contains(shown));
    }

    /**
     * Runs with TokyoGeocoder so the GPS step resolves to Tokyo whatever the coordinates.
     */
    @Test
    @Config(shadows = TokyoGeocoder.class)
    public void weatherLoadsSwitchesUnitTakesCityAndGpsAndKeepsCacheOnUnknownCity() throws Exception {
        // The weather values asserted below come from StubServerProcess, started before the home
        // screen.
        StubServerProcess.ensureRunning();
        startHome();
        // Nothing cached: the widget asks the default city at once.
        waitFor(() -> text(TopWidgetOne.bigTempText).equals("15"));
        assertEquals("°c", text(TopWidgetOne.celciusText));
        assertEquals("light rain", text(TopWidgetOne.weatherDescText));
        assertEquals("London", text(TopWidgetOne.cityNameText));
        // The cache joins temperature and unit with //, so 15 in Celsius is "15//°c"; the stored
        // description is capitalised while the view shows lower case.
        assertEquals("15//°c", Constants.getTempText(context));
        assertEquals("Light rain", Constants.getWeatherDesc(context));
        assertTrue(Constants.getWeatherIcon(context).endsWith("/10d@2x.png"));

        // Dialog: Fahrenheit, typed city.
        View weather = TopWidgetOne.mainLay.findViewById(R.id.tempLinearLayout);
        weather.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.findViewById(R.id.textView19)).startsWith("Last updated: "));
        // rd_1 switches to Fahrenheit at once, before the dialog is confirmed.
        dialog.findViewById(R.id.rd_1).performClick();
        assertFalse(Constants.isCelcius(context));
        ((TextView) dialog.findViewById(R.id.editText)).setText("Paris");
        // textView14 confirms: the dialog closes and the typed city is asked, answered here as
        // Paris at 73 °f.
        dialog.findViewById(R.id.textView14).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> text(TopWidgetOne.cityNameText).equals("Paris"));
        assertEquals("73", text(TopWidgetOne.bigTempText));
        assertEquals("°f", text(TopWidgetOne.celciusText));
        assertEquals("clear sky", text(TopWidgetOne.weatherDescText));

        // Refresh asks the stored city again.
        weather.performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.refresh_icon).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.refresh_icon).getVisibility());
        assertEquals(context.getString(R.string.updating_weather), ShadowToast.getTextOfLatestToast());
        // The cached text is cleared first so the wait below only passes once the refresh has
        // stored 73 in Fahrenheit again.
        Constants.setTempText(context, "");
        waitFor(() -> Constants.getTempText(context).equals("73//°f"));

        // GPS on first use asks for the location permission: denied, the toast; allowed, the fix's
        // locality lands in the city field.
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        // GPS must be enabled for the app's location request to receive the simulated fix later.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The same GPS tap runs twice, denied then granted; each time the request must ask for
        // fine location only, with the progress layout still hidden.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            dialog.findViewById(R.id.imageView).performClick();
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked));
            assertEquals(View.GONE, dialog.findViewById(R.id.pr_lay).getVisibility());
            if (answer == PackageManager.PERMISSION_GRANTED) {
                // Granting in the application shadow makes the app's later permission checks pass.
                shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // The system's answer, as it reaches the activity that asked.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer}));
            idle(100);
        }
        // The latest toast is still the denial one, and after the grant the progress layout shows
        // while a fix is awaited.
        assertEquals(context.getString(R.string.location_permission_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pr_lay).getVisibility());
        // The coordinates do not matter since TokyoGeocoder ignores them; the fix hides the
        // progress layout and fills the city field.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.69);
        fix.setLongitude(139.69);
        shadowOf(locationManager).simulateLocation(fix);
        idle(300);
        assertEquals(View.GONE, dialog.findViewById(R.id.pr_lay).getVisibility());
        assertEquals("Tokyo", text(dialog.findViewById(R.id.editText)));
        dialog.findViewById(R.id.textView14).performClick();
        waitFor(() -> text(TopWidgetOne.cityNameText).equals("Tokyo"));
        assertEquals("67", text(TopWidgetOne.bigTempText));

        // Unknown city: the toast, and the cached values stay.
        weather.performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.editText)).setText("Atlantis");
        dialog.findViewById(R.id.textView14).performClick();
        // For Atlantis the not-found toast appears while the shown and stored city and temperature
        // keep Tokyo's values.
        waitFor(() -> context.getString(R.string.unable_to_find_w).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Tokyo", text(TopWidgetOne.cityNameText));
        assertEquals("Tokyo", Constants.getCityName(context));
        assertEquals("67", text(TopWidgetOne.bigTempText));
        assertEquals("67//°f", Constants.getTempText(context));

        // A refresh answered after the widget was replaced still lands.
        weather.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.refresh_icon).performClick();
        // The stored city is cleared after the refresh starts and before the widget is replaced,
        // so the wait only passes when the old request's answer stores Tokyo again.
        Constants.setCityName(context, "");
        replaceTopWidget();
        waitFor(() -> Constants.getCityName(context).equals("Tokyo"));

        // A new start shows the cached weather (the stored description is capitalised).
        controller.pause().stop().destroy();
        // After tearing the activity down, the values are asserted straight after startHome with
        // no waiting, so they must come from the cache.
        startHome();
        assertEquals("67", text(TopWidgetOne.bigTempText));
        assertEquals("°f", text(TopWidgetOne.celciusText));
        assertEquals("Broken clouds", text(TopWidgetOne.weatherDescText));
        assertEquals("Tokyo", text(TopWidgetOne.cityNameText));
    }

    @Test
    public void gaugesShowRamStorageBatteryOpenSettingsAndFollowBatteryBroadcast() {
        // The gauges must show 75, 75 and 80 percent in this environment, both as text and as arc
        // progress.
        startHome();
        View top = TopWidgetOne.mainLay;
        assertEquals("RAM\n75% used", text(TopWidgetOne.ramText));
        assertEquals("Storage\n75% used", text(TopWidgetOne.storageText));
        assertEquals("Battery 80% ", text(TopWidgetOne.batterText));
        int[] arcs = {R.id.ringerArcSeekBar, R.id.storageArcProgress, R.id.batteryArcProgress};
        int[] values = {75, 75, 80};
        for (int i = 0; i < 3; i++) {
            // The arcs' progress and paint are private fields read by reflection; each arc's paint
            // must use the accent color. The RAM arc has the id ringerArcSeekBar.
            Object arc = top.findViewById(arcs[i]);
            assertEquals(values[i], (int) ReflectionHelpers.getField(arc, "progress"));
            assertEquals(Constants.accentColor(context), ((android.graphics.Paint) ReflectionHelpers.getField(arc, "progressPaint")).getColor());
        }

        TextView[] texts = {TopWidgetOne.ramText, TopWidgetOne.storageText, TopWidgetOne.batterText};
        // Each text opens its settings screen: general settings for RAM, memory card settings for
        // storage, battery saver for battery.
        String[] actions = {Settings.ACTION_SETTINGS, Settings.ACTION_MEMORY_CARD_SETTINGS, Settings.ACTION_BATTERY_SAVER_SETTINGS};
        for (int i = 0; i < 3; i++) {
            texts[i].performClick();
            assertEquals(actions[i], shadowOf(activity).getNextStartedActivity().getAction());
        }

        // Level 21 on scale 50 gives 21 × 100 / 50 = 42 percent, so label and arc both read 42; a
        // scale other than 100 shows the level is scaled rather than shown raw.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
        idle(100);
        assertEquals("Battery 42% ", text(TopWidgetOne.batterText));
        assertEquals(42, (int) ReflectionHelpers.getField(TopWidgetOne.batteryArcProgress, "progress"));
    }
}
