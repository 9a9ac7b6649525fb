/*
 * Exercises the home page around its wheel of utility buttons: the search panel with app and
 * contact results and recents, swipe-down handling, torch, dialer, settings, news and assistant
 * launches with the wheel's rotation, the pulse ring, return animations after a launch, and the
 * ringer widget. Each test starts the launcher, acts on static views of HomeFragment,
 * SearchFragment and RecentSearchFragment, and advances time with idle so delays and animations
 * finish before it asserts. home() clears earlier launch intents, so startedClass and
 * getNextStartedActivity then see only what the next action starts.
 */
package zennotec.launcher.orbitui.ui.homefrags;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import github.chenupt.dragtoplayout.DragTopLayout;
import pl.bclogic.pulsator4droid.library.PulsatorLayout;
import zennotec.launcher.orbitui.ContactsProvider;
import zennotec.launcher.orbitui.LauncherTest;
import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.StubServerProcess;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.MainActivity;
import zennotec.launcher.orbitui.ui.PInfo;
import zennotec.launcher.orbitui.ui.SettingsPage;
import zennotec.launcher.orbitui.ui.assistant.OrbitVoiceAssist;
import zennotec.launcher.orbitui.ui.customs.ArrayHelper;
import zennotec.launcher.orbitui.ui.customs.ContactsSingle;
import zennotec.launcher.orbitui.ui.customs.MyBroadcast;
import zennotec.launcher.orbitui.ui.customs.MyPopUpWindow;
import zennotec.launcher.orbitui.ui.customs.RecentSearchFragment;
import zennotec.launcher.orbitui.ui.customs.SwipeCatcher;
import zennotec.launcher.orbitui.ui.dialer.DialerActivity;
import zennotec.launcher.orbitui.ui.feed.FeedWrapperActivity;
import zennotec.launcher.orbitui.ui.receivers.MyAccService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomePageTest extends LauncherTest {

    /** The phone's contacts: one number. */
    public static class Contacts extends ContactsProvider {
        @Override
        protected Object[][] rows() {
            // One contact row of name and number, installed under ContactsContract.AUTHORITY by
            // the search test.
            return new Object[][]{{"Alan Smith", "555 0101"}};
        }
    }

    private ShadowActivity home() {
        ShadowActivity shadow = shadowOf(activity);
        // Drops intents from startup and earlier steps so the next read belongs to the action
        // under test.
        shadow.clearNextStartedActivities();
        return shadow;
    }

    private static String startedClass(ShadowActivity shadow) {
        Intent intent = shadow.getNextStartedActivity();
        // Null when nothing was started, otherwise the class name of the launched component.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static float wheel() {
        // The wheel's rotation in degrees; the tests expect 0 at rest, e.g. 180 just after util_4.
        return HomeFragment.chakka.getRotation();
    }

    private static void swipeDown(View view) {
        long t = SystemClock.uptimeMillis();
        // DOWN at y=100, MOVE at 180 and 260, UP at 340, 20 ms apart at a fixed x=200: 240 px
        // straight down.
        float[] ys = {100, 180, 260, 340};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 200, ys[i], 0));
        }
    }

    @Test
    public void searchListsAppsAndContactsLaunchesAndKeepsRecents() {
        installApp("com.example.alpha", "Alpha", 1000);
        installApp("com.example.beta", "Beta", 2000);
        // Contact search and contact recents are on, and READ_CONTACTS is granted, so contacts
        // join the results.
        Constants.setContactSearchEnabled(context, true);
        Constants.setContactRecentSearchEnabled(context, true);
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        startHome();
        waitFor(() -> AllAppsFrag.allAppsList.size() >= 2);

        HomeFragment.util_1.performClick();
        idle(600);
        assertEquals(DragTopLayout.PanelState.EXPANDED, HomeFragment.dragTopLayout.getState());
        assertEquals(1f, RecentSearchFragment.mainlay.getAlpha(), 0);
        waitFor(() -> MainActivity.allContactsList.size() == 1);

        // The mixed-case "aL" matches Alpha and Alan Smith but not Beta; the app comes first and
        // the contact second.
        SearchFragment.search_edit.setText("aL");
        idle(100);
        RecyclerView results = activity.findViewById(R.id.fr1_search_results);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(2, results.getAdapter().getItemCount());
        TextView first = results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fr1_result_name);
        assertEquals("Alpha", first.getText().toString());

        ShadowActivity shadow = home();
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("com.example.alpha.Main", startedClass(shadow));
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The space in the number is percent-encoded in the tel: URI.
        assertEquals("tel:555%200101", dial.getData().toString());
        idle(100);

        ArrayHelper arrays = new ArrayHelper(context);
        // Recents are stored as package//activity and name//number.
        assertEquals(Collections.singletonList("com.example.alpha//com.example.alpha.Main"), arrays.getArray("recent_apps"));
        assertEquals(Collections.singletonList("Alan Smith//555 0101"), arrays.getArray("recent_contacts"));
        ViewGroup recentApps = activity.findViewById(R.id.fr1_recent_apps_row);
        ViewGroup recentContacts = activity.findViewById(R.id.fr1_recent_contacts_row);
        assertEquals(1, recentApps.getChildCount());
        assertEquals(1, recentContacts.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fr1_recent_apps_lay).getVisibility());
        recentApps.getChildAt(0).performClick();
        assertEquals("com.example.alpha.Main", startedClass(shadow));

        // Gamma is not installed yet, so the query has no result until the PACKAGE_ADDED broadcast
        // refreshes the list and the open query updates.
        SearchFragment.search_edit.setText("gam");
        assertEquals(0, results.getAdapter().getItemCount());
        installApp("com.example.gamma", "Gamma", 3000);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.gamma")));
        waitFor(() -> results.getAdapter().getItemCount() == 1);

        // Turning app recents off hides their row once showRecentAppsItems runs.
        Constants.setAppSearchRecentEnabled(context, false);
        RecentSearchFragment.showRecentAppsItems(context);
        assertEquals(View.GONE, activity.findViewById(R.id.fr1_recent_apps_lay).getVisibility());

        // Closing the panel clears the query and fades the recents layout to 0.
        HomeFragment.dragTopLayout.closeTopView(true);
        idle(600);
        assertEquals("", SearchFragment.search_edit.getText().toString());
        assertEquals(0f, RecentSearchFragment.mainlay.getAlpha(), 0);
    }

    @Test
    public void searchMatchesAppNamesContactNamesAndNumbersIgnoringCase() {
        PInfo maps = new PInfo();
        maps.setAppname("Google Maps");
        PInfo mail = new PInfo();
        mail.setAppname("Mail");
        ContactsSingle ann = new ContactsSingle("Ann Marie", "+1 555 123");
        // Apps come before contacts; "MA" matches both apps and, ignoring case, the "Marie" in Ann
        // Marie.
        assertEquals(Arrays.asList(maps, mail, ann), SearchFragment.match("MA", Arrays.asList(maps, mail), Collections.singletonList(ann), true));
        // Spaces are ignored in contact names, so "annmar" matches Ann Marie.
        assertEquals(Collections.singletonList(ann), SearchFragment.match("annmar", Arrays.asList(maps, mail), Collections.singletonList(ann), true));
        // The query is also matched against the number, so "555 12" finds +1 555 123.
        assertEquals(Collections.singletonList(ann), SearchFragment.match("555 12", Arrays.asList(maps, mail), Collections.singletonList(ann), true));
        assertEquals(Collections.singletonList(maps), SearchFragment.match("maps", Arrays.asList(maps, mail), Collections.singletonList(ann), true));
        // With false, contacts are left out.
        assertEquals(Arrays.asList(maps, mail), SearchFragment.match("ma", Arrays.asList(maps, mail), Collections.singletonList(ann), false));
        // A query of only spaces yields nothing.
        assertTrue(SearchFragment.match("  ", Arrays.asList(maps, mail), Collections.singletonList(ann), true).isEmpty());
    }

    @Test
    public void swipeDownOpensSearchOrNotificationShadeOrAsksForTheService() {
        startHome();
        MyPopUpWindow.popupWindowApp = new PopupWindow(new View(activity), 10, 10);
        MyPopUpWindow.popupWindowApp.showAtLocation(HomeFragment.mainLay, Gravity.CENTER, 0, 0);
        // Tapping the home layout dismisses an open app popup.
        HomeFragment.mainLay.performClick();
        assertFalse(MyPopUpWindow.popupWindowApp.isShowing());

        swipeDown(HomeFragment.mainLay);
        idle(600);
        assertEquals(DragTopLayout.PanelState.EXPANDED, HomeFragment.dragTopLayout.getState());
        HomeFragment.dragTopLayout.closeTopView(false);

        // The setting is applied through the broadcast and a pause/resume; then a swipe leaves the
        // panel collapsed and an alert asks for the accessibility service.
        Constants.setSwipeDownToSearch(context, false);
        MyBroadcast.mainActivityChanges(context);
        idle(100);
        controller.pause().resume();
        swipeDown(HomeFragment.mainLay);
        idle(600);
        assertEquals(DragTopLayout.PanelState.COLLAPSED, HomeFragment.dragTopLayout.getState());
        ShadowActivity shadow = home();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadow.getNextStartedActivity().getAction());

        // With the service enabled and its instance set, the swipe asks it for
        // GLOBAL_ACTION_NOTIFICATIONS.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(context, MyAccService.class).flattenToString());
        MyAccService.instance = Robolectric.setupService(MyAccService.class);
        swipeDown(HomeFragment.mainLay);
        idle(600);
        assertEquals(Collections.singletonList(MyAccService.GLOBAL_ACTION_NOTIFICATIONS),
                shadowOf(MyAccService.instance).getGlobalActionsPerformed());
    }

    @Test
    public void swipeCatcherTakesOnlyLongMostlyVerticalDownwardMoves() {
        startHome();
        SwipeCatcher catcher = HomeFragment.mainLay;
        // Minimum distance of 60 dp in pixels. A move counts only when it goes down more than this
        // and drifts sideways at most a third: min/3 passes, a sideways move of min fails, as do a
        // short and an upward one.
        float min = 60 * context.getResources().getDisplayMetrics().density;
        assertTrue(catcher.isSwipeDown(0, min + 1));
        assertTrue(catcher.isSwipeDown(min / 3, min + 1));
        assertFalse(catcher.isSwipeDown(0, min - 1));
        assertFalse(catcher.isSwipeDown(min, min + 1));
        assertFalse(catcher.isSwipeDown(0, -min - 1));
    }

    @Test
    public void torchTogglesThroughCameraManagerAndToastsWithoutFlash() {
        startHome();
        // Without the flash feature the torch shows the incompatible toast.
        HomeFragment.util_2.performClick();
        idle(1000);
        assertEquals(context.getString(R.string.this_feature_is_incompatible_to_this_device), ShadowToast.getTextOfLatestToast());

        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = activity.getSystemService(CameraManager.class);
        HomeFragment.util_2.performClick();
        idle(400);
        // At 400 ms the wheel stands at 25 degrees; by 1000 ms camera "0" is lit and the wheel is
        // back at 0.
        assertEquals(25f, wheel(), 0.01);
        idle(600);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(0f, wheel(), 0.01);
        HomeFragment.util_2.performClick();
        idle(1000);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void phoneWithoutCameraStartsAndTorchToastsIncompatible() {
        // With no camera "0" the launcher still starts, and the torch only toasts.
        shadowOf(context.getSystemService(CameraManager.class)).removeCamera("0");
        startHome();
        HomeFragment.util_2.performClick();
        idle(1000);
        assertEquals(context.getString(R.string.this_feature_is_incompatible_to_this_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialerOpensOverDimmedHomeDialsAndBringsHomeBack() {
        startHome();
        ShadowActivity shadow = home();
        HomeFragment.util_3.performClick();
        idle(500);
        // Opening the dialer sets the flag, turns the wheel to 157 degrees, hides the grid and
        // keeps a bitmap of the screen.
        assertTrue(Constants.isDialerShowing);
        assertEquals(157f, wheel(), 0.01);
        assertEquals(0f, HomeFragment.home_container.getAlpha(), 0);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(DialerActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(HomeFragment.capturedBitmap);

        DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class, intent).setup().get();
        ImageView back = dialer.findViewById(R.id.acts_dialer_back);
        // The dialer shows that same bitmap instance behind its keypad.
        assertSame(HomeFragment.capturedBitmap, ((BitmapDrawable) back.getDrawable()).getBitmap());
        ViewGroup keypad = dialer.findViewById(R.id.acts_keypad);
        for (int key : new int[]{4, 4, 0, 1, 6}) {
            ((ViewGroup) keypad.getChildAt(key / 3)).getChildAt(key % 3).performClick();
        }
        TextView number = dialer.findViewById(R.id.acts_number_text);
        assertEquals("55127", number.getText().toString());
        // Delete removes the last digit, so the call dials 5512, finishes the dialer and clears
        // the flag; 600 ms later the grid and wheel are back.
        dialer.findViewById(R.id.acts_delete_button).performClick();
        dialer.findViewById(R.id.acts_call_button).performClick();
        Intent dial = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5512", dial.getData().toString());
        assertTrue(dialer.isFinishing());
        assertFalse(Constants.isDialerShowing);
        idle(600);
        assertEquals(1f, HomeFragment.home_container.getAlpha(), 0);
        assertEquals(0f, wheel(), 0.01);
    }

    @Test
    public void settingsNewsAndAssistantOpenWithTheWheelTurned() throws Exception {
        StubServerProcess.ensureRunning();
        startHome();
        ShadowActivity shadow = home();
        HomeFragment.util_4.performClick();
        idle(350);
        // Settings: the wheel is at 180 degrees and SettingsPage is started by 350 ms, and it
        // returns to 0 within a further 1400 ms.
        assertEquals(180f, wheel(), 0.01);
        assertEquals(SettingsPage.class.getName(), startedClass(shadow));
        idle(1400);
        assertEquals(0f, wheel(), 0.01);

        HomeFragment.util_5.performClick();
        idle(350);
        // News: 205 degrees with the flag set; going back clears the flag at once, and the wheel
        // is at 0 after 2000 ms.
        assertEquals(205f, wheel(), 0.01);
        assertTrue(Constants.isNewsShowing);
        Intent news = shadow.getNextStartedActivity();
        assertEquals(FeedWrapperActivity.class.getName(), news.getComponent().getClassName());
        Robolectric.buildActivity(FeedWrapperActivity.class, news).setup().get().onBackPressed();
        assertFalse(Constants.isNewsShowing);
        idle(2000);
        assertEquals(0f, wheel(), 0.01);

        HomeFragment.util_6.performClick();
        idle(350);
        assertEquals(-23f, wheel(), 0.01);
        assertTrue(Constants.isVoiceAssistantShowing);
        idle(700);
        Intent assistant = shadow.getNextStartedActivity();
        assertEquals(OrbitVoiceAssist.class.getName(), assistant.getComponent().getClassName());
        Robolectric.buildActivity(OrbitVoiceAssist.class, assistant).setup().get().onBackPressed();
        // The flag is cleared and the wheel back at 0 within 3000 ms of going back.
        idle(3000);
        assertFalse(Constants.isVoiceAssistantShowing);
        assertEquals(0f, wheel(), 0.01);
    }

    @Test
    public void pulseRingFollowsItsSettings() {
        startHome();
        // The ring layout holds two children, the first a PulsatorLayout with the saved color.
        assertEquals(2, HomeFragment.pulse_lay.getChildCount());
        assertEquals(Constants.getPulseColor(context), ((PulsatorLayout) HomeFragment.pulse_lay.getChildAt(0)).getColor());

        Constants.setPulseSize(context, 1.5f);
        Constants.setPulseColor(context, Color.RED);
        Constants.setPulseDuration(context, 2000);
        Constants.setPulseCount(context, 5);
        // Restarting the effect rebuilds the ring instead of adding to it: still two children, now
        // with the new scale, color, duration and count, and running.
        HomeFragment.startEndPulseEffect(activity);
        assertEquals(2, HomeFragment.pulse_lay.getChildCount());
        PulsatorLayout pulse = (PulsatorLayout) HomeFragment.pulse_lay.getChildAt(0);
        assertEquals(1.5f, pulse.getScaleX(), 0);
        assertEquals(Color.RED, pulse.getColor());
        assertEquals(2000, pulse.getDuration());
        assertEquals(5, pulse.getCount());
        assertTrue(pulse.isStarted());

        Constants.setPulseOnOff(context, false);
        // With the ring off the layout is emptied and the earlier ring stopped.
        HomeFragment.startEndPulseEffect(activity);
        assertEquals(0, HomeFragment.pulse_lay.getChildCount());
        assertFalse(pulse.isStarted());
    }

    @Test
    public void returnAnimationAfterALaunchIsTheChosenOne() {
        installApp("com.example.alpha", "Alpha", 1000);
        // With false and index 0, Alpha takes the first free slot.
        Constants.addAppToHome(context, "com.example.alpha", "com.example.alpha.Main", false, 0, false);
        startHome();
        // Lets startup animations finish so they do not mix with the return animation.
        idle(3500);
        for (int which = 1; which <= 5; which++) {
            Constants.setWhichReturnAnimation(context, which);
            ViewGroup icons = (ViewGroup) HomeContainer.home_container.getChildAt(0);
            View app = icons.findViewWithTag("HOME_APPS_STILL_TAG");
            ShadowActivity shadow = home();
            long t = SystemClock.uptimeMillis();
            app.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            app.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            assertEquals("com.example.alpha.Main", startedClass(shadow));
            // Resuming after a launch plays the chosen return animation and clears the flag. At
            // its start animation 1 and 4 hide the centre top, 2 and 5 hide util_1, and the icons
            // start at scale 0 for 3, 1.4 for 4 and 0.1 for 5.
            controller.pause().resume();
            assertFalse(HomeFragment.onResumeAnimationAfterClick);
            assertEquals(which == 1 || which == 4 ? 0f : 1f, HomeFragment.gola_center_top.getAlpha(), 0);
            assertEquals(which == 2 || which == 5 ? 0f : 1f, HomeFragment.util_1.getAlpha(), 0);
            assertEquals(which == 3 ? 0f : which == 4 ? 1.4f : which == 5 ? 0.1f : 1f, icons.getChildAt(0).getScaleX(), 0.001);
            // Lets the animation finish before the next one is tried.
            idle(3500);
        }
    }

    @Test
    public void bottomWidgetShowsTheRingerModeThatRingerReceiverReports() {
        startHome();
        TextView text = activity.findViewById(R.id.fr1_ringer_text);
        assertEquals(context.getString(R.string.fr1_ringer_normal), text.getText().toString());
        AudioManager audio = activity.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // The text follows the ringer mode each time the RINGER_MODE_CHANGED broadcast arrives.
        context.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle(100);
        assertEquals(context.getString(R.string.fr1_ringer_vibrate), text.getText().toString());
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        context.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle(100);
        assertEquals(context.getString(R.string.fr1_ringer_silent), text.getText().toString());
        // From silent, a tap sets normal mode and updates the text without a broadcast.
        activity.findViewById(R.id.fr1_ringer_lay).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(context.getString(R.string.fr1_ringer_normal), text.getText().toString());
    }
}
