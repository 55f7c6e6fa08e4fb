package app.geo2;

import com.google.android.gms.maps.model.LatLng;

/**
 * A position and its altitude in metres (null until known).
 */
public class AltitudePoint {
    public LatLng position;
    public Double altitude;

    public AltitudePoint(LatLng position) {
        this.position = position;
    }
}
