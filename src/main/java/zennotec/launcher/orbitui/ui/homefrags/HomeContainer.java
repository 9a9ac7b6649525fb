/*
 * Builds and runs the launcher's home app area: a list of slot strings saved under
 * "home_apps_list" is rendered into home_container either as a FlowLayout of 25 slots or as a
 * CircleLayout of apps, each with touch and drag handling. A quick tap launches an app; a 500 ms
 * hold starts a system drag of the app's container, reveals six drop targets, and 500 ms later
 * opens a popup that records the app in globalPName, globalLName and location. onDrag is shared by
 * slots, targets and the root layout. It previews swaps, then on drop either edits homeAppsList,
 * saves it and rebuilds through setUpHome, or starts an app-level action. The "load_home_icons"
 * local broadcast also triggers a rebuild.
 */
package zennotec.launcher.orbitui.ui.homefrags;

import static zennotec.launcher.orbitui.ui.Constants.FOLDER_TAG_DRAG;
import static zennotec.launcher.orbitui.ui.Constants.FOLDER_TAG_STILL;
import static zennotec.launcher.orbitui.ui.Constants.TAG_EMPTY;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.MainActivity;
import zennotec.launcher.orbitui.ui.customs.ArrayHelper;
import zennotec.launcher.orbitui.ui.customs.EditIconActivity;
import zennotec.launcher.orbitui.ui.customs.LaunchApp;
import zennotec.launcher.orbitui.ui.customs.MyBroadcast;
import zennotec.launcher.orbitui.ui.customs.MyPopUpWindow;
import zennotec.launcher.orbitui.ui.receivers.MyNotificationService;

import com.google.android.material.imageview.ShapeableImageView;
import com.nex3z.flowlayout.FlowLayout;

import io.github.francoiscampbell.circlelayout.CircleLayout;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fragment that owns the home slots and is the drag listener for every slot, every drop target and
 * the root layout, so all drag events come through onDrag below.
 */
public class HomeContainer extends Fragment implements View.OnDragListener {


    /**
     * Set in onAttach. Every view, preference read and broadcast in this class uses it, so nothing
     * here may run before attachment.
     */
    Context context;
    /**
     * Static so homeContainerSize can rescale the current home view from outside without a
     * fragment instance. It is reassigned on each onCreateView and emptied and refilled by each
     * setUpHome.
     */
    public static RelativeLayout home_container;
    /**
     * The six drop targets shown during a drag, plus blackBox, an oval black overlay that stays
     * transparent until showHideSettingsDrop fades it in.
     */
    RelativeLayout drop_1, drop_2, drop_3, drop_4, drop_5, drop_6, blackBox;
    ConstraintLayout home_drop_bloom, mainlay;

    /**
     * Display size in pixels, read in onAttach. Almost every size here is a percentage of
     * screenWidth; for example, 32% of a 1080 px width gives a 345 px label column.
     */
    int screenWidth, screenHeight;
    /**
     * Posts each app's long-press runnable with a 500 ms delay. ACTION_UP, a large ACTION_MOVE or
     * ACTION_CANCEL removes it again.
     */
    Handler oneSecondHandler;
    /**
     * Shared by every app container. ACTION_DOWN stamps startTime, and ACTION_UP compares endtime
     * against it to tell a tap from a hold.
     */
    long startTime, endtime;
    Animation translateAnimation;
    ScaleAnimation scaleAnimation;
    /**
     * One string per slot: either TAG_EMPTY, or "//"-separated fields whose first is compared with
     * Constants.TAG_APP, second is the package name and third the launch name. A slot's list index
     * is also the id of its container's first child, which is how onDrag maps a view back to a
     * list position.
     */
    ArrayList<String> homeAppsList;
    /**
     * Package and launch name of the app whose popup was last shown. hideLockApp and the drop
     * actions read them, so they refer to the app of the most recent popup.
     */
    String globalLName = "", globalPName = "";
    /**
     * List index of that same app, handed to MyPopUpWindow.selectHomeApp when the app is dropped
     * on the change-app target.
     */
    int location = 0;
    ArrayList<String> homeLayoutsList = new ArrayList<>();
    boolean touchedNow = false;
    /**
     * First ACTION_DRAG_LOCATION coordinates of the current drag; 0 means not yet recorded.
     * ACTION_DROP and ACTION_DRAG_ENDED reset both to 0.
     */
    float orignalPointX = 0, orignalPointY = 0;
    /**
     * Raw screen coordinates of the last ACTION_DOWN. They are the reference for the 25 px move
     * check and are passed to showPopApp to position the popup.
     */
    float initialX, initialY;
    /**
     * Set once a touch moves more than 25 px from its start; a later quick release then launches
     * nothing.
     */
    boolean cancelLaunch = false;

    /**
     * Tags for the six drop targets. onDrag compares tags with ==, which holds only because each
     * target's tag is this exact field's String instance. The literal tags such as
     * "HOME_APPS_DRAG_TAG" match the same way because Java interns identical string literals.
     */
    String TAG_CUSTOMISE = "TAG_CUSTOMISE";
    String TAG_CHANGE_APP = "TAG_CHANGE_APP";
    String TAG_PRIVACY_SECURITY = "TAG_PRIVACY_SECURITY";
    String TAG_APP_INFO = "TAG_APP_INFO";
    String TAG_REMOVE = "TAG_REMOVE";
    String TAG_UNINSTALL = "TAG_UNINSTALL";
    /**
     * Loaded on each setUpHome and applied to the hide and lock dialog text.
     */
    Typeface typeface;

    /**
     * Static flag: ACTION_DRAG_STARTED sets it true, and each long-press runnable sets it false
     * just before starting a new drag.
     */
    public static boolean drag_started = false;


    /**
     * Returns the saved slot list. The very first call ever (preference "isHomeFirstTime" still at
     * its default true) clears that flag, creates 25 TAG_EMPTY slots and saves them; every later
     * call reads the saved array. Twenty-five matches the honeycomb indices 0 to 24 used in
     * setUpHome.
     */
    public static ArrayList<String> getHomeApps(Context context) {
        ArrayList<String> array = new ArrayList<String>();
        ArrayHelper helper = new ArrayHelper(context);
        if (MainActivity.getSharedPreferences(context).getBoolean("isHomeFirstTime", true)) {
            // The flag is written before the list is saved, so any later call takes the read
            // branch.
            MainActivity.getSharedPreferences(context).edit().putBoolean("isHomeFirstTime", false).apply();
            for (int i = 0; i < 25; i++) {
                array.add(TAG_EMPTY);
            }
            helper.saveArray("home_apps_list", array);
        } else {
            array = helper.getArray("home_apps_list");
        }
        return array;
    }

    /**
     * Shows a two-choice dialog for the app in globalPName: lock it through MyPopUpWindow, or hide
     * it. Hiding goes ahead only when Constants.isItemPurchased is true; otherwise the prime
     * dialog is shown.
     */
    private void hideLockApp() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.hide_lock_dialog);
        TextView header_title = dialog.findViewById(R.id.header_title);
        TextView lock_app_text = dialog.findViewById(R.id.lock_app_text);
        TextView hide_app_text = dialog.findViewById(R.id.hide_app_text);
        header_title.setTypeface(typeface);
        lock_app_text.setTypeface(typeface);
        hide_app_text.setTypeface(typeface);

        lock_app_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first, so the lock flow starts on its own.
                MyPopUpWindow.lockApp(context, globalPName);
            }
        });
        hide_app_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (Constants.isItemPurchased(context)) {
                    dialog.dismiss();
                    // Hiding adds the package to the hidden list and broadcasts so other app lists
                    // reload before the home slots are edited.
                    Constants.addAppTohiddenList(context, globalPName);
                    MyBroadcast.redoPinfo(context);
                    MyBroadcast.reloadAllApps(context);
                    ArrayHelper helper = new ArrayHelper(context);
                    ArrayList<String> homearrayList = helper.getArray("home_apps_list");
                    // Every slot whose second field matches the hidden package, ignoring case,
                    // becomes TAG_EMPTY, so duplicates of the app are all cleared. The list is
                    // then saved and a home reload is broadcast.
                    for (int i = 0; i < homearrayList.size(); i++) {
                        String[] split = homearrayList.get(i).split("//");
                        if (split[1].equalsIgnoreCase(globalPName)) {
                            homearrayList.set(i, TAG_EMPTY);
                        }
                    }

                    helper.saveArray("home_apps_list", homearrayList);
                    MyBroadcast.loadHomeIcon(context);
                } else {
                    Constants.showPrimeDialog(context);
                }

            }
        });

        dialog.show();


    }


    /**
     * Slot and icon sizes as percentages of screen width. At 1080 px a container is 205 by 183 px
     * and an icon 183 by 183 px before Constants.iconScaleSize is applied.
     */
    int appContainerWidth = 19, appContainerHeight = 17, iconWidth = 17, iconHeight = 17;

    /**
     * Applies the user's home size as one uniform scale on both axes of the whole container. It
     * does nothing when no view has been created yet or context is null.
     */
    public static void homeContainerSize(Context context) {
        if (home_container != null && context != null) {
            home_container.setScaleX(Constants.homeContainerSize(context));
            home_container.setScaleY(Constants.homeContainerSize(context));
        }
    }

    /**
     * Builds the notification badge for one app: a square whose side is
     * Constants.getNotificationSize percent of screen width, aligned to the container's end with a
     * 3% end margin. For example, a size of 5 at 1080 px gives a 54 px badge with a 32 px margin.
     */
    private ImageView notiIcon() {
        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((screenWidth * Constants.getNotificationSize(context)) / 100, (screenWidth * Constants.getNotificationSize(context)) / 100);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.setMargins(0, 0, 3 * screenWidth / 100, 0);
        imageView.setLayoutParams(layoutParams);
        imageView.setBackground(Constants.getNotificationIcon(context));
        return imageView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Display metrics are read here because onCreateView and setUpHome size everything from
        // them.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oneSecondHandler = new Handler();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the fragment instance; it uses the context stored in onAttach.
        LocalBroadcastManager.getInstance(context).registerReceiver(loadHomeIcons, new IntentFilter("load_home_icons"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loadHomeIcons);
    }

    /**
     * Rebuilds the home slots when "load_home_icons" is broadcast. The isAdded check keeps
     * setUpHome from running once the fragment is detached.
     */
    public BroadcastReceiver loadHomeIcons = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && isAdded()) {
                setUpHome();
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout, builds the six drop targets and their labels, applies the home
        // size, and ends with a first setUpHome so the slots appear as soon as the view exists.
        View view = inflater.inflate(R.layout.home_container, container, false);

        homeAppsList = new ArrayList<>();
        home_container = view.findViewById(R.id.apps_container);
        blackBox = view.findViewById(R.id.blackBox);
        mainlay = view.findViewById(R.id.mainlay);
        home_drop_bloom = view.findViewById(R.id.home_drop_bloom);

        // Oval black background for blackBox; it starts at alpha 0 and only showHideSettingsDrop
        // fades it in.
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.OVAL);
        shapeDrawable.setColor(Color.parseColor("#000000"));

        blackBox.setBackground(shapeDrawable);
        blackBox.setAlpha(0f);

        drop_1 = view.findViewById(R.id.drop_1);
        drop_2 = view.findViewById(R.id.drop_2);
        drop_3 = view.findViewById(R.id.drop_3);
        drop_4 = view.findViewById(R.id.drop_4);
        drop_5 = view.findViewById(R.id.drop_5);
        drop_6 = view.findViewById(R.id.drop_6);

        // Each target uses this fragment as its drag listener and gets the identity tag onDrag
        // compares with ==.
        drop_1.setOnDragListener(this);
        drop_2.setOnDragListener(this);
        drop_3.setOnDragListener(this);
        drop_4.setOnDragListener(this);
        drop_5.setOnDragListener(this);
        drop_6.setOnDragListener(this);

        drop_1.setTag(TAG_CUSTOMISE);
        drop_2.setTag(TAG_CHANGE_APP);
        drop_3.setTag(TAG_PRIVACY_SECURITY);
        drop_4.setTag(TAG_APP_INFO);
        drop_5.setTag(TAG_REMOVE);
        drop_6.setTag(TAG_UNINSTALL);

        // Each target's index picks its corner shape in getEnterExitBackDrawable, and false gives
        // the idle look.
        drop_1.setBackground(getEnterExitBackDrawable(false, 1));
        drop_2.setBackground(getEnterExitBackDrawable(false, 2));
        drop_3.setBackground(getEnterExitBackDrawable(false, 3));
        drop_4.setBackground(getEnterExitBackDrawable(false, 4));
        drop_5.setBackground(getEnterExitBackDrawable(false, 5));
        drop_6.setBackground(getEnterExitBackDrawable(false, 6));

        // Every target gets an icon and label item 32% of screen width wide. Targets 1 to 3 place
        // it 3% below their top edge, while targets 4 to 6 align it to their bottom with a 3%
        // bottom margin.
        LinearLayout dropsItem = getDropsItem(ResourcesCompat.getDrawable(getResources(), R.drawable.drops_edit_icon, null), getString(R.string.customise_icons));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth * 32 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dropsItem.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, 3 * screenHeight / 100, 0, 0);
        dropsItem.setLayoutParams(layoutParams);

        drop_1.addView(dropsItem);

        LinearLayout dropsItem_2 = getDropsItem(ResourcesCompat.getDrawable(getResources(), R.drawable.baseline_shuffle_24, null), getString(R.string.change_app));
        RelativeLayout.LayoutParams params_2 = new RelativeLayout.LayoutParams(screenWidth * 32 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dropsItem_2.setGravity(Gravity.CENTER_HORIZONTAL);
        params_2.setMargins(0, 3 * screenHeight / 100, 0, 0);
        dropsItem_2.setLayoutParams(params_2);

        drop_2.addView(dropsItem_2);

        LinearLayout dropsItem_3 = getDropsItem(ResourcesCompat.getDrawable(getResources(), R.drawable.baseline_privacy_tip_24, null), getString(R.string.hide_and_lock_app));
        RelativeLayout.LayoutParams params_3 = new RelativeLayout.LayoutParams(screenWidth * 32 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dropsItem_3.setGravity(Gravity.CENTER_HORIZONTAL);
        params_3.setMargins(0, 3 * screenHeight / 100, 0, 0);
        dropsItem_3.setLayoutParams(params_3);

        drop_3.addView(dropsItem_3);

        LinearLayout dropsItem_4 = getDropsItem(ResourcesCompat.getDrawable(getResources(), R.drawable.baseline_info_24, null), getString(R.string.app_info));
        RelativeLayout.LayoutParams params_4 = new RelativeLayout.LayoutParams(screenWidth * 32 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params_4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dropsItem_4.setGravity(Gravity.CENTER_HORIZONTAL);
        params_4.setMargins(0, 0, 0, 3 * screenHeight / 100);
        dropsItem_4.setLayoutParams(params_4);

        drop_4.addView(dropsItem_4);

        LinearLayout dropsItem_5 = getDropsItem(ResourcesCompat.getDrawable(getResources(), R.drawable.drops_remove_circle_outline_24, null), getString(R.string.remove_str));
        RelativeLayout.LayoutParams params_5 = new RelativeLayout.LayoutParams(screenWidth * 32 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_5.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params_5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dropsItem_5.setGravity(Gravity.CENTER_HORIZONTAL);
        params_5.setMargins(0, 0, 0, 3 * screenHeight / 100);
        dropsItem_5.setLayoutParams(params_5);

        drop_5.addView(dropsItem_5);


        LinearLayout dropsItem_6 = getDropsItem(ResourcesCompat.getDrawable(getResources(), R.drawable.drops_delete_outline_24, null), getString(R.string.uninstall_str));
        RelativeLayout.LayoutParams params_6 = new RelativeLayout.LayoutParams(screenWidth * 32 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_6.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params_6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dropsItem_6.setGravity(Gravity.CENTER_HORIZONTAL);
        params_6.setMargins(0, 0, 0, 3 * screenHeight / 100);
        dropsItem_6.setLayoutParams(params_6);

        drop_6.addView(dropsItem_6);

        homeLayoutsList.add("Honey Comb");
        homeLayoutsList.add("Circle");
        homeLayoutsList.add("Grid");
        homeLayoutsList.add("List");

        // Applies the saved scale to the freshly found container before any slots are added.
        homeContainerSize(context);


        // A tap on the empty container area closes any open app popup.
        home_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPopUpWindow.hidePopUpView();
            }
        });

        // The root layout also listens, so location, drop and end events still reach onDrag when
        // the shadow is not over a slot or target.
        mainlay.setOnDragListener(this);

        setUpHome();
        return view;
    }

    /**
     * Returns a vertical item: an icon 8% of screen width square with 1% margins on every side,
     * above an 11 sp label in translucent light text with a dark shadow that is cut with an
     * ellipsis at the end.
     */
    LinearLayout getDropsItem(Drawable drawable, String name) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView view = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(8 * screenWidth / 100, 8 * screenWidth / 100);
        layoutParams.setMargins(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);
        view.setLayoutParams(layoutParams);
        view.setImageDrawable(drawable);
        linearLayout.addView(view);

        TextView textView = new TextView(context);
        textView.setText(name);
        textView.setTypeface(Constants.getTypeface(context));
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setTextColor(Color.parseColor("#80efefef"));
        textView.setShadowLayer(1, 1, 1, Color.parseColor("#80000000"));
        textView.setGravity(Gravity.CENTER);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(textView);

        return linearLayout;
    }

    /**
     * With shouldShow true, it enlarges some of HomeFragment's static views by 1.3, fades the
     * widgets and other HomeFragment views out, fades in the bloom tinted with
     * Constants.primeColor, darkens blackBox, and grows the six targets from scaleY 0 after a 500
     * ms delay. With false, it restores those views and fades the overlays away. HomeFragment's
     * views must exist whenever this runs.
     */
    private void showHideSettingsDrop(Context context, int i, boolean shouldShow) {

        if (shouldShow) {
            HomeFragment.outer_line_gola_bottom.animate().scaleX(1.3f);
            HomeFragment.outer_line_gola_bottom.animate().scaleY(1.3f);
            HomeFragment.gola_center_bottom.animate().scaleX(1.3f);
            HomeFragment.gola_center_bottom.animate().scaleY(1.3f);
            HomeFragment.outer_line_gola_top.animate().scaleX(1.3f);
            HomeFragment.outer_line_gola_top.animate().scaleY(1.3f);
            HomeFragment.gola_center_top.animate().scaleX(1.3f);
            HomeFragment.gola_center_top.animate().scaleY(1.3f);
            HomeFragment.home_top_widget_containe.animate().alpha(0f).setDuration(300);
            HomeFragment.bottom_widget_container.animate().alpha(0f).setDuration(300);
            HomeFragment.gola_center_top.animate().alpha(0f);
            HomeFragment.outer_line_gola_top.animate().alpha(0f);
            HomeFragment.array_circle.animate().alpha(0f);
            HomeFragment.inner_circle_dull.animate().alpha(0f);
            HomeFragment.chakka.animate().alpha(0f);
            HomeFragment.util_1.animate().alpha(0f);
            HomeFragment.util_2.animate().alpha(0f);
            HomeFragment.util_3.animate().alpha(0f);
            HomeFragment.util_4.animate().alpha(0f);
            HomeFragment.util_5.animate().alpha(0f);
            HomeFragment.util_6.animate().alpha(0f);
            home_drop_bloom.setVisibility(View.VISIBLE);
            home_drop_bloom.setAlpha(0f);
            // MULTIPLY tints the bloom background by the theme colour before the 400 ms fade-in.
            home_drop_bloom.getBackground().setColorFilter(Constants.primeColor(context), PorterDuff.Mode.MULTIPLY);
            home_drop_bloom.animate().alpha(1f).setDuration(400);
            blackBox.setAlpha(0f);
            blackBox.animate().alpha(1f);
            // Each target is collapsed to scaleY 0 first, so the delayed animation always grows it
            // from nothing.
            drop_1.setScaleY(0f);
            drop_1.animate().setStartDelay(500).scaleY(1f);
            drop_2.setScaleY(0f);
            drop_2.animate().setStartDelay(500).scaleY(1f);
            drop_3.setScaleY(0f);
            drop_3.animate().setStartDelay(500).scaleY(1f);
            drop_4.setScaleY(0f);
            drop_4.animate().setStartDelay(500).scaleY(1f);
            drop_5.setScaleY(0f);
            drop_5.animate().setStartDelay(500).scaleY(1f);
            drop_6.setScaleY(0f);
            drop_6.animate().setStartDelay(500).scaleY(1f);
        } else {
            HomeFragment.gola_center_top.animate().alpha(1f);
            HomeFragment.outer_line_gola_top.animate().alpha(1f);

            HomeFragment.outer_line_gola_bottom.animate().scaleX(1f);
            HomeFragment.outer_line_gola_bottom.animate().scaleY(1f);
            HomeFragment.gola_center_bottom.animate().scaleX(1f);
            HomeFragment.gola_center_bottom.animate().scaleY(1f);
            HomeFragment.outer_line_gola_top.animate().scaleX(1f);
            HomeFragment.outer_line_gola_top.animate().scaleY(1f);
            HomeFragment.gola_center_top.animate().scaleX(1f);
            HomeFragment.gola_center_top.animate().scaleY(1f);
            HomeFragment.array_circle.animate().alpha(1f);
            HomeFragment.inner_circle_dull.animate().alpha(1f);
            HomeFragment.chakka.animate().alpha(1f);
            HomeFragment.util_1.animate().alpha(1f);
            HomeFragment.util_2.animate().alpha(1f);
            HomeFragment.util_3.animate().alpha(1f);
            HomeFragment.util_4.animate().alpha(1f);
            HomeFragment.util_5.animate().alpha(1f);
            HomeFragment.home_top_widget_containe.animate().alpha(1f).setDuration(600);
            HomeFragment.bottom_widget_container.animate().alpha(1f).setDuration(600);
            HomeFragment.util_6.animate().alpha(1f);

            blackBox.animate().alpha(0f);
            // The bloom becomes GONE only after its 400 ms fade ends, so it fades visibly and then
            // drops out of layout and drawing.
            home_drop_bloom.animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    home_drop_bloom.setVisibility(View.GONE);
                }
            }).setDuration(400);

        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // The local state is the container passed to startDrag in setUpHome, so it is always a
        // RelativeLayout for home app drags. The casts to RelativeLayout rely on that.
        View view = (View) event.getLocalState();
        switch (event.getAction()) {
            // Every view with this listener gets ACTION_DRAG_STARTED, so all six targets are reset
            // to their idle background at the start of each drag.
            case DragEvent.ACTION_DRAG_STARTED:
                drag_started = true;
                Log.e("drag_started", "------");
                drop_1.setBackground(getEnterExitBackDrawable(false, 1));
                drop_2.setBackground(getEnterExitBackDrawable(false, 2));
                drop_3.setBackground(getEnterExitBackDrawable(false, 3));
                drop_4.setBackground(getEnterExitBackDrawable(false, 4));
                drop_5.setBackground(getEnterExitBackDrawable(false, 5));
                drop_6.setBackground(getEnterExitBackDrawable(false, 6));

                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                // showHideEmptyBoxes has an empty body, so this call changes nothing.
                showHideEmptyBoxes(true);

                if (v.getTag() == FOLDER_TAG_STILL && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    scaleZoomAnimate(v, 1.3f, 1.3f);
                }

                if (v.getTag() == FOLDER_TAG_STILL && view.getTag() == FOLDER_TAG_DRAG) {
                    gotoDraggedViewLocation(view, view, v);
                }

                // Slides the slot under the shadow to the dragged app's spot as a preview of the
                // swap. For example, with the dragged app at x 100 and the target at x 300, the
                // target moves by -200 px.
                if (v.getTag() == "HOME_APPS_STILL_TAG" && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    gotoDraggedViewLocation(view, view, v);
                }

                // Outlines an empty slot with a faint rounded box while a home app hovers over it;
                // ACTION_DRAG_EXITED turns it transparent again.
                if (view.getTag() == "HOME_APPS_DRAG_TAG" && v.getTag() == TAG_EMPTY) {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(3 * screenWidth / 100);
                    drawable.setColor(Color.parseColor("#20fbfbfb"));
                    drawable.setStroke(screenWidth / 200, Color.parseColor("#50fbfbfb"));
                    v.setBackground(drawable);
                }

                if (v.getTag() == "HOME_APPS_STILL_TAG" && view.getTag() == FOLDER_TAG_DRAG) {
                    gotoDraggedViewLocation(view, view, v);
                }


                // Shows the hovered target in its highlighted look; ACTION_DRAG_EXITED restores
                // its idle look.
                if (v.getTag() == TAG_CUSTOMISE && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    drop_1.setBackground(getEnterExitBackDrawable(true, 1));
                }
                if (v.getTag() == TAG_CHANGE_APP && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    drop_2.setBackground(getEnterExitBackDrawable(true, 2));
                }
                if (v.getTag() == TAG_PRIVACY_SECURITY && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    drop_3.setBackground(getEnterExitBackDrawable(true, 3));
                }
                if (v.getTag() == TAG_APP_INFO && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    drop_4.setBackground(getEnterExitBackDrawable(true, 4));
                }
                if (v.getTag() == TAG_REMOVE && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    drop_5.setBackground(getEnterExitBackDrawable(true, 5));
                }
                if (v.getTag() == TAG_UNINSTALL && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    drop_6.setBackground(getEnterExitBackDrawable(true, 6));
                }

                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                // The first location seen becomes the origin. A real coordinate of exactly 0 reads
                // as unset and is recorded again on the next event.
                if (orignalPointX == 0) {
                    orignalPointX = event.getX();
                }

                if (orignalPointY == 0) {
                    orignalPointY = event.getY();
                }

                // Moving more than 4% of screen width (43 px at 1080) from the origin on either
                // axis closes the popup. The event coordinates are in the receiving view's own
                // space.
                int cancelSize = 4 * screenWidth / 100;
                if (event.getX() > orignalPointX + cancelSize || event.getX() < orignalPointX - cancelSize || event.getY() > orignalPointY + cancelSize || event.getY() < orignalPointY - cancelSize) {
                    MyPopUpWindow.hidePopUpView();
                }

                break;

            case DragEvent.ACTION_DRAG_EXITED:
                // Undoes each ACTION_DRAG_ENTERED effect for the view being left: the folder
                // shrinks back, displaced slots slide home, and the empty-slot outline and target
                // highlight are cleared.
                if (v.getTag() == FOLDER_TAG_STILL && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    scaleNormalAnimate(v, 1.3f, 1.3f);
                }

                if (v.getTag() == FOLDER_TAG_STILL && view.getTag() == FOLDER_TAG_DRAG) {
                    comeBackToStillView(view, view, v);
                }

                if (v.getTag() == "HOME_APPS_STILL_TAG" && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    comeBackToStillView(view, view, v);
                }

                if (view.getTag() == "HOME_APPS_DRAG_TAG" && v.getTag() == TAG_EMPTY) {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(3 * screenWidth / 100);
                    drawable.setColor(Color.parseColor("#00000000"));
                    drawable.setStroke(screenWidth / 200, Color.parseColor("#00000000"));
                    v.setBackground(drawable);
                }

                if (v.getTag() == "HOME_APPS_STILL_TAG" && view.getTag() == FOLDER_TAG_DRAG) {
                    comeBackToStillView(view, view, v);
                }


                if (v.getTag() == TAG_CUSTOMISE && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    drop_1.setBackground(getEnterExitBackDrawable(false, 1));
                }
                if (v.getTag() == TAG_CHANGE_APP && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    drop_2.setBackground(getEnterExitBackDrawable(false, 2));
                }
                if (v.getTag() == TAG_PRIVACY_SECURITY && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    drop_3.setBackground(getEnterExitBackDrawable(false, 3));
                }
                if (v.getTag() == TAG_APP_INFO && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    drop_4.setBackground(getEnterExitBackDrawable(false, 4));
                }
                if (v.getTag() == TAG_REMOVE && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    drop_5.setBackground(getEnterExitBackDrawable(false, 5));
                }
                if (v.getTag() == TAG_UNINSTALL && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    drop_6.setBackground(getEnterExitBackDrawable(false, 6));
                }

                break;
            case DragEvent.ACTION_DROP:
                // The origin is cleared so the next drag records a fresh one.
                orignalPointX = 0;
                orignalPointY = 0;
                //dropped view is home app still
                if (v.getTag() == "HOME_APPS_STILL_TAG" && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    // Child 0 of each container carries its slot index as id, so both indexes come
                    // from the views themselves. For example, dragging slot 3 onto slot 7
                    // exchanges list entries 3 and 7, saves the list and rebuilds.
                    int startId = ((RelativeLayout) view).getChildAt(0).getId();
                    int endId = ((RelativeLayout) v).getChildAt(0).getId();
                    if (v.getTag() == "HOME_APPS_STILL_TAG" && view.getTag() == "HOME_APPS_DRAG_TAG") {
                        ArrayHelper helper = new ArrayHelper(context);
                        Collections.swap(homeAppsList, endId, startId);
                        helper.saveArray("home_apps_list", homeAppsList);
                        setUpHome();
                        // Leaves the switch so none of the target checks below run for a
                        // slot-to-slot drop.
                        break;
                    }
                }


                // Opens EditIconActivity for the last popup's app. The label falls back to
                // "(unknown)" if the package can't be found, and compareString follows the
                // "ComponentInfo{package/class}" form that ComponentName.toString produces.
                if (v.getTag() == TAG_CUSTOMISE && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    drop_1.setBackground(getEnterExitBackDrawable(false, 1));
                    PackageManager packageManager = context.getApplicationContext().getPackageManager();
                    ApplicationInfo applicationInfo;
                    try {
                        applicationInfo = packageManager.getApplicationInfo(globalPName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        applicationInfo = null;
                    }
                    final String applicationName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
                    Intent intent = new Intent(context, EditIconActivity.class);
                    intent.putExtra("appname", applicationName);
                    intent.putExtra("launchname", globalLName);
                    intent.putExtra("packagename", globalPName);
                    intent.putExtra("compareString", "ComponentInfo{" + globalPName + "/" + globalLName + "}");
                    context.startActivity(intent);
                }

                if (v.getTag() == TAG_CHANGE_APP && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    drop_2.setBackground(getEnterExitBackDrawable(false, 2));
                    // Asks MyPopUpWindow to pick a replacement app for the slot index recorded
                    // with the popup.
                    MyPopUpWindow.selectHomeApp(context, location, false);
                }


                if (v.getTag() == TAG_PRIVACY_SECURITY && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    drop_3.setBackground(getEnterExitBackDrawable(false, 3));
                    hideLockApp();
                }

                if (v.getTag() == TAG_APP_INFO && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    // Opens the system details screen for the package, and falls back to the
                    // general applications list when no activity handles that intent.
                    drop_4.setBackground(getEnterExitBackDrawable(false, 4));
                    try {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + globalPName));
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent showSettingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        context.startActivity(showSettingsIntent);
                    }

                }

                if (v.getTag() == TAG_REMOVE && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    drop_5.setBackground(getEnterExitBackDrawable(false, 5));
                    // The dragged container's own slot becomes TAG_EMPTY, then the list is saved
                    // and the slots rebuilt.
                    int id = ((RelativeLayout) view).getChildAt(0).getId();
                    homeAppsList.set(id, Constants.TAG_EMPTY);
                    ArrayHelper helper = new ArrayHelper(context);
                    helper.saveArray("home_apps_list", homeAppsList);
                    setUpHome();
                }

                if (v.getTag() == TAG_UNINSTALL && view.getTag() == "HOME_APPS_DRAG_TAG") {
                    drop_6.setBackground(getEnterExitBackDrawable(false, 6));
                    // The uninstall flow uses the package recorded when the popup was shown.
                    MyPopUpWindow.uninstallApp(context, globalPName);
                }

                // Dropping on an empty slot swaps the app's entry with that TAG_EMPTY entry, so
                // the app moves and its old slot is left empty. The outline set here disappears
                // when setUpHome rebuilds.
                if (view.getTag() == "HOME_APPS_DRAG_TAG" && v.getTag() == TAG_EMPTY) {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(3 * screenWidth / 100);
                    drawable.setColor(Color.parseColor("#20fbfbfb"));
                    drawable.setStroke(screenWidth / 200, Color.parseColor("#50fbfbfb"));
                    v.setBackground(drawable);

                    int startId = ((RelativeLayout) view).getChildAt(0).getId();
                    int endId = ((RelativeLayout) v).getChildAt(0).getId();

                    ArrayHelper helper = new ArrayHelper(context);
                    Collections.swap(homeAppsList, endId, startId);
                    helper.saveArray("home_apps_list", homeAppsList);
                    setUpHome();
                }

                break;

            case DragEvent.ACTION_DRAG_ENDED:

                orignalPointX = 0;
                orignalPointY = 0;
                showHideEmptyBoxes(false);

                // Gives v a transparent rounded background. On the six targets this replaces the
                // idle look until the next ACTION_DRAG_STARTED restores it.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(3 * screenWidth / 100);
                drawable.setColor(Color.parseColor("#00000000"));
                drawable.setStroke(screenWidth / 200, Color.parseColor("#00000000"));
                v.setBackground(drawable);

                // Restores the home views that were hidden while the targets were shown.
                showHideSettingsDrop(context, 0, false);
                // Runs on a later frame of the UI thread, which makes the container visible again
                // and marks it still after the drag has fully ended.
                view.post(new Runnable() {
                    public void run() {
                        // The dragged view was made invisible while its drag shadow was shown;
                        // show it again now that the drag is over.
                        view.setVisibility(View.VISIBLE);
                        view.setTag("HOME_APPS_STILL_TAG");
                    }
                });

                break;
            default:
                break;
        }

        // Returning true for every event keeps each listener view subscribed for the rest of the
        // drag, including ACTION_DROP and ACTION_DRAG_ENDED.
        return true;
    }

    /**
     * Builds a target background. GradientDrawable.setCornerRadii takes x/y pairs for the
     * top-left, top-right, bottom-right and bottom-left corners, so targets 1, 3, 4 and 6 round
     * only their outer corner of the 3 by 2 grid, and 2 and 5 stay square. The radius is 20% of
     * width, 216 px at 1080.
     */
    GradientDrawable getEnterExitBackDrawable(boolean onEntered, int id) {
        GradientDrawable drawable = new GradientDrawable();
        int radius = 20 * screenWidth / 100;
        int strokeWidth = 3 * screenWidth / 100;

        float[] topLeftRadii = {radius, radius, 0, 0, 0, 0, 0, 0};
        float[] topSquareRadii = {0, 0, 0, 0, 0, 0, 0, 0};
        float[] topRightRadii = {0, 0, radius, radius, 0, 0, 0, 0};
        float[] bottomLeftRadii = {0, 0, 0, 0, 0, 0, radius, radius};
        float[] bottomSquareRadii = {0, 0, 0, 0, 0, 0, 0, 0};
        float[] bottomRightRadii = {0, 0, 0, 0, radius, radius, 0, 0};

        // An id outside 1 to 6 sets no radii and keeps the drawable's square corners.
        if (id == 1) {
            drawable.setCornerRadii(topLeftRadii);
        } else if (id == 2) {
            drawable.setCornerRadii(topSquareRadii);
        } else if (id == 3) {
            drawable.setCornerRadii(topRightRadii);
        } else if (id == 4) {
            drawable.setCornerRadii(bottomLeftRadii);
        } else if (id == 5) {
            drawable.setCornerRadii(bottomSquareRadii);
        } else if (id == 6) {
            drawable.setCornerRadii(bottomRightRadii);
        }


        // While hovered, the fill is Constants.primeColor passed through manipulateColor with 0.8
        // and the stroke is 1% of width; otherwise the fill is translucent black with a thinner,
        // 0.5% stroke.
        if (onEntered) {
            drawable.setColor(Constants.manipulateColor(Constants.primeColor(context), 0.8f));
            drawable.setStroke(screenWidth / 100, Color.parseColor("#10efefef"));
        } else {
            drawable.setColor(Color.parseColor("#50000000"));
            drawable.setStroke(screenWidth / 200, Color.parseColor("#30efefef"));
        }

        return drawable;
    }

    void showHideEmptyBoxes(boolean visibility) {
    }

    /**
     * Works out both views' window positions relative to rootview and animates mainview from the
     * offset of activeview back to its own layout spot in 200 ms. onDrag passes the dragged view
     * as both rootview and activeview, so the start is (0, 0) and the motion is the reverse of
     * gotoDraggedViewLocation.
     */
    void comeBackToStillView(View rootview, View activeview, View mainview) {
        int startX;
        int startY;

        int[] startCoordinates = new int[2];
        activeview.getLocationInWindow(startCoordinates);
        startX = startCoordinates[0];
        startY = startCoordinates[1];
        int[] startRoot = new int[2];
        rootview.getLocationInWindow(startRoot);
        startX = startX - startRoot[0];
        startY = startY - startRoot[1];

        int fromX;
        int fromY;

        int[] coordinates = new int[2];
        mainview.getLocationInWindow(coordinates);
        fromX = coordinates[0];
        fromY = coordinates[1];

        int[] rootInWindow = new int[2];
        rootview.getLocationInWindow(rootInWindow);
        fromX = fromX - rootInWindow[0];
        fromY = fromY - rootInWindow[1];


        // TranslateAnimation only moves the drawing, not the layout position or touch area, so the
        // slot's real place in the FlowLayout never changes.
        translateAnimation = new TranslateAnimation(startX - fromX, 0f, startY - fromY, 0f);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        mainview.startAnimation(translateAnimation);

    }

    /**
     * Moves mainview by the distance from its spot to the dragged view's spot relative to
     * rootview, over 200 ms. Fill-after holds it there until comeBackToStillView or a rebuild
     * replaces the animation.
     */
    void gotoDraggedViewLocation(View rootview, View activeview, View mainview) {

        int startX;
        int startY;

        int[] startCoordinates = new int[2];
        activeview.getLocationInWindow(startCoordinates);
        startX = startCoordinates[0];
        startY = startCoordinates[1];
        int[] startRoot = new int[2];
        rootview.getLocationInWindow(startRoot);
        startX = startX - startRoot[0];
        startY = startY - startRoot[1];

        int fromX;
        int fromY;

        int[] coordinates = new int[2];
        mainview.getLocationInWindow(coordinates);
        fromX = coordinates[0];
        fromY = coordinates[1];

        int[] rootInWindow = new int[2];
        rootview.getLocationInWindow(rootInWindow);
        fromX = fromX - rootInWindow[0];
        fromY = fromY - rootInWindow[1];


        // From 0 to (startX - fromX): with the dragged view at x 100 and mainview at x 300, this
        // moves mainview by -200 px.
        translateAnimation = new TranslateAnimation(0f, startX - fromX, 0f, startY - fromY);
        translateAnimation.setDuration(200);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        mainview.startAnimation(translateAnimation);
    }

    void scaleAnimate(View view, float start, float end, float startY, float endY) {
    }

    /**
     * Grows the view from scale 1 to the given factors about its centre in 300 ms, and fill-after
     * keeps it enlarged until scaleNormalAnimate runs.
     */
    void scaleZoomAnimate(View view, float endX, float endY) {
        scaleAnimation = new ScaleAnimation(1, endX, 1, endY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        view.startAnimation(scaleAnimation);

    }

    /**
     * Shrinks from the given factors back to 1 about the centre in 300 ms; onDrag calls it with
     * the same 1.3 used for the zoom.
     */
    void scaleNormalAnimate(View view, float startX, float startY) {
        scaleAnimation = new ScaleAnimation(startX, 1, startY, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        view.startAnimation(scaleAnimation);
    }


    /**
     * Rebuilds every slot from scratch: it clears home_container, rereads the typeface, layout
     * name, slot list and icon pack, and recreates each view with its listeners. Any slot edit
     * must be saved before this runs, because the list is reloaded from storage. Layout names
     * other than "honey comb" and "circle" add no views.
     */
    void setUpHome() {
        typeface = Constants.getTypeface(context);
        home_container.removeAllViews();
        String layout = Constants.getHomeLayoutString(context);
        homeAppsList = getHomeApps(context);

        String iconPackName = Constants.getIconPackStr(context);

        if (layout.equalsIgnoreCase("honey comb")) {
            // FlowLayout fills each row left to right and wraps to the next when the next slot no
            // longer fits, so slot order in homeAppsList is the on-screen reading order.
            FlowLayout flowLayout = new FlowLayout(context);
            flowLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            home_container.addView(flowLayout);

            flowLayout.removeAllViews();

            for (int i = 0; i < homeAppsList.size(); i++) {
                String appInfo = homeAppsList.get(i);
                String[] spaceSplit = appInfo.split("//");
                String value = spaceSplit[0];

                if (appInfo.equalsIgnoreCase(TAG_EMPTY)) {
                    // An empty slot is a container holding a spacer that carries the slot index as
                    // its id, plus a 13% centred image. A long press on it broadcasts the request
                    // to add an app.
                    RelativeLayout layoutEmpty = new RelativeLayout(context);
                    flowLayout.addView(layoutEmpty);
                    ImageView view = new ImageView(context);
                    view.setLayoutParams(new RelativeLayout.LayoutParams(appContainerWidth * screenWidth / 100, appContainerHeight * screenWidth / 100));
                    view.setId(i);
                    ImageView image = new ImageView(context);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(13 * screenWidth / 100, 13 * screenWidth / 100);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    image.setLayoutParams(layoutParams);
                    layoutEmpty.addView(view);
                    layoutEmpty.addView(image);
                    layoutEmpty.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            MyBroadcast.addAppHomeBroadcast(context);
                            return true;
                        }
                    });
                    // Indices 0, 4, 20 and 24, and also 5 and 15, get an invisible spacer and no
                    // tag or drag listener, so apps can never be dropped into them. Every other
                    // empty index becomes a TAG_EMPTY drop target.
                    if (i == 0 || i == 4 || i == 20 || i == 24 || i == 5 || i == 15) {
                        view.setVisibility(View.INVISIBLE);
                    } else {
                        layoutEmpty.setTag(TAG_EMPTY);
                        layoutEmpty.setOnDragListener(HomeContainer.this);
                    }

                    // At 5 and 15 the spacer shrinks to 9% square, so the centred 13% image sets
                    // those containers' width instead of the 19% spacer.
                    if (i == 5 || i == 15) {
                        view.setVisibility(View.INVISIBLE);
                        view.setLayoutParams(new RelativeLayout.LayoutParams(9 * screenWidth / 100, 9 * screenWidth / 100));
                    }
                } else if (value.equalsIgnoreCase(Constants.TAG_APP)) {
                    String pName = spaceSplit[1];
                    String lName = spaceSplit[2];
                    RelativeLayout appContainer = new RelativeLayout(context);
                    ShapeableImageView shapeableImageView = new ShapeableImageView(context);
                    RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(appContainerWidth * screenWidth / 100, appContainerHeight * screenWidth / 100);
                    parentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    appContainer.setLayoutParams(parentParams);

                    flowLayout.addView(appContainer);

                    appContainer.addView(shapeableImageView);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconWidth * screenWidth / 100, iconHeight * screenWidth / 100);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    shapeableImageView.setLayoutParams(params);
                    shapeableImageView.setScaleX(Constants.iconScaleSize(context));
                    shapeableImageView.setScaleY(Constants.iconScaleSize(context));
                    // The slot index as id on child 0 is what onDrag reads to swap or clear this
                    // slot; the badge added later stays at child 1.
                    shapeableImageView.setId(i);
                    shapeableImageView.setImageDrawable(Constants.getAppIcon(context, pName, lName, iconPackName));
                    // Applies the user's chosen icon shape from Constants to this icon view.
                    Constants.setAdaptiveShape(context, shapeableImageView);
                    appContainer.setOnDragListener(HomeContainer.this);
                    appContainer.setTag("HOME_APPS_STILL_TAG");


                    // A one-element array lets the anonymous listener replace the pending runnable
                    // on every ACTION_DOWN while still capturing an effectively final variable.
                    Runnable[] oneSecondRunnable = new Runnable[1];
                    int finalI = i;
                    appContainer.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {


                            // A new press clears cancelLaunch, stamps the time and schedules the
                            // long-press runnable after 500 ms.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                cancelLaunch = false;
                                startTime = System.currentTimeMillis();
                                touchedNow = true;
                                scaleAnimate(appContainer, 1.0f, 0.95f, 1.0f, 0.95f);
                                if (touchedNow) {

                                    touchedNow = false;
                                    oneSecondRunnable[0] = new Runnable() {
                                        @Override
                                        public void run() {
                                            // When the hold completes, the popup is scheduled
                                            // another 500 ms later and only while the fragment has
                                            // an activity. The targets are then shown, and a drag
                                            // starts with this container as local state for onDrag
                                            // to read.
                                            drag_started = false;

                                            if (getActivity() != null) {
                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The global app fields are set only when the popup
                                                        // appears, 1000 ms after the press.
                                                        globalPName = pName;
                                                        globalLName = lName;
                                                        location = finalI;
                                                        MyPopUpWindow.showPopApp(getActivity(), appContainer, finalI, initialX, initialY,
                                                                pName, lName, true, false, false);
                                                    }
                                                }, 500);
                                            }
                                            showHideSettingsDrop(context, finalI, true);
                                            MyDragShadowBuilder dragShadowBuilder = new MyDragShadowBuilder(appContainer);
                                            appContainer.startDrag(null, dragShadowBuilder, appContainer, 0);
                                            // The container is hidden while its shadow is dragged;
                                            // ACTION_DRAG_ENDED makes it visible and marks it
                                            // still again.
                                            appContainer.setVisibility(View.INVISIBLE);
                                            appContainer.setTag("HOME_APPS_DRAG_TAG");
                                        }
                                    };

                                    oneSecondHandler.postDelayed(oneSecondRunnable[0], 500);
                                }

                                // Raw screen coordinates are used so the 25 px check is not
                                // affected by the container's own scale.
                                initialY = event.getRawY();
                                initialX = event.getRawX();

                            }
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                touchedNow = false;
                                scaleAnimate(appContainer, 0.95f, 1.0f, 0.95f, 1.0f);

                                endtime = System.currentTimeMillis();
                                // The long-press runnable fires after 500 ms. A release under 500
                                // ms cancels it and launches the app; a later release only ends
                                // the hold.
                                if (endtime - startTime < 500) {
                                    oneSecondHandler.removeCallbacks(oneSecondRunnable[0]);
                                    if (!cancelLaunch) {
                                        // A touch that moved past the 25 px limit launches
                                        // nothing.
                                        HomeFragment.onResumeAnimationAfterClick = true;
                                        // For example, a release at 320 ms with no large move
                                        // cancels the runnable and launches the app, while a
                                        // release at 600 ms launches nothing.
                                        LaunchApp.launcheActivity(context, pName, lName, null, view);
                                    }

                                }
                            }

                            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                float movex = event.getRawX();
                                float movey = event.getRawY();

                                // A move of more than 25 px on either axis, for example from x 400
                                // to 426, cancels the long press and the launch; 425 does not,
                                // because the check is strict.
                                if (movex > initialX + 25 || movex < initialX - 25) {
                                    oneSecondHandler.removeCallbacks(oneSecondRunnable[0]);
                                    cancelLaunch = true;
                                }
                                if (movey > initialY + 25 || movey < initialY - 25) {
                                    oneSecondHandler.removeCallbacks(oneSecondRunnable[0]);
                                    cancelLaunch = true;
                                }
                            }

                            // A cancelled gesture only drops the pending long press, so a drag
                            // cannot start from it.
                            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                oneSecondHandler.removeCallbacks(oneSecondRunnable[0]);
                            }


                            // Consuming every event keeps this view receiving the MOVE and UP
                            // events that follow ACTION_DOWN.
                            return true;
                        }
                    });

                    // The badge starts hidden and is shown only when the notification setting
                    // reads "on" and the package is in MyNotificationService.notiCountsList.
                    ImageView imageView = notiIcon();
                    imageView.setVisibility(View.GONE);
                    imageView.setTag("home_noti_icon");
                    appContainer.addView(imageView);


                    if (Constants.isNotification(context).equalsIgnoreCase("on")) {
                        if (MyNotificationService.notiCountsList.contains(pName)) {
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            imageView.setVisibility(View.GONE);
                        }
                    }

                }

            }


        } else if (layout.equalsIgnoreCase("circle")) {
            // In the circle layout only app entries get views, so empty entries never become drop
            // targets and the circle holds exactly as many items as there are apps.
            CircleLayout circleLayout = new CircleLayout(context);
            circleLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            circleLayout.removeAllViews();
            home_container.removeAllViews();

            home_container.addView(circleLayout);


            for (int i = 0; i < homeAppsList.size(); i++) {
                String appInfo = homeAppsList.get(i);
                String[] spaceSplit = appInfo.split("//");
                String value = spaceSplit[0];

                if (value.equalsIgnoreCase(Constants.TAG_APP)) {
                    String pName = spaceSplit[1];
                    String lName = spaceSplit[2];

                    RelativeLayout appContainer = new RelativeLayout(context);
                    ShapeableImageView shapeableImageView = new ShapeableImageView(context);
                    RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(appContainerWidth * screenWidth / 100, appContainerHeight * screenWidth / 100);
                    parentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    appContainer.setLayoutParams(parentParams);


                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconWidth * screenWidth / 100, iconHeight * screenWidth / 100);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    shapeableImageView.setLayoutParams(params);
                    shapeableImageView.setScaleX(Constants.iconScaleSize(context));
                    shapeableImageView.setScaleY(Constants.iconScaleSize(context));
                    circleLayout.addView(appContainer);


                    appContainer.addView(shapeableImageView);

                    // The id is still the entry's index in the full list, not its position on the
                    // circle, so swaps and removals from onDrag edit the right list entries.
                    shapeableImageView.setId(i);
                    shapeableImageView.setImageDrawable(Constants.getAppIcon(context, pName, lName, iconPackName));
                    Constants.setAdaptiveShape(context, shapeableImageView);
                    appContainer.setOnDragListener(HomeContainer.this);
                    appContainer.setTag("HOME_APPS_STILL_TAG");

                    Runnable[] oneSecondRunnable = new Runnable[1];
                    int finalI = i;
                    // Uses the same press timing as the honeycomb branch: release under 500 ms to
                    // launch, hold 500 ms to drag, then another 500 ms for the popup, with the 25
                    // px move cancel.
                    appContainer.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {


                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                cancelLaunch = false;
                                startTime = System.currentTimeMillis();
                                touchedNow = true;
                                scaleAnimate(appContainer, 1.0f, 0.95f, 1.0f, 0.95f);
                                if (touchedNow) {
                                    touchedNow = false;

                                    oneSecondRunnable[0] = new Runnable() {
                                        @Override
                                        public void run() {
                                            drag_started = false;
                                            if (getActivity() != null) {
                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        globalPName = pName;
                                                        globalLName = lName;
                                                        location = finalI;
                                                        MyPopUpWindow.showPopApp(getActivity(), appContainer, finalI, initialX, initialY,
                                                                pName, lName, true, false, false);
                                                    }
                                                }, 500);
                                            }
                                            showHideSettingsDrop(context, finalI, true);
                                            MyDragShadowBuilder dragShadowBuilder = new MyDragShadowBuilder(appContainer);
                                            // The container is the drag's local state, which is
                                            // what onDrag casts and reads ids from.
                                            appContainer.startDrag(null, dragShadowBuilder, appContainer, 0);
                                            appContainer.setVisibility(View.INVISIBLE);
                                            appContainer.setTag("HOME_APPS_DRAG_TAG");
                                        }
                                    };
                                    oneSecondHandler.postDelayed(oneSecondRunnable[0], 500);
                                }

                                initialY = event.getRawY();
                                initialX = event.getRawX();
                            }
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                touchedNow = false;
                                scaleAnimate(appContainer, 0.95f, 1.0f, 0.95f, 1.0f);
                                endtime = System.currentTimeMillis();
                                if (endtime - startTime < 500) {
                                    oneSecondHandler.removeCallbacks(oneSecondRunnable[0]);
                                    if (!cancelLaunch) {
                                        HomeFragment.onResumeAnimationAfterClick = true;
                                        LaunchApp.launcheActivity(context, pName, lName, null, view);
                                    }
                                }
                            }

                            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                float movex = event.getRawX();
                                float movey = event.getRawY();

                                if (movex > initialX + 25 || movex < initialX - 25) {
                                    oneSecondHandler.removeCallbacks(oneSecondRunnable[0]);
                                    cancelLaunch = true;
                                }
                                if (movey > initialY + 25 || movey < initialY - 25) {
                                    oneSecondHandler.removeCallbacks(oneSecondRunnable[0]);
                                    cancelLaunch = true;
                                }
                            }

                            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                oneSecondHandler.removeCallbacks(oneSecondRunnable[0]);
                            }


                            return true;
                        }
                    });

                    // Same badge rule as the honeycomb branch, added after the icon so the icon
                    // stays child 0.
                    ImageView imageView = notiIcon();
                    imageView.setVisibility(View.GONE);
                    imageView.setTag("home_noti_icon");
                    appContainer.addView(imageView);

                    if (Constants.isNotification(context).equalsIgnoreCase("on")) {
                        if (MyNotificationService.notiCountsList.contains(pName)) {
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            imageView.setVisibility(View.GONE);
                        }
                    }

                }

            }


        }

    }


    /**
     * Makes the drag shadow larger than the dragged container and keeps the finger at the shadow's
     * centre.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        public MyDragShadowBuilder(View v) {
            super(v);
        }


        /**
         * Refers to the size Point from onProvideShadowMetrics, which the system calls before
         * onDrawShadow, so it is set by the time drawing happens.
         */
        private Point mScaleFactor;

        // Reports the drag shadow size and touch point back to the system.
        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            int width;
            int height;

            // The shadow is enlarged by half the view's width in both directions.
            width = getView().getWidth() + getView().getWidth() / 2;
            // Height also grows by half the width, not half the height. For example, a 200 by 180
            // px container gives a 300 by 280 px shadow with its touch point at (150, 140).
            height = getView().getHeight() + getView().getWidth() / 2;

            size.set(width, height);

            // Kept so onDrawShadow can scale the view to the shadow size.
            mScaleFactor = size;

            // Sets the touch point's position to be in the middle of the drag shadow
            touch.set(width / 2, height / 2);
        }

        // Draws the view, scaled to the shadow size chosen in onProvideShadowMetrics().
        @Override
        public void onDrawShadow(Canvas canvas) {
            // For that example the canvas scales by 300/200 = 1.5 across and 280/180 ≈ 1.56 down,
            // so the view's drawing fills the enlarged shadow.
            canvas.scale(
                    (float) mScaleFactor.x / (float) getView().getWidth(),
                    (float) mScaleFactor.y / (float) getView().getHeight());

            getView().draw(canvas);
        }
    }

}
