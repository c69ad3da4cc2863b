// Stand-in for Google Play services' PlacesOptions (the real library is not served here).
package com.google.android.gms.location.places;

/** Options for the Places clients; the stand-in has none. */
public class PlacesOptions {
}
