/*
 * Stand-in for Google Maps (a renderer, not rebuilt here): only the members that MapFragment calls.
 * It draws nothing; it keeps what it is given so that a run can see it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** The padding only matters to a real renderer. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Padding is ignored here, unlike Maps, which insets the bounds by it.
        return new CameraUpdate(bounds);
    }
}
