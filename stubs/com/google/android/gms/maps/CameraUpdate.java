/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (the map renderer is served
 * only with Google Play services, which these machines lack). Made by CameraUpdateFactory and
 * given to GoogleMap.moveCamera: the camera position it moves to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
