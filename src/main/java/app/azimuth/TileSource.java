package app.azimuth;

/**
 * A tile server: URL template (zoom, x, y, then variant), HTML attribution, zoom range and the
 * optional token sent with each tile.
 */
public class TileSource {
    public String urlTemplate;
    public String attribution;
    public int minZoom;
    public int maxZoom;
    public String tokenType;
    public String accessToken;
    public String variant;

    public TileSource(String urlTemplate, String attribution, int minZoom, int maxZoom) {
        this.urlTemplate = urlTemplate;
        this.attribution = attribution;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }
}
