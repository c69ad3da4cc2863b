package com.special.ResideMenuDemo;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: the device's geocoder answer for every Geocoder the app makes (Robolectric's
 * answers nothing for those). Tests set the answer.
 */
@Implements(Geocoder.class)
public class ShadowGeocoderAnswer {

    static List<Address> answer = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return answer;
    }
}
