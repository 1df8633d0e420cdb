/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.LatLngBounds (the map renderer is
 * served only with Google Play services, which these machines lack). Written from its callers: the
 * box between a south-west and a north-east corner.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** The middle of the box (across the 180th meridian when the box spans it). */
    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2;
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (east < west) {
            east += 360;
        }
        double lng = (west + east) / 2;
        return new LatLng(lat, lng > 180 ? lng - 360 : lng);
    }
}
