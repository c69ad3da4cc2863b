// Stand-in for Google Play services' Api (the real library is not served here).
package com.google.android.gms.common.api;

/** Names one API that a GoogleApiClient can be built with. */
public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
