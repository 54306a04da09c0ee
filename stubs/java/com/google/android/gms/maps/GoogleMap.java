// Stand-in for the Maps SDK's GoogleMap: keeps its markers and camera, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers and camera in fields and draws nothing; setMyLocationEnabled does nothing here,
 * even without the location permission the Maps SDK demands.
 */
public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    LatLng cameraTarget = new LatLng(0, 0);
    float cameraZoom = 2;
    OnMapClickListener onMapClickListener;

    GoogleMap() {
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // The stand-in draws no location dot.
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }
}
