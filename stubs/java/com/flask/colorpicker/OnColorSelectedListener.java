// Stand-in for the flask colour picker's OnColorSelectedListener: told of a colour picked with a tap.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
