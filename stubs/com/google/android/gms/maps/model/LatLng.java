/*
 * Stand-in for play-services-maps' LatLng (not served): a point in degrees, for the old Places API stand-in.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude, longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
