/* Stand-in for the Google Maps SDK's Projection: Web Mercator screen <-> LatLng for the camera it was made for. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double worldX(double longitude) { return (longitude + 180) / 360 * 256; }

    static double worldY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256;
    }

    static LatLng toLatLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - y / 128)))), x / 256 * 360 - 180);
    }

    // World coordinates (zoom 0, longitude not wrapped) of a screen point, turned by the bearing
    private double[] world(double px, double py) {
        // Tilt is ignored, so screen points map as for a flat, top-down view; the SDK's projection
        // follows the tilted camera.
        double scale = Math.pow(2, camera.zoom), r = Math.toRadians(camera.bearing);
        double dx = px - width / 2.0, dy = py - height / 2.0;
        return new double[] { worldX(camera.target.longitude) + (dx * Math.cos(r) - dy * Math.sin(r)) / scale,
                worldY(camera.target.latitude) + (dx * Math.sin(r) + dy * Math.cos(r)) / scale };
    }

    public LatLng fromScreenLocation(Point point) {
        double[] w = world(point.x, point.y);
        return toLatLng(w[0], w[1]);
    }

    public VisibleRegion getVisibleRegion() {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int[] c : new int[][] { {0, 0}, {width, 0}, {0, height}, {width, height} }) {
            double[] w = world(c[0], c[1]);
            minX = Math.min(minX, w[0]); maxX = Math.max(maxX, w[0]);
            minY = Math.min(minY, w[1]); maxY = Math.max(maxY, w[1]);
        }
        maxX = Math.min(maxX, minX + 255.999999);
        return new VisibleRegion(new LatLngBounds(toLatLng(minX, maxY), toLatLng(maxX, minY)));
    }
}
