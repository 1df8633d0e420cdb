/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.PolylineOptions (the map renderer is
 * served only with Google Play services, which these machines lack). Written from its callers: the
 * points of a line to draw, which can be read back.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
