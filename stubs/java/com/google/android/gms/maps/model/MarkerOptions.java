/* Stand-in for the Google Maps SDK's MarkerOptions. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title, snippet;
    private boolean draggable;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f, anchorV = 1f;

    /**
     * A null position is stored as given; the SDK throws IllegalArgumentException when position is
     * null.
     */
    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }
    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public boolean isDraggable() { return draggable; }
    public BitmapDescriptor getIcon() { return icon; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
}
