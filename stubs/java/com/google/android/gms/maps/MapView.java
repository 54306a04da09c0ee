// Stand-in for the Maps SDK's MapView: a plain tinted box whose taps become map clicks at a linearly projected LatLng.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFFC8E6C9);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFC8E6C9);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.onMapClickListener != null) {
            // One tile of 256 px spans 360 degrees at zoom 0; each zoom level halves that.
            double degreesPerPixel = 360 / (256 * Math.pow(2, map.cameraZoom));
            double lat = map.cameraTarget.latitude - (event.getY() - getHeight() / 2f) * degreesPerPixel;
            double lng = map.cameraTarget.longitude + (event.getX() - getWidth() / 2f) * degreesPerPixel;
            map.onMapClickListener.onMapClick(new LatLng(Math.max(-90, Math.min(90, lat)), lng));
        }
        return true;
    }
}
