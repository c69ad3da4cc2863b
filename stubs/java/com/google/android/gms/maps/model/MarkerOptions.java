// Stand-in for Google Play services' MarkerOptions (the real maps library is not served here).
package com.google.android.gms.maps.model;

/** What a new marker looks like and where it goes. */
public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
