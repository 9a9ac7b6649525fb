/*
 * Drives the Settings page and the pages it opens from a running home, then checks that each
 * choice lands both in stored settings (read through Constants or the shared preferences) and on
 * the home's static views. openSettings taps the home's settings button, builds the started
 * SettingsPage by hand, and stops the home. backHome brings the home back and must follow any tap
 * that finishes the page. diyEditor chains these to reach a DIY editor under the half-scaled home.
 * Text- and type-based tree searches find rows, switches, seek bars and the colour picker.
 * pickColour applies a swatch from the latest dialog.
 */
package zennotec.launcher.orbitui.ui;

import android.Manifest;
import android.app.*;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ToxicBakery.viewpager.transforms.CubeInTransformer;
import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;
import zennotec.launcher.orbitui.LauncherTest;
import zennotec.launcher.orbitui.SystemWallpaper;
import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.StubServerProcess;
import zennotec.launcher.orbitui.ui.activities.*;
import zennotec.launcher.orbitui.ui.customs.LockedAppsActivity;
import zennotec.launcher.orbitui.ui.homefrags.*;
import zennotec.launcher.orbitui.ui.orbitwidgets.TopWidgetOne;
import zennotec.launcher.orbitui.ui.receivers.MyAccService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test starts the home itself, directly or through openBackground. Any stored setting that
 * must hold at start-up, such as the wallpaper flag, is therefore written before that call.
 */
public class SettingsTest extends LauncherTest {

    /** Taps the wheel's settings button (util_4) and starts the page it asks for over the home. */
    private SettingsPage openSettings() {
        HomeFragment.util_4.performClick();
        idle(400);
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and its target is checked before the page is built from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsPage.class.getName(), intent.getComponent().getClassName());
        // The home is paused and stopped as if the new page covered it; backHome later restarts
        // and resumes it, so every openSettings needs a matching backHome unless the test ends
        // first.
        controller.pause().stop();
        // setup() takes the page through create, start, post-create, resume and visible, so its
        // views and listeners exist once this returns.
        SettingsPage settings = Robolectric.buildActivity(SettingsPage.class, intent).setup().get();
        idle(100);
        return settings;
    }

    private void backHome(SettingsPage settings) {
        // The tapped row must already have called finish on the page; only then is the home
        // brought back through restart and resume, the calls a return from another activity runs.
        assertTrue(settings.isFinishing());
        controller.restart().resume();
    }

    /**
     * Pre-order depth-first walk that also checks the root, adding matches to out in tree order
     * and returning the same list so callers can index it.
     */
    private static <T extends View> List<T> all(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the walk at once
        // without a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), type, out);
        }
        return out;
    }

    /** The clickable row that shows {@code text}. */
    private static View row(View root, String text) {
        // The first TextView in tree order whose text equals exactly wins, so two rows with the
        // same label would always resolve to the upper one.
        for (TextView view : all(root, TextView.class, new ArrayList<>())) {
            if (view.getText().toString().equals(text)) {
                View parent = (View) view.getParent();
                // Only one level up is tried: the row container when it has a click listener,
                // otherwise the label itself.
                return parent.hasOnClickListeners() ? parent : view;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private View row(Activity page, int text) {
        // The string resource is resolved through the test context, so the match is against the
        // text the page actually shows in the test's locale.
        return row(page.getWindow().getDecorView(), context.getString(text));
    }

    private View row(View root, int text) {
        return row(root, context.getString(text));
    }

    /** Taps DIY row {@code text} of Settings; returns the editor shown under the shrunken home. */
    private View diyEditor(int text, int which) {
        // The settings page is opened fresh for each editor, and the DIY row both records which
        // editor to show and finishes the page before the home comes back.
        SettingsPage settings = openSettings();
        row(settings, text).performClick();
        // DIY_WHICH_ONE is static; the values used here are 0 colour scheme, 2 fonts, 3 return
        // animation, 4 page animation, 7 pulsator and 8 home apps.
        assertEquals(which, Constants.DIY_WHICH_ONE);
        backHome(settings);
        // 1500 ms lets the home finish showing the DIY fragment and shrinking the pager before the
        // checks below.
        idle(1500);
        Fragment diy = activity.getSupportFragmentManager().findFragmentByTag("diy_mode_frag");
        assertTrue(diy instanceof A_DIYModeFragment);
        // The pager at half its width is how the test knows the DIY mode is on screen.
        assertEquals(0.5f, MainActivity.viewPager.getScaleX(), 0.01f);
        return diy.getView();
    }

    /** Taps swatch {@code index} of the open colour picker and applies it. */
    private static int pickColour(int index) {
        // The latest dialog must be the colour picker just opened. The cast to the AppCompat class
        // gives access to getButton.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = all(dialog.getWindow().getDecorView(), ColorPickerView.class, new ArrayList<>()).get(0);
        ((ViewGroup) picker.getChildAt(1)).getChildAt(index).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        // The colour is read back from the picker at the same index, so the assertions compare
        // against whatever palette the picker holds rather than a fixed number.
        return picker.getAllColors()[index];
    }

    private static PorterDuffColorFilter tint(int colour) {
        // assertEquals on the drawables' filters works because PorterDuffColorFilter compares its
        // colour and mode.
        return new PorterDuffColorFilter(colour, PorterDuff.Mode.MULTIPLY);
    }

    @Test
    public void colourSchemeEditorTintsTheHome() {
        startHome();
        View editor = diyEditor(R.string.color_scheme, 0);
        // The first child of the DIY list holds the presets. Child 1, the second preset, is
        // expected to give prime 0xFFE65100 and the ring tint 0xFFFFAB40.
        ViewGroup presets = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.fr2_diy_list)).getChildAt(0);
        presets.getChildAt(1).performClick();
        idle(500);
        assertEquals(0xFFE65100, Constants.primeColor(context));
        assertEquals(tint(0xFFE65100), HomeFragment.gola_center_top.getDrawable().getColorFilter());
        assertEquals(tint(0xFFFFAB40), HomeFragment.array_circle.getDrawable().getColorFilter());

        // The editor view is taken again from the fragment tagged diy_mode_frag before the
        // custom-accent row is searched.
        editor = activity.getSupportFragmentManager().findFragmentByTag("diy_mode_frag").getView();
        row(editor, R.string.fr2_custom_accent).performClick();
        // Swatch 4 must reach both the stored accent and the chakka background tint.
        int accent = pickColour(4);
        assertEquals(accent, Constants.accentColor(context));
        assertEquals(tint(accent), HomeFragment.chakka.getBackground().getColorFilter());
    }

    @Test
    public void fontEditorSetsTheHomeTypeface() {
        startHome();
        View editor = diyEditor(R.string.fonts_str, 2);
        Typeface serif = Typeface.create("serif", Typeface.NORMAL);
        // Font rows are matched by the font name as shown; 1000 ms idle lets the home apply it to
        // the top widget clock.
        row(editor, "serif").performClick();
        idle(1000);
        assertEquals("serif", Constants.getTypefaceName(context));
        assertEquals(serif, TopWidgetOne.timeBigText.getTypeface());

        // Choosing ibm_medium makes the clock use whatever Constants.getTypeface now returns, and
        // that must differ from serif.
        row(editor, "ibm_medium").performClick();
        idle(1000);
        assertEquals(Constants.getTypeface(context), TopWidgetOne.timeBigText.getTypeface());
        assertNotEquals(serif, TopWidgetOne.timeBigText.getTypeface());
    }

    @Test
    public void returnAnimationEditorChoosesTheAnimationOnReturn() {
        startHome();
        View editor = diyEditor(R.string.home_page_return_animation, 3);
        // The row label is fr2_animation_n formatted with 2, so the stored choice is 2 as well.
        row(editor, context.getString(R.string.fr2_animation_n, 2)).performClick();
        assertEquals(2, Constants.whichReturnAnimation(context));
        // Choosing a return animation already plays it: util_1 is at alpha 0 at once, and 3500 ms
        // lets that run end before the next round trip.
        assertEquals(0f, HomeFragment.util_1.getAlpha(), 0f);
        idle(3500);

        // Back on the settings page finishes it without a choice, which counts as a return to the
        // home.
        SettingsPage settings = openSettings();
        settings.backButton.performClick();
        backHome(settings);
        // Read with no idle after the return, so these are the alpha values animation 2 leaves at
        // the moment the home resumes.
        assertEquals(0f, HomeFragment.util_6.getAlpha(), 0f);
        assertEquals(1f, HomeFragment.gola_center_top.getAlpha(), 0f);
    }

    @Test
    public void pageEffectEditorSetsThePagerTransformer() throws Exception {
        startHome();
        View editor = diyEditor(R.string.home_page_animation, 4);
        row(editor, "CubeInTransformer").performClick();
        // The choice is stored under the homesliding key by the transformer's simple class name.
        assertEquals("CubeInTransformer", MainActivity.getSharedPreferences(context).getString("homesliding", ""));
        // ViewPager has no getter for its transformer, so the private field is read by reflection.
        Field transformer = ViewPager.class.getDeclaredField("mPageTransformer");
        transformer.setAccessible(true);
        assertTrue(transformer.get(MainActivity.viewPager) instanceof CubeInTransformer);
    }

    @Test
    public void pulsatorEditorRebuildsTheHomePulse() {
        startHome();
        View editor = diyEditor(R.string.pulsator_effect, 7);
        // The first Switch in the editor is the pulse on or off. Turning it off both stores false
        // and empties pulse_lay.
        Switch onOff = all(editor, Switch.class, new ArrayList<>()).get(0);
        onOff.performClick();
        assertFalse(Constants.getPulseOnOff(context));
        assertEquals(0, HomeFragment.pulse_lay.getChildCount());
        onOff.performClick();
        assertTrue(Constants.getPulseOnOff(context));

        // Seek bars are taken in tree order. Progress 10, 4 and 4 must yield scale 1.5, 3000 ms
        // duration and 5 pulses on the rebuilt layout.
        List<SeekBar> seekBars = all(editor, SeekBar.class, new ArrayList<>());
        seekBars.get(0).setProgress(10);
        seekBars.get(1).setProgress(4);
        seekBars.get(2).setProgress(4);
        row(editor, R.string.fr2_pulse_colour).performClick();
        int colour = pickColour(7);
        // Applying the colour rebuilds the pulse, so child 0 of pulse_lay is read only after
        // pickColour returns.
        PulsatorLayout pulse = (PulsatorLayout) HomeFragment.pulse_lay.getChildAt(0);
        assertEquals(1.5f, pulse.getScaleX(), 0.001f);
        assertEquals(3000, pulse.getDuration());
        assertEquals(5, pulse.getCount());
        assertEquals(colour, pulse.getColor());
    }

    @Test
    public void homeAppsEditorShowsAndBackLeavesDiy() {
        startHome();
        View editor = diyEditor(R.string.home_apps_customize, 8);
        // The home apps editor is a child fragment of the DIY fragment under its own tag, and
        // fr2_diy_child is the container that shows it.
        Fragment child = activity.getSupportFragmentManager().findFragmentByTag("diy_mode_frag")
                .getChildFragmentManager().findFragmentByTag("home_apps_customise");
        assertTrue(child instanceof HomeAppsCustomize);
        assertTrue(child.getView().isShown());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fr2_diy_child).getVisibility());

        // One back press leaves the whole DIY mode. After 1000 ms the container is gone and the
        // pager is back at full scale.
        activity.onBackPressed();
        idle(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.diy_fragment_container).getVisibility());
        assertEquals(1f, MainActivity.viewPager.getScaleX(), 0.01f);
    }

    private WallBackDIYActivity openBackground() throws Exception {
        // The background page's wallpaper list is loaded after it opens, so the server must answer
        // before the page is built.
        StubServerProcess.ensureRunning();
        startHome();
        SettingsPage settings = openSettings();
        row(settings, R.string.wallpaper_str).performClick();
        // The wallpaper row starts the background page from the settings page, so the intent is
        // read from that page's shadow.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(WallBackDIYActivity.class.getName(), intent.getComponent().getClassName());
        WallBackDIYActivity page = Robolectric.buildActivity(WallBackDIYActivity.class, intent).setup().get();
        idle(500);
        return page;
    }

    @Test
    public void backgroundColourAndGradientReachTheHome() throws Exception {
        WallBackDIYActivity page = openBackground();
        // The background_text Switch toggles between the wallpaper and a plain colour. Turning it
        // on for colour clears the wallpaper flag and gives mainlay a GradientDrawable.
        Switch colourSwitch = page.findViewById(R.id.background_text);
        colourSwitch.performClick();
        idle(100);
        assertFalse(Constants.isWallpaperShowing(context));
        assertTrue(activity.mainlay.getBackground() instanceof GradientDrawable);
        ((Spinner) page.findViewById(R.id.background_spinner)).setSelection(2);
        idle(100);
        assertEquals("LEFT_RIGHT", Constants.getGradient(context));

        // The colour chosen here becomes the gradient's first colour, and the page's own preview
        // shows a gradient too.
        page.findViewById(R.id.background_container).performClick();
        int colour = pickColour(3);
        assertEquals(colour, Constants.getBackColor(context));
        GradientDrawable back = (GradientDrawable) activity.mainlay.getBackground();
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, back.getOrientation());
        assertEquals(colour, back.getColors()[0]);
        assertTrue(WallBackDIYActivity.preview_Image.getDrawable() instanceof GradientDrawable);

        // Toggling back restores the wallpaper flag and leaves mainlay a transparent ColorDrawable
        // so the wallpaper shows through.
        colourSwitch.performClick();
        idle(100);
        assertTrue(Constants.isWallpaperShowing(context));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) activity.mainlay.getBackground()).getColor());
    }

    @Test
    public void serverWallpaperTapSetsTheWallpaperAndPaidOnesAskForPrime() throws Exception {
        // Clearing the flag before the home starts means the later wait on isWallpaperShowing
        // passes only once the tapped wallpaper has been applied.
        Constants.setWallpaperShowing(context, false);
        WallBackDIYActivity page = openBackground();
        RecyclerView list = page.findViewById(R.id.fr2_wall_recycler);
        // The adapter is set only after the list arrives from the server, so the test polls for it
        // and then idles while the rows are laid out.
        waitFor(() -> list.getAdapter() != null);
        idle(500);
        // Four rows are expected. Row 2 is paid and shows its lock, and row 0 is free and has
        // none.
        assertEquals(4, list.getChildCount());
        View paid = list.getChildAt(2);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.fr2_wall_lock).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.fr2_wall_lock).getVisibility());

        // A paid tap shows the premium dialog and must not download anything, so the cache file is
        // still absent.
        paid.findViewById(R.id.fr2_wall_img).performClick();
        assertEquals("Premium feature", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        File file = new File(context.getCacheDir(), "orbit_wallpaper.jpeg");
        assertFalse(file.exists());

        list.getChildAt(0).findViewById(R.id.fr2_wall_img).performClick();
        waitFor(() -> Constants.isWallpaperShowing(context));
        // The downloaded file must be byte-for-byte the same length as the server's wall1.png. The
        // SystemWallpaper shadow shows the system wallpaper was set.
        assertEquals(new File("stubs/data/files/wall1.png").length(), file.length());
        assertNotNull(SystemWallpaper.bitmap);
        assertNotNull(WallBackDIYActivity.preview_Image.getDrawable());
        assertTrue(activity.mainlay.getBackground() instanceof ColorDrawable);
    }

    @Test
    public void soundDialogsStoreAndPreviewTheirChoice() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source is given a 100 ms duration with no preparation delay, and each new
        // player's shadow is kept in creation order, so players.get(n) is the nth player made.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        startHome();
        SettingsPage settings = openSettings();
        SharedPreferences prefs = MainActivity.getSharedPreferences(context);
        // Players made while the home and settings start are dropped, so index 0 is the first one
        // a dialog creates.
        players.clear();

        row(settings, R.string.on_tap_sound).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rb_3).performClick();
        // Radio button rb_3 stores 2 and rb_5 stores 4, so choices are saved from zero. The 1
        // passed to getInt matters only when the key is absent.
        assertEquals(2, prefs.getInt("click_sound_effect", 1));
        assertEquals(R.raw.tap_sound_3, players.get(0).getSourceResId());
        assertTrue(players.get(0).isReallyPlaying());
        dialog.findViewById(R.id.rb_no_sound).performClick();
        assertEquals(Constants.NO_CLICK_SOUND, prefs.getInt("click_sound_effect", 1));
        // Choosing no sound stores NO_CLICK_SOUND and makes no player, so the count stays at one.
        assertEquals(1, players.size());

        row(settings, R.string.utilities_sound_effect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_5).performClick();
        assertEquals(4, prefs.getInt("util_sound_effect", 1));
        assertEquals(R.raw.util_sound_5, players.get(1).getSourceResId());

        row(settings, R.string.voice_assistant_sound_effect).performClick();
        // Item 1 picks the second voice, and playSoundVoiceAssistant then plays the female clip.
        // Item 2 makes it play nothing, so three players remain.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, Constants.getVoiceAssistantVoice(context));
        Constants.playSoundVoiceAssistant(context, R.raw.male_hello, R.raw.female_hello);
        assertEquals(R.raw.female_hello, players.get(2).getSourceResId());
        row(settings, R.string.voice_assistant_sound_effect).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Constants.playSoundVoiceAssistant(context, R.raw.male_hello, R.raw.female_hello);
        assertEquals(3, players.size());
    }

    @Test
    public void timeFormatDialogSwitchesTheTopWidget() {
        startHome();
        row(openSettings(), R.string.time_str).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // rb_1 picks the 12-hour clock and shows the AM/PM label; rb_2 picks 24-hour and hides it.
        dialog.findViewById(R.id.rb_1).performClick();
        assertTrue(Constants.isTime12(context));
        assertEquals(View.VISIBLE, TopWidgetOne.am_pm_text.getVisibility());
        dialog.findViewById(R.id.rb_2).performClick();
        assertFalse(Constants.isTime12(context));
        assertEquals(View.GONE, TopWidgetOne.am_pm_text.getVisibility());
    }

    @Test
    public void restartSchedulesTheHomeAndExits() {
        startHome();
        row(openSettings(), R.string.restart_launcher).performClick();
        SecurityManager saved = System.getSecurityManager();
        List<Integer> exits = new ArrayList<>();
        // The restart button calls System.exit. This manager allows every other check through its
        // empty checkPermission, and records the exit status, throwing to stop it so the test JVM
        // lives on.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit");
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.restart_button).performClick();
        } finally {
            // The old manager is put back even if the click throws, so later tests run without the
            // exit trap.
            System.setSecurityManager(saved);
        }
        // Exactly one exit is tried, after an alarm is scheduled whose PendingIntent relaunches
        // MainActivity.
        assertEquals(1, exits.size());
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void contactAndRecentSearchSwitches() {
        startHome();
        SettingsPage settings = openSettings();
        // The contact switch stays disabled until contact access is granted.
        assertFalse(settings.contactSwitch.isEnabled());
        settings.showRecentSearchAppsSwitch.performClick();
        assertFalse(Constants.isRecentAppSearchEnabled(context));

        settings.enableContactSearch.performClick();
        String[] contacts = {Manifest.permission.READ_CONTACTS};
        assertEquals(contacts[0], shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        // The result is fed in directly with request code 112. A denial shows the grant-permission
        // toast and leaves contact search off.
        settings.onRequestPermissionsResult(112, contacts, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(context.getString(R.string.grant_permission_to_enable_search), ShadowToast.getTextOfLatestToast());
        assertFalse(Constants.isContactSearchEnabled(context));

        // The permission is granted on the application shadow before the granted result arrives,
        // so a check made while the result is handled also sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(contacts);
        settings.onRequestPermissionsResult(112, contacts, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Constants.isContactSearchEnabled(context) && Constants.isContactRecentSearchEnabled(context));
        assertTrue(settings.contactSwitch.isEnabled() && settings.contactSwitch.isChecked());
        assertEquals(View.GONE, settings.enableContactSearch.getVisibility());
        // After the grant the switches save at once, on the same page.
        settings.contactSwitch.performClick();
        settings.showRecentSearchContactSwitch.performClick();
        // Each switch clears only its own setting: one click on each turns both off.
        assertFalse(Constants.isContactSearchEnabled(context) || Constants.isContactRecentSearchEnabled(context));
        settings.contactSwitch.performClick();
        assertTrue(Constants.isContactSearchEnabled(context));

        // A freshly opened page reads the saved on state, so its first click turns contact search
        // off.
        settings.finish();
        openSettings().contactSwitch.performClick();
        assertFalse(Constants.isContactSearchEnabled(context));
    }

    @Test
    public void rowsOpenTheirPagesAndStoreLinks() {
        startHome();
        SettingsPage settings = openSettings();
        // Each pair is a row's text and the activity its tap must start; the loop reads one
        // started intent per tap in order.
        Object[][] pages = {
                {R.string.live_wallpaper, LiveWallpaperActivity.class}, {R.string.icon_packs, IconPackActivity.class},
                {R.string.notification_badge_text, UnreadNotificationBadge.class}, {R.string.hide_app_str, HiddenAppsActivity.class},
                {R.string.app_locker, LockedAppsActivity.class}};
        for (Object[] page : pages) {
            row(settings, (Integer) page[0]).performClick();
            assertEquals(((Class<?>) page[1]).getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        row(settings, R.string.support_us_with_a_review).performClick();
        Intent review = shadowOf(settings).getNextStartedActivity();
        // The review row opens the store's details URI for this package with NEW_TASK set.
        assertEquals("market://details?id=" + context.getPackageName(), review.getDataString());
        assertTrue((review.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        row(settings, R.string.privacy_policy).performClick();
        assertEquals("https://studio.example/privacypolicy.html", shadowOf(settings).getNextStartedActivity().getDataString());

        // Only a browser: the store listing opens on the web.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        // Only this component handles https views. checkActivities(true) makes Robolectric throw
        // ActivityNotFoundException for any intent nothing resolves, so the store link fails and
        // the web listing for the .prime package is expected.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.primeVersion.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName() + ".prime",
                shadowOf(settings).getNextStartedActivity().getDataString());

        // The add-apps row finishes the page; after 3000 ms on the home, the add-apps container is
        // visible.
        row(settings, R.string.add_apps).performClick();
        backHome(settings);
        idle(3000);
        assertEquals(View.VISIBLE, MainActivity.add_apps_container.getVisibility());
    }

    @Test
    public void swipeDownRowChoosesSearchOrTheAccessibilityAction() {
        startHome();
        SettingsPage settings = openSettings();
        row(settings, R.string.swipe_down_gesture).performClick();
        // Without the accessibility service, radioButton4 keeps swipe-to-search on and asks first.
        // The positive button opens the system accessibility settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.radioButton4).performClick();
        assertTrue(Constants.isSwipeDownTOSearch(context));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        // ENABLED_ACCESSIBILITY_SERVICES holds flattened component names, so listing MyAccService
        // this way makes the service count as enabled.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(context, MyAccService.class).flattenToString());
        row(settings, R.string.swipe_down_gesture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.radioButton4).performClick();
        idle(300);
        // With the service enabled, the same radio button turns swipe-to-search off, and the home
        // picks that up on return.
        assertFalse(Constants.isSwipeDownTOSearch(context));
        backHome(settings);
        assertFalse(MainActivity.isSwipeDownSearch);

        settings = openSettings();
        row(settings, R.string.swipe_down_gesture).performClick();
        // radioButton3 turns swipe-to-search back on and finishes the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.radioButton3).performClick();
        idle(300);
        assertTrue(Constants.isSwipeDownTOSearch(context));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void interstitialIsLoadedAndShownOnSettings() {
        startHome();
        SettingsPage settings = openSettings();
        List<String> events = new ArrayList<>();
        // Log lines under the tag TAG are collected. The ad's shown and dismissed messages must
        // both appear by the time the page is built, and prLay is hidden after that.
        ShadowLog.getLogsForTag("TAG").forEach(item -> events.add(item.msg));
        assertTrue(events.contains("The ad was shown."));
        assertTrue(events.contains("The ad was dismissed."));
        assertEquals(View.GONE, settings.prLay.getVisibility());
    }
}
