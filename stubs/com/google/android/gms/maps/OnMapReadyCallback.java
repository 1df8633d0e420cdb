/*
 * Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback (the map renderer is
 * served only with Google Play services, which these machines lack). Written from its callers.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
