// Stand-in for the Maps SDK's UiSettings: the map stand-in draws no buttons.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
