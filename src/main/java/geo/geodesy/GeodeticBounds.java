package geo.geodesy;

/**
 * Fields stay null and 0 until a caller sets them.
 */
public final class GeodeticBounds {
    public double maxHeight;
    public GeodeticPoint maxPoint;
    public double minHeight;
    public GeodeticPoint minPoint;

    public GeodeticBounds() {
        super();
    }
}
