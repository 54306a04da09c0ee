// Stand-in for the flask colour picker's OnColorChangedListener: told of each colour while choosing.
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
