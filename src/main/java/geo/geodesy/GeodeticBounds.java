/*
 * Mutable holder for two points, a bearing and a distance; computes nothing.
 */
package geo.geodesy;

public final class GeodeticBounds {
    public double bearing;
    public GeodeticPoint endPoint;
    public double distanceKm;
    public GeodeticPoint startPoint;

    public GeodeticBounds() {
        super();
    }
}
