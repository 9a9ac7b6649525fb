// Working replacement for the colorpicker library: told when a colour swatch is tapped.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
