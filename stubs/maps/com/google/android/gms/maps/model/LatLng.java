/*
 * Stand-in for Google Maps (a renderer, not rebuilt here): only the members that MapFragment calls.
 * It draws nothing; it keeps what it is given so that a run can see it.
 */
package com.google.android.gms.maps.model;

/**
 * Keeps latitude and longitude as given, unlike Google Maps, whose LatLng clamps latitude to ±90
 * and wraps longitude.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
