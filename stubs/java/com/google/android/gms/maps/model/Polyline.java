/* Stand-in for the Google Maps SDK's Polyline: the line's state, nothing drawn. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private List<LatLng> points;
    private float width;
    private int color;
    private boolean visible;

    /**
     * Geodesic and z-index set in the options are dropped here, while the SDK's Polyline keeps
     * both and can return them.
     */
    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
        visible = options.isVisible();
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
}
