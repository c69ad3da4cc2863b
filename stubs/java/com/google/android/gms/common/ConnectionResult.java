// Stand-in for Google Play services' ConnectionResult (the real library is not served here).
package com.google.android.gms.common;

/** Result codes of a Play services connection; only success happens with this stand-in. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
