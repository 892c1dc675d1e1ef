/*
 * Stand-in for Google Maps (a renderer, not rebuilt here): only the members that MapFragment calls.
 * It draws nothing; it keeps what it is given so that a run can see it.
 */
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLngBounds cameraBounds;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        // Logs each marker, which the real map does not do.
        Log.i("GoogleMap", "marker at " + marker.getPosition() + ": " + marker.getTitle());
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /**
     * Applies the bounds at once, unlike Maps, which animates the camera over time.
     */
    public void animateCamera(CameraUpdate update) {
        cameraBounds = update.bounds;
        Log.i("GoogleMap", "camera to " + update.bounds);
    }

    /** Stand-in only: the markers added so far. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** Stand-in only: the bounds the camera last moved to, or null. */
    public LatLngBounds getCameraBounds() {
        return cameraBounds;
    }
}
