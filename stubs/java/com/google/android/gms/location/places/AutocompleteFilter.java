// Stand-in for Google Play services' AutocompleteFilter (the real library is not served here).
package com.google.android.gms.location.places;

/** Narrows autocomplete results; the stand-in client does not use it. */
public class AutocompleteFilter {
}
