package com.special.ResideMenuDemo;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * Reads the last known position from the platform LocationManager, GPS first and network second.
 * It does not listen for updates; each getLocation call reads the providers again.
 */
public class GPSTracker {

    private static final String TAG = "GPSTracker";

    private final Context mContext;
    private LocationManager locationManager;
    private Location location;

    public boolean isGPSEnabled = false;
    public boolean isNetworkEnabled = false;

    private boolean canGetLocation = false;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        mContext = context;
        getLocation();
    }

    /**
     * Refreshes the provider state and the last known position. Returns null when no provider is
     * on, the permission is missing or no position is known.
     */
    public Location getLocation() {
        canGetLocation = false;
        location = null;
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                isGPSEnabled = false;
                isNetworkEnabled = false;
                return null;
            }

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (isGPSEnabled) {
                location = lastKnown(LocationManager.GPS_PROVIDER);
            }
            if (location == null && isNetworkEnabled) {
                location = lastKnown(LocationManager.NETWORK_PROVIDER);
            }

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                canGetLocation = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "getLocation failed", e);
        }
        return location;
    }

    private Location lastKnown(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            // location permission not granted
            Log.w(TAG, "no permission for " + provider);
            return null;
        }
    }

    /**
     * True when a provider is on and a position was found by the last lookup.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

}
