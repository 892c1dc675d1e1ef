/*
 * Stand-in for Google Maps (a renderer, not rebuilt here): only the members that MapFragment calls.
 * It draws nothing; it keeps what it is given so that a run can see it.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty, unlike Maps, where these lifecycle calls drive the view.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /**
     * Always returns the same map and never null, while the real getMap can return null.
     */
    public GoogleMap getMap() {
        return map;
    }
}
