package geo.geodesy;

public class GeodeticDistance {
    public final Angle azimuth;
    public final double distance;

    // The reverse azimuth is accepted but not kept.
    public GeodeticDistance(double distance, Angle azimuth, Angle reverseAzimuth) {
        super();
        this.distance = distance;
        // This is the forward azimuth; from solveInverse it lies in [0, 360) degrees.
        this.azimuth = azimuth;
    }
}
