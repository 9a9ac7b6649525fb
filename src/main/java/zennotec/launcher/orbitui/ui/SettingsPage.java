/*
 * Builds and runs the launcher's settings screen. onCreate records the screen size, inflates the
 * layout and binds the section containers, then fills them with rows generated in code, every size
 * a percentage of the screen width, and finally starts an interstitial ad load. A row tap opens
 * another activity or dialog, saves a choice through Constants or MainActivity's preferences, or
 * sets static mode flags in Constants and HomeFragment and closes the page. Contact search rows
 * stay dimmed and disabled until READ_CONTACTS is granted, and onResume refreshes the
 * default-launcher and prime rows whenever the page comes back to the front.
 */
package zennotec.launcher.orbitui.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.activities.LiveWallpaperActivity;
import zennotec.launcher.orbitui.ui.activities.UnreadNotificationBadge;
import zennotec.launcher.orbitui.ui.activities.WallBackDIYActivity;
import zennotec.launcher.orbitui.ui.customs.LauncherUtil;
import zennotec.launcher.orbitui.ui.customs.LockedAppsActivity;
import zennotec.launcher.orbitui.ui.customs.MyBroadcast;
import zennotec.launcher.orbitui.ui.customs.RecentSearchFragment;
import zennotec.launcher.orbitui.ui.homefrags.HomeFragment;
import zennotec.launcher.orbitui.ui.orbitwidgets.TopWidgetOne;
import zennotec.launcher.orbitui.ui.receivers.MyAccService;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class SettingsPage extends AppCompatActivity {

    ImageView backButton, launcherIcon;
    LinearLayout settingsHeader,customiseBox,other_box, features_box,
            animations_box, sound_settings_box, gestures_box, search_box;
    TextView settingsText, features_text, other_settings_text, setAsDefText,
            animations_text, sound_settings_text, enableContactSearch, gestures_settings_text, search_settings_text;
    FrameLayout adFrameLayout;
    ProgressBar pr_bar;
    /**
     * Overlay shown while an interstitial ad is about to appear: InterstitialLoadCallback makes it
     * visible when an ad loads, and ShowAdRunnable hides it one second later, just before showing
     * the ad.
     */
    RelativeLayout prLay;
    /**
     * The card of this page's own view, so it does not outlive the activity.
     */
    public CardView primeCard;
    CardView setAsDefLay, search_settings_card, features_card, animations_card, sound_settings_card, gestures_settings_card, other_settings_card;
    /**
     * Screen width and height in pixels, read once in onCreate. Paddings, margins and icon sizes
     * for the generated rows and divider are integer percentages of w.
     */
    int w,h;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult. Both
     * sides must use this same constant, or a grant is treated as a refusal.
     */
    private static final int READ_CONTACT = 112;
    /**
     * The activity itself, set first thing in onCreate. Row builders, dialogs and listeners use it
     * as their Context.
     */
    Context context;
    Typeface typeface;
    /**
     * These switches are not in the XML layout. addItemsToPage pulls them out of the rows built by
     * getSettingsItemWithSwitch, so they are null until that method has run.
     */
    Switch contactSwitch, showRecentSearchContactSwitch, showRecentSearchAppsSwitch;
    /**
     * Kept as fields so that onRequestPermissionsResult can restore the rows' full opacity and
     * re-run checkContactsPermission on them after a grant.
     */
    LinearLayout contactSearchItem, showRecentSearchConItem, showRecentSearchAppItem;
    /**
     * Kept as a field, unlike the other rows, because onResume hides or shows it depending on
     * purchase state.
     */
    LinearLayout primeVersion;

    /**
     * Ad unit id handed to InterstitialAd.load in loadAd.
     */
    private  static String INTERESTIAL_AD = "ca-app-pub-0000000000000000/0000000000";

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Captured before any row is built, since every generated size derives from w. For
        // example, on a 1080 px wide screen, w*4/100 gives 43 px of row padding through integer
        // division.
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        setContentView(R.layout.settings_activity);
        getWindow().setStatusBarColor(getColor(R.color.orbit_settings_back));
        getWindow().setNavigationBarColor(getColor(R.color.orbit_settings_back));
        // Static flag on HomeFragment, set to true each time this page opens. The customisation
        // rows below set it back to false just before they finish the page.
        HomeFragment.onResumeAnimationAfterClick = true;

        if(getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Asks the system to dim the status and navigation bar icons while this page is shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // Must be loaded before addItemsToPage runs, because every generated row and the contact
        // hint apply it. createFromAsset throws if the asset is missing.
        typeface = Typeface.createFromAsset(context.getAssets(), "ibm_medium.ttf");
        // findViewByIds must come first, because addItemsToPage appends rows to the boxes it binds
        // and attaches click listeners to views it finds.
        findViewByIds();
        addItemsToPage();

        // Started last, after prLay is bound, because a successful load makes prLay visible
        // through the callback.
        loadAd(SettingsPage.this);
    }

    /**
     * Binds the inflated layout's views to fields. Each section has a card, a title and a box, and
     * the boxes are the containers that addItemsToPage fills.
     */
    void findViewByIds(){
        prLay = findViewById(R.id.prLay);
        settingsHeader = findViewById(R.id.settings_header);
        backButton = findViewById(R.id.back_button);
        launcherIcon = findViewById(R.id.launcher_icon);
        settingsText = findViewById(R.id.settings_text);
        setAsDefLay = findViewById(R.id.set_as_def_lay);
        setAsDefText = findViewById(R.id.set_as_def_text);
        primeCard = findViewById(R.id.prime_card);
        customiseBox = findViewById(R.id.customise_box);
        adFrameLayout = findViewById(R.id.fl_adplaceholder);

        pr_bar = findViewById(R.id.pr_bar);
        // Tints the spinner's indeterminate drawable white. SRC_ATOP keeps the drawable's own
        // shape and transparency. The spinner then starts hidden.
        pr_bar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        pr_bar.setVisibility(View.GONE);

        features_card = findViewById(R.id.features_card);
        features_text = findViewById(R.id.features_text);
        features_box = findViewById(R.id.features_box);

        animations_card = findViewById(R.id.animations_card);
        animations_text = findViewById(R.id.animations_text);
        animations_box = findViewById(R.id.animations_box);

        sound_settings_card = findViewById(R.id.sound_settings_card);
        sound_settings_text = findViewById(R.id.sound_settings_text);
        sound_settings_box = findViewById(R.id.sound_effect_box);

        gestures_settings_card = findViewById(R.id.gesture_settings_card);
        gestures_settings_text = findViewById(R.id.gesture_settings_text);
        gestures_box = findViewById(R.id.gesture_box);

        search_settings_card = findViewById(R.id.search_settings_card);
        search_settings_text = findViewById(R.id.search_settings_text);
        search_box = findViewById(R.id.search_box);

        other_settings_card = findViewById(R.id.other_settings_card);
        other_settings_text = findViewById(R.id.other_settings_text);
        other_box = findViewById(R.id.other_box);

    }

    /**
     * Creates every settings row in code and appends the rows to their section boxes in display
     * order. It then locates the switches inside the search rows and wires each row's click
     * action. Plain rows come from getSettingsItem (icon, label, arrow), and toggle rows come from
     * getSettingsItemWithSwitch (icon, label, switch).
     */
    @SuppressLint("ResourceAsColor")
    void addItemsToPage(){

        LinearLayout color_lay = getSettingsItem(context, R.drawable.baseline_color_lens_24, R.string.color_scheme);
        LinearLayout wall_lay = getSettingsItem(context, R.drawable.baseline_wallpaper_24, R.string.wallpaper_str);
        LinearLayout live_wall_lay = getSettingsItem(context, R.drawable.outline_smart_display_24, R.string.live_wallpaper);
        LinearLayout pulsator_effect_lay = getSettingsItem(context, R.drawable.baseline_waves_24, R.string.pulsator_effect);
        LinearLayout iconPack_lay = getSettingsItem(context, R.drawable.baseline_icon_pack, R.string.icon_packs);
        LinearLayout fonts_lay = getSettingsItem(context, R.drawable.round_font_download_24, R.string.fonts_str);
        LinearLayout homeApps_lay = getSettingsItem(context, R.drawable.baseline_apps, R.string.home_apps_customize);
        LinearLayout addApps_lay = getSettingsItem(context, R.drawable.baseline_add_24, R.string.add_apps);
        customiseBox.addView(color_lay);
        customiseBox.addView(wall_lay);
        customiseBox.addView(live_wall_lay);
        // Divider between the color and wallpaper rows and the app, icon, font and pulsator rows
        // that follow.
        customiseBox.addView(lineView(context));
        customiseBox.addView(addApps_lay);
        customiseBox.addView(homeApps_lay);
        customiseBox.addView(iconPack_lay);
        customiseBox.addView(fonts_lay);
        customiseBox.addView(pulsator_effect_lay);

        LinearLayout orientaion_lay = getSettingsItem(context, R.drawable.baseline_screen_rotation_alt_24, R.string.screen_orientation);
        LinearLayout badge_lay = getSettingsItem(context, R.drawable.baseline_circle_notifications_24, R.string.notification_badge_text);
        LinearLayout hide_app_lau = getSettingsItem(context, R.drawable.baseline_remove_red_eye_24, R.string.hide_app_str);
        LinearLayout app_locker_lay = getSettingsItem(context, R.drawable.lock_icon_white, R.string.app_locker);
        features_box.addView(orientaion_lay);
        features_box.addView(badge_lay);
        features_box.addView(hide_app_lau);
        features_box.addView(app_locker_lay);

        LinearLayout swipe_down_lay = getSettingsItem(context, R.drawable.baseline_swipe_down_24, R.string.swipe_down_gesture);
        gestures_box.addView(swipe_down_lay);
        swipe_down_lay.setOnClickListener(view -> showSwipeDownDialog());

        LinearLayout home_anim_lay = getSettingsItem(context, R.drawable.baseline_home_anim, R.string.home_page_animation);
        LinearLayout return_anim_lay = getSettingsItem(context, R.drawable.baseline_animation_24, R.string.home_page_return_animation);

        animations_box.addView(home_anim_lay);
        animations_box.addView(return_anim_lay);


        LinearLayout tap_sound_lay = getSettingsItem(context, R.drawable.baseline_app_click, R.string.on_tap_sound);
        LinearLayout util_sound_lay = getSettingsItem(context, R.drawable.outline_surround_sound_24, R.string.utilities_sound_effect);
        LinearLayout voice_assistant_sound_lay = getSettingsItem(context, R.drawable.baseline_voice_assistant_sound, R.string.voice_assistant_sound_effect);

        sound_settings_box.addView(voice_assistant_sound_lay);
        sound_settings_box.addView(tap_sound_lay);
        sound_settings_box.addView(util_sound_lay);

        contactSearchItem = getSettingsItemWithSwitch(context, R.drawable.baseline_contact_page_24, R.string.contact_search);
        showRecentSearchConItem = getSettingsItemWithSwitch(context, R.drawable.round_contacts_24, R.string.show_recent_searched_contacts);
        showRecentSearchAppItem = getSettingsItemWithSwitch(context, R.drawable.baseline_apps_24, R.string.show_recent_searched_apps);
        // Hint shown above the contact rows when the permission is missing.
        // checkContactsPermission either gives it a click that requests READ_CONTACTS or hides it.
        enableContactSearch = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Side margins are 3% of w, for example 32 px on a 1080 px screen. Padding is 2%, or 21
        // px.
        params.setMargins(w*3/100, 0, w*3/100, 0);
        enableContactSearch.setLayoutParams(params);
        enableContactSearch.setTypeface(typeface);
        enableContactSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        enableContactSearch.setPadding(w*2/100, w*2/100, w*2/100, w*2/100);
        enableContactSearch.setText(getString(R.string.enable_con_permission));
        enableContactSearch.setGravity(Gravity.CENTER);
        enableContactSearch.setTextColor(Color.parseColor("#111111"));
        enableContactSearch.setBackgroundColor(getColor(R.color.jarvis_settings_prime_version));

        // Added first so the hint sits directly above the rows it unlocks.
        search_box.addView(enableContactSearch);
        search_box.addView(contactSearchItem);
        search_box.addView(showRecentSearchConItem);
        search_box.addView(showRecentSearchAppItem);

        // Index 2 relies on the child order built by getSettingsItemWithSwitch: icon at 0, label
        // at 1, and a RelativeLayout at 2 that holds the switch as its only child. Changing that
        // builder breaks these casts.
        RelativeLayout contact_switch_lay = (RelativeLayout) contactSearchItem.getChildAt(2);
        RelativeLayout recent_app_switch_lay = (RelativeLayout) showRecentSearchAppItem.getChildAt(2);
        RelativeLayout recent_contact_switch_lay = (RelativeLayout) showRecentSearchConItem.getChildAt(2);

        contactSwitch = (Switch) contact_switch_lay.getChildAt(0);
        showRecentSearchContactSwitch = (Switch) recent_contact_switch_lay.getChildAt(0);
        showRecentSearchAppsSwitch = (Switch) recent_app_switch_lay.getChildAt(0);

        // Runs only after all three switches have been found, because it enables, disables and
        // checks them.
        checkContactsPermission(enableContactSearch, contactSearchItem, showRecentSearchConItem);

        // Restores the stored state before the listener below is attached. Setting it here
        // therefore neither writes the preference back nor refreshes RecentSearchFragment.
        if(Constants.isRecentAppSearchEnabled(context))
            showRecentSearchAppsSwitch.setChecked(true);
        else
            showRecentSearchAppsSwitch.setChecked(false);

        // Each toggle saves the new value first, then calls
        // RecentSearchFragment.showRecentAppsItems, so the refresh sees the value just stored.
        showRecentSearchAppsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    Constants.setAppSearchRecentEnabled(context, true);
                }else{
                    Constants.setAppSearchRecentEnabled(context, false);
                }
                RecentSearchFragment.showRecentAppsItems(context);

            }
        });

        LinearLayout set_time_lay = getSettingsItem(context, R.drawable.baseline_access_time_24, R.string.time_str);
        LinearLayout set_how_to_lay = getSettingsItem(context, R.drawable.baseline_help_24, R.string.how_to_use_video);
        LinearLayout set_privacy_lay = getSettingsItem(context, R.drawable.baseline_policy_24, R.string.privacy_policy);
        LinearLayout support_us_lay = getSettingsItem(context, R.drawable.baseline_favorite_border_24, R.string.support_us_with_a_review);
        LinearLayout more_apps_lay = getSettingsItem(context, R.drawable.baseline_more, R.string.more_creations);
        LinearLayout restart_lay = getSettingsItem(context, R.drawable.baseline_restart_alt_24, R.string.restart_launcher);
        primeVersion = getSettingsItem(context, R.drawable.baseline_star_24, R.string.prime_version);

        other_box.addView(set_time_lay);
        other_box.addView(set_how_to_lay);
        other_box.addView(set_privacy_lay);
        other_box.addView(support_us_lay);
        other_box.addView(more_apps_lay);
        other_box.addView(restart_lay);
        other_box.addView(primeVersion);

        // Placeholder action: shows the coming-soon toast and opens nothing.
        set_how_to_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, getString(R.string.adding_this_feature_in_coming), Toast.LENGTH_SHORT).show();
            }
        });

        primeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the card, which onResume hides once Constants reports the item as
                // purchased.
                context.startActivity(new Intent(context, NewBillingPage.class));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickEffect only schedules a fade animation, so finish and the restart of
                // MainActivity happen at once, without waiting for the fade.
                clickEffect(view);
                finish();
                startActivity(new Intent(context, MainActivity.class));
            }
        });

        setAsDefLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                // Lets the user make this launcher the default. onResume hides this row once
                // LauncherUtil reports that it is the default.
                LauncherUtil.resetPreferredLauncherAndOpenChooser(context);
            }
        });

        addApps_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page finishes first. The add-app broadcast goes out 1000 ms later from a
                // Handler on this thread, after the page has started closing.
                finish();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyBroadcast.addAppHomeBroadcast(context);
                    }
                }, 1000);
            }
        });

        // Customisation rows share one pattern: turn DIY mode on, store a mode number in
        // DIY_WHICH_ONE, clear HomeFragment's resume-animation flag and finish. The numbers are 0
        // for colors, 2 for fonts, 3 for return animation, 4 for home animation, 7 for pulsator
        // and 8 for home apps.
        color_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                Constants.DIY_MODE_ON = true;
                Constants.DIY_WHICH_ONE = 0;
                HomeFragment.onResumeAnimationAfterClick = false;
                finish();
            }
        });

        homeApps_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                Constants.DIY_MODE_ON = true;
                Constants.DIY_WHICH_ONE = 8;
                HomeFragment.onResumeAnimationAfterClick = false;
                finish();
            }
        });

        wall_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                startActivity(new Intent(context, WallBackDIYActivity.class));
            }
        });

        live_wall_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                startActivity(new Intent(context, LiveWallpaperActivity.class));
            }
        });

        iconPack_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                startActivity(new Intent(context, IconPackActivity.class));
            }
        });

        fonts_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                Constants.DIY_MODE_ON = true;
                Constants.DIY_WHICH_ONE = 2;
                HomeFragment.onResumeAnimationAfterClick = false;
                finish();
            }
        });

        pulsator_effect_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                Constants.DIY_MODE_ON = true;
                Constants.DIY_WHICH_ONE = 7;
                HomeFragment.onResumeAnimationAfterClick = false;
                finish();
            }
        });

        return_anim_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                Constants.DIY_MODE_ON = true;
                Constants.DIY_WHICH_ONE = 3;
                HomeFragment.onResumeAnimationAfterClick = false;
                finish();
            }
        });

        home_anim_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                Constants.DIY_MODE_ON = true;
                Constants.DIY_WHICH_ONE = 4;
                HomeFragment.onResumeAnimationAfterClick = false;
                finish();
            }
        });

        app_locker_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                startActivity(new Intent(context, LockedAppsActivity.class));
            }
        });

        hide_app_lau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, HiddenAppsActivity.class));
            }
        });

        set_privacy_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                // ACTION_VIEW throws when no installed app can handle the URL. The empty catch
                // means the tap then simply does nothing.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://studio.example/privacypolicy.html"));
                    startActivity(intent);
                } catch (Exception e) {}
            }
        });

        support_us_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                Constants.goToMyApp(context, true, context.getPackageName());
            }
        });

        more_apps_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                // If no app can open the developer store page, the catch falls back to
                // Constants.goToMyApp with a fixed package name.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")));
                } catch (Exception ex) {
                    Constants.goToMyApp(context, true, "zennotec.launcher.scifi");
                }
            }
        });

        restart_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                showRestartDialog();
            }
        });

        primeVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the listing for this app's package name with ".prime" appended. For a
                // package a.b, that is a.b.prime.
                Constants.goToMyApp(context, true, context.getPackageName()+".prime");
            }
        });

        tap_sound_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                clickSoundEffectDialog();
            }
        });

        util_sound_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike most rows, this one opens its dialog without the clickEffect fade.
                utilSoundEffectDialog();
            }
        });

        orientaion_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                // Placeholder action, like the how-to row: a coming-soon toast only.
                Toast.makeText(context, getString(R.string.adding_this_feature_in_coming), Toast.LENGTH_SHORT).show();
            }
        });

        badge_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                startActivity(new Intent(context, UnreadNotificationBadge.class));
            }
        });

        voice_assistant_sound_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEffect(view);
                Constants.showVoiceAssistantSettingsDialog(context);
            }
        });

        set_time_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Time-format sheet: rb_1 stores 12-hour format and rb_2 stores the other format.
                // Every change also asks TopWidgetOne to redraw its time.
                final BottomSheetDialog dialog = new BottomSheetDialog(context);
                dialog.setContentView(R.layout.time_settings_dialog);
                dialog.show();

                TextView choose_time = dialog.findViewById(R.id.choose_time);
                RadioGroup radioGroup = dialog.findViewById(R.id.time_radio_group);
                RadioButton rb1 = dialog.findViewById(R.id.rb_1);
                RadioButton rb2 = dialog.findViewById(R.id.rb_2);
                choose_time.setTypeface(typeface);
                rb1.setTypeface(typeface);
                rb2.setTypeface(typeface);
                // The stored format is selected before the group listener is attached, so opening
                // the sheet does not write the preference or update the widget.
                if(Constants.isTime12(context)){
                    rb1.setChecked(true);
                }else{
                    rb2.setChecked(true);
                }

                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        switch (i){
                            case R.id.rb_1:
                                Constants.setTime12(context, true);
                                TopWidgetOne.updateTime(context);
                                break;

                            case R.id.rb_2:
                                Constants.setTime12(context, false);
                                TopWidgetOne.updateTime(context);
                                break;
                        }
                    }
                });
            }
        });

    }

    /**
     * Fades the view to half opacity over 100 ms, then back to full over another 100 ms. It
     * returns immediately, so callers carry on with their action during the fade.
     */
    void clickEffect(View view){
        view.animate().alpha(0.5f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().alpha(1).setDuration(100);
            }
        });
    }

    /**
     * Builds one plain row: a horizontal LinearLayout with a square icon of 7% of w and a 3% right
     * margin, a 16 sp label, and a full-width RelativeLayout that pins a half-transparent arrow to
     * the end. On a 1080 px screen, that is 43 px padding, a 75 px icon, a 32 px margin and a 43
     * px arrow height.
     */
    LinearLayout getSettingsItem(Context context, int icon, int text){

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setPadding(w*4/100,w*4/100,w*4/100,w*4/100);

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(w*7/100, w*7/100);
        imageParams.setMargins(0,0,w*3/100,0);
        imageView.setImageResource(icon);
        imageView.setLayoutParams(imageParams);
        linearLayout.addView(imageView);

        TextView textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#efefef"));
        textView.setText(text);
        textView.setTypeface(typeface);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

        RelativeLayout rl = new RelativeLayout(context);
        // MATCH_PARENT makes this layout take the width left after the icon and label, which
        // pushes the arrow to the far edge of the row.
        rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ImageView arr = new ImageView(context);
        arr.setAlpha(0.5f);
        arr.setImageResource(R.drawable.baseline_keyboard_arrow_right_24);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, w*4/100);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        arr.setLayoutParams(layoutParams1);
        rl.addView(arr);

        linearLayout.addView(textView);
        linearLayout.addView(rl);

        // Only for the dia_home_page label: appends " - " and the stored jarvis_home_text
        // preference, or the literal default when that key is unset.
        if(text == R.string.dia_home_page){
            textView.setText(textView.getText().toString()+" - "+MainActivity.getSharedPreferences(context).getString("jarvis_home_text", "J.A.R.V.I.S"));
        }

        return linearLayout;

    }

    /**
     * Same row as getSettingsItem, but with a Switch in place of the arrow and no label suffix.
     * addItemsToPage depends on the switch being child 0 of child 2.
     */
    LinearLayout getSettingsItemWithSwitch(Context context, int icon, int text){

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setPadding(w*4/100,w*4/100,w*4/100,w*4/100);

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(w*7/100, w*7/100);
        imageParams.setMargins(0,0,w*3/100,0);
        imageView.setImageResource(icon);
        imageView.setLayoutParams(imageParams);
        linearLayout.addView(imageView);

        TextView textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#efefef"));
        textView.setText(text);
        textView.setTypeface(typeface);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Switch aSwitch = new Switch(context);
        // The switch is 7% of w tall, matching the icon height, for example 75 px on a 1080 px
        // screen.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, w*7/100);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        aSwitch.setLayoutParams(layoutParams1);
        rl.addView(aSwitch);

        linearLayout.addView(textView);
        linearLayout.addView(rl);

        return linearLayout;

    }

    /**
     * Thin horizontal divider. Its height is w/300 (3 px at 1080 px), with 10% side margins and 2%
     * vertical margins. Through integer division, a width under 300 px gives zero height.
     */
    View lineView(Context context){
        View view = new View(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, w/300);
        layoutParams.setMargins(w*10/100,w*2/100,w*10/100,w*2/100);
        view.setLayoutParams(layoutParams);
        // The 99 alpha prefix makes the light grey line partly transparent.
        view.setBackgroundColor(Color.parseColor("#99efefef"));
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for READ_CONTACT takes the first branch. Another request code, an empty
        // result array (a cancelled prompt) or a denial all end in the second toast.
        if (requestCode == READ_CONTACT
                && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // Contact Access Enable.
            Constants.setContactRecentSearchEnabled(context, true);
            // Both preferences are written before checkContactsPermission runs below, so its
            // granted branch reads them as true and leaves both switches checked.
            Constants.setContactSearchEnabled(context, true);

            // The switches get listeners only in the granted branch of checkContactsPermission,
            // so it runs again here once they are checked, and toggling them is saved at once.
            contactSwitch.setEnabled(true);
            showRecentSearchContactSwitch.setEnabled(true);

            contactSwitch.setChecked(true);
            showRecentSearchContactSwitch.setChecked(true);
            checkContactsPermission(enableContactSearch, contactSearchItem, showRecentSearchConItem);
            contactSearchItem.setAlpha(1.0f);
            showRecentSearchConItem.setAlpha(1.0f);
            enableContactSearch.setVisibility(View.GONE);

            Toast.makeText(context, getString(R.string.permission_given), Toast.LENGTH_SHORT).show();


        } else {

            Toast.makeText(context, getString(R.string.grant_permission_to_enable_search), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Two states. Without READ_CONTACTS, the hint becomes a button that requests it, and the
     * contact rows drop to 30% opacity with their switches disabled. With the permission, the hint
     * is hidden and the switches show the stored preferences and save every change. The parameters
     * share names with the fields, and every call here passes those fields.
     */
    private void checkContactsPermission(TextView enableContactSearch, LinearLayout contactSearchItem, LinearLayout showRecentSearchConItem) {

        if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED){

            enableContactSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The user's answer arrives in onRequestPermissionsResult under READ_CONTACT.
                    ActivityCompat.requestPermissions(SettingsPage.this, new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACT);
                }
            });

            contactSearchItem.setAlpha(0.3f);
            showRecentSearchConItem.setAlpha(0.3f);

            contactSwitch.setEnabled(false);
            showRecentSearchContactSwitch.setEnabled(false);

        }else{
            enableContactSearch.setVisibility(View.GONE);

            // The stored values are applied before the listeners below are attached, so restoring
            // them neither saves anything nor sends the search broadcast.
            if(Constants.isContactSearchEnabled(context))
                contactSwitch.setChecked(true);
            else
                contactSwitch.setChecked(false);

            if(Constants.isContactRecentSearchEnabled(context))
                showRecentSearchContactSwitch.setChecked(true);
            else
                showRecentSearchContactSwitch.setChecked(false);

            contactSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b) {
                        Constants.setContactSearchEnabled(context, true);
                    }else{
                        Constants.setContactSearchEnabled(context, false);
                    }
                    // The global search broadcast is posted 1000 ms after the preference is saved.
                    // Each toggle posts its own broadcast, so two quick taps send two.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyBroadcast.sendMessageGlobalSearch(context);
                        }
                    }, 1000);
                }
            });

            showRecentSearchContactSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b) {
                        Constants.setContactRecentSearchEnabled(context, true);
                    }else{
                        Constants.setContactRecentSearchEnabled(context, false);
                    }
                    // Saves first, so showHideRecentContacts reads the new value.
                    RecentSearchFragment.showHideRecentContacts(context);
                }
            });

        }

    }

    /**
     * Runs on every return to the page, so changes made elsewhere, such as picking a default
     * launcher or completing a purchase, are reflected without rebuilding the rows.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(LauncherUtil.isLauncherDefault(context)){
            setAsDefLay.setVisibility(View.GONE);
        }else{
            setAsDefLay.setVisibility(View.VISIBLE);
            // Whenever this page finds the launcher is not the default, it stores true through
            // Constants.setCheckLauncherDefault.
            Constants.setCheckLauncherDefault(context, true);
        }

        if(Constants.isItemPurchased(context))
        {
            primeCard.setVisibility(View.GONE);
            if(primeVersion!=null)
            primeVersion.setVisibility(View.GONE);
        }
        else
        {
            primeCard.setVisibility(View.VISIBLE);
            if(primeVersion!=null)
            primeVersion.setVisibility(View.VISIBLE);
            // The slide-in plays over 1500 ms on every resume while the item is not purchased.
            YoYo.with(Techniques.SlideInDown).duration(1500).playOn(primeCard);
        }

    }

    /**
     * Each call creates a fresh one-element array. The load callback, its AdDismissCallback and
     * the ShowAdRunnable all share that array, and the activity serves both as the load context
     * and as the host for showing the ad.
     */
    private void loadAd(final Activity activity) {
        InterstitialAd.load(activity, INTERESTIAL_AD, new AdRequest.Builder().build(),
                new InterstitialLoadCallback(this, new InterstitialAd[1], activity));
    }

    /**
     * Click-sound picker. The stored "click_sound_effect" value defaults to 1 when unset, so rb_2
     * starts selected. NO_CLICK_SOUND maps to the off button, 0 to 4 map to rb_1 to rb_5, and any
     * other value falls back to rb_1. For example, a stored 3 selects rb_4.
     */
    private void clickSoundEffectDialog(){
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.click_sound_effect_dialog);
        dialog.show();

        TextView choose_sound_effect = dialog.findViewById(R.id.choose_sound_effect);
        RadioGroup radioGroup = dialog.findViewById(R.id.click_sound_radio_group);
        RadioButton rb1 = dialog.findViewById(R.id.rb_1);
        RadioButton rb2 = dialog.findViewById(R.id.rb_2);
        RadioButton rb3 = dialog.findViewById(R.id.rb_3);
        RadioButton rb4 = dialog.findViewById(R.id.rb_4);
        RadioButton rb5 = dialog.findViewById(R.id.rb_5);
        RadioButton rb_off = dialog.findViewById(R.id.rb_no_sound);

        choose_sound_effect.setTypeface(typeface);
        rb_off.setTypeface(typeface);
        rb1.setTypeface(typeface);
        rb2.setTypeface(typeface);
        rb3.setTypeface(typeface);
        rb4.setTypeface(typeface);
        rb5.setTypeface(typeface);

        int current_sound = MainActivity.getSharedPreferences(context).getInt("click_sound_effect", 1);

        // NO_CLICK_SOUND is tested before the numeric cases, so the off button wins if that
        // constant ever equals one of 0 to 4.
        if(current_sound == Constants.NO_CLICK_SOUND){
            rb_off.setChecked(true);
        }else if(current_sound == 0){
            rb1.setChecked(true);
        }else if(current_sound == 1){
            rb2.setChecked(true);
        }else if(current_sound == 2){
            rb3.setChecked(true);
        }else if(current_sound == 3){
            rb4.setChecked(true);
        }else if(current_sound == 4){
            rb5.setChecked(true);
        }else{
            rb1.setChecked(true);
        }

        // Attached after the preselection, so opening the sheet plays nothing. Each pick saves its
        // index and then plays the newly saved sound as a preview.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.rb_1:
                        Constants.setClickSoundEffect(context, 0);
                        Constants.clickSoundEffect(context);
                        break;

                    case R.id.rb_2:
                        Constants.setClickSoundEffect(context, 1);
                        Constants.clickSoundEffect(context);
                        break;

                    case R.id.rb_3:
                        Constants.setClickSoundEffect(context, 2);
                        Constants.clickSoundEffect(context);
                        break;

                    case R.id.rb_4:
                        Constants.setClickSoundEffect(context, 3);
                        Constants.clickSoundEffect(context);
                        break;

                    case R.id.rb_5:
                        Constants.setClickSoundEffect(context, 4);
                        Constants.clickSoundEffect(context);
                        break;

                    case R.id.rb_no_sound:
                        Constants.setClickSoundEffect(context, Constants.NO_CLICK_SOUND);
                        Constants.clickSoundEffect(context);
                        break;
                }
            }
        });

    }

    /**
     * Same picker as clickSoundEffectDialog, but for the "util_sound_effect" preference (also 1
     * when unset). It shares the NO_CLICK_SOUND value for its off button and previews through
     * Constants.utilSoundEffect.
     */
    private void utilSoundEffectDialog(){
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.util_sound_effect_dialog);
        dialog.show();

        TextView choose_sound_effect = dialog.findViewById(R.id.choose_sound_effect);
        RadioGroup radioGroup = dialog.findViewById(R.id.util_sound_radio_group);
        RadioButton rb1 = dialog.findViewById(R.id.rb_1);
        RadioButton rb2 = dialog.findViewById(R.id.rb_2);
        RadioButton rb3 = dialog.findViewById(R.id.rb_3);
        RadioButton rb4 = dialog.findViewById(R.id.rb_4);
        RadioButton rb5 = dialog.findViewById(R.id.rb_5);
        RadioButton rb_off = dialog.findViewById(R.id.rb_no_sound);

        choose_sound_effect.setTypeface(typeface);
        rb_off.setTypeface(typeface);
        rb1.setTypeface(typeface);
        rb2.setTypeface(typeface);
        rb3.setTypeface(typeface);
        rb4.setTypeface(typeface);
        rb5.setTypeface(typeface);

        int current_sound = MainActivity.getSharedPreferences(context).getInt("util_sound_effect", 1);

        if(current_sound == Constants.NO_CLICK_SOUND){
            rb_off.setChecked(true);
        }else if(current_sound == 0){
            rb1.setChecked(true);
        }else if(current_sound == 1){
            rb2.setChecked(true);
        }else if(current_sound == 2){
            rb3.setChecked(true);
        }else if(current_sound == 3){
            rb4.setChecked(true);
        }else if(current_sound == 4){
            rb5.setChecked(true);
        }else{
            rb1.setChecked(true);
        }

        // Attached after the preselection, so only a user change saves a value and plays it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.rb_1:
                        Constants.setUtilSoundEffect(context, 0);
                        Constants.utilSoundEffect(context);
                        break;

                    case R.id.rb_2:
                        Constants.setUtilSoundEffect(context, 1);
                        Constants.utilSoundEffect(context);
                        break;

                    case R.id.rb_3:
                        Constants.setUtilSoundEffect(context, 2);
                        Constants.utilSoundEffect(context);
                        break;

                    case R.id.rb_4:
                        Constants.setUtilSoundEffect(context, 3);
                        Constants.utilSoundEffect(context);
                        break;

                    case R.id.rb_5:
                        Constants.setUtilSoundEffect(context, 4);
                        Constants.utilSoundEffect(context);
                        break;

                    case R.id.rb_no_sound:
                        Constants.setUtilSoundEffect(context, Constants.NO_CLICK_SOUND);
                        Constants.utilSoundEffect(context);
                        break;
                }
            }
        });

    }

    /**
     * Relaunches the app: schedules MainActivity to start 100 ms from now through an RTC alarm,
     * then ends the process with System.exit so that the alarm starts it fresh. If any step throws
     * before the exit, the stack trace is printed and the app keeps running.
     */
    void restart(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            try {
                Intent mStartActivity = new Intent(this, MainActivity.class);
                // On Android 12 and later, a PendingIntent must declare its mutability, so
                // FLAG_IMMUTABLE is used. Older versions use FLAG_CANCEL_CURRENT. Both branches
                // use the same request code.
                PendingIntent mPendingIntent = PendingIntent.getActivity(this, 123456, mStartActivity, PendingIntent.FLAG_IMMUTABLE);
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                // Kills the process right away. The pending alarm is what brings MainActivity
                // back.
                System.exit(0);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            try {
                Intent i = new Intent(context, MainActivity.class);
                PendingIntent mPendingIntent = PendingIntent.getActivity(context, 123456, i, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                System.exit(0);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirmation sheet. Only the restart button acts, and closing the sheet any other way leaves
     * the app running.
     */
    private void showRestartDialog(){
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.restart_dialog);
        dialog.show();

        TextView restart_text = dialog.findViewById(R.id.restart_text);
        TextView restart_button = dialog.findViewById(R.id.restart_button);

        restart_text.setTypeface(typeface);
        restart_button.setTypeface(typeface);

        restart_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restart();
            }
        });

    }

    /**
     * Swipe-down choice. radioButton3 means search and radioButton4 means accessibility, and the
     * sheet opens with the stored choice selected, before the listener is attached.
     */
    void showSwipeDownDialog(){

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(R.layout.swipe_down_dialog);
        bottomSheetDialog.show();

        RadioGroup radioGroup = bottomSheetDialog.findViewById(R.id.radioGroup);
        RadioButton rb_search = bottomSheetDialog.findViewById(R.id.radioButton3);
        RadioButton rb_access = bottomSheetDialog.findViewById(R.id.radioButton4);

        if(Constants.isSwipeDownTOSearch(context))
            rb_search.setChecked(true);
        else
            rb_access.setChecked(true);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.radioButton3:
                        Constants.setSwipeDownToSearch(context,true);
                        MainActivity.isSwipeDownSearch = true;
                        // After a choice is saved, both the sheet and the page close 200 ms after
                        // the tap rather than at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bottomSheetDialog.dismiss();
                                finish();
                            }
                        }, 200);
                        break;
                    case R.id.radioButton4:
                        // The accessibility choice is saved only when MyAccService is already
                        // enabled. Otherwise nothing is stored, the sheet closes and the
                        // accessibility dialog opens, so the next opening again selects the stored
                        // option.
                        if(Constants.isAccessibilityServiceEnabled(context, MyAccService.class)){
                            Constants.setSwipeDownToSearch(context,false);
                            MainActivity.isSwipeDownSearch = false;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bottomSheetDialog.dismiss();
                                    finish();
                                }
                            }, 200);
                        }else{
                            bottomSheetDialog.dismiss();
                            Constants.showAccessibilityDialog(SettingsPage.this);
                        }
                        break;
                }

            }
        });

    }

}
