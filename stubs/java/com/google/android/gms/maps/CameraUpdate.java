/* Stand-in for the Google Maps SDK's CameraUpdate: the camera position it gives a map. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.Function;

public final class CameraUpdate {
    private final Function<GoogleMap, CameraPosition> move;

    CameraUpdate(Function<GoogleMap, CameraPosition> move) { this.move = move; }

    CameraPosition apply(GoogleMap map) { return move.apply(map); }
}
