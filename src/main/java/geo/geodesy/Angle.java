/*
 * Stores an angle as decimal degrees, built from degrees-minutes-seconds, plain degrees or
 * radians; the shared constants and the public degrees field are mutable, so edits reach every
 * holder.
 */
package geo.geodesy;

public class Angle {
    public static final Angle HALF_TURN;
    public static final Angle ZERO;
    public double degrees;

    static {
        HALF_TURN = Angle.fromDegrees(180.0);
        ZERO = Angle.fromDegrees(0.0);
    }

    // Degrees, minutes and seconds; the sign of the degrees applies to the whole value.
    public Angle(double degrees, double minutes, double seconds) {
        super();
        this.degrees = minutes / 60.0 + seconds / 3600.0;
        minutes = this.degrees;
        // Example: (-12, 30, 0) gives a fraction of 0.5 and -12.5 degrees; (12, 30, 0) gives 12.5.
        this.degrees = degrees < 0 ? degrees - minutes : degrees + minutes;
    }

    public static Angle fromDegrees(double degrees) {
        return new Angle(degrees, 0.0, 0.0);
    }

    public static Angle fromRadians(double radians) {
        return new Angle(radians / (Math.PI / 180), 0.0, 0.0);
    }

    public double toRadians() {
        return this.degrees * Math.PI / 180.0;
    }
}
