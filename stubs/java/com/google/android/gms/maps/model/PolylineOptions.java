/* Stand-in for the Google Maps SDK's PolylineOptions. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float width = 10f, zIndex;
    private int color = 0xff000000;
    private boolean visible = true, geodesic;

    public PolylineOptions add(LatLng... points) { this.points.addAll(Arrays.asList(points)); return this; }
    public PolylineOptions width(float width) { this.width = width; return this; }
    public PolylineOptions color(int color) { this.color = color; return this; }
    public PolylineOptions visible(boolean visible) { this.visible = visible; return this; }
    public PolylineOptions geodesic(boolean geodesic) { this.geodesic = geodesic; return this; }
    public PolylineOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }

    public List<LatLng> getPoints() { return points; }
    public float getWidth() { return width; }
    public int getColor() { return color; }
    public boolean isVisible() { return visible; }
    public boolean isGeodesic() { return geodesic; }
    public float getZIndex() { return zIndex; }
}
