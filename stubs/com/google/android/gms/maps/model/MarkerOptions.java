/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions (the map renderer is
 * served only with Google Play services, which these machines lack). Written from its callers:
 * position, title and snippet of a marker to add.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
