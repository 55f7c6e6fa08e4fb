/*
 * Pairs a point with a height; toCartesian fills Earth-centred x, y, z for a given ellipsoid,
 * which stay 0 until then and are overwritten by each call. equals needs equal heights and, since
 * GeodeticPoint has no equals of its own, the same point object.
 */
package geo.geodesy;

public class GeodeticPosition {
    public double height;
    public GeodeticPoint point;
    public double x;
    public double y;
    public double z;

    public GeodeticPosition(GeodeticPoint point, double height) {
        super();
        this.point = null;
        this.height = 0;
        this.x = 0;
        this.y = 0;
        this.z = 0;
        this.point = point;
        this.height = height;
    }

    public void toCartesian(Ellipsoid ellipsoid) {
        double flattening = ellipsoid.flattening;
        double sinLatitude = Math.sin(this.point.latitude.toRadians());
        // e² = (2 - f)f, and a divided by this W is the prime vertical radius N.
        double denominator = Math.sqrt(1.0 - (2.0 - flattening) * flattening * sinLatitude * sinLatitude);
        double primeVerticalRadius = ellipsoid.semiMajorAxis / denominator;
        double elevation = this.height;
        this.x = Math.cos(this.point.latitude.toRadians()) * (primeVerticalRadius + elevation);
        // x briefly holds the distance from the polar axis, so y must be taken before x is
        // overwritten.
        double planeDistance = this.x;
        this.y = Math.sin(this.point.longitude.toRadians()) * planeDistance;
        this.x = Math.cos(this.point.longitude.toRadians()) * this.x;
        this.z = sinLatitude * ((1.0 - flattening) * (1.0 - flattening) * primeVerticalRadius + elevation);
    }

    @Override
    public boolean equals(Object other) {
        boolean result = ((GeodeticPosition)other) != null && ((GeodeticPosition)other).height == this.height && this.point.equals(((GeodeticPosition)other).point) ? true : false;
        return result;
    }
}
