// Stand-in for the material colour picker dialog's ColorPickerCallback: told of the colour chosen with OK.
package com.pes.androidmaterialcolorpickerdialog;

public interface ColorPickerCallback {
    void onColorChosen(int color);
}
