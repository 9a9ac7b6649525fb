/*
 * Builds one settings editor inside the DIY screen; the editor is chosen by the shared static
 * Constants.DIY_WHICH_ONE each time setUpEditor runs. List editors add rows to diy_list, while
 * case 8 hides that list and shows a child fragment instead. Each tap stores the choice through
 * Constants or shared preferences and applies it at once: colour and font changes send theme
 * broadcasts through applyTheme, page effects call MainActivity.checkViewPagerTransform, and pulse
 * changes restart the home pulse through HomeFragment. Several handlers call setUpEditor again,
 * rebuilding the list so that its rows show the newly stored values.
 */
package zennotec.launcher.orbitui.ui.homefrags;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.MainActivity;
import zennotec.launcher.orbitui.ui.customs.MyBroadcast;

/**
 * The DIY editor shown under the shrunken home page. Constants.DIY_WHICH_ONE picks the editor:
 * 0 colour scheme, 2 fonts, 3 return animation, 4 page effect, 7 pulsator, 8 home apps. Every
 * choice is saved and applied at once.
 */
public class A_DIYModeFragment extends Fragment {

    /**
     * Set in onAttach; every view and preference call here uses it.
     */
    Context context;
    /**
     * Screen width in pixels; paddings, corner radii and tile sizes are percentages of it.
     */
    int w;
    Typeface typeface;
    TextView diy_title;
    ScrollView diy_scroll;
    LinearLayout diy_list;
    View diy_child;
    Switch pulseSwitch;
    /**
     * These exist only while the pulsator editor is shown. pulseSeekListener tells the three bars
     * apart by comparing against these fields.
     */
    SeekBar pulseSizeSeek, pulseDurationSeek, pulseCountSeek;
    TextView pulseSizeText, pulseDurationText, pulseCountText;

    // Preset schemes: prime, second and accent colour.
    String[][] colorSchemes = {
            {"#0097A7", "#00E5FF", "#00E5FF"},
            {"#E65100", "#FFAB40", "#FFD180"},
            {"#2E7D32", "#69F0AE", "#B9F6CA"},
            {"#C62828", "#FF5252", "#FF8A80"},
            {"#6A1B9A", "#E040FB", "#EA80FC"},
            {"#616161", "#FBFBFB", "#FBFBFB"}
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        w = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr2_diy_mode, container, false);

        // Loaded before setUpEditor because the row builders apply this typeface.
        typeface = Constants.getTypeface(context);
        diy_title = v.findViewById(R.id.fr2_diy_title);
        diy_scroll = v.findViewById(R.id.fr2_diy_scroll);
        diy_list = v.findViewById(R.id.fr2_diy_list);
        diy_child = v.findViewById(R.id.fr2_diy_child);
        diy_title.setTypeface(typeface);

        setUpEditor();

        return v;
    }

    void setUpEditor() {
        // Clearing the list first lets setUpEditor be called again to rebuild the editor in place.
        diy_list.removeAllViews();
        // Any value not listed here leaves the list empty and keeps the title the layout sets.
        switch (Constants.DIY_WHICH_ONE) {
            case 0:
                colorScheme();
                break;
            case 2:
                fonts();
                break;
            case 3:
                returnAnimation();
                break;
            case 4:
                pageEffect();
                break;
            case 7:
                pulsator();
                break;
            case 8:
                diy_title.setText(R.string.home_apps_layout);
                // Only the home-apps editor hides the scroll list and shows the child container.
                diy_scroll.setVisibility(View.GONE);
                diy_child.setVisibility(View.VISIBLE);
                // The child fragment manager ties HomeAppsCustomize to this fragment's lifetime.
                // commitAllowingStateLoss lets the swap go through even after state has been
                // saved, in which case the swap is not restored later.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fr2_diy_child, new HomeAppsCustomize(), "home_apps_customise")
                        .commitAllowingStateLoss();
                break;
        }
    }

    /** A text row of the editor list. */
    TextView addRow(String text) {
        // Adds the row to diy_list and also returns it, so callers can attach fonts, drawables or
        // click handlers.
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTypeface(typeface);
        textView.setTextSize(16);
        textView.setTextColor(Color.parseColor("#efefef"));
        // With w = 1080, the padding is 32 px on each side.
        textView.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
        diy_list.addView(textView);
        return textView;
    }

    /** Highlights the chosen row of a list editor. */
    void markSelected(View selected) {
        // Clears the background of every direct child of diy_list, so only one row is highlighted
        // at a time.
        for (int i = 0; i < diy_list.getChildCount(); i++) {
            diy_list.getChildAt(i).setBackground(null);
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#30efefef"));
        gradientDrawable.setCornerRadius(w * 2 / 100);
        selected.setBackground(gradientDrawable);
    }

    /** Sends the broadcasts that re-tint and re-font the home, widget page and main activity. */
    void applyTheme() {
        MyBroadcast.loadHomeIcon(context);
        MyBroadcast.apply_theme_widget_page(context);
        // "load_top_bottom" is sent directly because MyBroadcast has no wrapper for it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("load_top_bottom"));
        MyBroadcast.mainActivityChanges(context);
    }

    void colorScheme() {
        diy_title.setText(R.string.fr2_colour_scheme);

        LinearLayout row = null;
        // Six schemes at three per row make two rows. i % 3 == 0 starts a new row at i = 0 and i =
        // 3, so row is already set whenever a tile is added.
        for (int i = 0; i < colorSchemes.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setPadding(0, w * 2 / 100, 0, 0);
                diy_list.addView(row);
            }
            final String[] scheme = colorSchemes[i];
            LinearLayout tile = new LinearLayout(context);
            // With w = 1080, each tile is 280 by 108 px, and its three equally weighted colour
            // strips are about 93 px wide each.
            LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(w * 26 / 100, w * 10 / 100);
            tileParams.setMargins(w / 100, 0, w / 100, 0);
            tile.setLayoutParams(tileParams);
            for (String color : scheme) {
                View part = new View(context);
                part.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                part.setBackgroundColor(Color.parseColor(color));
                tile.addView(part);
            }
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A preset sets all three colours at once. applyTheme then broadcasts the
                    // change, and setUpEditor redraws the custom rows so their dots show the new
                    // colours.
                    Constants.setPrimeColor(context, Color.parseColor(scheme[0]));
                    Constants.setSecondColor(context, Color.parseColor(scheme[1]));
                    Constants.setAccentColor(context, Color.parseColor(scheme[2]));
                    applyTheme();
                    setUpEditor();
                }
            });
            row.addView(tile);
        }

        // The three custom rows come after the preset tiles and show the colours stored at build
        // time.
        addColorRow(getString(R.string.fr2_custom_prime), Constants.primeColor(context), 0);
        addColorRow(getString(R.string.fr2_custom_second), Constants.secondColor(context), 1);
        addColorRow(getString(R.string.fr2_custom_accent), Constants.accentColor(context), 2);
    }

    /** A row with a colour dot; a tap opens the colour picker for colour "which". */
    void addColorRow(String text, final int color, final int which) {
        TextView textView = addRow(text);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        dot.setStroke(w / 200, Color.parseColor("#efefef"));
        // setCompoundDrawablesRelative draws using the drawable's own bounds, and this
        // GradientDrawable has no intrinsic size, so the bounds are set by hand: 64 px with w =
        // 1080.
        dot.setBounds(0, 0, w * 6 / 100, w * 6 / 100);
        textView.setCompoundDrawablesRelative(dot, null, null, null);
        textView.setCompoundDrawablePadding(w * 3 / 100);
        // color is captured when the row is built; it stays current because every colour change
        // rebuilds the editor.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker(color, which);
            }
        });
    }

    /** which: 0 prime, 1 second, 2 accent, 3 pulse colour. */
    void showColorPicker(int defaultColor, final int which) {
        // The dialog opens on the stored colour and returns a choice only through the positive
        // button; cancelling stores nothing.
        ColorPickerDialogBuilder
                .with(context, com.google.android.material.R.style.Theme_MaterialComponents_Dialog)
                .setTitle(getString(R.string.choose_color))
                .initialColor(defaultColor)
                .showColorPreview(true)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setPositiveButton(getString(R.string.applying_changes), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // Any which other than 0, 1 or 2 falls into the pulse branch.
                        if (which == 0) {
                            Constants.setPrimeColor(context, selectedColor);
                        } else if (which == 1) {
                            Constants.setSecondColor(context, selectedColor);
                        } else if (which == 2) {
                            Constants.setAccentColor(context, selectedColor);
                        } else {
                            Constants.setPulseColor(context, selectedColor);
                            // The pulse is restarted directly, so applyTheme is skipped when the
                            // pulse colour changes.
                            HomeFragment.startEndPulseEffect(context);
                        }
                        if (which != 3) {
                            applyTheme();
                        }
                        // Rebuilds the current editor so its colour dot shows the new value.
                        setUpEditor();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel_str), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    /** "ibm_medium" is the asset font; the other names are system families. */
    Typeface fontFor(String name) {
        // Only this name is loaded from assets; createFromAsset throws if the font file is missing
        // from them.
        if (name.equals("ibm_medium")) {
            return Typeface.createFromAsset(context.getAssets(), "ibm_medium.ttf");
        }
        // Typeface.create falls back to the default family when the system doesn't know the name.
        return Typeface.create(name, Typeface.NORMAL);
    }

    void fonts() {
        diy_title.setText(R.string.fr2_fonts);
        // Names are compared ignoring case, so a stored name that differs only in case still marks
        // its row.
        String current = Constants.getTypefaceName(context);
        for (final String name : Constants.FONT_NAMES) {
            final TextView textView = addRow(name);
            textView.setTypeface(fontFor(name));
            if (name.equalsIgnoreCase(current)) {
                markSelected(textView);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants.setTypefaceName(context, name);
                    // Only the title takes the new font here; the other rows keep their own
                    // families, and the home screen gets the font through applyTheme.
                    typeface = Constants.getTypeface(context);
                    diy_title.setTypeface(typeface);
                    markSelected(textView);
                    applyTheme();
                }
            });
        }
    }

    void returnAnimation() {
        diy_title.setText(R.string.fr2_return_animation);
        int current = Constants.whichReturnAnimation(context);
        // Six rows: index 0 is "none" and indexes 1 to 5 are numbered animations. The stored index
        // marks the current row.
        for (int i = 0; i <= 5; i++) {
            final int which = i;
            final TextView textView = addRow(i == 0 ? getString(R.string.fr2_none) : getString(R.string.fr2_animation_n, i));
            if (i == current) {
                markSelected(textView);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is stored before the preview runs; choosing 0 saves "none" and
                    // shows no preview.
                    Constants.setWhichReturnAnimation(context, which);
                    markSelected(textView);
                    // Preview on the shrunken home page.
                    if (which == 1) {
                        HomeFragment.homePageAnimation1(context);
                    } else if (which == 2) {
                        HomeFragment.homePageAnimation2(context);
                    } else if (which == 3) {
                        HomeFragment.homePageAnimation3(context);
                    } else if (which == 4) {
                        HomeFragment.homePageAnimation4(context);
                    } else if (which == 5) {
                        HomeFragment.homePageAnimation5(context);
                    }
                }
            });
        }
    }

    void pageEffect() {
        diy_title.setText(R.string.fr2_page_effect);
        // The saved effect name is compared ignoring case to mark the current row.
        String current = MainActivity.getSharedPreferences(context).getString("homesliding", "");
        for (final String name : MainActivity.homeSlidingEffectsName) {
            final TextView textView = addRow(name);
            if (name.equalsIgnoreCase(current)) {
                markSelected(textView);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.getSharedPreferences(context).edit().putString("homesliding", name).apply();
                    // Applies the effect to the home pager at once. The preference was just
                    // written with apply(), which updates the in-memory value immediately.
                    MainActivity.checkViewPagerTransform(context);
                    markSelected(textView);
                }
            });
        }
    }

    /**
     * Builds, in order, the on/off switch, the colour row, and three label-and-bar pairs.
     */
    void pulsator() {
        diy_title.setText(R.string.fr2_pulsator);

        pulseSwitch = new Switch(context);
        pulseSwitch.setText(R.string.fr2_pulse_on);
        pulseSwitch.setTypeface(typeface);
        pulseSwitch.setTextSize(16);
        pulseSwitch.setTextColor(Color.parseColor("#efefef"));
        pulseSwitch.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
        // setChecked runs before the listener is attached, so showing the stored state neither
        // writes nor restarts anything.
        pulseSwitch.setChecked(Constants.getPulseOnOff(context));
        pulseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Constants.setPulseOnOff(context, isChecked);
                HomeFragment.startEndPulseEffect(context);
            }
        });
        diy_list.addView(pulseSwitch);

        // which = 3 sends the picker's result to the pulse colour.
        addColorRow(getString(R.string.fr2_pulse_colour), Constants.getPulseColor(context), 3);

        // Size 0.5..2.0 in steps of 0.1, duration 1000..8000 ms in steps of 500, count 1..6.
        pulseSizeText = addRow("");
        // Progress is worked back from the stored values: size 1.2 gives round(0.7 * 10) = 7,
        // duration 3000 ms gives (3000 - 1000) / 500 = 4, and count 3 gives 2. The maximums of 15,
        // 14 and 5 reach size 2.0, 8000 ms and 6 pulses.
        pulseSizeSeek = addSeekBar(15, Math.round((Constants.getPulseSize(context) - 0.5f) * 10));
        pulseDurationText = addRow("");
        pulseDurationSeek = addSeekBar(14, (Constants.getPulseDuration(context) - 1000) / 500);
        pulseCountText = addRow("");
        pulseCountSeek = addSeekBar(5, Constants.getPulseCount(context) - 1);
        // The labels start empty and are filled only once all three bars exist.
        setPulseLabels();
    }

    SeekBar addSeekBar(int max, int progress) {
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(max);
        // Progress is set before the listener is attached, so building the bars stores nothing and
        // does not restart the pulse.
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(pulseSeekListener);
        diy_list.addView(seekBar);
        return seekBar;
    }

    void setPulseLabels() {
        // Locale.US keeps a dot as the decimal mark, as in "1.2", whatever the device locale.
        pulseSizeText.setText(getString(R.string.fr2_pulse_size) + ": " + String.format(Locale.US, "%.1f", Constants.getPulseSize(context)));
        pulseDurationText.setText(getString(R.string.fr2_pulse_duration) + ": " + Constants.getPulseDuration(context));
        pulseCountText.setText(getString(R.string.fr2_pulse_count) + ": " + Constants.getPulseCount(context));
    }

    SeekBar.OnSeekBarChangeListener pulseSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 7 on the size bar stores 0.5 + 0.7 = 1.2; progress 4 on the duration bar
            // stores 3000 ms; progress 2 on the count bar stores 3.
            if (seekBar == pulseSizeSeek) {
                Constants.setPulseSize(context, 0.5f + progress / 10f);
            } else if (seekBar == pulseDurationSeek) {
                Constants.setPulseDuration(context, 1000 + progress * 500);
            } else if (seekBar == pulseCountSeek) {
                Constants.setPulseCount(context, 1 + progress);
            }
            setPulseLabels();
            // Runs on every progress step while dragging, so each move writes the preference and
            // restarts the pulse.
            HomeFragment.startEndPulseEffect(context);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
}
