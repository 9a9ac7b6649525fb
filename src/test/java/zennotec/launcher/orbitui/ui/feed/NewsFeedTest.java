/*
 * Drives the news feed end to end under Robolectric: each test starts home, taps the feed button,
 * and builds the FeedWrapperActivity from the intent home recorded, then polls until the feed
 * fragment shows its articles. The stub server is started first so that sources under
 * Constants.BASE_URL can answer. The tests cover tapping an article and its source line, switching
 * sources in the picker dialog, and rebuilding the feed with the refresh icon. They also cover
 * reading a UTF-8 file feed, reporting a feed that cannot be read, and dropping the reload
 * broadcast once the activity is destroyed.
 */
package zennotec.launcher.orbitui.ui.feed;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import zennotec.launcher.orbitui.LauncherTest;
import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.StubServerProcess;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.homefrags.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsFeedTest extends LauncherTest {

    /**
     * Kept so the last test can take the activity through pause, stop and destroy.
     */
    private ActivityController<FeedWrapperActivity> feedController;
    private FeedWrapperActivity feed;

    /** Opens the feed with home button util_5. */
    private void openFeed() throws Exception {
        // Started before the feed is built, so its first fetch finds the server.
        StubServerProcess.ensureRunning();
        startHome();
        HomeFragment.util_5.performClick();
        // The click only records the intent; the test checks its target and then builds the
        // activity itself from that same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedWrapperActivity.class.getName(), intent.getComponent().getClassName());
        feedController = Robolectric.buildActivity(FeedWrapperActivity.class, intent).setup();
        feed = feedController.get();
    }

    private Fragment feedFragment() {
        // Looked up afresh on each call because the refresh icon replaces this fragment, so a
        // reference held from earlier would be stale.
        return feed.getSupportFragmentManager().findFragmentById(R.id.feed_lay);
    }

    private RecyclerView waitForArticles(int count) throws InterruptedException {
        // The feed shows its list and source line once its poll has seen the parsed articles.
        waitFor(() -> {
            RecyclerView list = feedFragment().getView().findViewById(R.id.recyclerView);
            // The first row must be bound as well as counted, or text() would find no view holder
            // and throw.
            return list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(0) != null
                    && feedFragment().getView().findViewById(R.id.disclaim_text).getVisibility() == View.VISIBLE;
        });
        // Returns the list of the current fragment, which after a refresh is not the one seen
        // before.
        return feedFragment().getView().findViewById(R.id.recyclerView);
    }

    private String text(RecyclerView list, int position, int id) {
        // Throws a NullPointerException if the row at position is not laid out, which is why
        // callers go through waitForArticles first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void feedListsStoredSourceOpensArticlesAndSwitchesSource() throws Exception {
        openFeed();
        RecyclerView list = waitForArticles(3);
        assertEquals("Harbour city opens its new tram line", text(list, 0, R.id.title_article));
        assertEquals("Orbit World News", text(list, 0, R.id.source_text));
        assertEquals("Mon, 02 Jun 2025 08:15:00 GMT", text(list, 0, R.id.pub_date));

        // The row body opens the article link and the source line opens the site root; each is
        // read as the data of the next started activity.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.single_list).performClick();
        assertEquals("https://news.example/world/library", shadowOf(feed).getNextStartedActivity().getDataString());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.source_text).performClick();
        assertEquals("https://news.example/world/", shadowOf(feed).getNextStartedActivity().getDataString());

        // The source picker lists the "News" node sorted by country; picking one stores it and rebuilds the feed.
        feedFragment().getView().findViewById(R.id.settings_icon).performClick();
        LinearLayout sources = ShadowDialog.getLatestDialog().findViewById(R.id.news_dialog_container);
        // The picker rows arrive later than the dialog, so the test waits for both before reading
        // them.
        waitFor(() -> sources.getChildCount() == 2);
        LinearLayout first = (LinearLayout) sources.getChildAt(0);
        // Each row reads as the country label, two spaces, a dash and the country; sorted by
        // country, Australia is first.
        assertEquals(getStr(R.string.country_str) + "  - Australia", ((TextView) first.getChildAt(0)).getText().toString());
        first.performClick();
        // The stored source is the name and the URL joined by three dashes.
        assertEquals("Orbit Tech Daily---" + Constants.BASE_URL + "rss/tech.xml", Constants.getNewsSource(context));
        // The new source has four articles, so waiting for 4 also shows that the list was rebuilt
        // from it.
        list = waitForArticles(4);
        assertEquals("Phone makers agree on one charging port", text(list, 0, R.id.title_article));
        TextView disclaimer = feedFragment().getView().findViewById(R.id.disclaim_text);
        assertEquals(getStr(R.string.content_source) + " : Orbit Tech Daily", disclaimer.getText().toString());
    }

    @Test
    public void refreshIconRebuildsTheFeed() throws Exception {
        openFeed();
        waitForArticles(3);
        // Held so the test can check that refresh put in a new fragment instead of reloading the
        // old one.
        Fragment before = feedFragment();
        before.getView().findViewById(R.id.refresh_icon).performClick();
        // Lets the fragment transaction run before the fragment is compared.
        idle(100);
        assertNotSame(before, feedFragment());
        assertEquals("Harbour city opens its new tram line", text(waitForArticles(3), 0, R.id.title_article));
    }

    @Test
    public void utf8FeedReadsRightFailedFeedSaysSoAndClosedFeedTakesNoReload() throws Exception {
        Path rss = Files.createTempFile("feed", ".xml");
        // Copies the world feed to a temp file with a non-ASCII word in the first title, written
        // as UTF-8, so wrong decoding would change the title read back.
        Files.write(rss, new String(Files.readAllBytes(Paths.get("stubs/data/rss/world.xml")), StandardCharsets.UTF_8)
                .replace("Harbour city", "Café city").getBytes(StandardCharsets.UTF_8));
        // A file URI as the source means this read does not use the server.
        Constants.setNewsSource(context, "Café", rss.toUri().toString());
        openFeed();
        assertEquals("Café city opens its new tram line", text(waitForArticles(3), 0, R.id.title_article));

        // A feed that cannot be read stops the spinner and tells the user.
        Constants.setNewsSource(context, "None", rss.resolveSibling("none-" + rss.getFileName()).toUri().toString());
        // The source set above names a file beside the temp feed that is never created, so this
        // reload has nothing to read.
        feedFragment().getView().findViewById(R.id.refresh_icon).performClick();
        idle(100);
        // The toast is checked only after the spinner is gone, once loading has given up.
        waitFor(() -> feedFragment().getView().findViewById(R.id.pr_bar).getVisibility() == View.GONE);
        assertEquals(getStr(R.string.unable_to_load_feed), ShadowToast.getTextOfLatestToast());

        feedController.pause().stop().destroy();
        // LocalBroadcastManager.sendBroadcast returns false when no receiver matches, so this
        // shows the destroyed feed no longer listens for redo_news.
        assertFalse(LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("redo_news")));
    }

    private String getStr(int id) {
        return context.getString(id);
    }

}
