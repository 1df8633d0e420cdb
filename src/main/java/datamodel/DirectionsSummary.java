/*
 * Holds one set of route directions: an encoded overview polyline, the south-west and north-east
 * corners of its bounding box as LatLng, and its list of legs. It has no logic, and each setter
 * stores the given reference as it is, null included.
 */
package datamodel;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class DirectionsSummary {
    private String encodedOverviewPolyline;
    private LatLng swBounds;
    private LatLng neBounds;
    private List<Leg> legs;

    public String getEncodedOverviewPolyline() {
        return encodedOverviewPolyline;
    }

    public void setEncodedOverviewPolyline(String encodedOverviewPolyline) {
        this.encodedOverviewPolyline = encodedOverviewPolyline;
    }

    public LatLng getSwBounds() {
        return swBounds;
    }

    public void setSwBounds(LatLng swBounds) {
        this.swBounds = swBounds;
    }

    public LatLng getNeBounds() {
        return neBounds;
    }

    public void setNeBounds(LatLng neBounds) {
        this.neBounds = neBounds;
    }

    public List<Leg> getLegs() {
        return legs;
    }

    public void setLegs(List<Leg> legs) {
        this.legs = legs;
    }
}
