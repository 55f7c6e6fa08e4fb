/* Stand-in for the Google Maps SDK's LatLngBounds (may cross the 180th meridian). */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude (" + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        double w = southwest.longitude, e = northeast.longitude, x = point.longitude;
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && (w <= e ? (w <= x && x <= e) : (w <= x || x <= e));
    }
}
