/*
 * Stand-in for Google Maps (a renderer, not rebuilt here): only the members that MapFragment calls.
 * It draws nothing; it keeps what it is given so that a run can see it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /**
     * Unlike the real class, this one exposes its bounds to the package.
     */
    final LatLngBounds bounds;

    CameraUpdate(LatLngBounds bounds) {
        this.bounds = bounds;
    }
}
