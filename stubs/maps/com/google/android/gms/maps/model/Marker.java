/*
 * Stand-in for Google Maps (a renderer, not rebuilt here): only the members that MapFragment calls.
 * It draws nothing; it keeps what it is given so that a run can see it.
 */
package com.google.android.gms.maps.model;

/**
 * Fixes position, title and snippet from its options when it is built; unlike Google Maps, this
 * Marker has no setters to move or relabel it.
 */
public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
