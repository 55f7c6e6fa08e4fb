/*
 * Computes the Sun's apparent right ascension and declination in degrees for the set date, by one
 * of two paths chosen by highPrecision. The precise path sums the SolarTerms series for
 * heliocentric longitude, latitude and radius. It then makes them geocentric and adds small
 * corrections, with nutation and obliquity from Ecliptic. The simpler path uses polynomials for
 * mean longitude and mean anomaly with a centre correction. setDate marks the result stale and
 * computePosition clears the flag; altitude and azimuth are not written here.
 */
package app.astro;

import app.util.AppUtil;
import java.util.Calendar;

public class SolarPosition {
    public Calendar date;
    public boolean highPrecision;
    public RefractionCalculator horizon;
    public double rightAscension;
    public double declination;
    public boolean needsRecompute;
    public double meanLongitude;
    public double meanAnomaly;
    public double eclipticLongitude;
    public double centerCorrection;
    public double apparentLongitude;
    public double ascendingNode;
    public double obliquity;
    public double earthRadius;
    public double helioLatitude;
    // degrees, filled by the model
    public double altitude;
    public double azimuth;

    public SolarPosition() {
        this.highPrecision = false;
        this.needsRecompute = true;
        this.horizon = new RefractionCalculator();
        this.horizon.minimumAltitude = -0.9166666666666666d;
    }

    public void setDate(Calendar date) {
        this.date = date;
        this.needsRecompute = true;
    }

    public void computePosition() {
        double T;
        double U;
        double V;
        double longitudeRadian;
        // Built from the stored date on every call, so setDate must be called first.
        JulianDate jd = new JulianDate(this.date, true);
        Ecliptic ei = new Ecliptic(jd);

        if (this.highPrecision) {
            double T2, T3, T4, T5;

            // Step 1: powers of the time in Julian millennia
            T = (jd.julianDay - 2451545.0) / 3.6525E5;
            T2 = T * T;
            T3 = T2 * T;
            T4 = T3 * T;
            T5 = T4 * T;

            // Step 2: heliocentric longitude series
            double sum_l0 = 0.0;
            for (int i = 0; i < SolarTerms.L0.length; i++) {
                // Each row's three columns are passed in reverse order together with the running
                // sum, and the call returns the updated sum.
                sum_l0 = AppUtil.INSTANCE.cosineWave(SolarTerms.L0[i][2], T, SolarTerms.L0[i][1], SolarTerms.L0[i][0], sum_l0);
            }
            double sum_l1 = 0.0;
            for (int i = 0; i < SolarTerms.L1.length; i++) {
                sum_l1 = AppUtil.INSTANCE.cosineWave(SolarTerms.L1[i][2], T, SolarTerms.L1[i][1], SolarTerms.L1[i][0], sum_l1);
            }
            double sum_l2 = 0.0;
            for (int i = 0; i < SolarTerms.L2.length; i++) {
                sum_l2 = AppUtil.INSTANCE.cosineWave(SolarTerms.L2[i][2], T, SolarTerms.L2[i][1], SolarTerms.L2[i][0], sum_l2);
            }
            double sum_l3 = 0.0;
            for (int i = 0; i < SolarTerms.L3.length; i++) {
                sum_l3 = AppUtil.INSTANCE.cosineWave(SolarTerms.L3[i][2], T, SolarTerms.L3[i][1], SolarTerms.L3[i][0], sum_l3);
            }
            double sum_l4 = 0.0;
            for (int i = 0; i < SolarTerms.L4.length; i++) {
                sum_l4 = AppUtil.INSTANCE.cosineWave(SolarTerms.L4[i][2], T, SolarTerms.L4[i][1], SolarTerms.L4[i][0], sum_l4);
            }
            double sum_l5 = 0.0;
            for (int i = 0; i < SolarTerms.L5.length; i++) {
                sum_l5 = AppUtil.INSTANCE.cosineWave(SolarTerms.L5[i][2], T, SolarTerms.L5[i][1], SolarTerms.L5[i][0], sum_l5);
            }
            // Horner form of L0 + L1·T + … + L5·T^5; the total divided by 1e8 is taken as radians,
            // then converted to degrees and wrapped.
            double helioLongitude = MathUtil.normalizeDegrees((sum_l5 * T5 + (sum_l4 * T4 + (sum_l3 * T3 + (sum_l2 * T2 + (sum_l1 * T + sum_l0))))) / 1.0E8d * 57.29577951308232d);

            // Step 3: heliocentric latitude series
            U = (jd.julianDay - 2451545.0) / 3.6525E5;
            double U2 = U * U;
            double U3 = U2 * U;
            double U4 = U3 * U;
            double sum_b0 = 0.0;
            for (int i = 0; i < SolarTerms.B0.length; i++) {
                sum_b0 = AppUtil.INSTANCE.cosineWave(SolarTerms.B0[i][2], U, SolarTerms.B0[i][1], SolarTerms.B0[i][0], sum_b0);
            }
            double sum_b1 = 0.0;
            for (int i = 0; i < SolarTerms.B1.length; i++) {
                sum_b1 = AppUtil.INSTANCE.cosineWave(SolarTerms.B1[i][2], U, SolarTerms.B1[i][1], SolarTerms.B1[i][0], sum_b1);
            }
            double sum_b2 = 0.0;
            for (int i = 0; i < SolarTerms.B2.length; i++) {
                sum_b2 = AppUtil.INSTANCE.cosineWave(SolarTerms.B2[i][2], U, SolarTerms.B2[i][1], SolarTerms.B2[i][0], sum_b2);
            }
            double sum_b3 = 0.0;
            for (int i = 0; i < SolarTerms.B3.length; i++) {
                sum_b3 = AppUtil.INSTANCE.cosineWave(SolarTerms.B3[i][2], U, SolarTerms.B3[i][1], SolarTerms.B3[i][0], sum_b3);
            }
            double sum_b4 = 0.0;
            for (int i = 0; i < SolarTerms.B4.length; i++) {
                sum_b4 = AppUtil.INSTANCE.cosineWave(SolarTerms.B4[i][2], U, SolarTerms.B4[i][1], SolarTerms.B4[i][0], sum_b4);
            }
            // Converted to degrees but not wrapped.
            double latitude = 57.29577951308232d * ((sum_b4 * U4 + (sum_b3 * U3 + (sum_b2 * U2 + (sum_b1 * U + sum_b0)))) / 1.0E8d);

            // Step 4: radius vector series
            V = (jd.julianDay - 2451545.0) / 3.6525E5;
            double V2 = V * V;
            double V3 = V2 * V;
            double V4 = V3 * V;
            double sum_r0 = 0.0;
            for (int i = 0; i < SolarTerms.R0.length; i++) {
                sum_r0 = AppUtil.INSTANCE.cosineWave(SolarTerms.R0[i][2], V, SolarTerms.R0[i][1], SolarTerms.R0[i][0], sum_r0);
            }
            double sum_r1 = 0.0;
            for (int i = 0; i < SolarTerms.R1.length; i++) {
                sum_r1 = AppUtil.INSTANCE.cosineWave(SolarTerms.R1[i][2], V, SolarTerms.R1[i][1], SolarTerms.R1[i][0], sum_r1);
            }
            double sum_r2 = 0.0;
            for (int i = 0; i < SolarTerms.R2.length; i++) {
                sum_r2 = AppUtil.INSTANCE.cosineWave(SolarTerms.R2[i][2], V, SolarTerms.R2[i][1], SolarTerms.R2[i][0], sum_r2);
            }
            double sum_r3 = 0.0;
            for (int i = 0; i < SolarTerms.R3.length; i++) {
                sum_r3 = AppUtil.INSTANCE.cosineWave(SolarTerms.R3[i][2], V, SolarTerms.R3[i][1], SolarTerms.R3[i][0], sum_r3);
            }
            double sum_r4 = 0.0;
            for (int i = 0; i < SolarTerms.R4.length; i++) {
                sum_r4 = AppUtil.INSTANCE.cosineWave(SolarTerms.R4[i][2], V, SolarTerms.R4[i][1], SolarTerms.R4[i][0], sum_r4);
            }
            // Used only in the term that step 8 divides by radius.
            double radius = (sum_r4 * V4 + (sum_r3 * V3 + (sum_r2 * V2 + (sum_r1 * V + sum_r0)))) / 1.0E8d;

            // Step 5: geocentric longitude
            this.eclipticLongitude = MathUtil.normalizeDegrees(helioLongitude + 180.0d);

            // Step 6
            double centuries = (jd.julianDay - 2451545.0) / 3.6525E5 * 10.0;
            double rho = this.eclipticLongitude - (1.397d * centuries) - (Math.pow(centuries, 2.0d) * 0.00031d);

            // Step 7
            this.eclipticLongitude -= 2.5091666666666666E-5d;
            this.eclipticLongitude = MathUtil.normalizeDegrees(this.eclipticLongitude);
            double rho_rad = rho * 0.017453292519943295;
            // Geocentric latitude: the negated heliocentric latitude plus a small term in cos rho
            // − sin rho.
            double beta = (1.0877777777777778E-5d * (Math.cos(rho_rad) - Math.sin(rho_rad))) + (-latitude);

            // Step 8: nutation and aberration
            double longitude = this.eclipticLongitude;
            // Nutation from Ecliptic is added and a term divided by radius is subtracted, so that
            // term shrinks as radius grows.
            this.apparentLongitude = ei.getNutationInLongitude() + longitude - 0.005691611111111111d / radius;

            // Step 9
            double theta = this.apparentLongitude * 0.017453292519943295;
            double epsilon = ei.getObliquity() * 0.017453292519943295;
            double beta_rad = beta * 0.017453292519943295;

            // Step 10
            double currentRightAscension = 0.0d;
            double currentDeclination = 0.0d;
            try {
                // atan2 keeps the quadrant and gives -π..π, so right ascension is not wrapped to
                // 0..360.
                currentRightAscension = Math.atan2((Math.sin(theta) * Math.cos(epsilon)) - (Math.tan(beta_rad) * Math.sin(epsilon)), Math.cos(theta));
                // asin gives -π/2..π/2.
                currentDeclination = Math.asin((Math.sin(beta_rad) * Math.cos(epsilon)) + (Math.cos(beta_rad) * Math.sin(epsilon) * Math.sin(theta)));
            } catch (Exception e) {
            }

            // Step 11
            this.rightAscension = 57.29577951308232d * currentRightAscension;
            this.declination = 57.29577951308232d * currentDeclination;

        } else {
            // Julian centuries since J2000 here, not the millennia of the precise branch.
            T = (jd.julianDay - 2451545.0d) / 36525.0d;
            this.meanLongitude = (36000.76983d * T) + 280.46646d + (Math.pow(T, 2.0d) * 3.032E-4d);
            // Wraps only outside 0..360: 400.5 becomes 40.5 and -10 becomes 350.
            if (this.meanLongitude < 0.0d || this.meanLongitude > 360.0d) {
                this.meanLongitude -= Math.floor(this.meanLongitude / 360.0d) * 360.0d;
            }

            this.meanAnomaly = 35999.05029d * T + 357.52911d - (Math.pow(T, 2.0d) * 1.537E-4d);
            if (this.meanAnomaly < 0.0d || this.meanAnomaly > 360.0d) {
                this.meanAnomaly -= Math.floor(this.meanAnomaly / 360.0d) * 360.0d;
            }

            // Sum of sine terms in one, two and three times the mean anomaly, with coefficients
            // that depend on T.
            this.centerCorrection = (((((1.914602d - (0.004817d * T)) - (1.4E-5d * T * T)) * Math.sin(this.meanAnomaly * 0.017453292519943295)) + ((0.019993d - (1.01E-4d * T)) * Math.sin(this.meanAnomaly * 0.017453292519943295 * 2.0d))) + 2.89E-4d * Math.sin(this.meanAnomaly * 0.017453292519943295 * 3.0d));
            this.eclipticLongitude = this.meanLongitude + this.centerCorrection;
            // Node angle used in the sine term of apparent longitude and the cosine term of
            // obliquity below.
            this.ascendingNode = 125.04d - (1934.136d * T);
            this.apparentLongitude = (this.eclipticLongitude - 0.00569d) - (Math.sin(this.ascendingNode * 0.017453292519943295) * 0.00478d);
            // Mean obliquity in degrees as a cubic in T.
            this.obliquity = 23.43929111111111d + (-0.013004166666666666d * T) + (Math.pow(T, 2.0d) * (-1.638888888888889E-7d)) + (Math.pow(T, 3.0d) * 5.036111111111111E-7d);
            U = Math.cos(this.obliquity * 0.017453292519943295);
            Math.atan2(Math.sin(this.eclipticLongitude * 0.017453292519943295) * U, Math.cos(this.eclipticLongitude * 0.017453292519943295));
            V = Math.sin(this.obliquity * 0.017453292519943295);
            Math.asin(Math.sin(this.eclipticLongitude * 0.017453292519943295) * V);
            // Cosine of the obliquity plus 0.00256·cos(node); the sine of the same angle is taken
            // below for declination.
            longitudeRadian = Math.cos(((0.00256d * Math.cos(this.ascendingNode * 0.017453292519943295)) + this.obliquity) * 0.017453292519943295);
            // atan2 result in -180..180 degrees, not wrapped.
            this.rightAscension = Math.atan2(Math.sin(this.apparentLongitude * 0.017453292519943295) * longitudeRadian, Math.cos(this.apparentLongitude * 0.017453292519943295)) * 57.29577951308232d;
            V = Math.sin(((0.00256d * Math.cos(this.ascendingNode * 0.017453292519943295)) + this.obliquity) * 0.017453292519943295);
            this.declination = Math.asin(Math.sin(this.apparentLongitude * 0.017453292519943295) * V) * 57.29577951308232d;
        }
        // Cleared after either branch.
        this.needsRecompute = false;
    }
}
