// Stand-in for Google Play services' PlaceAutocomplete (the real picker UI is not served here).
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;

public final class PlaceAutocomplete {

    private PlaceAutocomplete() {
    }

    /**
     * The place described by the intent's "address" string extra; a missing extra (or a null
     * intent) reads as "".
     */
    public static Place getPlace(Context context, Intent intent) {
        final String address = extra(intent, "address");
        return new Place() {
            @Override
            public CharSequence getAddress() {
                return address;
            }
        };
    }

    private static String extra(Intent intent, String key) {
        String value = intent == null ? null : intent.getStringExtra(key);
        return value == null ? "" : value;
    }
}
