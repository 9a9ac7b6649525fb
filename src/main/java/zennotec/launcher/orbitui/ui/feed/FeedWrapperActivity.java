/*
 * Shows the news feed as a full-screen activity: onCreate pads the feed_lay container from the
 * screen height and places a FeederBig fragment in it, and a local "redo_news" broadcast swaps in
 * a fresh FeederBig, which starts a new fetch. The receiver is registered from onCreate until
 * onDestroy. A back press also calls HomeFragment.newsFragmentShowHide with false.
 */
package zennotec.launcher.orbitui.ui.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.homefrags.HomeFragment;

public class FeedWrapperActivity extends AppCompatActivity {

    TextView center_point;
    FragmentTransaction fragmentTransaction;
    RelativeLayout feed_lay;

    Context context;

    int w, h;

    /**
     * Each broadcast builds a new FeederBig instead of reusing the shown one, so its onCreateView
     * runs again, reads the stored source again and parses the feed from scratch.
     */
    BroadcastReceiver reloadNews = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            redoFeedRead(new FeederBig(),"redo_news");
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HomeFragment.newsFragmentShowHide(false);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the layout is set, so a reload request can arrive at any point after
        // this line, until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(reloadNews,
                new IntentFilter("redo_news"));

        context = this;
        setContentView(R.layout.feed_wrapper);

        w = context.getResources().getDisplayMetrics().widthPixels;
        h = context.getResources().getDisplayMetrics().heightPixels;

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }

        feed_lay = findViewById(R.id.feed_lay);
        // Padding is a share of the screen height in pixels: with h = 2000, the top is 40 px and
        // the bottom is 100 px. Integer division drops any fraction.
        feed_lay.setPadding(0,h*2/100,0,h*5/100);

        redoFeedRead(new FeederBig(),"feed_big");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadNews);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the system UI flags match the current setting each time the
        // activity returns.
        if(Constants.isStatusBarOn(context)){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * replace removes whatever fragment is in feed_lay, so only one feed is shown at a time.
     * commitAllowingStateLoss lets a swap started by a broadcast go ahead even after the state was
     * saved; that change may then be lost on restore. The context check skips the swap before
     * onCreate has set context.
     */
    void redoFeedRead(Fragment fragment, String tag){

        if(context!=null) {

            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.feed_lay, fragment, tag);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
