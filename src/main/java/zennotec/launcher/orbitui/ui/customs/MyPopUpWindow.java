/*
 * Builds the launcher's long-press popups and the dialogs they open, entirely in code: an action
 * popup for home slots and app entries, a category menu and a sort/hidden-apps menu for the
 * all-apps screen, a collection picker, and a dialog for choosing the app that fills a home slot.
 * Each show method that gets as far as displaying stores its popup in the static popupWindowApp.
 * Click handlers, delayed timers and hidePopUpView then close it through that field. Menu rows
 * come from addItemSettings, and a popup's height is its child count times the row height derived
 * from box_height. Home slot edits read and write ArrayHelper's "home_apps_list" array and are
 * followed by MyBroadcast calls, so the screens reload. The picker dialog is kept in addAppsDialog
 * so the adapter's checkbox handler can close it after saving a choice.
 */
package zennotec.launcher.orbitui.ui.customs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.HiddenAppsActivity;
import zennotec.launcher.orbitui.ui.MainActivity;
import zennotec.launcher.orbitui.ui.PInfo;
import zennotec.launcher.orbitui.ui.homefrags.AllAppsFrag;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nex3z.flowlayout.FlowLayout;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyPopUpWindow {

    /**
     * Lock state of the package most recently checked by lockApp or showPopApp. The settings sheet
     * reads it at click time to choose between the Lock and Unlock row, so it reflects the last
     * popup that was built.
     */
    private static boolean isApplocked;
    /**
     * The one popup that is tracked. Each new popup replaces it, and handlers, timers and
     * hidePopUpView dismiss it. It is null until the first popup is shown.
     */
    public static PopupWindow popupWindowApp;
    /**
     * Row height as a percent of screen height. On a 2000 px tall screen one row is 6*2000/100 =
     * 120 px, so a three-row popup is 360 px tall.
     */
    public static int box_height = 6;
    /**
     * Row width as a percent of screen width, used by addItemSettings for rows that are not full
     * width. On a 1080 px wide screen that is 55*1080/100 = 594 px.
     */
    public static int widht = 55;
    /**
     * Picker dialog opened by selectHomeApp. It is static so the adapter's delayed handler can
     * dismiss it once an app has been chosen.
     */
    private static Dialog addAppsDialog;
    private static boolean spaceAvailable;

    /**
     * Hands the package to UninstallActivity under the "package_name" extra; the uninstall flow
     * runs in that activity.
     */
    public static void uninstallApp(Context context, String pname) {
        Intent intent=new Intent(context,UninstallActivity.class);
        intent.putExtra("package_name",pname);
        context.startActivity(intent);
    }

    /**
     * Opens a full-screen dialog listing AllAppsFrag.allAppsList so the user can pick the app for
     * home slot location; b reaches the adapter as isQuickSettings. If the list is null, no
     * adapter is set and the dialog shows an empty list.
     */
    public static void selectHomeApp(Context context, int location, boolean b) {

        // The full display size in pixels, used as the dialog window size. This local shadows the
        // static widht percentage.
        int widht = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        String iconPackStr = Constants.getIconPackStr(context);
        addAppsDialog = new Dialog(context);
        addAppsDialog.setContentView(R.layout.home_app_select_dialog);
        // The layout is applied only when the dialog has a window.
        if (addAppsDialog.getWindow() != null) {
            addAppsDialog.getWindow().setLayout(widht, height);
        }

        IndexFastScrollRecyclerView recyler_view = addAppsDialog.findViewById(R.id.recyler_view);
        recyler_view.setLayoutManager(new LinearLayoutManager(context));
        if (AllAppsFrag.allAppsList != null) {
            final AllAppsAdapter adapter;
            adapter = new AllAppsAdapter(context, AllAppsFrag.allAppsList, iconPackStr, location, b);
            recyler_view.setAdapter(adapter);
        }
        addAppsDialog.show();

    }

    /**
     * Does nothing when no popup exists or the tracked one is already hidden.
     */
    public static void hidePopUpView() {
        if (popupWindowApp != null && popupWindowApp.isShowing()) {
            popupWindowApp.dismiss();
        }
    }

    /**
     * Toggles the lock. A locked package is unlocked with no purchase check. Locking requires
     * Constants.isItemPurchased; otherwise the purchase dialog opens and the lock list stays
     * unchanged. The static isApplocked is refreshed from the locked list on each call.
     */
    public static void lockApp(Context context, String packagename) {
        if (Constants.getLockedList(context).contains(packagename)) {
            isApplocked = true;
        } else {
            isApplocked = false;
        }
        if (isApplocked) {
            Constants.unlockApp(context, packagename);
        } else {
            boolean isItemPurchased = Constants.isItemPurchased(context);
            if (isItemPurchased) {
                Constants.addApptoLock(context, packagename);
            } else {
                Constants.showPrimeDialog(context);
            }

        }
    }

    /**
     * Stores the sort choice (true from the alphabetical row, false from the last-installed row)
     * before broadcasting "rearrange_list" through LocalBroadcastManager. The order matters: a
     * receiver that re-sorts on the broadcast reads the value already saved.
     */
    private static void rearrageList(Context context, boolean b) {
        if (b){
            Constants.setAlphaOrDate(context, true);
        }else {
            Constants.setAlphaOrDate(context, false);
        }



        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("rearrange_list");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Shows the long-press popup for an app at touch point (x, y) over view. With isMainApp it
     * shows only a Remove row that blanks home slot location. Otherwise it shows a header with
     * icon and name, plus settings and info buttons for real apps, then up to four shortcut rows,
     * then the action rows. An empty app with nothing to offer returns without showing a popup.
     * Every popup that is shown closes itself after three seconds.
     */
    @SuppressLint({"ResourceType", "RtlHardcoded", "ClickableViewAccessibility"})
    public static void showPopApp(Activity activityy, View view, int location, float x, float y, String pname, String launchName, boolean isEmptyApp, boolean isCategoryPage, boolean isMainApp) {

        // Screen size in pixels. Every size and offset below is a percentage of these two values.
        int width = activityy.getResources().getDisplayMetrics().widthPixels;
        int height = activityy.getResources().getDisplayMetrics().heightPixels;
        Constants.hideKeyboard(activityy);
        LinearLayout linearLayout = new LinearLayout(activityy);
        if (isMainApp) {
            Drawable cross_icon = ResourcesCompat.getDrawable(activityy.getResources(), R.drawable.cross_icon, null);

            // The row uses the fixed widht percentage and not full width, because defaulSize is
            // false.
            LinearLayout removeLay = addItemSettings(activityy, cross_icon, R.string.remove_str, false, false);
            linearLayout.addView(removeLay);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#242B35"));
            gradientDrawable.setCornerRadius(width * 3 / 100);
            linearLayout.setBackground(gradientDrawable);

            removeLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The slot is set to Constants.TAG_EMPTY instead of being removed, so every
                    // other slot keeps its index; location must be a valid index into the saved
                    // list. The change is saved before loadHomeIcon so the reload sees it.
                    ArrayHelper arrayHelper = new ArrayHelper(activityy);
                    ArrayList<String> home_apps_list = arrayHelper.getArray("home_apps_list");
                    home_apps_list.set(location, Constants.TAG_EMPTY);
                    arrayHelper.saveArray("home_apps_list", home_apps_list);
                    MyBroadcast.loadHomeIcon(activityy);
                    // Reads the static field at click time, so it closes whichever popup is
                    // tracked then.
                    popupWindowApp.dismiss();


                }
            });


            // Example: 60% of a 1080 px width is 648 px; one child on a 2000 px tall screen gives
            // h = 1*(6*2000/100) = 120 px.
            int w = width * 60 / 100;
            int h = linearLayout.getChildCount() * (box_height * height / 100);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(w, h));
            linearLayout.setPivotX(0.0f);
            linearLayout.setPivotY(0.0f);
            // If the popup would run past the right edge, it moves left by 40% of the screen
            // width. With width 1080 and x = 800, 800 + 432 > 1080, so x becomes 368. The pivot
            // moves right so the scale-in grows from that side.
            if (x + width * 40 / 100 > width) {
                x -= width * 40 / 100;
                linearLayout.setPivotX(width);
            }
            // Vertically, a popup that would pass the bottom opens upward instead. With height
            // 2000, h 120 and y 1950, y becomes 1830 and the pivot moves down.
            if (y + h > height) {
                y -= h;
                linearLayout.setPivotY(height);
            }
            // The old popup is closed before the field is overwritten; otherwise it would stay on
            // screen with nothing referencing it.
            if (popupWindowApp != null && popupWindowApp.isShowing()) {
                popupWindowApp.dismiss();
            }

            // The popup is focusable only when the page is not a category page and the app is not
            // empty; the result is passed as PopupWindow's focusable flag.
            boolean isFocus = !isCategoryPage ? !isEmptyApp ? true : false : false;
            popupWindowApp = new PopupWindow(linearLayout, w, h, isFocus);

            // With TOP | START gravity, x and y are offsets from the top-left corner of the window
            // that holds view.
            popupWindowApp.showAtLocation(view, Gravity.TOP | Gravity.START, (int) x, (int) y);


            // The content starts at zero scale and grows to full size over 300 ms around the pivot
            // set above. Both animate() calls return the view's single ViewPropertyAnimator, so
            // the two scales run together.
            linearLayout.setScaleY(0.0f);
            linearLayout.setScaleX(0.0f);
            linearLayout.animate().scaleX(1.0f).setDuration(300);
            linearLayout.animate().scaleY(1.0f).setDuration(300);
        } else {

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#242B35"));
            gradientDrawable.setCornerRadius(width * 3 / 100);
            linearLayout.setBackground(gradientDrawable);
            // Header row, 5% of screen height tall, holding the icon, name, divider and the two
            // buttons.
            RelativeLayout relativeLayout = new RelativeLayout(activityy);
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height * 5 / 100));
            // Thin divider along the header's bottom edge, width/300 thick (3 px on a 1080 px
            // screen), inset 3% of width on each side.
            View line_view = new View(activityy);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width / 300);
            layoutParams.setMargins(width * 3 / 100, 0, width * 3 / 100, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            line_view.setLayoutParams(layoutParams);

            line_view.setLayoutParams(layoutParams);
            line_view.setBackgroundColor(Color.parseColor("#90fbfbfb"));
            linearLayout.addView(relativeLayout);

            TextView textViewAppName = new TextView(activityy);
            // The name starts 10% of width from the left, which clears the icon placed at a 3%
            // margin.
            RelativeLayout.LayoutParams layoutParamsAppName = new RelativeLayout.LayoutParams(width * 30 / 100, height * 5 / 100);
            layoutParamsAppName.setMargins(width * 10 / 100, 0, 0, 0);
            textViewAppName.setMaxLines(1);
            textViewAppName.setEllipsize(TextUtils.TruncateAt.END);
            textViewAppName.setLayoutParams(layoutParamsAppName);
            Typeface typefaceAppName = Constants.getTypeface(activityy);
            textViewAppName.setTypeface(typefaceAppName);
            textViewAppName.setGravity(Gravity.CENTER_VERTICAL);
            textViewAppName.setTextColor(Color.WHITE);

            PackageManager packageManager = activityy.getPackageManager();
            ApplicationInfo appInfo = null;
            // A package that cannot be found leaves appInfo null, and the label falls back to
            // "(unknown)".
            try {
                appInfo = packageManager.getApplicationInfo(pname, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // No op
            }
            String appName =
                    (String) (appInfo != null ? packageManager.getApplicationLabel(appInfo) : "(unknown)");
            textViewAppName.setText(appName);
            RoundedImageView iconImage = new RoundedImageView(activityy);
            // Square icon, 3% of screen height per side (60 px on a 2000 px screen), centered
            // vertically.
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(height * 3 / 100, height * 3 / 100);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams1.setMargins(width * 3 / 100, 0, 0, 0);


            iconImage.setLayoutParams(layoutParams1);
            // On a 1080 px screen the icon gets 5 px padding and an 86 px corner radius; the
            // radius exceeds half the icon's size, which rounds the corners fully.
            int iconCornerPadding = width / 200;
            int cornersRadius = width * 8 / 100;
            iconImage.setPadding(iconCornerPadding, iconCornerPadding, iconCornerPadding, iconCornerPadding);
            iconImage.setCornerRadius(cornersRadius);
            iconImage.setImageDrawable(Constants.getAppIcon(activityy, pname, launchName, Constants.getIconPackStr(activityy)));
            relativeLayout.addView(iconImage);

            // Settings button at the end of the header, 4% of height square, with a 2% of width
            // end margin.
            ImageView imageView = new ImageView(activityy);
            RelativeLayout.LayoutParams ImReLay = new RelativeLayout.LayoutParams(height * 4 / 100, height * 4 / 100);
            ImReLay.addRule(RelativeLayout.ALIGN_PARENT_END);
            ImReLay.addRule(RelativeLayout.CENTER_VERTICAL);
            ImReLay.setMargins(0, 0, width * 2 / 100, 0);
            imageView.setLayoutParams(ImReLay);
            imageView.setImageResource(R.drawable.baseline_settings_24);
            imageView.setPadding(width / 100, width / 100, width / 100, width / 100);
            ImageView imageView_info = new ImageView(activityy);
            // The info button is also aligned to the end, but its end margin is 5% of height (100
            // px on a 2000 px screen). That places it just left of the 80 px settings button.
            RelativeLayout.LayoutParams ImReLay_info = new RelativeLayout.LayoutParams(height * 4 / 100, height * 4 / 100);
            ImReLay_info.addRule(RelativeLayout.ALIGN_PARENT_END);
            ImReLay_info.setMargins(0, 0, height * 5 / 100, 0);
            ImReLay_info.addRule(RelativeLayout.CENTER_VERTICAL);
            imageView_info.setLayoutParams(ImReLay_info);
            imageView_info.setImageResource(R.drawable.baseline_info_24);
            imageView_info.setPadding(width / 100, width / 100, width / 100, width / 100);


            relativeLayout.addView(textViewAppName);
            relativeLayout.addView(line_view);
            // Empty apps get only the icon, name and divider; the settings and info buttons are
            // added for real apps alone.
            if (!isEmptyApp) {
                relativeLayout.addView(imageView);
                relativeLayout.addView(imageView_info);
            }


            // The lock state is recorded here; the settings sheet and the content check further
            // down both read it.
            if (Constants.getLockedList(activityy).contains(pname)) {
                isApplocked = true;
            } else {
                isApplocked = false;
            }

            // Opens a bottom sheet with Edit icon, Lock or Unlock, and Hide rows for this app,
            // then closes the popup with hidePopUpView while the sheet stays open.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences sharedPreferences = MainActivity.getSharedPreferences(activityy);
                    // Setting "pop_up_intro" stops showGuideFirstTime from shaking the settings
                    // button in later popups.
                    sharedPreferences.edit().putBoolean("pop_up_intro", true).apply();
                    BottomSheetDialog optionSettings = new BottomSheetDialog(activityy);
                    optionSettings.setContentView(R.layout.pop_up_option);
                    optionSettings.show();
                    RoundedImageView imageView = optionSettings.findViewById(R.id.imageView20);
                    TextView textView = optionSettings.findViewById(R.id.app_name_text);
                    imageView.setPadding(width / 200, width / 200, width / 200, width / 200);
                    imageView.setCornerRadius(width * 4 / 100);
                    imageView.setImageDrawable(Constants.getAppIcon(activityy, pname, launchName, Constants.getIconPackStr(activityy)));

                    PackageManager packageManager = activityy.getPackageManager();
                    String packageName = pname;
                    ApplicationInfo applicationInfo = null;
                    try {
                        applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                    String appName = (String) packageManager.getApplicationLabel(applicationInfo);

                    textView.setText(appName);
                    textView.setMaxLines(1);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    Typeface typefaceAppName = Constants.getTypeface(activityy);
                    textView.setTypeface(typefaceAppName);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setTextColor(Color.WHITE);

                    Drawable changeAppDraw = ResourcesCompat.getDrawable(activityy.getResources(), R.drawable.edit_app_icon, null);


                    LinearLayout changeAppLay = null;
                    LinearLayout lockAppLay;
                    Drawable lockDraw;
                    LinearLayout lineLayout2 = optionSettings.findViewById(R.id.pop_up_option_lay);

                    // Sheet rows pass defaulSize true, so they span the sheet's full width. A
                    // divider from lineView follows each row.
                    changeAppLay = addItemSettings(activityy, changeAppDraw, R.string.edit_app_icon, false, true);
                    lineLayout2.addView(changeAppLay);
                    lineLayout2.addView(lineView(activityy));
                    // Uses the isApplocked value held at click time to decide whether this row
                    // locks or unlocks.
                    if (isApplocked) {
                        lockDraw = ResourcesCompat.getDrawable(activityy.getResources(), R.drawable.unlock_icon_white, null);
                        lockAppLay = addItemSettings(activityy, lockDraw, R.string.unlock_str, false, true);
                        lineLayout2.addView(lockAppLay);
                    } else {
                        lockDraw = ResourcesCompat.getDrawable(activityy.getResources(), R.drawable.lock_icon_white, null);
                        lockAppLay = addItemSettings(activityy, lockDraw, R.string.lock_str, false, true);
                        lineLayout2.addView(lockAppLay);
                    }
                    lineLayout2.addView(lineView(activityy));

                    Drawable hidelockDraw = ResourcesCompat.getDrawable(activityy.getResources(), R.drawable.hide_icon, null);
                    LinearLayout hideAppLay = addItemSettings(activityy, hidelockDraw, R.string.hide_app_str, false, true);
                    lineLayout2.addView(hideAppLay);
                    lineLayout2.addView(lineView(activityy));

                    // Opens EditIconActivity with the app name, launch name, package and a
                    // component string. For package "com.example.app" and launch name
                    // "com.example.app.Main" the string is
                    // "ComponentInfo{com.example.app/com.example.app.Main}", the same form
                    // ComponentName.toString produces.
                    changeAppLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            {

                                optionSettings.dismiss();
                                PackageManager packageManager = activityy.getApplicationContext().getPackageManager();
                                String packageName = pname;
                                ApplicationInfo applicationInfo = null;
                                try {
                                    applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                                } catch (PackageManager.NameNotFoundException e) {
                                    // No op
                                }
                                String appName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
                                Intent intent = new Intent(activityy, EditIconActivity.class);
                                intent.putExtra("appname", appName);
                                intent.putExtra("launchname", launchName);
                                intent.putExtra("packagename", pname);
                                intent.putExtra("compareString", "ComponentInfo{" + pname + "/" + launchName + "}");
                                activityy.startActivity(intent);
                            }

                        }
                    });
                    lockAppLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The sheet is dismissed and the lock toggled after 200 ms, on the
                            // looper of the thread that handled the click.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    optionSettings.dismiss();
                                    lockApp(activityy, pname);

                                }
                            }, 200);
                        }
                    });

                    // Hiding requires a purchase; without one, only the purchase dialog opens.
                    // With one, the app joins the hidden list, app info and the all-apps list are
                    // rebuilt, and home slots holding the app are blanked.
                    hideAppLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            boolean itemPurchased = Constants.isItemPurchased(activityy);
                            if (itemPurchased) {
                                {

                                    optionSettings.dismiss();

                                }

                                Constants.addAppTohiddenList(activityy, pname);
                                MyBroadcast.redoPinfo(activityy);
                                MyBroadcast.reloadAllApps(activityy);

                                ArrayHelper arrayHelper = new ArrayHelper(activityy);
                                ArrayList<String> home_apps_list = arrayHelper.getArray("home_apps_list");
                                // Checks every slot and sets matches to TAG_EMPTY, so the other
                                // slots keep their indices. The list is saved once after the loop,
                                // and the icons are reloaded after that.
                                for (int i = 0; i < home_apps_list.size(); i++) {

                                    String packAndName = home_apps_list.get(i);
                                    String[] packAndName_arr = packAndName.split("//");
                                    if (packAndName_arr[1].equalsIgnoreCase(pname)) {
                                        home_apps_list.set(i, Constants.TAG_EMPTY);
                                    }
                                }
                                arrayHelper.saveArray("home_apps_list", home_apps_list);
                                MyBroadcast.loadHomeIcon(activityy);
                            } else {
                                Constants.showPrimeDialog(activityy);
                            }

                        }
                    });

                    hidePopUpView();

                }
            });

            // After 200 ms, closes the popup and opens the system details screen for "package:"
            // plus pname. If no activity handles that intent, it opens the general app management
            // screen instead.
            imageView_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (popupWindowApp != null) {
                                popupWindowApp.dismiss();
                            }
                            try {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + pname));
                                activityy.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                activityy.startActivity(intent);
                            }
                        }
                    }, 200);

                }
            });

            // true when the popup has something to show; an empty slot without it shows nothing
            boolean hasContent;
            // For a locked app, hasContent starts true, so the block below is skipped and the
            // final else sets it back to false; no shortcuts are loaded.
            if (isApplocked) {
                hasContent = true;
            } else {
                hasContent = false;
            }
            if (!hasContent) {
                // LauncherApps serves shortcuts only to the default home app, so the shortcut
                // query runs only when this launcher holds that role.
                if (LauncherUtil.isLauncherDefault(activityy)) {
                    LauncherApps launcherApps = (LauncherApps) activityy.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                    List<ShortcutInfo> shortcutInfoList = new ArrayList<>();
                    // Set before the query. If getPackageUid throws, the catch below leaves it
                    // true and no shortcut rows are added.
                    hasContent = true;
                    try {
                        // Queries dynamic, pinned and manifest shortcuts for pname, under the user
                        // handle derived from the package's uid.
                        shortcutInfoList = launcherApps.getShortcuts(
                                new LauncherApps.ShortcutQuery()
                                        .setPackage(pname)
                                        .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST),
                                UserHandle.getUserHandleForUid(activityy.getPackageManager().getPackageUid(pname, PackageManager.GET_META_DATA)));
                        if (shortcutInfoList != null) {
                            // After a successful query, content exists only if at least one
                            // shortcut came back.
                            hasContent = shortcutInfoList.size() == 0 ? false : true;
                            // show at most four shortcuts
                            if (shortcutInfoList.size() >= 4) {
                                // Clears the backing list from index 4 on. Six shortcuts lose
                                // indices 4 and 5; exactly four gives subList(4, 4), which removes
                                // nothing.
                                shortcutInfoList.subList(4, shortcutInfoList.size()).clear();

                            }
                            for (int i = 0; i < shortcutInfoList.size(); i++) {

                                final ShortcutInfo shortcutInfo = shortcutInfoList.get(i);
                                // The shortcut icon is fetched at the screen's density so it
                                // matches the display.
                                Drawable drawable_i = launcherApps.getShortcutIconDrawable(shortcutInfo, activityy.getResources().getDisplayMetrics().densityDpi);

                                // Appending "" turns the CharSequence label into a String.
                                LinearLayout shortcutView = Constants.addItemSettings2(activityy, drawable_i, shortcutInfo.getShortLabel() + "");
                                linearLayout.addView(shortcutView);
                                shortcutView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Starts the shortcut under its own user with no source
                                        // bounds or options, then closes the popup.
                                        launcherApps.startShortcut(shortcutInfo.getPackage(), shortcutInfo.getId(), null, null, shortcutInfo.getUserHandle());
                                        if (popupWindowApp != null) {
                                            popupWindowApp.dismiss();
                                        }
                                    }
                                });

                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                } else {
                    // When this launcher is not the default, a real app always has content and an
                    // empty one never does.
                    if (isEmptyApp) {
                        hasContent = false;
                    } else {
                        hasContent = true;
                    }
                }

            } else {
                hasContent = false;
            }
            // An empty app with no content returns here. popupWindowApp keeps its earlier value,
            // and the three-second auto-close timer is not scheduled.
            if (hasContent == false) {
                if (isEmptyApp) {
                    return;
                }
            }

            // The action rows below are built only for real apps; an empty app gets the header and
            // any shortcut rows alone.
            LinearLayout changeAppLay = null;
            if (!isEmptyApp) {
                changeAppLay = addItemSettings(activityy, ResourcesCompat.getDrawable(activityy.getResources(), R.drawable.change_app, null), R.string.change_app, false, false);

                if (isEmptyApp) {
                    linearLayout.addView(changeAppLay);
                    changeAppLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectHomeApp(activityy, location, false);
                            popupWindowApp.dismiss();
                        }
                    });
                }
                // Add to home row: passes the package and launch name to Constants.addAppToHome
                // with false, 0 and true as the remaining arguments.
                LinearLayout addToHomeLay = addItemSettings(activityy, ResourcesCompat.getDrawable(activityy.getResources(), R.drawable.home_all_apps_filled, null), R.string.add_to_home, false, false);
                if (!isEmptyApp) {
                    linearLayout.addView(addToHomeLay);
                    addToHomeLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Constants.addAppToHome(activityy, pname, launchName, false, 0, true);
                        }
                    });
                }

                LinearLayout removeLay = addItemSettings(activityy, ResourcesCompat.getDrawable(activityy.getResources(), R.drawable.cross_icon, null), R.string.remove_str, false, false);

                if (isEmptyApp) {
                    linearLayout.addView(removeLay);
                    removeLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ArrayHelper arrayHelper = new ArrayHelper(activityy);
                            ArrayList<String> home_apps_list = arrayHelper.getArray("home_apps_list");
                            home_apps_list.set(location, Constants.TAG_EMPTY);
                            arrayHelper.saveArray("home_apps_list", home_apps_list);
                            MyBroadcast.loadHomeIcon(activityy);
                            popupWindowApp.dismiss();
                        }
                    });
                }
                // On a category page, Remove deletes the entry at location from the current
                // category array, which shifts later entries down, unlike home slots, which are
                // blanked. The category page then reloads.
                if (isCategoryPage) {
                    linearLayout.addView(removeLay);
                    removeLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ArrayHelper arrayHelper = new ArrayHelper(activityy);
                            ArrayList<String> home_apps_list = arrayHelper.getArray(Constants.CURRENT_CATEGORY_PAGE);
                            home_apps_list.remove(location);
                            arrayHelper.saveArray(Constants.CURRENT_CATEGORY_PAGE, home_apps_list);
                            popupWindowApp.dismiss();
                            MyBroadcast.reloadCategoryCurrentPage(activityy);

                        }
                    });
                }

                // Uninstall row, drawn in red. After 200 ms it clears its own background, closes
                // the popup, and calls uninstallApp.
                LinearLayout uninstallLay = addItemSettings(activityy, ResourcesCompat.getDrawable(activityy.getResources(), R.drawable.uninstall_icon_white, null), R.string.uninstall_str, true, false);
                linearLayout.addView(uninstallLay);

                uninstallLay.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("ResourceAsColor")
                    @Override
                    public void onClick(View view) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uninstallLay.setBackgroundColor(Color.TRANSPARENT);
                                if (popupWindowApp != null) {
                                    popupWindowApp.dismiss();
                                }

                                uninstallApp(activityy, pname);
                            }
                        }, 200);

                    }
                });

            }
            // The height counts every child as one 6% row. The header, two shortcut rows, Add to
            // home and Uninstall make 5 children, so h = 5*120 = 600 px on a 2000 px screen.
            int w = width * 60 / 100;
            int h = linearLayout.getChildCount() * (box_height * height / 100);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(w, h));
            linearLayout.setPivotX(0.0f);
            linearLayout.setPivotY(0.0f);
            if (x + width * 40 / 100 > width) {
                x -= width * 40 / 100;
                linearLayout.setPivotX(width);
            }
            // The home icon size is scaled to 40% and then taken as a percent of screen width. A
            // size of 20 on a 1080 px screen gives 20*40/100 = 8, then 8*1080/100 = 86 px.
            int iconHomeSize = Constants.getHomeAppSize(activityy);
            iconHomeSize = iconHomeSize * 40 / 100;
            iconHomeSize = iconHomeSize * width / 100;
            // A popup that flips upward is lifted by its height plus that offset. One that fits
            // below is pushed down by the offset, so the popup clears the icon either way.
            if (y + h > height) {
                y -= h;
                y = y - iconHomeSize;
                linearLayout.setPivotY(height);
            } else {
                y += iconHomeSize;
            }
            if (popupWindowApp != null && popupWindowApp.isShowing()) {
                popupWindowApp.dismiss();
            }

            // Same focus rule as the main-app branch: focusable only off category pages and for
            // real apps.
            boolean isFocus = isCategoryPage ? false : isEmptyApp ? false : true;
            popupWindowApp = new PopupWindow(linearLayout, w, h, isFocus);
            popupWindowApp.showAtLocation(view, Gravity.TOP | Gravity.START, (int) x, (int) y);


            linearLayout.setScaleY(0.0f);
            linearLayout.setScaleX(0.0f);
            linearLayout.animate().scaleX(1.0f).setDuration(300);
            linearLayout.animate().scaleY(1.0f).setDuration(300);
            // One second after showing, the settings button shakes as a hint unless "pop_up_intro"
            // is already set.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuideFirstTime(activityy, imageView_info, imageView);
                }
            }, 1000);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 300);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 300);
        // close the popup automatically after a few seconds; a newer popup keeps its own timer
        PopupWindow shownPopup = popupWindowApp;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a click or a newer popup has already closed this one, the timer does nothing.
                if (shownPopup != null && shownPopup.isShowing()) {
                    shownPopup.dismiss();
                }
            }
        }, 3000);
    }

    /**
     * Any null argument makes this return without effect. Otherwise the settings view plays a
     * Shake animation, with a repeat count of 3 and 1000 ms per run, but only while "pop_up_intro"
     * is false. view_info is only checked for null.
     */
    static void showGuideFirstTime(Context context, View view_info, View view_settings) {
        if (context == null) {
            return;
        }
        if (view_info == null) {
            return;
        }
        if (view_settings == null) {
            return;
        }
        SharedPreferences sharedPreferences = MainActivity.getSharedPreferences(context);
        boolean pop_up_intro = sharedPreferences.getBoolean("pop_up_intro", false);
        if (pop_up_intro == false) {
            YoYo.with(Techniques.Shake).repeat(3).duration(1000).playOn(view_settings);
        }
    }

    @SuppressLint("ResourceAsColor")
    static void showCollectionDialog(Context contextt) {
        ArrayList<String> categoryArray = new ArrayList<>();
        categoryArray.add(contextt.getString(R.string.category_social));
        categoryArray.add(contextt.getString(R.string.category_media));
        categoryArray.add(contextt.getString(R.string.cat_payment));
        categoryArray.add(contextt.getString(R.string.category_video));
        categoryArray.add(contextt.getString(R.string.category_games));
        categoryArray.add(contextt.getString(R.string.category_shopping));
        categoryArray.add(contextt.getString(R.string.category_lifestyle));
        categoryArray.add(contextt.getString(R.string.category_music));
        categoryArray.add(contextt.getString(R.string.category_photos));
        categoryArray.add(contextt.getString(R.string.category_productivity));
        categoryArray.add(contextt.getString(R.string.category_tools));
        categoryArray.add(contextt.getString(R.string.category_buisness));
        categoryArray.add(contextt.getString(R.string.category_communication));
        categoryArray.add(contextt.getString(R.string.category_entertainment));
        categoryArray.add(contextt.getString(R.string.category_transport));
        categoryArray.add(contextt.getString(R.string.category_personalization));

        // Every size in this dialog is a percent of screen width. On a 1080 px screen each block
        // is 702 by 162 px, with 10 px margins.
        int w = contextt.getResources().getDisplayMetrics().widthPixels;
        Dialog newCollectionDialog = new Dialog(contextt);
        LinearLayout mainLay = new LinearLayout(contextt);
        mainLay.setOrientation(LinearLayout.VERTICAL);
        newCollectionDialog.setContentView(mainLay);


        TextView textViewTop = new TextView(contextt);
        textViewTop.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
        textViewTop.setText(contextt.getString(R.string.add_collection));
        textViewTop.setTextColor(Color.parseColor("#efefef"));
        textViewTop.setTypeface(Constants.getTypeface(contextt));
        textViewTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        mainLay.addView(textViewTop);

        mainLay.setBackgroundColor(contextt.getColor(R.color.settings_back));

        ScrollView scrollView = new ScrollView(contextt);
        mainLay.addView(scrollView);
        FlowLayout flowLayout = new FlowLayout(contextt);
        flowLayout.setPadding(w * 2 / 100, 0, w * 2 / 100, w * 2 / 100);
        scrollView.addView(flowLayout);

        LinearLayout newColl = getNamesBlock(contextt, contextt.getString(R.string.new_cat));

        flowLayout.addView(newColl);


        // Each preset block is built here with the same sizes as getNamesBlock, but with light
        // text on a settings_back_light background. Each listener captures its own names value.
        for (int i = 0; i < categoryArray.size(); i++) {
            String names = categoryArray.get(i);
            LinearLayout namesBlock = new LinearLayout(contextt);
            LinearLayout.LayoutParams namesBlockParams = new LinearLayout.LayoutParams(w * 65 / 100, w * 15 / 100);
            namesBlockParams.setMargins(w / 100, w / 100, w / 100, w / 100);
            namesBlock.setLayoutParams(namesBlockParams);
            namesBlock.setOrientation(LinearLayout.HORIZONTAL);
            namesBlock.setGravity(Gravity.CENTER_VERTICAL);

            TextView textView = new TextView(contextt);
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(w * 55 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewParams.setMargins(0, w / 100, 0, w / 100);
            textView.setLayoutParams(textViewParams);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMaxLines(1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            textView.setTypeface(Constants.getTypeface(contextt));
            textView.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
            textView.setText(names);
            textView.setTextColor(Color.parseColor("#fbfbfb"));

            ImageView imageView = new ImageView(contextt);
            imageView.setImageResource(R.drawable.baseline_add_24);
            imageView.setPadding(w / 100, w / 100, w / 100, w / 100);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(w * 10 / 100, w * 6 / 100));
            namesBlock.addView(textView);
            namesBlock.addView(imageView);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(contextt.getResources().getColor(R.color.settings_back_light));
            namesBlock.setBackground(gradientDrawable);
            namesBlock.setElevation(1.0f);


            namesBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants.addNewCategory(contextt, names);
                    MyBroadcast.reloadCategoryPage(contextt);
                    newCollectionDialog.dismiss();
                }
            });
            flowLayout.addView(namesBlock);

        }

        // Closes the picker and opens a second dialog with a name field and an Add button.
        newColl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newCollectionDialog.dismiss();
                Dialog addAppDialogname = new Dialog(contextt);
                LinearLayout addAppLay = new LinearLayout(contextt);
                addAppLay.setOrientation(LinearLayout.VERTICAL);

                addAppDialogname.setContentView(addAppLay);
                addAppLay.setPadding(w * 5 / 100, w * 5 / 100, w * 5 / 100, w * 5 / 100);
                EditText enterCatName = new EditText(contextt);
                enterCatName.setLayoutParams(new LinearLayout.LayoutParams(w * 60 / 100, ViewGroup.LayoutParams.WRAP_CONTENT));
                addAppLay.setBackgroundColor(contextt.getColor(R.color.settings_back_dark));
                GradientDrawable backcolorBlack = new GradientDrawable();
                backcolorBlack.setColor(contextt.getColor(R.color.settings_back_light));
                backcolorBlack.setCornerRadius(w * 4 / 100);
                enterCatName.setBackground(backcolorBlack);
                enterCatName.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
                enterCatName.setHint(contextt.getString(R.string.collection_name));


                TextView addCatButton = new TextView(contextt);
                LinearLayout.LayoutParams addCatButtonParams = new LinearLayout.LayoutParams(w * 60 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                addCatButtonParams.setMargins(0, w * 5 / 100, w * 3 / 100, w * 3 / 100);
                addCatButton.setLayoutParams(addCatButtonParams);
                addCatButton.setText(contextt.getString(R.string.add_collection));
                addCatButton.setGravity(Gravity.CENTER);
                addCatButton.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
                addCatButton.setBackgroundColor(contextt.getColor(R.color.settings_back_light));
                addCatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input does nothing and leaves the dialog open. A name equal to one
                        // of the 16 preset names, compared exactly and case-sensitively, shows a
                        // toast instead of adding. Any other name is added, the page reloads, and
                        // the dialog closes.
                        if (enterCatName.length() > 0) {
                            boolean b = categoryArray.contains(enterCatName.getText().toString());
                            if (!b) {
                                Constants.addNewCategory(contextt, enterCatName.getText().toString());
                                MyBroadcast.reloadCategoryPage(contextt);
                                addAppDialogname.dismiss();
                            } else {
                                Toast.makeText(contextt, "Please choose a different name", Toast.LENGTH_SHORT).show();
                            }

                        }

                    }
                });
                addAppLay.addView(enterCatName);
                addAppLay.addView(addCatButton);
                addAppDialogname.show();

            }
        });

        newCollectionDialog.show();

    }

    /**
     * Builds the "new collection" block: dark 11 sp text on the custom_input_2 background with a
     * black plus icon. It uses the same 65% by 15% of width size as the preset blocks.
     */
    private static LinearLayout getNamesBlock(Context contextt, String str) {
        int w = contextt.getResources().getDisplayMetrics().widthPixels;
        LinearLayout newColl = new LinearLayout(contextt);
        newColl.setOrientation(LinearLayout.HORIZONTAL);
        newColl.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams newCollParams = new LinearLayout.LayoutParams(w * 65 / 100, w * 15 / 100);
        newCollParams.setMargins(w / 100, w / 100, w / 100, w / 100);
        newColl.setLayoutParams(newCollParams);

        TextView newCollName = new TextView(contextt);
        LinearLayout.LayoutParams newCollNameParams = new LinearLayout.LayoutParams(w * 55 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        newCollNameParams.setMargins(0, w / 100, 0, w / 100);
        newCollName.setLayoutParams(newCollNameParams);
        newCollName.setTypeface(Constants.getTypeface(contextt));
        newCollName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
        newCollName.setMaxLines(1);
        newCollName.setEllipsize(TextUtils.TruncateAt.END);
        newCollName.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
        newCollName.setText(str);
        newCollName.setTextColor(Color.parseColor("#111111"));
        newColl.addView(newCollName);

        ImageView newCollImage = new ImageView(contextt);
        newCollImage.setImageResource(R.drawable.baseline_add_black);
        newColl.setBackgroundResource(R.drawable.custom_input_2);
        newColl.setElevation(1.0f);
        newCollImage.setPadding(w / 100, w / 100, w / 100, w / 100);
        newCollImage.setLayoutParams(new LinearLayout.LayoutParams(w * 10 / 100, w * 6 / 100));
        newColl.addView(newCollImage);
        return newColl;
    }

    /**
     * Builds one icon-and-text menu row that is box_height% of the screen tall. When defaulSize is
     * true, the row is MATCH_PARENT (-1) wide; otherwise it is widht% of the screen width. When
     * redText is true, the text and icon are painted red.
     */
    public static LinearLayout addItemSettings(Activity context, Drawable drawable, int stringId, boolean redText, boolean defaulSize) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;

        Typeface mCustomfont = Constants.getTypeface(context);

        // main layout
        LinearLayout addUpperAppsLay = new LinearLayout(context);
        if (defaulSize == true) {
            addUpperAppsLay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, box_height * height / 100));
        } else {
            addUpperAppsLay.setLayoutParams(new LinearLayout.LayoutParams(widht * width / 100, box_height * height / 100));
        }
        // Horizontal padding of 3% of width on both sides, which is 32 px on a 1080 px screen.
        int padding = width * 3 / 100;
        addUpperAppsLay.setPadding(padding, 0, padding, 0);

        ImageView lock_unlock_image = new ImageView(context);
        // Square icon, 7% of screen width per side (75 px on a 1080 px screen).
        lock_unlock_image.setLayoutParams(new LinearLayout.LayoutParams(width * 7 / 100, width * 7 / 100));
        lock_unlock_image.setImageDrawable(drawable);


        TextView lock_text = new TextView(context);
        LinearLayout.LayoutParams lock_text_Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int paddingLeft = width * 3 / 100;
        lock_text_Params.setMargins(paddingLeft, 0, 0, 0);
        lock_text.setLayoutParams(lock_text_Params);
        lock_text.setText(stringId);
        lock_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        lock_text.setTypeface(mCustomfont);
        lock_text.setTextColor(Color.parseColor("#FBFBFB"));
        addUpperAppsLay.addView(lock_unlock_image);
        addUpperAppsLay.addView(lock_text);
        addUpperAppsLay.setOrientation(LinearLayout.HORIZONTAL);
        addUpperAppsLay.setGravity(Gravity.CENTER_VERTICAL);


        if (redText) {
            lock_text.setTextColor(Color.RED);
            // MULTIPLY multiplies each pixel by red, so white icon pixels turn red while
            // transparent areas stay transparent.
            lock_unlock_image.getDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        }

        return addUpperAppsLay;
    }

    /**
     * Divider width/300 px thick, spanning the parent, with a left and bottom margin of 5% of
     * width. On a 1080 px screen that is 3 px thick with 54 px margins.
     */
    private static View lineView(Context contextt) {
        int width = contextt.getResources().getDisplayMetrics().widthPixels;
        int height = contextt.getResources().getDisplayMetrics().heightPixels;
        View view1 = new View(contextt);
        view1.setBackgroundColor(Color.parseColor("#90fbfbfb"));
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width / 300);
        layoutParams1.setMargins(width * 5 / 100, 0, 0, width * 5 / 100);
        view1.setLayoutParams(layoutParams1);
        return view1;
    }

    /**
     * Shows a focusable one-row menu 45% of screen width wide, whose Category row closes the popup
     * and opens showCollectionDialog. It uses the same edge flipping and scale-in as the other
     * popups.
     */
    public static void showAllAppsPopUp(Activity context, View LayTop, float x, float y) {

        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;

        Constants.hideKeyboard(context);

        //This is main lay for the Popup window
        LinearLayout addUpperAppsLay = new LinearLayout(context);


        GradientDrawable backcolorBlack = new GradientDrawable();
        backcolorBlack.setColor(Color.parseColor("#242B35"));
        backcolorBlack.setCornerRadius(width * 3 / 100);
        addUpperAppsLay.setBackground(backcolorBlack);


        Drawable category_str = ResourcesCompat.getDrawable(context.getResources(), R.drawable.baseline_category_24, null);
        LinearLayout categoryLay = addItemSettings(context, category_str, R.string.category_str, false, false);
        addUpperAppsLay.addView(categoryLay);

        // With one row on a 2000 px tall, 1080 px wide screen, the popup is 486 by 120 px.
        int w = width * 45 / 100;
        int h = addUpperAppsLay.getChildCount() * (box_height * height / 100);
        addUpperAppsLay.setOrientation(LinearLayout.VERTICAL);
        addUpperAppsLay.setLayoutParams(new ViewGroup.LayoutParams(w, h));


        categoryLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindowApp != null) {
                    popupWindowApp.dismiss();
                }
                showCollectionDialog(context);

            }
        });
        addUpperAppsLay.setPivotX(0.0f);
        addUpperAppsLay.setPivotY(0.0f);
        if (x + width * 40 / 100 > width) {
            x -= width * 40 / 100;
            addUpperAppsLay.setPivotX(width);
        }
        // If the popup would pass the bottom edge, it opens above the touch point, with the pivot
        // moved down.
        if (y + h > height) {
            y -= h;
            addUpperAppsLay.setPivotY(height);
        }

        popupWindowApp = new PopupWindow(addUpperAppsLay, w, h, true);

        popupWindowApp.showAtLocation(LayTop, Gravity.TOP | Gravity.START, (int) x, (int) y);


        addUpperAppsLay.setScaleY(0.0f);
        addUpperAppsLay.setScaleX(0.0f);
        addUpperAppsLay.animate().scaleX(1.0f).setDuration(300);
        addUpperAppsLay.animate().scaleY(1.0f).setDuration(300);
    }


    /**
     * Shows a focusable three-row menu: sort alphabetically, sort by last installed, and open the
     * hidden apps screen. The first two close the popup and broadcast the new order through
     * rearrageList.
     */
    @SuppressLint({"ResourceType", "RtlHardcoded", "ClickableViewAccessibility"})
    public static void showAllAppsFilterList(Activity context, View LayTop, float x, float y) {

        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;

        Constants.hideKeyboard(context);
        Drawable atoz_drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.atoz, null);
        Drawable info_icon_drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.info_icon, null);
        Drawable hide_drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.hide_icon_white, null);
        Drawable recent_apps_drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.recent_apps_icon, null);

        //This is main lay for the Popup window
        LinearLayout addUpperAppsLay = new LinearLayout(context);

        GradientDrawable backcolorBlack = new GradientDrawable();
        backcolorBlack.setColor(Color.parseColor("#242B35"));
        backcolorBlack.setCornerRadius(width * 3 / 100);
        addUpperAppsLay.setBackground(backcolorBlack);

        LinearLayout atozLay = addItemSettings(context, atoz_drawable, R.string.alphabetic_arrange, false, false);
        addUpperAppsLay.addView(atozLay);
        atozLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After 100 ms, closes the popup and saves alphabetical order before the
                // broadcast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }
                        rearrageList(context, true);
                    }
                }, 100);
            }
        });

        LinearLayout dateLay = addItemSettings(context, info_icon_drawable, R.string.by_last_installed, false, false);
        addUpperAppsLay.addView(dateLay);
        dateLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the row above, with false, which selects the last-installed order.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }
                        rearrageList(context, false);
                    }
                }, 100);
            }
        });

        LinearLayout hideLay = addItemSettings(context, hide_drawable, R.string.hidden_apps, false, false);
        addUpperAppsLay.addView(hideLay);

        int w = width * 45 / 100;
        // Three rows make h = 3*(6*height/100), which is 360 px on a 2000 px screen.
        int h = addUpperAppsLay.getChildCount() * (box_height * height / 100);
        addUpperAppsLay.setOrientation(LinearLayout.VERTICAL);
        addUpperAppsLay.setLayoutParams(new ViewGroup.LayoutParams(w, h));


        // Closes the popup straight away, with no delay, and opens HiddenAppsActivity.
        hideLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (popupWindowApp != null) {
                    popupWindowApp.dismiss();
                }

                Intent intent = new Intent(context, HiddenAppsActivity.class);
                context.startActivity(intent);
            }
        });
        addUpperAppsLay.setPivotX(0.0f);
        addUpperAppsLay.setPivotY(0.0f);
        if (x + width * 40 / 100 > width) {
            x -= width * 40 / 100;
            addUpperAppsLay.setPivotX(width);
        }
        if (y + h > height) {
            y -= h;
            addUpperAppsLay.setPivotY(height);
        }

        popupWindowApp = new PopupWindow(addUpperAppsLay, w, h, true);

        popupWindowApp.showAtLocation(LayTop, Gravity.TOP | Gravity.START, (int) x, (int) y);


        addUpperAppsLay.setScaleY(0.0f);
        addUpperAppsLay.setScaleX(0.0f);
        addUpperAppsLay.animate().scaleX(1.0f).setDuration(300);
        addUpperAppsLay.animate().scaleY(1.0f).setDuration(300);
    }


    /**
     * Lists apps for the home-slot picker. Checking a row writes "package//launchName" into slot
     * location and saves it. One second later it calls addAppToHome for that slot, reloads the
     * home icons and closes addAppsDialog. As a SectionIndexer it supplies the first-letter
     * sections used for fast scrolling.
     */
    private static class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.MyViewHolder> implements SectionIndexer {

        private Context context;
        private List<PInfo> appsInfos;
        private String iconPackStr;
        private int location;
        ArrayHelper arrayHelper;
        Typeface typeface;
        boolean isQuickSettings;


        @Override
        public int getSectionForPosition(int fastScrollPosition) {
            return 0;
        }

        /**
         * Inner, non-static holder, so it can read the adapter's typeface and context. Both are
         * applied once per created view, not on each bind.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ShapeableImageView app_icon;
            public TextView app_name;
            public ConstraintLayout single_list;
            public CheckBox checkBox;

            public MyViewHolder(View view) {
                super(view);
                app_icon = view.findViewById(R.id.app_icon);
                app_name = view.findViewById(R.id.app_name);
                single_list = view.findViewById(R.id.single_list);
                checkBox = view.findViewById(R.id.checkBox);
                app_name.setTypeface(typeface);
                Constants.setAdaptiveShape(context, app_icon);

            }
        }

        public AllAppsAdapter(Context context, ArrayList<PInfo> appsList, String iconPackStr, int location, boolean isQuickSettings) {
            this.appsInfos = appsList;
            this.context = context;
            this.iconPackStr = iconPackStr;
            this.location = location;
            arrayHelper = new ArrayHelper(context);
            typeface = Constants.getTypeface(context);
            this.isQuickSettings = isQuickSettings;

        }


        /**
         * Filled by getSections and read by getPositionForSection, so getSections must run before
         * any section lookup.
         */
        private ArrayList<Integer> mSectionPositions;

        @Override
        public int getItemCount() {
            return appsInfos.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }


        @Override
        public int getPositionForSection(int sectionIndex) {
            return mSectionPositions.get(sectionIndex);
        }

        /**
         * Adds one section per distinct uppercased first letter, in list order, recording the
         * index where it first appears. For "Camera", "chrome", "Docs" the sections are C and D,
         * at positions 0 and 2. Each empty name adds its own "##" entry. A null or empty list
         * returns no sections and leaves the positions empty.
         */
        @Override
        public Object[] getSections() {
            List<String> mSections = new ArrayList<>(26);
            mSectionPositions = new ArrayList<>(26);
            if (appsInfos == null || appsInfos.size() <= 0) {
                return new String[0];
            }
            for (int i = 0, size = appsInfos.size(); i < size; i++) {

                if (appsInfos.get(i).getAppname().length() > 0) {
                    String section = String.valueOf(appsInfos.get(i).getAppname().charAt(0)).toUpperCase();
                    if (!mSections.contains(section)) {
                        mSections.add(section);
                        mSectionPositions.add(i);
                    }
                } else {
                    mSections.add("##");
                    mSectionPositions.add(i);
                }


            }
            return mSections.toArray(new String[0]);
        }


        @Override
        public void onBindViewHolder(MyViewHolder holder, int position1) {
            PInfo itemList = appsInfos.get(position1);
            String packname = itemList.getPname();
            String launchName = itemList.getLaunchName();
            // A fresh setImage task loads the icon off the main thread on each bind, and sets it
            // on the holder's image view when it finishes.
            setImage setImage = new setImage(context, packname, launchName, iconPackStr, holder.app_icon);
            setImage.execute();

            holder.app_name.setText(itemList.getAppname());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Only checking a box acts; unchecking does nothing.
                    if (b) {
                        // Slot entries use the "package//launchName" format, so the slot records
                        // which activity to launch.
                        String pkgName = packname + "//" + launchName;

                        ArrayList<String> home_apps_list = arrayHelper.getArray("home_apps_list");
                        home_apps_list.set(location, pkgName);
                        arrayHelper.saveArray("home_apps_list", home_apps_list);


                        // The slot is already saved; after 1000 ms, addAppToHome runs for this
                        // slot with true, the icons reload, and the picker closes if it is still
                        // showing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Constants.addAppToHome(context, packname, launchName, true, location, true);
                                MyBroadcast.loadHomeIcon(context);
                                if (addAppsDialog != null && addAppsDialog.isShowing()) {
                                    addAppsDialog.dismiss();
                                }
                            }
                        }, 1000);
                    }
                }
            });

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_apps_select_single, parent, false);
            return new MyViewHolder(itemView);
        }
    }

    /**
     * Loads one app icon with Constants.getAppIcon in doInBackground and hands it to onPostExecute
     * on the main thread through the icon field. There it is set on the target view.
     */
    private static class setImage extends AsyncTask<String, Void, String> {
        Drawable icon;
        Context context;
        String pname;
        String lname;
        String iconPackStr;
        ImageView imageView;

        private setImage(Context context, String pname, String lname, String iconPackStr, ImageView imageView) {
            this.context = context;
            this.pname = pname;
            this.lname = lname;
            this.iconPackStr = iconPackStr;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            icon = Constants.getAppIcon(context, pname, lname, iconPackStr);

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, so touching the view here is allowed. The icon was loaded
            // in the background step.
            imageView.setImageDrawable(icon);
        }
    }

}
