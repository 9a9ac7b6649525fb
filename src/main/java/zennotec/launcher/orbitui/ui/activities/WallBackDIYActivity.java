/*
 * Lets the user choose what the launcher home shows behind its icons: the wallpaper or a chosen
 * back colour with a gradient direction. onCreate finds and styles the views, loads the saved
 * wallpaper flag into the switch, then calls setUpFrag to size the controls and wire the spinner
 * and colour box, draws the preview, and places a wallpaper fragment into its container. Each
 * switch change or picked colour goes through applyChangesAll, which restyles the controls,
 * broadcasts to the main activity and redraws the preview. The static preview and permission views
 * let setUpPreview be called with only a Context; onDestroy clears them so that call then does
 * nothing.
 */
package zennotec.launcher.orbitui.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.customs.MyBroadcast;
import zennotec.launcher.orbitui.ui.homefrags.WallpaperSmallFragment;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

public class WallBackDIYActivity extends AppCompatActivity {
    /**
     * Screen size in pixels; every size below is a percentage of w in integer maths, so with w =
     * 1080 the corner radius w * 3 / 100 is 3240 / 100 = 32 and the stroke w / 200 is 5.
     */
    int w, h;
    Context context;
    LinearLayout main_container, wallpaperContainer;
    ImageView back_arrow, backgroundColorBox;
    TextView header_text;
    /**
     * Static so setUpPreview can reach it from outside; it keeps a reference to this activity's
     * view tree until the activity is destroyed.
     */
    public static TextView permission_text;
    Typeface typeface;
    LinearLayout backgroundContainer;
    Switch backgroundSwitch;
    Spinner backgroundSpinner;
    /**
     * Static for the same reason as permission_text; it is null before onCreate and after
     * onDestroy, which setUpPreview checks.
     */
    public static ImageView preview_Image;
    CardView preview_card;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = WallBackDIYActivity.this;
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        getWindow().setNavigationBarColor(getColor(R.color.orbit_settings_back));
        getWindow().setStatusBarColor(getColor(R.color.orbit_settings_back));

        setContentView(R.layout.wall_back_activity);

        typeface = Constants.getTypeface(context);
        back_arrow = findViewById(R.id.back_arrow);
        header_text = findViewById(R.id.header_text);
        permission_text = findViewById(R.id.permission_text);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#000000"));
        // Integer division truncates, so sizes round down; a very narrow screen (w below 200)
        // gives a zero-width stroke.
        gradientDrawable.setCornerRadius(w * 3 / 100);
        gradientDrawable.setStroke(w/200, Constants.secondColor(context));
        permission_text.setBackground(gradientDrawable);
        permission_text.setPadding(w * 2 /100, w *2/100, w*2/100,w*2/100);
        permission_text.setVisibility(View.GONE);

        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        header_text.setTypeface(typeface);
        main_container = findViewById(R.id.main_container);
        backgroundContainer = findViewById(R.id.background_container);
        backgroundSwitch = findViewById(R.id.background_text);
        backgroundColorBox = findViewById(R.id.background_color_box);
        preview_Image = findViewById(R.id.preview_Image);
        preview_card = findViewById(R.id.preview_card);

        backgroundSpinner = findViewById(R.id.background_spinner);
        wallpaperContainer = findViewById(R.id.wallpaper_container);

        // The switch is inverted: checked means the wallpaper is hidden and the back colour is
        // used.
        if (Constants.isWallpaperShowing(context)) {
            backgroundSwitch.setChecked(false);
        } else {
            backgroundSwitch.setChecked(true);
        }

        // The listener is attached after setChecked, so loading the saved state does not write it
        // back or broadcast.
        backgroundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the inverse of the switch state, keeping the inverted meaning set above.
                if (isChecked) {
                    Constants.setWallpaperShowing(context, false);
                } else {
                    Constants.setWallpaperShowing(context, true);
                }
                applyChangesAll();
            }
        });

        // Must run after all findViewById calls, as it sets layout and listeners on those views.
        setUpFrag();

        setUpPreview(context);

        // The tag lets the fragment manager find this fragment later; replace puts it into
        // wallpaper_container in place of any fragment already there.
        redoWallpaper(new WallpaperSmallFragment(), "wallpaper_frag");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the statics drops the references to this activity's views and makes later
        // setUpPreview calls skip.
        permission_text = null;
        preview_Image = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so on first start the preview is drawn twice; later it
        // refreshes the preview when the user comes back to this screen.
        setUpPreview(context);
    }

    /**
     * Draws the current choice into the preview: Constants.getWallpaper when the wallpaper flag is
     * off, or else the JPEG cached in the app's cache directory.
     */
    public static void setUpPreview(Context context) {
        if (preview_Image != null) {
            if (!Constants.isWallpaperShowing(context)) {
                preview_Image.setImageDrawable(Constants.getWallpaper(context));
            }else{
                // Uri.parse and String.valueOf give back the same path string; decodeFile returns
                // null if the file is missing or unreadable, and a null bitmap leaves the preview
                // empty.
                Uri uri = Uri.parse(context.getCacheDir() + "/orbit_wallpaper.jpeg");
                Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(uri));
                preview_Image.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Order matters only in that the preview reads the stored values after they are saved;
     * setUpFrag rebuilds the colour box so it shows a newly picked colour.
     */
    void applyChangesAll() {
        setUpFrag();
        MyBroadcast.mainActivityChanges(context);
        setUpPreview(context);
    }

    FragmentTransaction fragmentTransaction5;
    /**
     * Skipped when context is null; removeAllViews clears any views left in the container before
     * the fragment replaces whatever is there, and commitAllowingStateLoss does not throw if the
     * activity state is already saved, though the change can then be lost on restore.
     */
    void redoWallpaper(Fragment fragment, String fragString) {
        if (context != null) {
            wallpaperContainer.removeAllViews();
            wallpaperContainer.setVisibility(View.VISIBLE);
            fragmentTransaction5 = getSupportFragmentManager().beginTransaction();
            fragmentTransaction5.replace(R.id.wallpaper_container, fragment, fragString);
            fragmentTransaction5.commitAllowingStateLoss();
        }
    }

    /**
     * Rebuilt on every call: new drawables, layout params, spinner adapter and listeners, so it
     * can be re-run to pick up changed settings.
     */
    void setUpFrag() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Fully transparent fill, so only the light stroke and the rounded corners show around the
        // preview.
        gradientDrawable.setColor(Color.parseColor("#00000000"));
        gradientDrawable.setCornerRadius(w * 3 / 100);
        gradientDrawable.setStroke(w/200, Color.parseColor("#90efefef"));

        // Preview card is 25% by 45% of the screen width, e.g. 270 by 486 pixels when w = 1080,
        // keeping a portrait shape on any screen.
        LinearLayout.LayoutParams childParamsPrev = new LinearLayout.LayoutParams(w*25/100, w*45/100);
        childParamsPrev.setMargins(w*3/100, w * 3/100, w*3/100, w*3/100);
        preview_card.setLayoutParams(childParamsPrev);
        preview_card.setBackground(gradientDrawable);
        preview_card.setRadius(w * 3 /100);

        backgroundContainer.setPadding(w*2/100,w*2/100,w*2/100,w*2/100);
        backgroundSwitch.setTypeface(typeface);
        backgroundSwitch.setPadding(w*3/100,w*3/100,w*3/100,w*3/100);

        LinearLayout.LayoutParams childParamsWall = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        wallpaperContainer.setLayoutParams(childParamsWall);

        // Colour box is 35% by 18% of the width, e.g. 378 by 194 pixels when w = 1080.
        LinearLayout.LayoutParams childParamsBack = new LinearLayout.LayoutParams(w*35/100, w*18/100);
        childParamsBack.setMargins(w*3/100, w * 3/100, w*3/100, w*3/100);
        backgroundColorBox.setLayoutParams(childParamsBack);

        GradientDrawable gradientDrawable2 = new GradientDrawable();
        // Filled with the saved back colour, so the box always shows the current choice.
        gradientDrawable2.setColor(Constants.getBackColor(context));
        gradientDrawable2.setStroke(w/200, Color.parseColor("#efefef"));

        backgroundColorBox.setBackground(gradientDrawable2);


        // The order of these items must match the position mapping used both when loading the
        // stored direction and in the selection listener below.
        String items[] = new String[] {
                context.getString(R.string.bottom_to_top),
                context.getString(R.string.top_to_bottom),
                context.getString(R.string.left_to_right),
                context.getString(R.string.right_to_left)
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        backgroundSpinner.setAdapter(adapter);
        backgroundSpinner.setPadding(w*3/100,w*3/100,w*3/100,w*3/100);

        // Any stored value that matches none of the four names falls back to position 0, bottom to
        // top.
        String currentGrad = Constants.getGradient(context);
        if (currentGrad.equalsIgnoreCase("BOTTOM_TOP")) {
            backgroundSpinner.setSelection(0);
        }
        else if (currentGrad.equalsIgnoreCase("TOP_BOTTOM")) {
            backgroundSpinner.setSelection(1);
        }
        else if (currentGrad.equalsIgnoreCase("LEFT_RIGHT")) {
            backgroundSpinner.setSelection(2);
        }
        else if (currentGrad.equalsIgnoreCase("RIGHT_LEFT")) {
            backgroundSpinner.setSelection(3);
        }
        else {
            backgroundSpinner.setSelection(0);
        }

        backgroundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selectedPosition, long id) {
                // Only stores the direction string; unlike the switch and the colour picker, this
                // path does not call applyChangesAll.
                if (selectedPosition == 0) {
                    Constants.setGradient(context, "BOTTOM_TOP");
                } else if (selectedPosition == 1) {
                    Constants.setGradient(context, "TOP_BOTTOM");
                }
                else if (selectedPosition == 2) {
                    Constants.setGradient(context, "LEFT_RIGHT");
                }
                else if (selectedPosition == 3) {
                    Constants.setGradient(context, "RIGHT_LEFT");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        backgroundContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the picker with the saved colour, so the dialog opens on the current
                // choice.
                showColorPicker(Constants.getBackColor(context));
            }
        });
    }

    /**
     * Builds a dark Material 3 colour dialog with a flower wheel; live wheel changes are ignored
     * and only the positive button saves anything.
     */
    void showColorPicker(int defaultColor) {
        ColorPickerDialogBuilder
                .with(context, com.google.android.material.R.style.Theme_Material3_Dark_Dialog)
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
                        // Choosing a colour also turns the wallpaper off, so the new colour is
                        // seen right away, and the switch is checked to match.
                        Constants.setBackColor(context, selectedColor, false);
                        Constants.setWallpaperShowing(context, false);
                        // If the switch was unchecked, this fires its listener, which stores the
                        // flag again and runs applyChangesAll, so the refresh below then runs a
                        // second time; if it was already checked, no listener runs.
                        backgroundSwitch.setChecked(true);
                        applyChangesAll();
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

}
