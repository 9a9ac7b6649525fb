/*
 * Drives the live-wallpaper screen end to end. The first test reaches it from home through
 * settings and reads a two-item list from the stub server. It checks that the paid item only
 * raises a premium dialog, while the free one is downloaded, saved as live_path and handed to the
 * system picker. It then runs the service's engine by hand to see it loop that video and reload
 * it. The second test points the screen at a server of its own to check list order, and that a
 * failed download or a cancelled picker changes nothing.
 */
package zennotec.launcher.orbitui.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import zennotec.launcher.orbitui.LauncherTest;
import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.StubServerProcess;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.MainActivity;
import zennotec.launcher.orbitui.ui.SettingsPage;
import zennotec.launcher.orbitui.ui.assistant.VoiceAssistTest;
import zennotec.launcher.orbitui.ui.customs.LiveWallService;
import zennotec.launcher.orbitui.ui.customs.WallListSingle;
import zennotec.launcher.orbitui.ui.homefrags.HomeFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveWallpaperTest extends LauncherTest {

    @Test
    public void settingsRowListsLiveWallpapersAppliesFreeOneAndServicePlaysIt() throws Exception {
        StubServerProcess.ensureRunning();
        startHome();
        HomeFragment.util_4.performClick();
        // Gives the click's pending work time to run before the started intent is read.
        idle(400);
        // Robolectric only records started activities, so the settings screen is built by hand
        // from the intent that home sent.
        SettingsPage settings = Robolectric.buildActivity(SettingsPage.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup customise = settings.findViewById(R.id.customise_box);
        for (int i = 0; i < customise.getChildCount(); i++) {
            // text() ends each TextView's text with |, so this matches a row with a label ending
            // in the live-wallpaper string. It does not match a row where that string only begins
            // a longer label.
            if (text(customise.getChildAt(i)).contains(context.getString(R.string.live_wallpaper) + "|")) {
                customise.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LiveWallpaperActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LiveWallpaperActivity> live = Robolectric.buildActivity(LiveWallpaperActivity.class, intent).setup();
        RecyclerView grid = live.get().findViewById(R.id.recyler_view);
        // findViewHolderForAdapterPosition returns null until a position is laid out, so the wait
        // also covers binding of the second card.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2
                && grid.findViewHolderForAdapterPosition(1) != null);
        LinearLayout chips = live.get().findViewById(R.id.cat_lin);
        assertEquals("#all|#shuffle all|glow|waves|", text(chips));

        // The paid one (listed first) is locked for an unpaid user and asks for the premium version.
        View paid = grid.findViewHolderForAdapterPosition(0).itemView;
        View free = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, paid.findViewById(R.id.lock_icon).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.lock_icon).getVisibility());
        // Kept so the next check proves the click opened a new dialog rather than finding an older
        // one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        paid.findViewById(R.id.imageView13).performClick();
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The paid item must not be applied, so live_path stays at its empty default.
        assertEquals("", MainActivity.getSharedPreferences(context).getString("live_path", ""));

        // The free one is downloaded to the cache, stored as live_path and offered to the live-wallpaper picker.
        free.findViewById(R.id.imageView13).performClick();
        // The download runs in the background; peek leaves the intent in place for
        // getNextStartedActivity to take.
        waitFor(() -> shadowOf(live.get()).peekNextStartedActivity() != null);
        Intent picker = shadowOf(live.get()).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(context, LiveWallService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        String path = MainActivity.getSharedPreferences(context).getString("live_path", "");
        // The cached file must match the stub server's source byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/live1.mp4")), Files.readAllBytes(Paths.get(path)));
        // Coming back to the screen after the picker closes it and marks the live wallpaper as
        // showing.
        live.pause().resume();
        assertTrue(live.get().isFinishing());
        assertTrue(Constants.isWallpaperShowing(context));

        // The chosen wallpaper service loops the stored video on its surface and reloads it on "wallpaper_refresh".
        List<MediaPlayer> players = new ArrayList<>();
        // Every data source gets media info with a length of 1000 ms, so the shadow player can
        // load whatever path the service passes it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each player the service creates is collected in order: index 0 for the first load, index
        // 1 after the reload.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        WallpaperService.Engine engine = Robolectric.buildService(LiveWallService.class).create().get().onCreateEngine();
        // The engine is driven through its callbacks by hand; the player is checked once the
        // surface exists.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        assertEquals(DataSource.toDataSource(path), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isLooping());
        // Only the stored path changes; the shadow player never reads the file, so path + ".new"
        // need not exist.
        MainActivity.getSharedPreferences(context).edit().putString("live_path", path + ".new").apply();
        LiveWallpaperActivity.reloadWallService(context);
        idle(100);
        assertEquals(DataSource.toDataSource(path + ".new"), shadowOf(players.get(1)).getDataSource());
    }

    @Test
    public void listKeepsServerOrderReversedAndFailedDownloadOrCancelledPickerAppliesNothing() throws Exception {
        // Cleared first so the final assertFalse shows that neither the failure nor the cancel
        // turned it on.
        Constants.setWallpaperShowing(context, false);
        // The screen is set up with no active network.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityController<LiveWallpaperActivity> live = Robolectric.buildActivity(LiveWallpaperActivity.class).setup();
        // Three wallpapers from a server of this test's own are listed last first.
        String item = "{\"wall_path\": \"files/none.mp4\", \"wall_category\": \"%s\", \"wall_thum\": \"t\","
                + " \"wall_size\": \"1\", \"wall_price\": \"free\"}";
        // LIVE_WALL_URL is reached by reflection and set on this instance to the local server.
        // String.format fills the three %s categories with a, b and c in server order.
        Field url = LiveWallpaperActivity.class.getDeclaredField("LIVE_WALL_URL");
        url.setAccessible(true);
        url.set(live.get(), VoiceAssistTest.serve("{\"success\": true, \"msg\": ["
                + String.format(item + "," + item + "," + item, "a", "b", "c") + "]}"));
        // Fetched again by hand because the URL was replaced after setup.
        live.get().vollyGetWallpapers();
        waitFor(() -> live.get().wallListSingles.size() == 3);
        String order = "";
        for (WallListSingle single : live.get().wallListSingles) {
            order += single.getWall_category();
        }
        // Server order a, b, c comes back as c, b, a.
        assertEquals("cba", order);

        // A download that fails says so and opens no picker.
        live.get().downloadGifExternal(live.get().wallListSingles.get(0));
        String unable = context.getString(R.string.unable_to_get_wallpaper);
        waitFor(() -> unable.equals(ShadowToast.getTextOfLatestToast()));
        // Waits past any delayed start so that the null check proves no picker was opened.
        idle(1100);
        assertNull(shadowOf(live.get()).getNextStartedActivity());

        // Cancelling the picker leaves the screen open and the wallpaper setting as it was.
        live.get().applyTheme();
        // Lets the delayed picker start, then answers it with RESULT_CANCELED.
        idle(1100);
        shadowOf(live.get()).receiveResult(shadowOf(live.get()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        live.pause().resume();
        assertFalse(live.get().isFinishing());
        assertFalse(Constants.isWallpaperShowing(context));
    }

    /**
     * Returns a TextView's text plus |, and for a group its children's strings joined depth first;
     * any other view gives "". For example, a row holding TextViews Glow and Waves gives
     * "Glow|Waves|".
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

}
