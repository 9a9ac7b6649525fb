/*
 * Runs a launcher home screen as an Android fragment. It inflates the home layout, keeps its views
 * in static fields so the static helpers here can animate or recolor them without an instance, and
 * hosts child fragments for the icon container, the search page and the top and bottom widget
 * areas. A drag-down top panel carries the search page: its slide ratio moves, rotates and scales
 * the home views, and its open and closed states swap the util_4 icon, focus or clear search, and
 * hide or show the pulse. The six util buttons each turn the chakka view to an angle and then open
 * search, toggle the camera torch, or start the dialer, settings, feed or voice assistant; the
 * dialer, feed and voice transitions have a false branch that restores the screen. Order matters:
 * onAttach stores the context and the screen size used by every percentage-based size, onCreate
 * registers two local broadcast receivers that onDestroy removes, and onCreateView binds the views
 * before anything touches them.
 */
package zennotec.launcher.orbitui.ui.homefrags;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.SettingsPage;
import zennotec.launcher.orbitui.ui.assistant.OrbitVoiceAssist;
import zennotec.launcher.orbitui.ui.customs.MyBroadcast;
import zennotec.launcher.orbitui.ui.customs.MyPopUpWindow;
import zennotec.launcher.orbitui.ui.customs.RecentSearchFragment;
import zennotec.launcher.orbitui.ui.customs.SwipeCatcher;
import zennotec.launcher.orbitui.ui.dialer.DialerActivity;
import zennotec.launcher.orbitui.ui.feed.FeedWrapperActivity;
import zennotec.launcher.orbitui.ui.orbitwidgets.TopWidgetOne;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import github.chenupt.dragtoplayout.DragTopLayout;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Most view references are static and are overwritten each time onCreateView runs, so the static
 * methods always act on the most recently inflated home layout.
 */
public class HomeFragment extends Fragment {

    /**
     * These stay null until findViews runs; the static helpers test home_top_widget_containe,
     * gola_center_top, chakka or pulse_lay for null before touching the rest, because findViews
     * assigns all of them together.
     */
    public static RelativeLayout home_container, bottom_widget_container, pulse_lay, home_top_widget_containe;
    public static ImageView chakka, gola_center_top, gola_center_bottom, outer_line_gola_top, outer_line_gola_bottom, array_circle, inner_circle_dull;
    public static ImageView util_1, util_2, util_3, util_4, util_5, util_6;
    public static ImageView util_4_showcase;
    public static DragTopLayout dragTopLayout;
    RelativeLayout bottom_drag_view;
    public static SlidingUpPanelLayout sliding_layout;
    public static SwipeCatcher mainLay;
    RelativeLayout top_drag_view;
    ConstraintLayout homeMainLay;
    /**
     * Screen width and height in pixels, set in onAttach; every size and offset below is a
     * percentage of these, computed with integer division, so h = 2000 gives h * 20 / 100 = 400
     * px.
     */
    public static  int w, h;
    /**
     * The running pulsator is kept so that a later startEndPulseEffect call can stop it before it
     * builds a new one or clears the layout.
     */
    private static PulsatorLayout pulseEffect;
    public static boolean isSearchOn = false;
    Context context;
    /**
     * Holds the screen snapshot taken by showHideDialerActivity just before it starts
     * DialerActivity.
     */
    public static Bitmap capturedBitmap;
    /**
     * Each field holds only the last transaction of its kind; the transactions are committed at
     * once, so the fields are not needed to finish them.
     */
    FragmentTransaction fragmentTransactionSearch, fragmentTransactionSearch2,fragmentTransactionBottomWidget,fragmentTransactionTopWidget;

    /**
     * Id of the first camera reported by CameraManager, used for the torch; null means the torch
     * cannot be used.
     */
    private String cameraId;
    private CameraManager cameraManager;
    /**
     * One-shot request for a return animation. onResume clears it before playing the animation, so
     * each time it is set to true, at most one animation plays.
     */
    public static boolean onResumeAnimationAfterClick;

    /**
     * Tints the ring, circle and chakka drawables with the colors that Constants reads from the
     * context. MULTIPLY scales each pixel by the color, so white areas take the color fully and
     * darker areas stay darker. Runs from onCreateView and again whenever loadHomeIcons receives
     * its broadcast.
     */
    public static void applyChanges(Context context) {
        if(gola_center_top!=null&&context!=null) {
            gola_center_top.getDrawable().setColorFilter(Constants.primeColor(context), PorterDuff.Mode.MULTIPLY);
            gola_center_bottom.getDrawable().setColorFilter(Constants.primeColor(context), PorterDuff.Mode.MULTIPLY);
            outer_line_gola_top.getDrawable().setColorFilter(Constants.secondColor(context), PorterDuff.Mode.MULTIPLY);
            outer_line_gola_bottom.getDrawable().setColorFilter(Constants.secondColor(context), PorterDuff.Mode.MULTIPLY);
            array_circle.getDrawable().setColorFilter(Constants.secondColor(context), PorterDuff.Mode.MULTIPLY);
            inner_circle_dull.getDrawable().setColorFilter(Constants.secondColor(context), PorterDuff.Mode.MULTIPLY);
            // The chakka tint goes on its background, not its image, and uses the accent color
            // instead of the prime or second color.
            chakka.getBackground().setColorFilter(Constants.accentColor(context), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Binds every view field, sizes the bottom areas and wires all listeners. It needs w, h and
     * context from onAttach, and it must run before applyChanges, the child-fragment replacements
     * or startEndPulseEffect, which all use the fields it sets.
     */
    void findViews(View v){
        chakka=v.findViewById(R.id.chakka);
        gola_center_top=v.findViewById(R.id.gola_center_top);
        gola_center_bottom=v.findViewById(R.id.gola_center_bottom);
        outer_line_gola_top=v.findViewById(R.id.outer_line_gola_top);
        outer_line_gola_bottom=v.findViewById(R.id.outer_line_gola_bottom);
        array_circle=v.findViewById(R.id.array_circle);
        inner_circle_dull=v.findViewById(R.id.inner_circle_dull);
        home_container=v.findViewById(R.id.home_container);

        util_1=v.findViewById(R.id.util_1);
        util_2=v.findViewById(R.id.util_2);
        util_3=v.findViewById(R.id.util_3);
        util_4=v.findViewById(R.id.util_4);
        util_4_showcase=v.findViewById(R.id.util_4_showcase);
        util_5=v.findViewById(R.id.util_5);
        util_6=v.findViewById(R.id.util_6);
        dragTopLayout=v.findViewById(R.id.dragtoplay);
        top_drag_view=v.findViewById(R.id.top_drag_view);
        mainLay =v.findViewById(R.id.mainlay);
        homeMainLay = v.findViewById(R.id.home_main_lay);
        home_top_widget_containe = v.findViewById(R.id.home_top_widget_containe);
        bottom_widget_container = v.findViewById(R.id.bottom_widget_container);
        sliding_layout = v.findViewById(R.id.sliding_layout);
        bottom_drag_view = v.findViewById(R.id.drag_view);
        pulse_lay = v.findViewById(R.id.pulse_lay);

        // Raises the search panel's view above its siblings in the same parent, so it draws over
        // them.
        top_drag_view.bringToFront();

        // The bottom widget area is 20% of the screen height, the same height given to the sliding
        // panel further down; with h = 2000 both are 400 px.
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h * 20 / 100);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bottom_widget_container.setLayoutParams(bottomParams);

        // The drag handle is 45% of the width by 15% of the height, with a top margin of 5% of the
        // height; w = 1080 and h = 2000 give 486 × 300 px with a 100 px margin.
        RelativeLayout.LayoutParams dragParams = new RelativeLayout.LayoutParams(w * 45 / 100, h * 15 / 100);
        dragParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dragParams.setMargins(0, h * 5 / 100, 0, 0);
        bottom_drag_view.setLayoutParams(dragParams);

        // The search panel starts closed, so util_4 starts with the settings meaning set for the
        // collapsed state.
        dragTopLayout.closeTopView(true);
        dragTopLayout.listener(new DragTopLayout.PanelListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onSliding(float ratio) {
                // The ratio grows as the panel opens. Worked at ratio 0.5: calRatio is 0.4, the
                // chakka turns 226 × 0.4 = 90.4 degrees, util_3 and util_5 move 200 px sideways
                // and 40 px up, and the home views move down 0.5 × h.
                double calRatio = ratio * 0.8;
                double cal = 226 * calRatio;

                double translationDown = ratio * h;

                // The main layout and the top widgets move up by 115% of h times the ratio while
                // the bottom widgets move down by the same amount; with h = 2000 at ratio 0.5 that
                // is 1150 px.
                homeMainLay.setTranslationY(-((float) h * (ratio * 115) / 100));
                home_top_widget_containe.setTranslationY(-((float) h * (ratio * 115) / 100));
                bottom_widget_container.setTranslationY(((float) h * (ratio * 115) / 100));

                double amount = 500 * calRatio;

                // util_3 and util_4 move left and util_5 moves right by the same amount, so the
                // buttons spread apart as the panel opens.
                util_3.setTranslationX((float) -amount);
                util_3.setTranslationY((float) -(100 * calRatio));

                util_5.setTranslationX((float) amount);
                util_5.setTranslationY((float) -(100 * calRatio));

                util_4.setTranslationX((float) -amount);

                chakka.setRotation((float) cal);

                // The top outer ring fades ten times faster than the panel moves, so it reaches
                // alpha 0 at ratio 0.1.
                outer_line_gola_top.setAlpha(1 - (10 * ratio));

                // These views move down by the ratio times the full screen height, so at ratio 1
                // they sit exactly one screen lower.
                home_container.setTranslationY((float) translationDown);
                gola_center_bottom.setTranslationY((float) translationDown);
                outer_line_gola_bottom.setTranslationY((float) translationDown);
                array_circle.setTranslationY((float) translationDown);
                inner_circle_dull.setTranslationY((float) translationDown);

                util_1.setTranslationY((float) translationDown);
                util_2.setTranslationY((float) translationDown);
                util_6.setTranslationY((float) translationDown);
                chakka.setTranslationY((float) translationDown);
                pulse_lay.setTranslationY((float) translationDown);

                // The scale stays at 1 until the ratio reaches 1/6 and then grows in step with it,
                // up to 6 at ratio 1; ratio 0.5 gives a scale of 3. Only the X scale changes.
                float zoom = 6.0f * ratio;
                if (zoom < 1.0f) {
                    gola_center_top.setScaleX(1.0f);
                } else {
                    gola_center_top.setScaleX(zoom);
                }

            }

            @Override
            public void onPanelStateChanged(DragTopLayout.PanelState state) {
                // Expanded means the search page is fully shown. When the search field exists, it
                // takes focus, the two broadcasts tell the recent and global search parts to
                // update, and the recent list fades in over 300 ms.
                if (state == DragTopLayout.PanelState.EXPANDED) {

                    if(SearchFragment.search_edit!=null) {

                        SearchFragment.search_edit.requestFocus();
                        MyBroadcast.reloadRecentFrag(context);
                        MyBroadcast.sendMessageGlobalSearch(context);
                        if(RecentSearchFragment.mainlay!=null) {
                            RecentSearchFragment.mainlay.animate().alpha(1).setDuration(300);
                        }
                        // After 200 ms a down event and then an up event at coordinates 0,0 are
                        // sent to the search field, so it handles them as a tap.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SearchFragment.search_edit.dispatchTouchEvent(MotionEvent.obtain(
                                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                        MotionEvent.ACTION_DOWN, 0, 0, 0
                                ));
                                SearchFragment.search_edit.dispatchTouchEvent(MotionEvent.obtain(
                                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                        MotionEvent.ACTION_UP, 0, 0, 0
                                ));
                            }
                        },200);
                    }
                    // The pulse is hidden while search is open and shown again when the panel
                    // collapses.
                    if (pulse_lay != null) {
                        pulse_lay.setVisibility(View.GONE);
                    }
                    //Search Icon Show
                    util_4.animate().alpha(0).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Runs once the 100 ms fade-out ends, so the image is swapped while
                            // util_4 is invisible and then faded back in over 100 ms.
                            util_4.animate().alpha(1f).setDuration(100);
                            util_4.setImageResource(R.drawable.util_search_icon);
                        }
                    }).setDuration(100);
                } else if (state == DragTopLayout.PanelState.COLLAPSED) {
                    // Collapsing clears the query, makes the recent list transparent at once,
                    // hides the keyboard and swaps util_4 back to the settings icon, in the same
                    // fade pattern used for the search icon.
                    if(SearchFragment.search_edit!=null) {
                        SearchFragment.search_edit.setText("");
                    }
                    if(RecentSearchFragment.mainlay!=null) {
                        RecentSearchFragment.mainlay.setAlpha(0);
                    }
                    Constants.hideKeyboard(getActivity());

                    //Settings Icon Show
                    util_4.animate().alpha(0).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            util_4.animate().alpha(1f).setDuration(100);
                            util_4.setImageResource(R.drawable.baseline_settings_24);
                        }
                    }).setDuration(100);

                    if (pulse_lay != null) {
                        pulse_lay.setVisibility(View.VISIBLE);
                    }
                }
            }

        });

        // A tap on the main layout only closes the popup that MyPopUpWindow shows.
        mainLay.setOnClickListener(clicked -> {
            MyPopUpWindow.hidePopUpView();
        });

        // Each util button passes its own angle to Constants.chakkaRotate; util_1 uses 0 and opens
        // the search panel with animation.
        util_1.setOnClickListener(clicked -> {
            Constants.chakkaRotate(0);
            Constants.utilSoundEffect(context);
            dragTopLayout.openTopView(true);
        });

        // Keeps the first camera id for the torch. If the phone has no camera or the id list can't
        // be read, cameraId stays null and the torch button says the feature is missing.
        cameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIds = cameraManager.getCameraIdList();
            cameraId = cameraIds.length > 0 ? cameraIds[0] : null;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        // The torch button turns the chakka to 25, then after 500 ms turns it back to 0 and
        // toggles the torch.
        util_2.setOnClickListener(clicked -> {
            Constants.chakkaRotate(25);
            Constants.utilSoundEffect(context);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Constants.chakkaRotate(0);
                    flashOnOFf();
                }
            },500);
        });

        // Opens the dialer with its transition; the sound plays after the transition starts.
        util_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.chakkaRotate(157);
                showHideDialerActivity(getActivity(), true);
                Constants.utilSoundEffect(context);
            }
        });

        // Turns the chakka to 180 and lifts the top widgets by 6% of the height (h = 2000 gives
        // -120 px). After 300 ms it starts the settings page, and 1000 ms later it moves the
        // widgets back and resets the chakka.
        util_4.setOnClickListener(clicked -> {
            Constants.chakkaRotate(180);
            Constants.utilSoundEffect(context);
            home_top_widget_containe.animate().translationY(h * -6 / 100);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, SettingsPage.class);
                    startActivity(intent);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (home_top_widget_containe != null) {
                                home_top_widget_containe.animate().translationY(0);
                                Constants.chakkaRotate(0);
                            }
                        }
                    }, 1000);
                }
            }, 300);

        });

        // Starts the feed activity and, in the same step, runs the news transition that moves the
        // home views out of the way.
        util_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.chakkaRotate(205);
                Intent intent = new Intent(context, FeedWrapperActivity.class);
                startActivity(intent);
                newsFragmentShowHide(true);
                Constants.utilSoundEffect(context);
            }
        });
        // The voice transition starts at once, and the assistant activity starts 1000 ms later,
        // after its 500 ms scale and move animations have had time to finish.
        util_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.chakkaRotate(-23);
                showHideVoiceAssistant(true);
                Constants.utilSoundEffect(context);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, OrbitVoiceAssist.class);
                        startActivity(intent);

                    }
                }, 1000);
            }
        });

        // The sliding panel gets the same 20% height as the bottom widget area and uses the drag
        // handle sized above. setEnabled(false) turns it off, and its slide listener does nothing.
        sliding_layout.setPanelHeight(h * 20 / 100);
        sliding_layout.setDragView(bottom_drag_view);
        sliding_layout.setEnabled(false);
        sliding_layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            }
        });
    }

    /**
     * Runs before onCreate and onCreateView, so the context and screen size are in place for
     * receiver registration and findViews.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context =context;
        w=getResources().getDisplayMetrics().widthPixels;
        h=getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The receivers are registered with the fragment, not with its view, so they stay active
     * across view recreation until onDestroy removes the same two instances.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(context).registerReceiver(loadHomeIcons, new IntentFilter("load_home_icons"));
        LocalBroadcastManager.getInstance(context).registerReceiver(loadTopBottom, new IntentFilter("load_top_bottom"));
    }

    /**
     * Unregisters the same receiver objects that onCreate registered; both are instance fields, so
     * the pair matches.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loadHomeIcons);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loadTopBottom);
    }

    /**
     * The steps run in this order: bind the views, tint them, put the four child fragments into
     * their containers, then build the pulse, which needs pulse_lay to be bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.home_frag, container, false);
        findViews(v);
        applyChanges(context);
        replaceRecentFragment( new HomeContainer(),"HOME_CONTAINER");
        replaceSearchFragment( new SearchFragment(),"SEARCH_FRAGMENT");
        replaceHomeTopWidgets( new TopWidgetOne(),"TOP_WIDGET");
        replaceBottomWidgetFragment( new BottomWidgetOne(),"BOTTOM_WIDGET");
        startEndPulseEffect(context);
        return v;
    }

    /**
     * Clears any views left in the container, then puts the given fragment in it through the child
     * fragment manager. commitAllowingStateLoss does not throw if the fragment's state is already
     * saved, but the change can be lost if the state is later restored.
     */
    void replaceRecentFragment(Fragment fragment, String tag) {
        home_container.removeAllViews();
        fragmentTransactionSearch = getChildFragmentManager().beginTransaction();
        fragmentTransactionSearch.replace(R.id.home_container, fragment, tag);
        fragmentTransactionSearch.commitAllowingStateLoss();
    }

    /**
     * Unlike the other replace helpers, this one does not clear the target container before it
     * replaces the fragment.
     */
    void replaceSearchFragment(Fragment fragment, String tag) {
        fragmentTransactionSearch2 = getChildFragmentManager().beginTransaction();
        fragmentTransactionSearch2.replace(R.id.top_drag_view, fragment, tag);
        fragmentTransactionSearch2.commitAllowingStateLoss();
    }
    void replaceBottomWidgetFragment(Fragment fragment, String tag) {
        bottom_widget_container.removeAllViews();
        fragmentTransactionBottomWidget = getChildFragmentManager().beginTransaction();
        fragmentTransactionBottomWidget.replace(R.id.bottom_widget_container, fragment, tag);
        fragmentTransactionBottomWidget.commitAllowingStateLoss();
    }
    void replaceHomeTopWidgets(Fragment fragment, String tag) {
        home_top_widget_containe.removeAllViews();
        fragmentTransactionTopWidget = getChildFragmentManager().beginTransaction();
        fragmentTransactionTopWidget.replace(R.id.home_top_widget_containe, fragment, tag);
        fragmentTransactionTopWidget.commitAllowingStateLoss();
    }

    /**
     * Turns on the drawing cache of the window's root view and builds a bitmap from that cache;
     * the cache stays enabled afterwards.
     */
    public static Bitmap captureScreen(Activity activity) {
        View v1 = activity.getWindow().getDecorView().getRootView();
        v1.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        return bitmap;
    }
    /**
     * Opening dims every home view except util_3, the button that calls this, and lifts the top
     * widgets by 9% of the height, all over 350 ms. Closing resets the flag and the chakka and
     * brings everything back to full alpha and place over 500 ms. Nothing happens before the views
     * are bound.
     */
    public static void showHideDialerActivity(Activity activity, boolean forOpen) {
        if (home_top_widget_containe!=null) {
            if (forOpen) {
                Constants.isDialerShowing=true;
                home_top_widget_containe.animate().translationY(h * -9 / 100).setDuration(350);
                home_top_widget_containe.animate().alpha(0.2f).setDuration(350);
                bottom_widget_container.animate().alpha(0.2f).setDuration(350);
                home_container.animate().alpha(0.0f).setDuration(350).setDuration(350);
                util_1.animate().alpha(0.1f).setDuration(350);
                util_2.animate().alpha(0.1f).setDuration(350);
                util_4.animate().alpha(0.1f).setDuration(350);
                util_5.animate().alpha(0.1f).setDuration(350);
                util_6.animate().alpha(0.1f).setDuration(350);
                inner_circle_dull.animate().alpha(0).setDuration(350);
                array_circle.animate().alpha(0.05f).setDuration(350);
                // The 400 ms delay is longer than the 350 ms dimming, so the snapshot shows the
                // dimmed screen before DialerActivity starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        capturedBitmap = captureScreen(activity);
                        Intent intent = new Intent(activity, DialerActivity.class);
                        activity.startActivity(intent);
                    }
                }, 400);
            } else {
                Constants.isDialerShowing=false;
                Constants.chakkaRotate(0);
                home_top_widget_containe.animate().translationY(0).setDuration(500);
                home_top_widget_containe.animate().alpha(1.0f).setDuration(500);
                bottom_widget_container.animate().alpha(1.0f).setDuration(500);
                home_container.animate().alpha(1.0f).setDuration(500);
                util_1.animate().alpha(1.0f).setDuration(500);
                util_2.animate().alpha(1.0f).setDuration(500);
                util_4.animate().alpha(1.0f).setDuration(500);
                util_5.animate().alpha(1.0f).setDuration(500);
                util_6.animate().alpha(1.0f).setDuration(500);
                inner_circle_dull.animate().alpha(1.0f).setDuration(500);
                array_circle.animate().alpha(1.0f).setDuration(500);
            }
        }
    }

    /**
     * Plays the return animation chosen in settings only when the one-shot flag is set. A value
     * other than 1 to 5 plays none, but the flag is still cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(onResumeAnimationAfterClick){
            onResumeAnimationAfterClick=false;
            int whichReturnAnimation = Constants.whichReturnAnimation(context);
            if (whichReturnAnimation == 1) {
                homePageAnimation1(context);
            } else if (whichReturnAnimation == 2) {
                HomeFragment.homePageAnimation2(context);
            } else if (whichReturnAnimation == 3) {
                HomeFragment.homePageAnimation3(context);
            } else if (whichReturnAnimation == 4) {
                HomeFragment.homePageAnimation4(context);
            } else if (whichReturnAnimation == 5) {
                HomeFragment.homePageAnimation5(context);
            }
        }
    }

    private void flipHomeToSettings(ImageView imageView, int resID, float from, float to) {
        ObjectAnimator flipAnimator = ObjectAnimator.ofFloat(imageView, "rotationY", from, to);
        flipAnimator.setDuration(1000);
        flipAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        flipAnimator.start();
        final Camera camera = new Camera();
        flipAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        flipAnimator.setDuration(500);
        flipAnimator.setFloatValues(0f, 180f);
        flipAnimator.setEvaluator(new FloatEvaluator() {
            public Float evaluate(float fraction, Number startValue,
                                  Number endValue) {
                float startFloat = startValue.floatValue();
                float degrees = startFloat + fraction
                        * (endValue.floatValue() - startFloat);

                if (degrees > 90 && degrees < 270) {
                    imageView.setScaleX(-1);
                } else {
                    imageView.setScaleX(1);
                }

                camera.save();
                camera.rotateY(degrees);
                Matrix matrix = new Matrix();
                camera.getMatrix(matrix);
                camera.restore();
                matrix.preTranslate(-imageView.getWidth() / 2F, -imageView.getHeight()/ 2F);
                matrix.postTranslate(imageView.getWidth() / 2F, imageView.getHeight()/ 2F);
                imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                imageView.setPivotX(imageView.getWidth() / 2F);
                imageView.setPivotY(imageView.getHeight() / 2F);
                imageView.setAlpha(1 - Math.abs(180 - degrees) / 180);
                imageView.setImageMatrix(matrix);
                return degrees;
            }
        });
        flipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                imageView.setImageResource(resID);
            }
        });
    }

    /**
     * Torch state as set by this button; it is never read back from the camera service.
     */
    boolean flashOn = false;
    /**
     * When the app popup is showing, the tap only closes it and the torch stays unchanged. A
     * missing camera id or a missing flash feature shows a toast instead. Otherwise the torch
     * flips between on and off.
     */
    private void flashOnOFf() {
        Constants.clickSoundEffect(context);
        if(MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()){
            MyPopUpWindow.popupWindowApp.dismiss();
            return;
        }
        if(cameraId == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            Toast.makeText(context, context.getString(R.string.this_feature_is_incompatible_to_this_device), Toast.LENGTH_LONG).show();
            return;
        }
        if(!flashOn){
            flashOn = true;
            try {
                cameraManager.setTorchMode(cameraId,true);
            } catch (CameraAccessException e) {
                // The camera is busy: the torch stays off, and so does the button.
                e.printStackTrace();
                flashOn = false;
                return;
            }
            // The button is tinted with the second color only after the torch call succeeds.
            util_2.getDrawable().setColorFilter(Constants.secondColor(context), PorterDuff.Mode.MULTIPLY);
        }
        else{
            flashOn = false;
            // Turning off resets the tint to a light grey before the torch call, so the icon shows
            // off even if that call fails.
            util_2.getDrawable().setColorFilter(Color.parseColor("#efefef"), PorterDuff.Mode.MULTIPLY);
            try {
                cameraManager.setTorchMode(cameraId,false);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With the pulse on, each call removes the old views and stops the previous pulsator, so
     * repeated calls never stack effects. It then adds a new pulsator, configured from the pulse
     * settings, and a black disc over it, both w × w and centered. With the pulse off, it stops
     * any pulsator and empties the layout.
     */
    public static void startEndPulseEffect(Context context) {
        if(pulse_lay !=null) {
            if(Constants.getPulseOnOff(context)) {
                pulse_lay.removeAllViews();
                if (pulseEffect != null) {
                    pulseEffect.stop();
                    pulseEffect = null;
                }
                pulseEffect = new PulsatorLayout(context);
                //create layout params
                RelativeLayout.LayoutParams pulseParams = new RelativeLayout.LayoutParams(w, w);
                pulseParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                //apply params
                pulseEffect.setLayoutParams(pulseParams);

                // Only the pulsator is scaled; with w = 1080 and a pulse size of 1.5 it draws 1620
                // px across while the black disc stays at 1080 px.
                pulseEffect.setScaleX(Constants.getPulseSize(context));    //settings
                pulseEffect.setScaleY(Constants.getPulseSize(context));

                pulseEffect.setColor(Constants.getPulseColor(context));
                pulseEffect.setDuration(Constants.getPulseDuration(context));
                pulseEffect.setCount(Constants.getPulseCount(context));

                pulseEffect.start();//start pulse effect

                ImageView centerCircle = new ImageView(context);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, w);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                centerCircle.setLayoutParams(layoutParams);

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.OVAL);
                gradientDrawable.setColor(Color.parseColor("#000000"));

                centerCircle.setBackground(gradientDrawable);

                pulse_lay.addView(pulseEffect);//adding to layout
                // The disc is added after the pulsator, so it draws on top and covers the middle
                // of the pulse.
                pulse_lay.addView(centerCircle);//adding to layout
            }
            else {
                if(pulseEffect!=null){pulseEffect.stop();}
                pulse_lay.removeAllViews();
            }
        }
    }

    /**
     * setY sets an absolute position, so the starting offset depends on each view's layout top;
     * animating translationY to 0 then returns the view to its laid-out place. With h = 2000 and a
     * layout top of 0, the top widgets slide down from 200 px above. The center circles fade in
     * over 1 s.
     */
    public static void homePageAnimation1(Context context) {
        home_top_widget_containe.setY(h * -10 / 100);
        home_top_widget_containe.animate().translationY(0).setDuration(500);
        bottom_widget_container.setY(h * 10 / 100);
        bottom_widget_container.animate().translationY(0).setDuration(500);

        gola_center_top.setAlpha(0f);
        gola_center_top.animate().alpha(1).setDuration(1000);
        gola_center_bottom.setAlpha(0f);
        gola_center_bottom.animate().alpha(1).setDuration(1000);
    }

    /**
     * The array circle spins to 360 degrees in 1 s and is then reset to 0, so the next call spins
     * again; without the reset, a target of 360 would not move it. Each util button fades in over
     * its own random time between 400 and 3000 ms.
     */
    public static void homePageAnimation2(final Context context) {
        array_circle.animate().rotation(360).setDuration(1000).withEndAction(new Runnable() {
            @Override
            public void run() {
                array_circle.setRotation(0);
            }
        });

        int duration1 = Constants.getRandomNUmber(400, 3000);
        util_1.setAlpha(0f);
        util_1.animate().alpha(1f).setDuration(duration1);

        int duration2 = Constants.getRandomNUmber(400, 3000);
        util_2.setAlpha(0f);
        util_2.animate().alpha(1f).setDuration(duration2);

        int duration3 = Constants.getRandomNUmber(400, 3000);
        util_3.setAlpha(0f);
        util_3.animate().alpha(1f).setDuration(duration3);


        int duration4 = Constants.getRandomNUmber(400, 3000);
        util_4.setAlpha(0f);
        util_4.animate().alpha(1f).setDuration(duration4);

        int duration5 = Constants.getRandomNUmber(400, 3000);
        util_5.setAlpha(0f);
        util_5.animate().alpha(1f).setDuration(duration5);

        int duration6 = Constants.getRandomNUmber(400, 3000);
        util_6.setAlpha(0f);
        util_6.animate().alpha(1f).setDuration(duration6);

    }

    /**
     * Requires the first child of HomeContainer.home_container to be a ViewGroup whose children
     * are all RelativeLayouts. Each icon grows from scale 0 to 1 over its own random time between
     * 300 and 600 ms.
     */
    public static void homePageAnimation3(final Context context) {
        if (HomeContainer.home_container != null) {
            ViewGroup viewGroup1 = (ViewGroup) HomeContainer.home_container.getChildAt(0);
            for (int i = 0; i < viewGroup1.getChildCount(); i++) {
                RelativeLayout iconContainer = (RelativeLayout) viewGroup1.getChildAt(i);
                int duration = Constants.getRandomNUmber(300, 600);
                iconContainer.setScaleX(0);
                iconContainer.setScaleY(0);
                iconContainer.animate().scaleX(1f).setDuration(duration);
                iconContainer.animate().scaleY(1f).setDuration(duration);
            }
        }
    }

    /**
     * Icons shrink from 1.4 to their normal size over random times between 300 and 1000 ms,
     * followed by the same widget slide and circle fade as homePageAnimation1. All of it runs only
     * when the icon container exists.
     */
    public static void homePageAnimation4(final Context context) {
        if (HomeContainer.home_container != null) {
            ViewGroup viewGroup1 = (ViewGroup) HomeContainer.home_container.getChildAt(0);
            for (int i = 0; i < viewGroup1.getChildCount(); i++) {
                RelativeLayout iconContainer = (RelativeLayout) viewGroup1.getChildAt(i);
                int duration = Constants.getRandomNUmber(300, 1000);
                iconContainer.setScaleX(1.4f);
                iconContainer.setScaleY(1.4f);
                iconContainer.animate().scaleX(1f).setDuration(duration);
                iconContainer.animate().scaleY(1f).setDuration(duration);
            }

            home_top_widget_containe.setY(h * -10 / 100);
            home_top_widget_containe.animate().translationY(0).setDuration(500);
            bottom_widget_container.setY(h * 10 / 100);
            bottom_widget_container.animate().translationY(0).setDuration(500);

            gola_center_top.setAlpha(0f);
            gola_center_top.animate().alpha(1).setDuration(1000);
            gola_center_bottom.setAlpha(0f);
            gola_center_bottom.animate().alpha(1).setDuration(1000);

        }
    }

    /**
     * Each icon is set to rotation 0 and scale 0.1, then turns to -360 degrees while it grows back
     * over 500 ms. The util buttons then fade in over random times and the widgets slide back as
     * in homePageAnimation1.
     */
    public static void homePageAnimation5(final Context context) {
        if (HomeContainer.home_container != null) {
            ViewGroup viewGroup1 = (ViewGroup) HomeContainer.home_container.getChildAt(0);
            for (int i = 0; i < viewGroup1.getChildCount(); i++) {
                RelativeLayout iconContainer = (RelativeLayout) viewGroup1.getChildAt(i);
                int duration = Constants.getRandomNUmber(300, 1500);
                iconContainer.setRotation(0);
                iconContainer.setScaleX(0.1f);
                iconContainer.setScaleY(0.1f);
                iconContainer.animate().rotation(-360).setDuration(500);
                iconContainer.animate().scaleX(1f).setDuration(500);
                iconContainer.animate().scaleY(1f).setDuration(500);
            }

            int duration1 = Constants.getRandomNUmber(400, 3000);
            util_1.setAlpha(0f);
            util_1.animate().alpha(1).setDuration(duration1);

            int duration2 = Constants.getRandomNUmber(400, 3000);
            util_2.setAlpha(0f);
            util_2.animate().alpha(1).setDuration(duration2);

            int duration3 = Constants.getRandomNUmber(400, 3000);
            util_3.setAlpha(0f);
            util_3.animate().alpha(1).setDuration(duration3);


            int duration4 = Constants.getRandomNUmber(400, 3000);
            util_4.setAlpha(0f);
            util_4.animate().alpha(1).setDuration(duration4);

            int duration5 = Constants.getRandomNUmber(400, 3000);
            util_5.setAlpha(0f);
            util_5.animate().alpha(1).setDuration(duration5);

            int duration6 = Constants.getRandomNUmber(400, 3000);
            util_6.setAlpha(0f);
            util_6.animate().alpha(1).setDuration(duration6);

            home_top_widget_containe.setY(h * -10 / 100);
            home_top_widget_containe.animate().translationY(0).setDuration(500);
            bottom_widget_container.setY(h * 10 / 100);
            bottom_widget_container.animate().translationY(0).setDuration(500);
            // rotationBy adds to the current angle, so each call leaves the array circle 25
            // degrees further round than before.
            array_circle.animate().rotationBy(25).setDuration(1000);
        }
    }

    /**
     * Opening runs in three phases. For 300 ms it pushes the widgets out, fades the rings and
     * shrinks the icon container. Then it moves the circles and util buttons off center, and then
     * it slides util_5 sideways. Closing runs in reverse order, ending with the chakka fade-in,
     * after which it restores the widgets, container and rings.
     */
    public static void newsFragmentShowHide(boolean forOpen) {
        if(home_top_widget_containe==null){return;}
        if (forOpen) {
            if (pulse_lay != null) {
                pulse_lay.setVisibility(View.GONE);
            }
            Constants.isNewsShowing = true;
            int beforeDuration = 300;

            // With h = 2000 the top widgets move up 500 px and the bottom widgets move down 500
            // px.
            home_top_widget_containe.animate().translationY(h * -25 / 100).setDuration(beforeDuration);
            bottom_widget_container.animate().translationY(h * 25 / 100).setDuration(beforeDuration);
            outer_line_gola_top.animate().alpha(0).setDuration(beforeDuration);
            outer_line_gola_bottom.animate().alpha(0).setDuration(beforeDuration);
            array_circle.animate().alpha(0).setDuration(beforeDuration);
            inner_circle_dull.animate().alpha(0).setDuration(beforeDuration);
            chakka.animate().alpha(0).setDuration(500);

            home_container.animate().scaleX(0f).setDuration(beforeDuration);
            // The second phase is chained on the end of the container's scaleY animation, so it
            // starts only after the 300 ms shrink.
            home_container.animate().scaleY(0f).withEndAction(new Runnable() {
                @Override
                public void run() {

                    gola_center_top.animate().translationY(h * -30 / 100).setDuration(300);
                    gola_center_bottom.animate().translationY(h * 30 / 100).setDuration(300);

                    util_1.animate().translationY(h * 25 / 100).setDuration(300);
                    util_2.animate().translationY(h * 25 / 100).setDuration(300);
                    util_6.animate().translationY(h * 25 / 100).setDuration(300);

                    util_3.animate().translationY(h * -25 / 100).setDuration(300);
                    util_4.animate().translationY(h * -25 / 100).setDuration(300);
                    util_5.animate().translationY(h * -20 / 100).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // With w = 1080, util_5 moves to x = -302 px; integer division
                            // truncates -30240 / 100 toward zero.
                            util_5.animate().translationX(w * -28 / 100).setDuration(300);
                        }
                    }).setDuration(300);

                }
            }).setDuration(beforeDuration);
        } else {
            Constants.isNewsShowing = false;
            if (pulse_lay != null) {
                pulse_lay.setVisibility(View.VISIBLE);
            }

            //News Transition Animation START
            util_5.animate().translationX(0).withEndAction(new Runnable() {
                @Override
                public void run() {

                    // These reverse the second opening phase and run only after util_5 has slid
                    // back horizontally.
                    gola_center_top.animate().translationY(0).setDuration(300);
                    gola_center_bottom.animate().translationY(0).setDuration(300);

                    util_1.animate().translationY(0).setDuration(300);
                    util_2.animate().translationY(0).setDuration(300);
                    util_6.animate().translationY(0).setDuration(300);

                    util_3.animate().translationY(0).setDuration(300);
                    util_4.animate().translationY(0).setDuration(300);
                    util_5.animate().translationY(0).setDuration(300);

                    // Everything restored in this end action waits for the 450 ms chakka fade-in.
                    chakka.animate().alpha(1).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            home_top_widget_containe.animate().translationY(0).setDuration(300);
                            bottom_widget_container.animate().translationY(0).setDuration(300);
                            home_container.animate().scaleX(1f).setDuration(300);
                            home_container.animate().scaleY(1f).setDuration(300);
                            outer_line_gola_top.animate().alpha(1f).setDuration(300);
                            outer_line_gola_bottom.animate().alpha(1f).setDuration(300);
                            array_circle.animate().alpha(1f).setDuration(300);
                            inner_circle_dull.animate().alpha(1f).setDuration(300);
                            Constants.chakkaRotate(0);
                        }
                    }).setDuration(450);
                }
            }).setDuration(300);
        }
    }

    /**
     * Opening enlarges the outer rings and center circles to 1.9 times, fades util_1 to util_5,
     * shrinks the array and inner circles to half size, and then fades the chakka after the bottom
     * circle finishes fading. Meanwhile util_6 grows to 3 times its size and moves up and to the
     * left.
     */
    public static void showHideVoiceAssistant(boolean forOpen) {
        if(home_top_widget_containe==null){return;}
        if (forOpen) {
            Constants.isVoiceAssistantShowing = true;
            int before = 300;

            home_container.animate().scaleX(0f).setDuration(before);
            home_container.animate().scaleY(0f).setDuration(before);
            home_top_widget_containe.animate().translationY(h * -25 / 100).setDuration(500);
            bottom_widget_container.animate().translationY(h * 25 / 100).setDuration(500);

            outer_line_gola_top.animate().scaleX(1.9f).setDuration(500);
            outer_line_gola_top.animate().scaleY(1.9f).setDuration(500);
            outer_line_gola_bottom.animate().scaleX(1.9f).setDuration(500);
            outer_line_gola_bottom.animate().scaleY(1.9f).setDuration(500);

            gola_center_top.animate().scaleX(1.9f).setDuration(500);
            gola_center_top.animate().scaleY(1.9f).setDuration(500);

            gola_center_bottom.animate().scaleX(1.9f).setDuration(500);
            gola_center_bottom.animate().scaleY(1.9f).setDuration(500);

            int duration = 500;
            util_1.animate().alpha(0).setDuration(duration);
            util_2.animate().alpha(0).setDuration(duration);
            util_3.animate().alpha(0).setDuration(duration);
            util_4.animate().alpha(0).setDuration(duration);
            util_5.animate().alpha(0).setDuration(duration);

            gola_center_top.animate().alpha(0.1f).setDuration(1000);
            gola_center_bottom.animate().alpha(0.1f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    //Animating Chakka Disappear
                    chakka.animate().alpha(0).setDuration(200);
                }
            }).setDuration(500);

            // rotation sets an absolute target, so if the array circle already sits at 360 degrees
            // it does not spin.
            array_circle.animate().rotation(360).setDuration(1500);
            array_circle.animate().scaleX(0.5f).setDuration(500);
            array_circle.animate().scaleY(0.5f).setDuration(500);

            inner_circle_dull.animate().scaleX(0.5f).setDuration(500);
            inner_circle_dull.animate().scaleY(0.5f).setDuration(500);
            // With h = 2000 and w = 1080, util_6 ends 1020 px higher and 302 px further left.
            util_6.animate().translationY(h * -51 / 100).setDuration(500);
            util_6.animate().translationX(w * -28 / 100).setDuration(500);
            util_6.animate().scaleX(3f).setDuration(500);
            util_6.animate().scaleY(3f).setDuration(500);

        } else {

            // Closing waits 1000 ms. The flag stays true during that wait and is cleared only when
            // the delayed code runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Returns when the views are not bound, so the delayed restore does nothing.
                    if(chakka==null){return;}
                    int duration = 500;
                    // The second restore phase takes 700 ms, 200 ms longer than the first phase.
                    int finalDuration = duration + 200;

                    Constants.isVoiceAssistantShowing = false;
                    array_circle.animate().scaleX(1f).setDuration(500);
                    array_circle.animate().scaleY(1f).setDuration(500);
                    inner_circle_dull.animate().scaleX(1f).setDuration(500);
                    inner_circle_dull.animate().scaleY(1f).setDuration(500);
                    util_6.animate().translationY(0).setDuration(500);
                    util_6.animate().translationX(0).setDuration(500);
                    util_6.animate().scaleX(1f).setDuration(500);
                    util_6.animate().scaleY(1f).setDuration(500);

                    chakka.animate().alpha(1).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            //Animating Chakka Appear
                            Constants.chakkaRotate(0);
                            home_container.animate().scaleX(1f).setDuration(finalDuration);
                            home_container.animate().scaleY(1f).setDuration(finalDuration);
                            home_top_widget_containe.animate().translationY(0).setDuration(finalDuration);
                            bottom_widget_container.animate().translationY(0).setDuration(finalDuration);

                            outer_line_gola_top.animate().scaleX(1f).setDuration(finalDuration);
                            outer_line_gola_top.animate().scaleY(1f).setDuration(finalDuration);
                            outer_line_gola_bottom.animate().scaleX(1f).setDuration(finalDuration);
                            outer_line_gola_bottom.animate().scaleY(1f).setDuration(finalDuration);

                            gola_center_top.animate().scaleX(1f).setDuration(finalDuration);
                            gola_center_top.animate().scaleY(1f).setDuration(finalDuration);

                            gola_center_bottom.animate().scaleX(1f).setDuration(finalDuration);
                            gola_center_bottom.animate().scaleY(1f).setDuration(finalDuration);

                            gola_center_top.animate().alpha(1f).setDuration(finalDuration);
                            gola_center_bottom.animate().alpha(1f).setDuration(finalDuration);

                            util_1.animate().alpha(1).setDuration(finalDuration);
                            util_2.animate().alpha(1).setDuration(finalDuration);
                            util_3.animate().alpha(1).setDuration(finalDuration);
                            util_4.animate().alpha(1).setDuration(finalDuration);
                            util_5.animate().alpha(1).setDuration(finalDuration);

                        }
                    }).setDuration(500);
                }
            }, 1000);
        }
    }

    /**
     * Reapplies the color tints when a load_home_icons broadcast arrives. It uses the receiver's
     * context and does nothing while the fragment is not added.
     */
    public BroadcastReceiver loadHomeIcons = new BroadcastReceiver() {
        public void onReceive(Context c, Intent intent) {
            if(c==null){return;}
            if(isAdded()){
                applyChanges(c);
            }
        }
    };

    /**
     * On a load_top_bottom broadcast, it replaces both widget areas with new fragment instances,
     * but only while the fragment is added, because the child fragment manager needs that.
     */
    public BroadcastReceiver loadTopBottom = new BroadcastReceiver() {
        public void onReceive(Context c, Intent intent) {
            if(c==null){return;}
            if(isAdded()){
                replaceHomeTopWidgets( new TopWidgetOne(),"TOP_WIDGET");
                replaceBottomWidgetFragment( new BottomWidgetOne(),"BOTTOM_WIDGET");
            }
        }
    };
}
