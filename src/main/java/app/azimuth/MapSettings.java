/*
 * Plain holder pairing a map and its context with a camera position, zoom and ground overlay;
 * position and zoom start null, and nothing here fills them.
 */
package app.azimuth;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;

public class MapSettings {
    public MapSettings(GoogleMap map, Context context) {
        this.map = map;
        this.context = context;
    }
    public Context context;
    public GoogleMap map;
    public LatLng position = null;
    public Double zoom = null;
    public GroundOverlay overlay;
}
