/*
 * Computes apparent sidereal time in degrees for one Julian date: a mean value from a polynomial
 * in time since J2000 (2451545.0), plus nutation times the cosine of obliquity from an Ecliptic
 * built on the same date. Each result is computed once and cached behind its flag.
 */
package app.astro;

public class SiderealTime {
    public JulianDate julianDay;
    public double meanSidereal;
    public double apparentSidereal;
    public boolean meanStale = true;
    public boolean dirty = true;
    public Ecliptic ecliptic;

    public SiderealTime(JulianDate julianDate) {
        this.meanStale = true;
        this.dirty = true;
        this.julianDay = julianDate;
        this.ecliptic = new Ecliptic(julianDate);
    }

    public double getApparentSidereal() {
        if (this.dirty) {
            if (this.meanStale) {
                double d = this.julianDay.julianDay - 2451545.0d;
                double t = d / 36525.0d;
                // d counts days and t Julian centuries from J2000; normalizeDegrees wraps the sum.
                this.meanSidereal = MathUtil.normalizeDegrees((d * 360.98564736629d) + 280.46061837d + (0.000387933d * Math.pow(t, 2.0d)) + ((-Math.pow(t, 3.0d)) / 3.871E7d));
                this.meanStale = false;
            }
            double mean = this.meanSidereal;
            double nutation = this.ecliptic.getNutationInLongitude();
            double obliquity = this.ecliptic.getObliquity();
            this.apparentSidereal = mean + (nutation * Math.cos(0.017453292519943295 * obliquity));
            this.dirty = false;
        }
        return this.apparentSidereal;
    }
}
