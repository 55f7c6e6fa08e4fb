package app.astro;

/**
 * Nutation in longitude and the true obliquity of the ecliptic, in degrees (Meeus, Astronomical
 * Algorithms, ch. 22: the abridged nutation, 0.5" in Δψ, and the IAU mean obliquity, eq. 22.2).
 */
public class Ecliptic {
    public final double nutationInLongitude;
    public final double obliquity;

    public Ecliptic(JulianDate julianDate) {
        double t = (julianDate.julianDay - 2451545.0) / 36525.0;
        double omega = Math.toRadians(125.04452 - 1934.136261 * t);
        double sunLongitude = Math.toRadians(280.4665 + 36000.7698 * t);
        double moonLongitude = Math.toRadians(218.3165 + 481267.8813 * t);
        nutationInLongitude = (-17.20 * Math.sin(omega) - 1.32 * Math.sin(2 * sunLongitude)
                - 0.23 * Math.sin(2 * moonLongitude) + 0.21 * Math.sin(2 * omega)) / 3600.0;
        double nutationInObliquity = 9.20 * Math.cos(omega) + 0.57 * Math.cos(2 * sunLongitude)
                + 0.10 * Math.cos(2 * moonLongitude) - 0.09 * Math.cos(2 * omega);
        obliquity = 23.0 + 26.0 / 60 + (21.448 - 46.8150 * t - 0.00059 * t * t + 0.001813 * t * t * t
                + nutationInObliquity) / 3600.0;
    }

    public double getNutationInLongitude() {
        return nutationInLongitude;
    }

    public double getObliquity() {
        return obliquity;
    }
}
