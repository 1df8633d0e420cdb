/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (the map renderer is
 * served only with Google Play services, which these machines lack). Written from its callers.
 * A box is shown from its centre at the largest zoom whose 256-pixel world width still holds the
 * box's wider side; there is no screen here, so the padding is not applied.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom, 0f, 0f));
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double span = Math.max(lngSpan, 2 * Math.abs(bounds.northeast.latitude - bounds.southwest.latitude));
        float zoom = span <= 0 ? 21f : (float) Math.max(0, Math.min(21, Math.floor(Math.log(360 / span) / Math.log(2))));
        return new CameraUpdate(new CameraPosition(bounds.getCenter(), zoom, 0f, 0f));
    }
}
