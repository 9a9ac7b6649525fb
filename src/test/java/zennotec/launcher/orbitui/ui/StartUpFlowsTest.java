/*
 * Checks the home's first-run and lifecycle flows, from first-time setup and the guide walkthrough
 * to page effects, back handling, premium purchase, the rate and set-as-default prompts, and
 * broadcast receivers. Each test starts MainActivity through LauncherTest, drives it with taps,
 * back presses and controller lifecycle calls, and reads results from the home's static views and
 * fields and from stored settings. BillingClient and the review manager are driven through test
 * hooks, and the review info is cleared after each test. The helpers search view trees by tag,
 * text or type, count views, and fake a swipe to the drawer.
 */
package zennotec.launcher.orbitui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.ToxicBakery.viewpager.transforms.DrawerTransformer;
import com.android.billingclient.api.BillingClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import io.github.francoiscampbell.circlelayout.CircleLayout;
import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import zennotec.launcher.orbitui.LauncherTest;
import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.customs.AddAppsFragment;
import zennotec.launcher.orbitui.ui.customs.ArrayHelper;
import zennotec.launcher.orbitui.ui.customs.LauncherUtil;
import zennotec.launcher.orbitui.ui.homefrags.AllAppsFrag;
import zennotec.launcher.orbitui.ui.homefrags.BottomWidgetOne;
import zennotec.launcher.orbitui.ui.homefrags.HomeAppsCustomize;
import zennotec.launcher.orbitui.ui.homefrags.HomeContainer;
import zennotec.launcher.orbitui.ui.homefrags.HomeFragment;
import zennotec.launcher.orbitui.ui.homefrags.WidgetPage;
import zennotec.launcher.orbitui.ui.orbitwidgets.TopWidgetOne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpFlowsTest extends LauncherTest {

    @After
    public void forgetReview() {
        // reviewInfo is static on MainActivity, so it would otherwise carry into the next test.
        MainActivity.reviewInfo = null;
    }

    @Test
    public void firstTimeSetupPutsAppsOnHomeThenLayoutThenStartsGuide() {
        installApp("com.example.alpha", "Alpha", 1000);
        installApp("com.example.beta", "Beta", 2000);
        startHome();
        // The home's app list fills in after start; the test waits for the later app before using
        // the setup page.
        waitFor(() -> listed("com.example.beta"));

        // A long press on the slot tagged TAG_EMPTY opens first-time setup. After 1600 ms the
        // setup container is visible, the pager is at half scale and AddAppsFragment fills it.
        findByTag(HomeContainer.home_container, Constants.TAG_EMPTY).performLongClick();
        idle(1600);
        assertEquals(View.VISIBLE, MainActivity.first_time_container.getVisibility());
        assertEquals(0.5f, MainActivity.viewPager.getScaleX(), 0.01f);
        assertTrue(setupPage() instanceof AddAppsFragment);

        // A home list entry is TAG_APP, then package and activity class, each joined by two
        // slashes.
        String alpha = Constants.TAG_APP + "//com.example.alpha//com.example.alpha.Main";
        String beta = Constants.TAG_APP + "//com.example.beta//com.example.beta.Main";
        // The icon count is taken first, so the later checks count only the icons this setup adds
        // or removes.
        int icons = count(HomeContainer.home_container, ShapeableImageView.class);
        clickable(MainActivity.add_apps_container, "Alpha").performClick();
        clickable(MainActivity.add_apps_container, "Beta").performClick();
        idle(100);
        assertTrue(homeList().contains(alpha) && homeList().contains(beta));
        assertEquals(icons + 2, count(HomeContainer.home_container, ShapeableImageView.class));
        // A second tap on a listed app takes it off the home again.
        clickable(MainActivity.add_apps_container, "Beta").performClick();
        idle(100);
        assertFalse(homeList().contains(beta));
        assertEquals(icons + 1, count(HomeContainer.home_container, ShapeableImageView.class));
        // Beta goes back in after Alpha; with Alpha's slot emptied, a tap on Beta still takes it off.
        for (String label : new String[]{"Beta", "Alpha", "Beta", "Alpha"}) {
            clickable(MainActivity.add_apps_container, label).performClick();
        }
        // Trace from Alpha on and Beta off: Beta on, Alpha off, Beta off, Alpha on, leaving
        // exactly one Alpha entry and no Beta.
        idle(100);
        assertEquals(1, Collections.frequency(homeList(), alpha));
        assertFalse(homeList().contains(beta));

        // Apply moves the setup from choosing apps to HomeAppsCustomize in the same container.
        MainActivity.apply_button.performClick();
        idle(100);
        assertTrue(setupPage() instanceof HomeAppsCustomize);
        View editor = setupPage().getView();
        // Circle layout, shape 2, icon progress 8 and grid progress 2 must give a CircleLayout,
        // icons at scale 1.3 with square corners, and the container at scale 0.8.
        editor.findViewById(R.id.fr2_layout_circle).performClick();
        editor.findViewById(R.id.fr2_shape_2).performClick();
        ((SeekBar) editor.findViewById(R.id.fr2_icon_size_seek)).setProgress(8);
        ((SeekBar) editor.findViewById(R.id.fr2_grid_size_seek)).setProgress(2);
        idle(100);
        assertEquals("Circle", Constants.getHomeLayoutString(activity));
        assertEquals(2, Constants.getAdaptiveShapeType(activity));
        assertTrue(HomeContainer.home_container.getChildAt(0) instanceof CircleLayout);
        // Home icons use their index in the home list as their view id.
        View icon = HomeContainer.home_container.findViewById(homeList().indexOf(alpha));
        assertEquals(1.3f, icon.getScaleX(), 0.01f);
        RectF bounds = new RectF(0, 0, 100, 100);
        // On 100 by 100 bounds, a top-left corner size of 0 means shape 2 has square corners.
        assertEquals(0f, ((ShapeableImageView) icon).getShapeAppearanceModel().getTopLeftCornerSize().getCornerSize(bounds), 0.01f);
        assertEquals(0.8f, HomeContainer.home_container.getScaleX(), 0.01f);

        // The second apply closes setup and returns the pager to full scale. The guide is absent
        // right away and appears only after another 1100 ms.
        MainActivity.apply_button.performClick();
        idle(1000);
        assertEquals(View.GONE, MainActivity.first_time_container.getVisibility());
        assertEquals(1f, MainActivity.viewPager.getScaleX(), 0.01f);
        assertNull(guide());
        idle(1100);
        assertTrue(guide() != null);
    }

    @Test
    public void walkthroughRunsSixStepsOnceThenOpensSettings() {
        startHome();
        // A back press on the plain home, then 2100 ms, brings up the first guide step.
        activity.onBackPressed();
        idle(2100);
        // titles and pages run in parallel: step i shows titles[i] while the pager is on page
        // pages[i].
        int[] titles = {R.string.search_str, R.string.dia_add_widget, R.string.category_str,
                R.string.category_str, R.string.edit_app_drawer, R.string.settings_str};
        int[] pages = {1, 0, 2, 2, 2, 1};
        for (int i = 0; i < titles.length; i++) {
            GuideView step = guide();
            assertTrue("step " + i, findText(step, activity.getString(titles[i])) != null);
            assertEquals("page of step " + i, pages[i], MainActivity.viewPager.getCurrentItem());
            // first_guide stays false through every step, so a walkthrough cut short would run
            // again.
            assertFalse(MainActivity.getSharedPreferences(activity).getBoolean("first_guide", false));
            // A tap on a step moves on, and 1100 ms lets the next one appear.
            step.performClick();
            idle(1100);
        }
        assertNull(guide());
        // After the sixth step, the flag is saved and the settings page is started; a later back
        // press shows no guide.
        assertTrue(MainActivity.getSharedPreferences(activity).getBoolean("first_guide", false));
        assertEquals(SettingsPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onBackPressed();
        idle(2100);
        assertNull(guide());
    }

    @Test
    public void pageEffectFollowsHomeslidingSetting() throws Exception {
        // Stored before startHome, so the transformer is chosen while the home is built.
        MainActivity.getSharedPreferences(context).edit().putString("homesliding", "DrawerTransformer").apply();
        startHome();
        Field transformer = ViewPager.class.getDeclaredField("mPageTransformer");
        transformer.setAccessible(true);
        assertEquals(DrawerTransformer.class, transformer.get(MainActivity.viewPager).getClass());
        // Each name in homeSlidingEffectsName must map to a transformer class with that simple
        // name once checkViewPagerTransform runs.
        for (String name : MainActivity.homeSlidingEffectsName) {
            MainActivity.getSharedPreferences(activity).edit().putString("homesliding", name).apply();
            MainActivity.checkViewPagerTransform(activity);
            assertEquals(name, transformer.get(MainActivity.viewPager).getClass().getSimpleName());
        }
    }

    @Test
    public void backKeyStepsBackToHomeAndNeverLeaves() {
        // A saved Games category makes a category entry in the drawer for the test to open.
        new ArrayHelper(context).saveArray("categories_list", new ArrayList<>(Collections.singletonList("Games")));
        startHome();

        findByTag(HomeContainer.home_container, Constants.TAG_EMPTY).performLongClick();
        idle(1600);
        // Back closes first-time setup and restores the pager's full scale.
        activity.onBackPressed();
        idle(600);
        assertEquals(View.GONE, MainActivity.first_time_container.getVisibility());
        assertEquals(1f, MainActivity.viewPager.getScaleY(), 0.01f);

        // With DIY_MODE_ON set, a pause and resume shows the DIY container, and back hides it.
        Constants.DIY_MODE_ON = true;
        controller.pause().resume();
        idle(600);
        View diy = activity.findViewById(R.id.diy_fragment_container);
        assertEquals(View.VISIBLE, diy.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, diy.getVisibility());

        View root = HomeFragment.chakka.getRootView();
        // These three utilities set the news, voice assistant and dialer flags. A single back
        // press clears all three.
        for (int util : new int[]{R.id.util_5, R.id.util_6, R.id.util_3}) {
            root.findViewById(util).performClick();
            idle(1500);
        }
        assertTrue(Constants.isNewsShowing && Constants.isVoiceAssistantShowing && Constants.isDialerShowing);
        activity.onBackPressed();
        idle(1100);
        assertFalse(Constants.isNewsShowing || Constants.isVoiceAssistantShowing || Constants.isDialerShowing);

        // In the drawer, back first clears widget edit mode and leaves the open category in place.
        // The next back closes the category, and the third returns from page 2 to page 1.
        swipeToAllApps();
        clickable(AllAppsFrag.category_icons_layout.getRootView(), "Games").performClick();
        idle(500);
        WidgetPage.editModeOn = true;
        activity.onBackPressed();
        assertFalse(WidgetPage.editModeOn);
        assertEquals(View.VISIBLE, AllAppsFrag.cat_container.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, AllAppsFrag.cat_container.getVisibility());
        assertEquals(2, MainActivity.viewPager.getCurrentItem());
        activity.onBackPressed();
        idle(1000);
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        // The home never finishes on back, however many layers it unwinds.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void checkInappStoresPremiumOnlyForTheOwnedPremiumProduct() {
        startHome();
        assertFalse(Constants.isItemPurchased(activity));

        // An owned premium product makes checkInapp store the purchase; after a reset it stores
        // not purchased.
        BillingClient.recordPurchaseForTest("orbit.prime.upgrade");
        activity.checkInapp();
        idle(100);
        assertTrue(Constants.isItemPurchased(activity));

        BillingClient.resetForTest();
        activity.checkInapp();
        idle(100);
        assertFalse(Constants.isItemPurchased(activity));

        // The stored flag is set first and must be overwritten: owning only another product clears
        // it.
        Constants.setItemPurchased(activity, true);
        BillingClient.recordPurchaseForTest("orbit.other.product");
        activity.checkInapp();
        idle(100);
        assertFalse(Constants.isItemPurchased(activity));
    }

    @Test
    public void buyingPremiumOnBillingPageShowsPrimeOwnOnce() {
        startHome();
        // The prime prompt's positive button starts NewBillingPage, and its intent is reused to
        // build the page and later a second copy.
        Constants.showPrimeDialog(activity);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent billing = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewBillingPage.class.getName(), billing.getComponent().getClassName());

        NewBillingPage page = Robolectric.buildActivity(NewBillingPage.class, billing).setup().get();
        idle(600);
        TextView button = page.findViewById(R.id.purchase_btn);
        assertTrue(button.isEnabled());
        // The button joins purchase_premium with the price $1.99.
        assertEquals(page.getString(R.string.purchase_premium) + " $1.99", button.getText().toString());

        // A first click without a completed purchase stores nothing. Once the next purchase is set
        // to complete, a click stores premium and starts the home.
        button.performClick();
        idle(400);
        assertFalse(Constants.isItemPurchased(activity));
        BillingClient.completeNextPurchaseForTest();
        button.performClick();
        idle(400);
        assertTrue(Constants.isItemPurchased(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // The next resume shows the Premium active dialog. After it is dismissed, another resume
        // leaves the same dialog as the latest, so it is shown once.
        controller.pause().resume();
        Dialog own = ShadowDialog.getLatestDialog();
        assertTrue(own.isShowing());
        assertTrue(findText(own.getWindow().getDecorView(), "Premium active") != null);
        own.dismiss();
        controller.pause().resume();
        assertSame(own, ShadowDialog.getLatestDialog());

        // A second billing page finishes during create, with the item_already_owned toast.
        ActivityController<NewBillingPage> again = Robolectric.buildActivity(NewBillingPage.class, billing).create();
        assertTrue(again.get().isFinishing());
        assertEquals(page.getString(R.string.item_already_owned), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateDialogAsksEveryTenthResumeAndYesLaunchesReview() {
        // Making this the default home keeps the set-as-default sheet away, so no dialog appears
        // before the rate prompt.
        makeDefaultHome();
        startHome();
        RecordingReviewManager reviews = new RecordingReviewManager(activity);
        MainActivity.reviewManager = reviews;
        // FakeReviewManager hands back a completed task, so getResult is available at once.
        MainActivity.reviewInfo = reviews.requestReviewFlow().getResult();
        // startHome's resume counts as the first, so i from 2 to 9 gives resumes 2 to 9 with no
        // dialog, and the next resume, the tenth, shows the rate prompt.
        for (int i = 2; i < 10; i++) {
            controller.pause().resume();
        }
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().resume();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(1, reviews.launches);
        // After yes, ten more resumes show no new dialog, and the review flow was launched once.
        for (int i = 0; i < 10; i++) {
            controller.pause().resume();
        }
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void setAsDefaultSheetIsOfferedOnceAndOpensHomeChooser() {
        // The other home app resolves first, so MainActivity is not default and the bottom sheet
        // opens at start.
        installHomeApp("com.example.launcher");
        startHome();
        assertFalse(LauncherUtil.isLauncherDefault(activity));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        // The button closes the sheet and opens the system home settings. A later resume shows no
        // new sheet.
        sheet.findViewById(R.id.set_as_def).performClick();
        assertFalse(sheet.isShowing());
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        controller.pause().resume();
        assertSame(sheet, ShadowDialog.getLatestDialog());

        makeDefaultHome();
        assertTrue(LauncherUtil.isLauncherDefault(activity));
    }

    @Test
    public void receiversUpdateBatteryRingerAndAppList() throws Exception {
        installApp("com.example.alpha", "Alpha", 1000);
        startHome();
        waitFor(() -> !AllAppsFrag.allAppsList.isEmpty());

        // Level 21 on scale 50 is 42 percent, shown after battery_str with a trailing space.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
        idle(100);
        assertEquals(activity.getString(R.string.battery_str) + " 42% ", TopWidgetOne.batterText.getText().toString());

        // The ringer is set on AudioManager first, so the broadcast's receiver reads silent.
        context.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        context.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle(100);
        assertEquals(activity.getString(R.string.fr1_ringer_silent), BottomWidgetOne.ringer_text.getText().toString());

        installApp("com.example.beta", "Beta", 2000);
        // Broadcasting the added package makes the home list Beta.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.beta")));
        waitFor(() -> listed("com.example.beta"));
        // Alpha must be gone from the package manager before its removal broadcast, or the
        // refreshed list would still hold it.
        shadowOf(context.getPackageManager()).removeActivity(new ComponentName("com.example.alpha", "com.example.alpha.Main"));
        shadowOf(context.getPackageManager()).removePackage("com.example.alpha");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.alpha")));
        waitFor(() -> !listed("com.example.alpha"));

        // A destroyed home leaves none of its receivers behind.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
        // LocalBroadcastManager offers no public query of its receivers, so its private mReceivers
        // map is read by reflection.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        assertTrue(((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(context))).isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    /** Counts launchReviewFlow calls of the served library's fake review manager. */
    static class RecordingReviewManager extends FakeReviewManager {
        /**
         * Number of launchReviewFlow calls.
         */
        int launches;

        RecordingReviewManager(Activity activity) {
            super(activity);
        }

        @Override
        public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
            // Counts the call, then lets the fake run its own launch.
            launches++;
            return super.launchReviewFlow(activity, info);
        }
    }

    /** A second home app, listed first by the package manager, as on a phone with its own launcher. */
    private void installHomeApp(String pkg) {
        // The install gets its intent filter next, which makes this package a candidate home.
        installApp(pkg, "Phone launcher", 1);
        // With the home filter on its Main activity, the package resolves as a home activity.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"), homeFilter());
    }

    private void makeDefaultHome() {
        // A preferred activity for the home filter pointing at MainActivity is what makes
        // isLauncherDefault true.
        context.getPackageManager().addPreferredActivity(homeFilter(), IntentFilter.MATCH_CATEGORY_EMPTY, null,
                new ComponentName(context, MainActivity.class));
    }

    private static IntentFilter homeFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /** A finger drag from the home page to the drawer page. */
    private static void swipeToAllApps() {
        // Ten drags of a fifteenth of the width move two thirds of the pager leftwards toward the
        // next page; a 1080 px pager moves 72 px each step, 720 in all. The 16 ms idles stand in
        // for frames.
        ViewPager pager = MainActivity.viewPager;
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(-pager.getWidth() / 15f);
            idle(16);
        }
        pager.endFakeDrag();
        idle(1000);
    }

    private static boolean listed(String pkg) {
        // Linear scan of the home's static app list by package name.
        for (PInfo app : AllAppsFrag.allAppsList) {
            if (app.getPname().equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whatever fragment currently fills the setup container.
     */
    private Fragment setupPage() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.add_apps_container);
    }

    private ArrayList<String> homeList() {
        // Read again from storage on each call, so it reflects saves made by the last tap.
        return new ArrayHelper(activity).getArray("home_apps_list");
    }

    private GuideView guide() {
        // Only direct children of the decor view are checked, and the first GuideView found is
        // returned.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                return (GuideView) decor.getChildAt(i);
            }
        }
        return null;
    }

    private static View findByTag(View view, Object tag) {
        // The tag is matched with equals on the argument, so views without a tag are skipped, but
        // the tag passed must not be null.
        if (tag.equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view with a click listener that holds a TextView showing text. */
    private static View clickable(View root, String text) {
        // Walks up from the matching text to its nearest ancestor with a click listener. Missing
        // text leaves view null, and the loop throws.
        View view = findText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View findText(View view, String text) {
        // contentEquals compares characters, so styled text matches a plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int count(View view, Class<?> type) {
        // The root counts too, so a matching root adds one to the total.
        int n = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += count(((ViewGroup) view).getChildAt(i), type);
            }
        }
        return n;
    }
}
