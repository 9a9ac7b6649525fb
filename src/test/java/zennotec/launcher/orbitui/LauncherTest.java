package zennotec.launcher.orbitui;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.MainActivity;
import zennotec.launcher.orbitui.ui.customs.MyPopUpWindow;
import zennotec.launcher.orbitui.ui.homefrags.AllAppsFrag;
import zennotec.launcher.orbitui.ui.homefrags.HomeFragment;
import zennotec.launcher.orbitui.ui.homefrags.WidgetPage;
import zennotec.launcher.orbitui.ui.receivers.MyAccService;
import zennotec.launcher.orbitui.ui.receivers.MyNotificationService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh device (TestDevice) and process state for each test, launcher
 * apps installed through Robolectric's package manager, and MainActivity started the way the
 * system starts the home app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = SystemWallpaper.class)
public abstract class LauncherTest {

    protected Context context;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void freshProcess() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Statics live as long as the process: Robolectric keeps its class loader between tests.
        for (Field cache : new Field[]{MainActivity.class.getDeclaredField("sharedPreferences"),
                LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
            // The receivers of an earlier test's screens must not answer this test's broadcasts.
            cache.setAccessible(true);
            // Nulling LocalBroadcastManager's instance makes the next getInstance build a new one
            // with no receivers.
            cache.set(null, null);
        }
        // The remaining statics go back to their starting values so each test begins alike.
        AllAppsFrag.allAppsList.clear();
        MainActivity.allContactsList.clear();
        MainActivity.reviewInfo = null;
        MyNotificationService.notiCountsList.clear();
        MyPopUpWindow.popupWindowApp = null;
        MyAccService.instance = null;
        HomeFragment.onResumeAnimationAfterClick = false;
        WidgetPage.editModeOn = false;
        Constants.isCalendarShowing = false;
        Constants.isNewsShowing = Constants.isVoiceAssistantShowing = Constants.isDialerShowing = false;
        Constants.DIY_MODE_ON = Constants.SHOW_PRIME_OWN = false;
        BillingClient.resetForTest();
        // The SystemWallpaper shadow keeps the last bitmap that was set; clearing it lets a test
        // see only its own wallpaper.
        SystemWallpaper.bitmap = null;
        TestDevice.setUp();
        // AsyncTasks run serially on one thread of this test, so work an earlier test left
        // running cannot hold up this one.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
    }

    /** Installs a launcher app (one MAIN/LAUNCHER activity pkg.Main) labelled {@code label}. */
    protected void installApp(String pkg, String label, long installTime) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED marks the package as present for package-manager queries.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        pm.installPackage(info);
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo activityInfo = pm.addActivityIfNotPresent(component);
        // The label is put on both the activity and its application.
        activityInfo.nonLocalizedLabel = label;
        activityInfo.applicationInfo = info.applicationInfo;
        // A MAIN + LAUNCHER filter makes the activity appear in queries for launchable apps.
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        pm.addIntentFilterForActivity(component, filter);
    }

    protected MainActivity startHome() {
        // setup() takes the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Advances the paused main looper's clock 2.5 s and runs the delayed tasks that fall due
        // within it.
        idle(2500);
        return activity;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (work on AsyncTask threads finishes). */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 600 rounds of 100 ms looper time plus 50 ms real sleep: 60 s of looper time and
        // at least 30 s of real time. The sleep gives background threads time to finish.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            idle(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more so a timeout fails with this message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
