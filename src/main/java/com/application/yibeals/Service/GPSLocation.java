/*
 * Listens to the GPS provider and copies each fix into two static fields that other code reads,
 * such as Sell_Product_Fragment when posting.
 */
package com.application.yibeals.Service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Keeps currentLatitude and currentLongitude at the device's current position once
 * startLocationUpdates has run with the location permission granted.
 */
public class GPSLocation implements LocationListener {
    /**
     * Static, so every instance writes the same pair; both stay 0 until the first fix.
     */
    public static double currentLatitude = 0;
    public static double currentLongitude = 0;
    private LocationManager locationManager;

    public GPSLocation(Context ctx) {
        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Callers must hold fine-location permission before calling, as Yibeal_main_nav_screen checks.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        Location lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // The last known fix, when there is one, sets the fields at once instead of waiting for
        // the first update.
        if (lastKnown != null) {
            onLocationChanged(lastKnown);
        }
        // Updates come at most every 10000 ms and only after a move of 10 metres.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
