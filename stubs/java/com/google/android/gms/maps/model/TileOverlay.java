/* Stand-in for the Google Maps SDK's TileOverlay: an overlay on the map's list until removed; tiles are not fetched. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final TileOverlayOptions options;
    private final List<TileOverlay> owner;
    private float transparency;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
        this.options = options;
        this.owner = owner;
        this.transparency = options.getTransparency();
    }

    public void remove() { owner.remove(this); }
    public boolean isVisible() { return options.isVisible() && owner.contains(this); }
    public float getTransparency() { return transparency; }
    public void setTransparency(float transparency) { this.transparency = transparency; }
    /** What the renderer asks for tiles. */
    public TileProvider getTileProvider() { return options.getTileProvider(); }
}
