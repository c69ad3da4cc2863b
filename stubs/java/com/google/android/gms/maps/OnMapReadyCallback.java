// Stand-in for Google Play services' OnMapReadyCallback (the real maps library is not served here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
