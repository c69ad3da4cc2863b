// Stand-in for Google Play services' Place (the real library is not served here).
package com.google.android.gms.location.places;

/** A picked place. */
public interface Place {
    CharSequence getAddress();
}
