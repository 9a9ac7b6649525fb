/*
 * Binds two radio groups and three seek bars to settings kept by Constants. onCreateView first
 * loads the stored values into the controls and only then attaches listeners. Each change is
 * written straight back through a Constants setter, followed by the refresh that matches it. Seek
 * bar progress maps linearly to each value, and setLabels re-reads the stored values to build the
 * captions.
 */
package zennotec.launcher.orbitui.ui.homefrags;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import zennotec.launcher.orbitui.R;
import zennotec.launcher.orbitui.ui.Constants;
import zennotec.launcher.orbitui.ui.customs.MyBroadcast;

/**
 * Home grid settings: layout (honey comb or circle), icon size, grid size, app size and icon
 * shape. Step two of the first-time setup and DIY editor 8. Every change is saved and shown on the
 * home grid at once.
 */
public class HomeAppsCustomize extends Fragment {

    Context context;
    Typeface typeface;
    RadioGroup layout_group, shape_group;
    SeekBar icon_size_seek, grid_size_seek, app_size_seek;
    TextView icon_size_text, grid_size_text, app_size_text;

    // Radio ids by shape type: 0 circle, 1 rounded square, 2 square, 3 teardrop.
    int[] shapeIds = {R.id.fr2_shape_0, R.id.fr2_shape_1, R.id.fr2_shape_2, R.id.fr2_shape_3};

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr2_home_apps_customize, container, false);

        typeface = Constants.getTypeface(context);
        setFonts(v.findViewById(R.id.fr2_main_lay));

        layout_group = v.findViewById(R.id.fr2_layout_group);
        shape_group = v.findViewById(R.id.fr2_shape_group);
        icon_size_seek = v.findViewById(R.id.fr2_icon_size_seek);
        grid_size_seek = v.findViewById(R.id.fr2_grid_size_seek);
        app_size_seek = v.findViewById(R.id.fr2_app_size_seek);
        icon_size_text = v.findViewById(R.id.fr2_icon_size_text);
        grid_size_text = v.findViewById(R.id.fr2_grid_size_text);
        app_size_text = v.findViewById(R.id.fr2_app_size_text);

        // Current values first, listeners after, so setting them up stores nothing.
        if (Constants.getHomeLayoutString(context).equalsIgnoreCase("circle")) {
            layout_group.check(R.id.fr2_layout_circle);
        } else {
            layout_group.check(R.id.fr2_layout_honey);
        }
        // The stored shape type is used as an index, so it must be 0 to 3.
        shape_group.check(shapeIds[Constants.getAdaptiveShapeType(context)]);
        // Icon size 0.5..1.5 and grid size 0.6..1.2 in steps of 0.1; app size 10..25 %.
        icon_size_seek.setProgress(Math.round((Constants.iconScaleSize(context) - 0.5f) * 10));
        grid_size_seek.setProgress(Math.round((Constants.homeContainerSize(context) - 0.6f) * 10));
        app_size_seek.setProgress(Constants.getHomeAppSize(context) - 10);
        setLabels();

        layout_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the circle id is tested; any other checked id stores "Honey Comb".
                if (checkedId == R.id.fr2_layout_circle) {
                    Constants.setHomeLayoutString(context, "Circle");
                } else {
                    Constants.setHomeLayoutString(context, "Honey Comb");
                }
                MyBroadcast.loadHomeIcon(context);
            }
        });

        shape_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The array index is the stored type; if no id matches, nothing is saved but both
                // refreshes still go out.
                for (int i = 0; i < shapeIds.length; i++) {
                    if (shapeIds[i] == checkedId) {
                        Constants.setAdaptiveShapeType(context, i);
                    }
                }
                MyBroadcast.loadHomeIcon(context);
                // Category pages are reloaded as well as the home icons.
                MyBroadcast.reloadCategoryCurrentPage(context);
            }
        });

        icon_size_seek.setOnSeekBarChangeListener(seekListener);
        grid_size_seek.setOnSeekBarChangeListener(seekListener);
        app_size_seek.setOnSeekBarChangeListener(seekListener);

        return v;
    }

    /**
     * One listener serves all three bars and tells them apart by comparing object references.
     * fromUser is ignored, so a setProgress made after this is attached also saves.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == icon_size_seek) {
                // Progress 7 stores 0.5 + 0.7 = 1.2.
                Constants.setIconScaleSize(context, 0.5f + progress / 10f);
                MyBroadcast.loadHomeIcon(context);
            } else if (seekBar == grid_size_seek) {
                Constants.setHomeContainerSize(context, 0.6f + progress / 10f);
                // The grid size is applied by calling HomeContainer directly rather than through a
                // broadcast.
                HomeContainer.homeContainerSize(context);
            } else if (seekBar == app_size_seek) {
                // The app size is read by the category pages.
                Constants.setHomeAppSize(context, 10 + progress);
                MyBroadcast.reloadCategoryCurrentPage(context);
            }
            // Captions re-read the stored values, so they show what was actually saved.
            setLabels();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    void setLabels() {
        // Locale.US keeps the decimal point as '.', e.g. "1.2", whatever the device locale.
        icon_size_text.setText(getString(R.string.fr2_icon_size) + ": " + String.format(Locale.US, "%.1f", Constants.iconScaleSize(context)));
        grid_size_text.setText(getString(R.string.fr2_grid_size) + ": " + String.format(Locale.US, "%.1f", Constants.homeContainerSize(context)));
        app_size_text.setText(getString(R.string.fr2_app_size) + ": " + Constants.getHomeAppSize(context));
    }

    /**
     * Recursive: every TextView below viewGroup, including buttons and radio buttons, since they
     * extend TextView, gets the typeface.
     */
    void setFonts(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                setFonts((ViewGroup) child);
            }
        }
    }
}
