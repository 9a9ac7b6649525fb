/*
 * Installs two apps, opens the home screen and checks how it starts. It expects a three-page pager
 * resting on the middle home page, with the wheel and its six utility buttons on screen. It also
 * expects the installed apps in the all-apps list, with Alpha ahead of Zeta even though Zeta was
 * installed first.
 */
package zennotec.launcher.orbitui.ui;

import android.view.View;

import org.junit.Test;

import zennotec.launcher.orbitui.LauncherTest;
import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.homefrags.AllAppsFrag;
import zennotec.launcher.orbitui.ui.homefrags.HomeFragment;
import zennotec.launcher.orbitui.ui.homefrags.WidgetPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartUpTest extends LauncherTest {

    @Test
    public void homeStartsWithThreePagesWheelAndInstalledApps() {
        installApp("com.example.zeta", "Zeta", 1000);
        installApp("com.example.alpha", "Alpha", 2000);
        startHome();
        // The app list fills only after startHome returns, so the test polls until both installed
        // apps have arrived.
        waitFor(() -> AllAppsFrag.allAppsList.size() >= 2);

        assertEquals(3, MainActivity.viewPager.getAdapter().getCount());
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        MainActivity.MyAdapter pages = (MainActivity.MyAdapter) MainActivity.viewPager.getAdapter();
        assertTrue(pages.getItem(0) instanceof WidgetPage);
        assertTrue(pages.getItem(1) instanceof HomeFragment);
        assertTrue(pages.getItem(2) instanceof AllAppsFrag);
        for (int id : new int[]{R.id.util_1, R.id.util_2, R.id.util_3, R.id.util_4, R.id.util_5, R.id.util_6, R.id.chakka}) {
            View view = HomeFragment.chakka.getRootView().findViewById(id);
            assertTrue(view.isShown());
        }
        boolean listed = false;
        for (PInfo app : AllAppsFrag.allAppsList) {
            // |= keeps any earlier match while the loop scans the whole list.
            listed |= app.getPname().equals("com.example.zeta");
        }
        assertTrue(listed);
        assertEquals("Alpha", AllAppsFrag.allAppsList.get(0).getAppname());
    }
}
