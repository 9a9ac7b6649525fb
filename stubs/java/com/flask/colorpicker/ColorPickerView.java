// Working replacement for the colorpicker library: the dialog's content, a grid of round swatches (the initial
// colour, then `density` hues around the colour wheel) with an optional preview bar of the selected colour.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private final Integer[] allColors;
    private int selectedColor;

    public ColorPickerView(Context context, int initialColor, int density, boolean showColorPreview,
                           OnColorSelectedListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(dp(16), dp(16), dp(16), 0);
        selectedColor = initialColor;
        allColors = new Integer[density + 1];
        allColors[0] = initialColor;
        for (int i = 0; i < density; i++) {
            allColors[i + 1] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
        }

        View preview = new View(context);
        preview.setBackgroundColor(initialColor);
        if (showColorPreview) {
            addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, dp(32)));
        }

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(6);
        addView(grid);
        for (int i = 0; i < allColors.length; i++) {
            final int index = i;
            View swatch = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(allColors[i]);
            shape.setStroke(dp(i == 0 ? 3 : 1), i == 0 ? Color.WHITE : Color.GRAY);
            swatch.setBackground(shape);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = dp(40);
            params.height = dp(40);
            params.setMargins(dp(4), dp(4), dp(4), dp(4));
            swatch.setOnClickListener(v -> {
                selectedColor = allColors[index];
                preview.setBackgroundColor(selectedColor);
                for (int j = 0; j < grid.getChildCount(); j++) {
                    ((GradientDrawable) grid.getChildAt(j).getBackground()).setStroke(dp(j == index ? 3 : 1), j == index ? Color.WHITE : Color.GRAY);
                }
                listener.onColorSelected(selectedColor);
            });
            grid.addView(swatch, params);
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public Integer[] getAllColors() {
        return allColors;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
