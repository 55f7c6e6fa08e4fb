/* Stand-in for the Google Maps SDK's CameraUpdateFactory (Web Mercator, 256 px tiles). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Each update is worked out only when applied to a GoogleMap, and the fitted zoom (log2 of the
 * scale) is not clamped, whereas the SDK keeps the camera within the map's minimum and maximum
 * zoom.
 */
public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(m -> new CameraPosition(latLng, zoom, m.getCameraPosition().tilt, m.getCameraPosition().bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(m -> position);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(m -> {
            if (0 == m.width || 0 == m.height) throw new IllegalStateException("Map size can't be 0.");
            return fit(bounds, m.width, m.height, padding);
        });
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(m -> fit(bounds, width, height, padding));
    }

    private static CameraPosition fit(LatLngBounds b, int width, int height, int padding) {
        double x1 = Projection.worldX(b.southwest.longitude), x2 = Projection.worldX(b.northeast.longitude);
        if (x2 < x1) x2 += 256;
        double y1 = Projection.worldY(b.northeast.latitude), y2 = Projection.worldY(b.southwest.latitude);
        double scale = Math.min((width - 2 * padding) / (x2 - x1), (height - 2 * padding) / (y2 - y1));
        return new CameraPosition(Projection.toLatLng((x1 + x2) / 2, (y1 + y2) / 2), (float) (Math.log(scale) / Math.log(2)), 0f, 0f);
    }
}
