/* Stand-in for the Google Maps SDK's Marker: the pin's state, nothing drawn. */
package com.google.android.gms.maps.model;

/**
 * Built directly from MarkerOptions, unlike the SDK's Marker, which comes from
 * GoogleMap.addMarker; its title is fixed, whereas the SDK offers setTitle.
 */
public final class Marker {
    private LatLng position;
    private final String title;
    private String snippet;
    private boolean draggable, visible = true, infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        draggable = options.isDraggable();
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; if (!visible) infoWindowShown = false; }
    public boolean isDraggable() { return draggable; }
    public void setDraggable(boolean draggable) { this.draggable = draggable; }
    public void showInfoWindow() { infoWindowShown = visible; }
    public void hideInfoWindow() { infoWindowShown = false; }
    public boolean isInfoWindowShown() { return infoWindowShown; }
}
