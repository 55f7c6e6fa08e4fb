package geo.geodesy;

public class GeodeticCurve {
    public Angle azimuth;
    public double chordLength;
    public GeodeticDistance distanceResult;
    public double eastElevation;
    public Angle forwardTilt;
    public double northElevation;
    public Angle reverseTilt;

    public GeodeticCurve(GeodeticDistance distanceResult, double northElevation, double eastElevation, double radius) {
        super();
        double distance = distanceResult.distance;
        this.distanceResult = distanceResult;
        this.northElevation = northElevation;
        this.eastElevation = eastElevation;
        // The straight line combines height change and distance: Δh 4000 and s 3000 give 5000.
        this.chordLength = Math.sqrt(this.northElevation * this.northElevation + distance * distance);
        // Measured from the vertical; an offset larger than the chord makes asin NaN.
        this.forwardTilt = Angle.fromRadians(1.5707963267948966 - Math.asin(this.eastElevation / this.chordLength));
        // The forward tilt is reduced by s/(14R) radians; s of 98 km with R of 7000 km removes
        // 0.001 rad.
        this.reverseTilt = Angle.fromRadians(this.forwardTilt.toRadians() - this.distanceResult.distance / radius / 2.0 / 7.0);
    }

    public Angle getAzimuth() {
        return this.distanceResult.azimuth;
    }
}
