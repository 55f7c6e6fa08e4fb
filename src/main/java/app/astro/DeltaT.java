/*
 * Computes ΔT once, in the constructor, by choosing one polynomial from the mid-year value and
 * evaluating it. The result is fixed in seconds, and Ephemeris.calculate divides it by 86400 to
 * move its Julian day from UT to TT.
 */
package app.astro;

/**
 * ΔT = TT − UT in seconds for a year, from the Espenak–Meeus polynomials (NASA, 2006).
 */
public class DeltaT {
    public final double seconds;

    public DeltaT(int year) {
        // Evaluates at mid-year: year 2024 gives y = 2024.5, which takes the y < 2050 branch with
        // t = 24.5, so the result is 62.92 + 7.893 + 3.355 ≈ 74.17 s.
        double y = year + 0.5;
        double t;
        if (y < 1860) {
            double u = (y - 1820) / 100;
            seconds = -20 + 32 * u * u;
        } else if (y < 1900) {
            t = y - 1860;
            seconds = 7.62 + 0.5737 * t - 0.251754 * t * t + 0.01680668 * t * t * t
                    - 0.0004473624 * Math.pow(t, 4) + Math.pow(t, 5) / 233174;
        } else if (y < 1920) {
            t = y - 1900;
            seconds = -2.79 + 1.494119 * t - 0.0598939 * t * t + 0.0061966 * t * t * t - 0.000197 * Math.pow(t, 4);
        } else if (y < 1941) {
            t = y - 1920;
            seconds = 21.20 + 0.84493 * t - 0.0761 * t * t + 0.0020936 * t * t * t;
        } else if (y < 1961) {
            t = y - 1950;
            seconds = 29.07 + 0.407 * t - t * t / 233 + t * t * t / 2547;
        } else if (y < 1986) {
            t = y - 1975;
            seconds = 45.45 + 1.067 * t - t * t / 260 - t * t * t / 718;
        } else if (y < 2005) {
            t = y - 2000;
            seconds = 63.86 + 0.3345 * t - 0.060374 * t * t + 0.0017275 * t * t * t
                    + 0.000651814 * Math.pow(t, 4) + 0.00002373599 * Math.pow(t, 5);
        } else if (y < 2050) {
            t = y - 2000;
            seconds = 62.92 + 0.32217 * t + 0.005589 * t * t;
        } else {
            double u = (y - 1820) / 100;
            // From 2150 on the correction is zero; year 2100 gives u = 2.805, so the result is
            // 231.78 − 27.86 ≈ 203.92 s.
            seconds = -20 + 32 * u * u - (y < 2150 ? 0.5628 * (2150 - y) : 0);
        }
    }

    public double getSeconds() {
        return seconds;
    }
}
