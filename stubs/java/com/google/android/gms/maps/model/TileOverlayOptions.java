/* Stand-in for the Google Maps SDK's TileOverlayOptions. */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    private TileProvider tileProvider;
    private boolean visible = true;
    private float transparency;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) { this.tileProvider = tileProvider; return this; }
    public TileOverlayOptions visible(boolean visible) { this.visible = visible; return this; }
    /**
     * Any value is stored here; the SDK throws IllegalArgumentException for a transparency outside
     * 0 to 1.
     */
    public TileOverlayOptions transparency(float transparency) { this.transparency = transparency; return this; }

    public TileProvider getTileProvider() { return tileProvider; }
    public boolean isVisible() { return visible; }
    public float getTransparency() { return transparency; }
}
