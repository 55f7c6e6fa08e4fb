/* Stand-in for the Google Maps SDK's TileOverlay: an overlay on the map's list until removed; tiles are not fetched. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final TileOverlayOptions options;
    private final List<TileOverlay> owner;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void remove() { owner.remove(this); }
    public boolean isVisible() { return options.isVisible() && owner.contains(this); }
    public float getTransparency() { return options.getTransparency(); }
}
