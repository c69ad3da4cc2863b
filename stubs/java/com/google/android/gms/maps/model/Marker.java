// Stand-in for Google Play services' Marker (the real maps library is not served here).
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker shown on a map until remove() is called. */
public final class Marker {
    private final LatLng position;
    private final List<Marker> shownOn;

    /** shownOn is the map's list of shown markers; remove() takes this marker out of it. */
    public Marker(LatLng position, List<Marker> shownOn) {
        this.position = position;
        this.shownOn = shownOn;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Takes the marker off the map; doing it again does nothing. */
    public void remove() {
        shownOn.remove(this);
    }
}
