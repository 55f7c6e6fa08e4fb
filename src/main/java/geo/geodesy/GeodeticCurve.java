/*
 * Turns a geodesic result plus height data into straight-line geometry: the chord combines surface
 * distance and height difference, and the tilts are angles from the vertical, all computed once in
 * the constructor.
 */
package geo.geodesy;

public class GeodeticCurve {
    public Angle azimuth;
    public double chordLength;
    public GeodeticDistance distanceResult;
    public double verticalOffset;
    public Angle forwardTilt;
    public double heightDifference;
    public Angle reverseTilt;

    public GeodeticCurve(GeodeticDistance distanceResult, double heightDifference, double verticalOffset, double radius) {
        super();
        double distance = distanceResult.distance;
        this.distanceResult = distanceResult;
        this.heightDifference = heightDifference;
        this.verticalOffset = verticalOffset;
        this.chordLength = Math.sqrt(this.heightDifference * this.heightDifference + distance * distance);
        // A verticalOffset of 0 gives 90°; zero distance and height difference give 0/0, so NaN.
        this.forwardTilt = Angle.fromRadians(1.5707963267948966 - Math.asin(this.verticalOffset / this.chordLength));
        this.reverseTilt = Angle.fromRadians(this.forwardTilt.toRadians() - this.distanceResult.distance / radius / 2.0 / 7.0);
    }

    public Angle getAzimuth() {
        return this.distanceResult.azimuth;
    }
}
