/*
 * Runs the launcher's main screen: a three-page ViewPager (widgets, home, all apps) whose
 * fragments are held in fragmentsList, and whose scrolling rotates dial views and moves a top
 * widget in those fragments. onCreate wires the layout, pager, page transition, broadcast
 * receivers, billing check and review request. Local broadcasts and each onResume re-apply stored
 * settings such as wallpaper, bar colours and swipe-down search. A first-run path shrinks the
 * pager and walks through an app picker and a layout step on the same apply button. It then chains
 * showcase guides across all three pages. Many views are public static fields, so they hold
 * whatever the most recent onCreate assigned.
 */
package zennotec.launcher.orbitui.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.customs.AddAppsFragment;
import zennotec.launcher.orbitui.ui.customs.AppListener;
import zennotec.launcher.orbitui.ui.customs.ContactsSingle;
import zennotec.launcher.orbitui.ui.customs.LauncherUtil;
import zennotec.launcher.orbitui.ui.customs.MyBroadcast;
import zennotec.launcher.orbitui.ui.customs.MyPopUpWindow;
import zennotec.launcher.orbitui.ui.homefrags.A_DIYModeFragment;
import zennotec.launcher.orbitui.ui.homefrags.AllAppsFrag;
import zennotec.launcher.orbitui.ui.homefrags.HomeAppsCustomize;
import zennotec.launcher.orbitui.ui.homefrags.HomeFragment;
import zennotec.launcher.orbitui.ui.homefrags.WidgetPage;
import zennotec.launcher.orbitui.ui.orbitwidgets.TopWidgetOne;
import zennotec.launcher.orbitui.ui.receivers.BatteryBroadcastReceiver;
import zennotec.launcher.orbitui.ui.receivers.RingerReceiver;

import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.ToxicBakery.viewpager.transforms.BackgroundToForegroundTransformer;
import com.ToxicBakery.viewpager.transforms.CubeInTransformer;
import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.ToxicBakery.viewpager.transforms.DrawerTransformer;
import com.ToxicBakery.viewpager.transforms.FlipHorizontalTransformer;
import com.ToxicBakery.viewpager.transforms.FlipVerticalTransformer;
import com.ToxicBakery.viewpager.transforms.ForegroundToBackgroundTransformer;
import com.ToxicBakery.viewpager.transforms.RotateDownTransformer;
import com.ToxicBakery.viewpager.transforms.RotateUpTransformer;
import com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer;
import com.ToxicBakery.viewpager.transforms.StackTransformer;
import com.ToxicBakery.viewpager.transforms.TabletTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomInTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutTransformer;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.activity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import github.chenupt.dragtoplayout.DragTopLayout;

import java.util.ArrayList;
import java.util.List;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class MainActivity extends AppCompatActivity {


    /**
     * Public static so they can be reached without an activity reference; onCreate overwrites each
     * of these with the views of the newest instance.
     */
    public static TextView first_time_header_text;
    public static LinearLayout first_time_container;
    public static RelativeLayout add_apps_container;
    public static RelativeLayout progressLay;
    public static TextView apply_button;
    public static ViewPager viewPager;
    /**
     * Mirrors the stored swipe-down-to-search setting: applyChanges refreshes it, and onResume
     * turns it into the touch mode of HomeFragment.dragTopLayout.
     */
    public static boolean isSwipeDownSearch = true;

    //contacts data
    public static ArrayList<ContactsSingle> allContactsList = new ArrayList<>();
    public static ArrayList<ContactsSingle> speedContactList = new ArrayList<>();

    /**
     * Stored preference names for page transitions. Index i must match index i of
     * TRANSFORM_CLASSES, because checkViewPagerTransform finds a name here and instantiates the
     * class at the same index. Both hold 18 entries in the same order.
     */
    public static String[] homeSlidingEffectsName =
            {"DefaultTransformer", "AccordionTransformer",
                    "BackgroundToForegroundTransformer", "CubeInTransformer",
                    "CubeOutTransformer", "DepthPageTransformer",
                    "FlipHorizontalTransformer", "FlipVerticalTransformer",
                    "ForegroundToBackgroundTransformer", "RotateDownTransformer",
                    "RotateUpTransformer", "ScaleInOutTransformer",
                    "StackTransformer", "TabletTransformer",
                    "ZoomInTransformer", "ZoomOutSlideTransformer",
                    "ZoomOutTransformer", "DrawerTransformer"};
    /**
     * Filled once in the static block. Each entry wraps a transformer class that is instantiated
     * reflectively, so every class needs an accessible no-argument constructor.
     */
    public static final ArrayList<TransformerItem> TRANSFORM_CLASSES;
    /**
     * Set by activateReviewInfo. reviewInfo stays null until the asynchronous review request
     * succeeds, and startReviewFlow does nothing while it is null.
     */
    public static ReviewManager reviewManager;
    public static ReviewInfo reviewInfo;


    static {
        TRANSFORM_CLASSES = new ArrayList<>();
        TRANSFORM_CLASSES.add(new TransformerItem(DefaultTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(AccordionTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(BackgroundToForegroundTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(CubeInTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(CubeOutTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(DepthPageTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(FlipHorizontalTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(FlipVerticalTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(ForegroundToBackgroundTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(RotateDownTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(RotateUpTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(ScaleInOutTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(StackTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(TabletTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(ZoomInTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(ZoomOutSlideTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(ZoomOutTransformer.class));
        TRANSFORM_CLASSES.add(new TransformerItem(DrawerTransformer.class));
    }

    /**
     * Reads "homesliding" from the "Mypref" file and compares it, ignoring case, with each name.
     * On a match, a fresh instance of the class at the same index becomes the pager transformer;
     * for example "cubeouttransformer" matches index 4 and installs a new CubeOutTransformer. If
     * nothing matches, the current transformer is left as it is. Uses the static viewPager, so it
     * must run after onCreate has assigned it.
     */
    public static void checkViewPagerTransform(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Mypref", MODE_PRIVATE);
        for (int i = 0; i < homeSlidingEffectsName.length; i++) {
            if (sharedPreferences.getString("homesliding", "").equalsIgnoreCase(homeSlidingEffectsName[i])) {
                try {
                    // False keeps the normal page drawing order. A reflective failure is only
                    // printed, leaving the previous transformer in place.
                    viewPager.setPageTransformer(false, TRANSFORM_CLASSES.get(i).clazz.newInstance());
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reused by redoDIYFragment for each replace transaction.
     */
    FragmentTransaction fragmentTransaction4;
    ArrayList<Fragment> fragmentsList;
    /**
     * Left-page index seen by the previous onPageScrolled call; together with isGoingLeft it tells
     * the swipe direction.
     */
    int lastPosition = 0;
    boolean isGoingLeft = false;
    /**
     * Measured once in onCreate from display metrics. The shrink layouts in diyModeOnOff and
     * firstTime compute their offsets, stroke and corner radius as integer percentages of these.
     */
    int screenWidth;
    int screenHeight;
    Context context;
    RelativeLayout diy_fragment_container;
    AppListener appListener;
    ConstraintLayout mainlay;
    BottomSheetDialog dialog;
    FirebaseAnalytics firebaseAnalytics;


    /**
     * Cache for the "Mypref" preferences, filled by the first getSharedPreferences call and shared
     * by all instances.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Created in onCreate but registered only by the delayed runnable there; unregistered in
     * onDestroy.
     */
    BatteryBroadcastReceiver mReceiver;     // Battery Receiver Class
    RingerReceiver ringerReceiver;

    /**
     * Shows a one-time chain of showcase guides, each started from the previous guide's dismiss
     * callback. The order is: swipe-down search on home, the widget editor on page 0, then the
     * apps showcase, categories and drawer editing on page 2, and finally settings back on page 1.
     * The "first_guide" flag is written only when the last guide is dismissed, so a chain that
     * never finishes runs again on a later call. It returns quietly while the pager or the home
     * target view is still null.
     */
    private void firstTimeGuide() {

        SharedPreferences sharedPreferences = getSharedPreferences(context);

        if (!sharedPreferences.getBoolean("first_guide", false)) {
            if (viewPager == null) {
                return;
            }
            // Centres on the home page so HomeFragment.util_1 is on screen before it is
            // highlighted.
            viewPager.setCurrentItem(1);
            if (HomeFragment.util_1 == null) {
                return;
            }

            new GuideView.Builder(context)
                    .setTitle(getString(R.string.search_str))
                    .setContentText(getString(R.string.swipe_down_desc))
                    .setTargetView(HomeFragment.util_1)
                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {
                            // Moves to the widget page; the 1000 ms delay below lets the smooth
                            // scroll settle before WidgetPage.utils_click_lay is targeted.
                            viewPager.setCurrentItem(0, true);


                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new GuideView.Builder(context)
                                            .setTitle(getString(R.string.dia_add_widget))
                                            .setContentText(getString(R.string.edit_widgets))
                                            .setTargetView(WidgetPage.utils_click_lay)
                                            .setGuideListener(new GuideListener() {
                                                @Override
                                                public void onDismiss(View view) {
                                                    // Moves to the all-apps page, again waiting 1000 ms
                                                    // before a view there is highlighted.
                                                    viewPager.setCurrentItem(2, true);

                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            new GuideView.Builder(context)
                                                                    .setTitle(getString(R.string.category_str))
                                                                    .setTargetView(AllAppsFrag.util_apps_showcase)
                                                                    .setGuideListener(new GuideListener() {
                                                                        @Override
                                                                        public void onDismiss(View view) {

                                                                            // This guide and the next stay on the same page, so
                                                                            // each follows the previous dismiss directly,
                                                                            // without a delay.
                                                                            new GuideView.Builder(context)
                                                                                    .setTitle(getString(R.string.category_str))
                                                                                    .setTargetView(AllAppsFrag.category_icons_layout)
                                                                                    .setGuideListener(new GuideListener() {
                                                                                        @Override
                                                                                        public void onDismiss(View view) {

                                                                                            new GuideView.Builder(context)
                                                                                                    .setTitle(getString(R.string.edit_app_drawer))
                                                                                                    .setTargetView(AllAppsFrag.editAllAppsPage)
                                                                                                    .setGuideListener(new GuideListener() {
                                                                                                        @Override
                                                                                                        public void onDismiss(View view) {
                                                                                                            // Returns to the home page for the final settings
                                                                                                            // guide.
                                                                                                            viewPager.setCurrentItem(1, true);

                                                                                                            new Handler().postDelayed(new Runnable() {
                                                                                                                @Override
                                                                                                                public void run() {
                                                                                                                    new GuideView.Builder(context)
                                                                                                                            .setTitle(getString(R.string.settings_str))
                                                                                                                            .setTargetView(HomeFragment.util_4_showcase)
                                                                                                                            .setGuideListener(new GuideListener() {
                                                                                                                                @Override
                                                                                                                                public void onDismiss(View view) {
                                                                                                                                    // Marks the tour as done before opening
                                                                                                                                    // SettingsPage, so later calls skip the whole chain.
                                                                                                                                    getSharedPreferences(context).edit().putBoolean("first_guide", true).apply();
                                                                                                                                    startActivity(new Intent(context, SettingsPage.class));
                                                                                                                                }
                                                                                                                            }).setDismissType(DismissType.anywhere).build().show();
                                                                                                                }
                                                                                                            }, 1000);

                                                                                                        }
                                                                                                    }).setDismissType(DismissType.anywhere).build().show();
                                                                                        }
                                                                                    }).setDismissType(DismissType.anywhere).build().show();

                                                                        }
                                                                    }).setDismissType(DismissType.anywhere).build().show();

                                                        }
                                                    }, 1000);

                                                }
                                            }).setDismissType(DismissType.anywhere).build().show();

                                }
                            }, 1000);

                        }
                    }).setDismissType(DismissType.anywhere).build().show();


        }
    }

    /**
     * Returns the cached "Mypref" preferences, creating them from the given context on first use;
     * later calls ignore their context argument.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences != null) {
            return sharedPreferences;
        }
        sharedPreferences = context.getSharedPreferences("Mypref", Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    private void logCustomEvent() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "your_item_id");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "your_item_name");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "your_content_type");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * Launches the in-app review sheet only when activateReviewInfo has already stored a
     * ReviewInfo; otherwise the call does nothing.
     */
    public static void startReviewFlow(Activity activity) {
        if (reviewInfo != null) {
            Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                }
            });
        }

    }

    /**
     * Creates the review manager and requests a ReviewInfo asynchronously. The result is kept only
     * on success, so a failed request leaves startReviewFlow inert.
     */
    void activateReviewInfo() {
        reviewManager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    reviewInfo = (ReviewInfo) task.getResult();
                }
            }
        });
    }

    /**
     * Assigned in checkInapp, which also starts its connection.
     */
    BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        activity.onCreate(this);
        super.onCreate(savedInstanceState);

        // Must be set first: preferences, receivers and the helpers called later all read this
        // field.
        context = this;

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });


        // Pixel sizes that serve as the base for all percentage geometry in this class.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;


        // initialize firebase in code
        FirebaseApp.initializeApp(context);


        setContentView(R.layout.main_activity);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // This call replaces the previous mode: the keyboard stays hidden on entry, and the window
        // is neither resized nor panned when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Interim dark bars; applyChanges near the end of onCreate sets them again from the
        // wallpaper setting.
        getWindow().setStatusBarColor(Color.parseColor("#111111"));
        getWindow().setNavigationBarColor(Color.parseColor("#111111"));


        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // "add_apps_home" starts the first-run setup through firstTime(true), and
        // "main_activity_changes" runs applyChanges. Both receivers are removed in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(addAppsHomeBroadcast, new IntentFilter("add_apps_home"));
        LocalBroadcastManager.getInstance(context).registerReceiver(makeChangesLocal, new IntentFilter("main_activity_changes"));

        // Must exist before MyAdapter is built, because its constructor fills this list.
        fragmentsList = new ArrayList<>();

        activateReviewInfo();


        diy_fragment_container = findViewById(R.id.diy_fragment_container);
        viewPager = findViewById(R.id.view_pager);
        add_apps_container = findViewById(R.id.add_apps_container);
        first_time_container = findViewById(R.id.first_time_container);
        first_time_header_text = findViewById(R.id.first_time_header_text);
        apply_button = findViewById(R.id.apply_button);
        progressLay = findViewById(R.id.progressLay);
        progressLay.setVisibility(View.GONE);
        mainlay = findViewById(R.id.mainlay);


        // Empties the pager before the new adapter is attached.
        viewPager.setAdapter(null);
        viewPager.clearAnimation();
        viewPager.removeAllViews();

        // Pages are 0 widgets, 1 home and 2 all apps, in the order the MyAdapter constructor adds
        // them.
        myAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);


        // Applies the stored page transition before the first page is shown.
        checkViewPagerTransform(context);

        // loading the page at center
        viewPager.setCurrentItem(1);

        // With a limit of 3 and only three pages, none of the pages is torn down while swiping.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                // position is the left page of the pair in view; comparing it with the previous
                // call decides the direction. When it is unchanged, the earlier direction is kept.
                if (position > lastPosition) {
                    Log.e("scrolling_to", "towards right");
                    isGoingLeft = false;
                } else if (position < lastPosition) {
                    isGoingLeft = true;
                }

                // Between pages 1 and 2 the left page is 1, so the rightward formula -90 * offset
                // gives -90 at page 2 and 0 at page 1. Forcing false after being on page 2 keeps
                // the dial continuous on the way back.
                if (lastPosition == 2) {
                    isGoingLeft = false;
                }

                lastPosition = position;


                float chakka_circleRotation = 0;
                float big_chakka = 0;

                // Worked example: halfway from home to the widget page, position 0 and offset 0.5
                // give 90 * 0.5 = 45 degrees for the small dials and 90 for big_chakka. Halfway
                // from home to all apps, position 1 and offset 0.5 give -45 and -90.
                if (isGoingLeft) { // going left
                    chakka_circleRotation = 90 * (1 - positionOffset);
                    big_chakka = 180 * (1 - positionOffset);
                } else { // going right
                    chakka_circleRotation = -90 * positionOffset;
                    big_chakka = -180 * positionOffset;
                }

                // Skipped at offset 0, where the leftward formula would give 90 even while resting
                // on a page.
                if (positionOffset != 0) {
                    // rotating the chakka
                    HomeFragment.chakka.setRotation(chakka_circleRotation);
                    WidgetPage.chakka.setRotation(chakka_circleRotation);
                    AllAppsFrag.chakka.setRotation(chakka_circleRotation);
                    // Opposite sign and double size: the big dial shows -90 when the small dials
                    // show 45.
                    HomeFragment.array_circle.setRotation(-big_chakka);
                }


                // lastPosition now holds the current left page, so the top widget moves only while
                // the 1-2 pair is in view. It moves by twice the small-dial angle, for example -90
                // px at offset 0.5.
                if (lastPosition != 0) {
                    TopWidgetOne.mainLay.setTranslationY(chakka_circleRotation * 2);
                }


                // Any swipe closes an expanded home search panel and hides an open pop-up.
                if (HomeFragment.dragTopLayout != null && HomeFragment.dragTopLayout.getState() == DragTopLayout.PanelState.EXPANDED) {
                    // scrolling viewpager
                    HomeFragment.dragTopLayout.closeTopView(true);
                }


                MyPopUpWindow.hidePopUpView();
            }

            @Override
            public void onPageSelected(int position) {

                // Arriving at home resets the all-apps drawer from its category view back to the
                // full list.
                if (position == 1) {
                    if (AllAppsFrag.cat_container.getVisibility() == View.VISIBLE) {
                        AllAppsFrag.showAllAppsHideCategory();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        mReceiver = new BatteryBroadcastReceiver();     // Battery Receiver Class
        ringerReceiver = new RingerReceiver();


        // Battery and ringer receivers are registered 2000 ms after creation rather than
        // immediately, unless the activity is gone by then. The battery intent is sticky, so the
        // current level is delivered as soon as registration happens.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                // batary broadcast intent
                registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

                IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
                registerReceiver(ringerReceiver, filter);
            }
        }, 2000);


        // Applies wallpaper and bar colours now; the same method runs again on each
        // "main_activity_changes" broadcast.
        applyChanges("local_broad");


        // Package add, install and remove broadcasts carry package: URIs, so the filter needs the
        // "package" data scheme to match them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_INSTALL");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addDataScheme("package");
        appListener = new AppListener();
        registerReceiver(appListener, filter);

        Constants.isFirstTimeLaunch(context);

        // Refreshes the stored purchase flag asynchronously on every creation.
        checkInapp();


        // Each stored colour is masked to its low 24 bits and printed as six hex digits, dropping
        // alpha: 0xFF3366CC becomes "#3366CC".
        String prime_color = String.format("#%06X", (0xFFFFFF & Constants.primeColor(context)));
        String second_color = String.format("#%06X", (0xFFFFFF & Constants.secondColor(context)));
        String accent_color = String.format("#%06X", (0xFFFFFF & Constants.accentColor(context)));
        String pulse_color = String.format("#%06X", (0xFFFFFF & Constants.getPulseColor(context)));

        Log.e("prime_color", prime_color);
        Log.e("second_color", second_color);
        Log.e("accent_color", accent_color);
        Log.e("pulse_color", pulse_color);


    }

    /**
     * Connects to Play Billing and mirrors ownership of the "orbit.prime.upgrade" one-time product
     * into Constants.setItemPurchased. Everything runs in callbacks: connection setup first, then
     * an INAPP purchase query only when setup reports OK. Any non-OK result leaves the stored flag
     * as it was.
     */
    void checkInapp() {
        final BillingClient finalBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                    }
                }).build();

        billingClient = finalBillingClient;

        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();

                    finalBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                Log.d("testOffer", list.size() + " size");

                                // An empty result means no one-time product is owned, so the flag
                                // is cleared.
                                if (list.size() == 0) {
                                    // no item purchased
                                    Constants.setItemPurchased(context, false);
                                }

                                // Each product id of each purchase writes the flag. It writes true
                                // only when the purchase state is PURCHASED and the id equals
                                // "orbit.prime.upgrade" ignoring case, and false otherwise, so a
                                // pending purchase of that product writes false.
                                for (int i = 0; i < list.size(); i++) {
                                    Purchase purchase = list.get(i);
                                    boolean isPurchased = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                                    List<String> products = purchase.getProducts();
                                    for (int k = 0; k < products.size(); k++) {
                                        String products_s = products.get(k);
                                        Log.e("products_",products_s);
                                        if (isPurchased && products_s.equalsIgnoreCase("orbit.prime.upgrade")) {
                                            Constants.setItemPurchased(context, true);
                                        } else {
                                            Constants.setItemPurchased(context, false);
                                        }
                                    }
                                }

                            }
                        }
                    });


                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }


    /**
     * Turning on waits 500 ms, then shrinks the pager to half size toward the upper right, frames
     * it with a translucent rounded border and loads A_DIYModeFragment into the container. Turning
     * off reverses the animation at once and swaps in a blank Fragment, which removes the DIY
     * fragment.
     */
    void diyModeOnOff(Context context, boolean diy_mode_on) {

        if (diy_mode_on) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    diy_fragment_container.removeAllViews();

                    // Each animate() call returns the view's single ViewPropertyAnimator, so the
                    // four property changes run as one animation.
                    viewPager.animate().scaleX(0.5f);
                    viewPager.animate().scaleY(0.5f);

                    // Integer percentages of the screen: on 1080 x 2000 px, translationY is -24 *
                    // 2000 / 100 = -480 and translationX is 22 * 1080 / 100 = 237.
                    viewPager.animate().translationY((-24) * screenHeight / 100);
                    viewPager.animate().translationX((22) * screenWidth / 100);

                    diy_fragment_container.setVisibility(View.VISIBLE);

                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(Color.parseColor("#50000000"));
                    // On a 1080 px wide screen the stroke is 1080 / 200 = 5 px and the corner
                    // radius is 3 * 1080 / 100 = 32 px.
                    gradientDrawable.setStroke(screenWidth / 200, Color.parseColor("#444444"));
                    gradientDrawable.setCornerRadius(3 * screenWidth / 100);

                    viewPager.setBackground(gradientDrawable);

                    redoDIYFragment(new A_DIYModeFragment(), "diy_mode_frag");

                }
            }, 500);

        } else {
            viewPager.animate().scaleX(1f);
            viewPager.animate().scaleY(1f);
            viewPager.animate().translationY(0);
            viewPager.animate().translationX(0);
            diy_fragment_container.setVisibility(View.GONE);
            viewPager.setBackground(null);
            diy_fragment_container.removeAllViews();
            redoDIYFragment(new Fragment(), "diy_mode_frag");
        }

    }

    /**
     * commitAllowingStateLoss lets the replace run from delayed callbacks that may fire after
     * state has been saved, where commit would throw. Nothing happens while context is still null,
     * before onCreate.
     */
    void redoDIYFragment(Fragment fragment, String tag) {
        if (context != null) {
            fragmentTransaction4 = getSupportFragmentManager().beginTransaction();
            fragmentTransaction4.replace(R.id.diy_fragment_container, fragment, tag);
            fragmentTransaction4.commitAllowingStateLoss();
        }
    }

    public BroadcastReceiver loadFirst = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * Started by a local "add_apps_home" broadcast; opens the first-run setup.
     */
    public BroadcastReceiver addAppsHomeBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                firstTime(true);
            }
        }
    };

    /**
     * With true, clears the first-launch flag and shrinks the pager upward (half size, -24% of the
     * height, no sideways shift), then shows the app picker after 1500 ms. With false, restores
     * the pager, hides the container, replaces the picker with a blank Fragment and starts
     * firstTimeGuide after 2000 ms. onBackPressed also takes the false branch, so every back press
     * schedules firstTimeGuide, which does nothing once "first_guide" is stored.
     */
    void firstTime(boolean loadFirstTime) {

        if (loadFirstTime) {

            Constants.setFistTimeLaunch(context, false);
            viewPager.animate().scaleX(0.5f);
            viewPager.animate().scaleY(0.5f);
            viewPager.animate().translationY((-24) * screenHeight / 100);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#50000000"));
            gradientDrawable.setStroke(screenWidth / 200, Color.parseColor("#444444"));
            gradientDrawable.setCornerRadius(3 * screenWidth / 100);
            viewPager.setBackground(gradientDrawable);


            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (first_time_container != null) {
                        redoAddAppsFragment(new AddAppsFragment(), "add_apps_fragment");
                        first_time_container.setVisibility(View.VISIBLE);
                        progressLay.setVisibility(View.GONE);
                    }
                }
            }, 1500);

        } else {

            viewPager.animate().scaleX(1f);
            viewPager.animate().scaleY(1f);
            viewPager.animate().translationY(0);
            viewPager.setBackground(null);
            first_time_container.setVisibility(View.GONE);
            redoAddAppsFragment(new Fragment(), "add_apps_fragment");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstTimeGuide();
                }
            }, 2000);
        }

    }

    /**
     * First setup step: the picker goes into add_apps_container, and apply_button is rebound to
     * move to the layout step. Rebinding the same button at each step is what advances the flow;
     * replace drops the previous fragment.
     */
    void redoAddAppsFragment(Fragment fragment, String tag) {
        if (context != null) {
            first_time_header_text.setText(getString(R.string.select_app));
            FragmentTransaction t4 = getSupportFragmentManager().beginTransaction();
            t4.replace(R.id.add_apps_container, fragment, tag);
            t4.commitAllowingStateLoss();

            apply_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    redoSelectLayout(new HomeAppsCustomize(), "home_apps_customise");
                }
            });

        }
    }

    /**
     * Second setup step: shows HomeAppsCustomize and rebinds apply_button to finish through
     * firstTime(false).
     */
    void redoSelectLayout(Fragment fragment, String tag) {
        if (context != null) {
            first_time_header_text.setText(getString(R.string.home_apps_layout));
            FragmentTransaction t4 = getSupportFragmentManager().beginTransaction();
            t4.replace(R.id.add_apps_container, fragment, tag);
            t4.commitAllowingStateLoss();


            apply_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firstTime(false);
                }
            });
        }
    }

    /**
     * super is never called, so back never closes this home screen. Each press first restores the
     * pager from the first-run and DIY layouts and closes any news, voice-assistant or dialer
     * overlay. It then handles one more step, in this order: leave widget edit mode, else close
     * the drawer categories, else return to the home page.
     */
    @Override
    public void onBackPressed() {

        firstTime(false);

        diyModeOnOff(context, false);

        if (Constants.isNewsShowing) {
            // news is showing, closing it
            HomeFragment.newsFragmentShowHide(false);
        }

        if (Constants.isVoiceAssistantShowing) {
            // voice assistant is showing, closing it
            HomeFragment.showHideVoiceAssistant(false);
        }

        if (Constants.isDialerShowing) {
            HomeFragment.showHideDialerActivity(MainActivity.this, false);
        }


        if (WidgetPage.editModeOn) {
            // edit mode is on, back button ll exit the edit mode
            WidgetPage.editModeOn = false;
            MyBroadcast.edit_mode_off(context);

        } else {

            if (AllAppsFrag.cat_container.getVisibility() == View.VISIBLE) {
                // Category is showing , hiding it
                AllAppsFrag.showAllAppsHideCategory();

            } else {

                // A non-zero dial rotation, which onPageScrolled sets while off the centre page,
                // is taken as not being on the home page.
                if (HomeFragment.chakka != null && HomeFragment.chakka.getRotation() != 0) {
                    // not on the home page, returning to it
                    viewPager.setCurrentItem(1);

                }
            }
        }

    }

    /**
     * Any sender of the "main_activity_changes" local broadcast makes this activity refresh its
     * search mode, wallpaper and bar colours.
     */
    private BroadcastReceiver makeChangesLocal = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                applyChanges("local_broad");

            }
        }
    };

    /**
     * Removes the local receivers and the package listener registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(addAppsHomeBroadcast);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(makeChangesLocal);
        unregisterReceiver(appListener);
        try {
            unregisterReceiver(mReceiver);
            unregisterReceiver(ringerReceiver);
        } catch (IllegalArgumentException e) {
            // Destroyed within the first 2000 ms: the battery and ringer receivers were never registered.
        }

    }

    MyAdapter myAdapter;

    /**
     * Serves pages from the outer fragmentsList. The constructor clears and refills that list, so
     * building a new adapter replaces all three page fragments. The order fixes the indices used
     * throughout: 0 WidgetPage, 1 HomeFragment, 2 AllAppsFrag.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
            fragmentsList.clear();

            fragmentsList.add(new WidgetPage());
            fragmentsList.add(new HomeFragment());
            fragmentsList.add(new AllAppsFrag());
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Each resume re-checks the default-launcher prompt, consumes one-shot flags and re-applies
     * settings that may have changed elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setAsDefaultLauncher();


        // One-shot: the flag is cleared before DIY mode starts, so the next resume does not start
        // it again.
        if (Constants.DIY_MODE_ON) {
            Constants.DIY_MODE_ON = false;
            diyModeOnOff(context, true);
            Toast.makeText(context, getString(R.string.diy_mode_active), Toast.LENGTH_SHORT).show();
        }


        // Swipe-down search works by letting the drag layout take touches; applyChanges sets the
        // flag read here.
        if (HomeFragment.dragTopLayout != null) {
            if (isSwipeDownSearch) {
                HomeFragment.dragTopLayout.setTouchMode(true);
            } else {
                HomeFragment.dragTopLayout.setTouchMode(false);
            }
        }


        // LAYOUT_STABLE keeps normal bars; LOW_PROFILE dims the system bar items when the status
        // bar option is off.
        if (Constants.isStatusBarOn(context)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }


        // Shown once per SHOW_PRIME_OWN request, and only when checkInapp has stored ownership.
        if (Constants.SHOW_PRIME_OWN && Constants.isItemPurchased(context)) {
            Constants.SHOW_PRIME_OWN = false;
            Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.prime_own);
            dialog.show();
        }

        Constants.showRateDialog(MainActivity.this);


    }


    /**
     * Re-reads settings into the window: swipe-down mode, the wallpaper background, and bar
     * colours that use the dim colour over a wallpaper and pure black otherwise. The from argument
     * is only logged.
     */
    void applyChanges(String from) {
        Log.e("calling_", from);

        if (Constants.isSwipeDownTOSearch(context)) {
            isSwipeDownSearch = true;
        } else {
            isSwipeDownSearch = false;
        }

        mainlay.setBackground(Constants.getWallpaper(context));


        if (Constants.isWallpaperShowing(context)) {
            // Constants.getMainDimColor must return a string Color.parseColor accepts, such as
            // "#80000000", or parseColor throws.
            getWindow().setNavigationBarColor(Color.parseColor(Constants.getMainDimColor(context)));
            getWindow().setStatusBarColor(Color.parseColor(Constants.getMainDimColor(context)));

        } else {
            getWindow().setStatusBarColor(Color.parseColor("#000000"));
            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        }
    }


    /**
     * Pairs a transformer class with its simple name, which toString returns, for example
     * "CubeInTransformer".
     */
    private static final class TransformerItem {
        final Class<? extends ViewPager.PageTransformer> clazz;
        final String title;

        public TransformerItem(Class<? extends ViewPager.PageTransformer> clazz) {
            this.clazz = clazz;
            title = clazz.getSimpleName();
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Shows the set-as-default sheet only when this app is not the default home and
     * Constants.checkLauncherDefault allows it. A sheet that is already showing is not stacked.
     * The allowance is cleared as soon as the sheet is built, so later resumes skip it until it is
     * set again.
     */
    void setAsDefaultLauncher() {
        if (!LauncherUtil.isLauncherDefault(context)) {
            if (Constants.checkLauncherDefault(context)) {

                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                dialog = new BottomSheetDialog(context);
                dialog.setContentView(R.layout.set_as_default_dialog);
                TextView set_as_def = dialog.findViewById(R.id.set_as_def);

                ImageView close_button = dialog.findViewById(R.id.close_button);
                close_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });


                Constants.setCheckLauncherDefault(context, false);

                set_as_def.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resets the preferred home app and opens the chooser through
                        // LauncherUtil, then closes the sheet.
                        LauncherUtil.resetPreferredLauncherAndOpenChooser(context);
                        dialog.dismiss();

                    }
                });

                dialog.show();

            }
        }

    }
}
