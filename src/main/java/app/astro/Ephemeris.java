/*
 * Computes the Moon's place for the stored date. setDate stores the Calendar and raises
 * calculationPending. calculate then turns the date into Julian centuries of TT, sums the periodic
 * terms of both tables into longitude, latitude and distance, adds nutation from Ecliptic and
 * converts to right ascension and declination. It also derives the parallax and the illuminated
 * fraction. calculate writes only the equatorial fields, distance, horizontalParallax and
 * illumination, and it clears the flag last.
 */
package app.astro;

import java.util.Calendar;

/**
 * The Moon's apparent geocentric position, distance and illuminated fraction for the instant in
 * date, whose fields are read as UT (Meeus, Astronomical Algorithms, ch. 47 and eq. 48.4). The
 * horizontal fields are filled by the caller.
 */
public class Ephemeris {
    // Table 47.A: multiples of D, M, M', F; sine coefficient of longitude (1e-6 deg), cosine
    // coefficient of distance (1e-3 km)
    private static final int[][] LONGITUDE_DISTANCE = {
            {0,0,1,0,6288774,-20905355}, {2,0,-1,0,1274027,-3699111}, {2,0,0,0,658314,-2955968},
            {0,0,2,0,213618,-569925}, {0,1,0,0,-185116,48888}, {0,0,0,2,-114332,-3149},
            {2,0,-2,0,58793,246158}, {2,-1,-1,0,57066,-152138}, {2,0,1,0,53322,-170733},
            {2,-1,0,0,45758,-204586}, {0,1,-1,0,-40923,-129620}, {1,0,0,0,-34720,108743},
            {0,1,1,0,-30383,104755}, {2,0,0,-2,15327,10321}, {0,0,1,2,-12528,0}, {0,0,1,-2,10980,79661},
            {4,0,-1,0,10675,-34782}, {0,0,3,0,10034,-23210}, {4,0,-2,0,8548,-21636}, {2,1,-1,0,-7888,24208},
            {2,1,0,0,-6766,30824}, {1,0,-1,0,-5163,-8379}, {1,1,0,0,4987,-16675}, {2,-1,1,0,4036,-12831},
            {2,0,2,0,3994,-10445}, {4,0,0,0,3861,-11650}, {2,0,-3,0,3665,14403}, {0,1,-2,0,-2689,-7003},
            {2,0,-1,2,-2602,0}, {2,-1,-2,0,2390,10056}, {1,0,1,0,-2348,6322}, {2,-2,0,0,2236,-9884},
            {0,1,2,0,-2120,5751}, {0,2,0,0,-2069,0}, {2,-2,-1,0,2048,-4950}, {2,0,1,-2,-1773,4130},
            {2,0,0,2,-1595,0}, {4,-1,-1,0,1215,-3958}, {0,0,2,2,-1110,0}, {3,0,-1,0,-892,3258},
            {2,1,1,0,-810,2616}, {4,-1,-2,0,759,-1897}, {0,2,-1,0,-713,-2117}, {2,2,-1,0,-700,2354},
            {2,1,-2,0,691,0}, {2,-1,0,-2,596,0}, {4,0,1,0,549,-1423}, {0,0,4,0,537,-1117},
            {4,-1,0,0,520,-1571}, {1,0,-2,0,-487,-1739}, {2,1,0,-2,-399,0}, {0,0,2,-2,-381,-4421},
            {1,1,1,0,351,0}, {3,0,-2,0,-340,0}, {4,0,-3,0,330,0}, {2,-1,2,0,327,0}, {0,2,1,0,-323,1165},
            {1,1,-1,0,299,0}, {2,0,3,0,294,0}, {2,0,-1,-2,0,8752}
    };
    // Table 47.B: multiples of D, M, M', F; sine coefficient of latitude (1e-6 deg)
    private static final int[][] LATITUDE = {
            {0,0,0,1,5128122}, {0,0,1,1,280602}, {0,0,1,-1,277693}, {2,0,0,-1,173237}, {2,0,-1,1,55413},
            {2,0,-1,-1,46271}, {2,0,0,1,32573}, {0,0,2,1,17198}, {2,0,1,-1,9266}, {0,0,2,-1,8822},
            {2,-1,0,-1,8216}, {2,0,-2,-1,4324}, {2,0,1,1,4200}, {2,1,0,-1,-3359}, {2,-1,-1,1,2463},
            {2,-1,0,1,2211}, {2,-1,-1,-1,2065}, {0,1,-1,-1,-1870}, {4,0,-1,-1,1828}, {0,1,0,1,-1794},
            {0,0,0,3,-1749}, {0,1,-1,1,-1565}, {1,0,0,1,-1491}, {0,1,1,1,-1475}, {0,1,1,-1,-1410},
            {0,1,0,-1,-1344}, {1,0,0,-1,-1335}, {0,0,3,1,1107}, {4,0,0,-1,1021}, {4,0,-1,1,833},
            {0,0,1,-3,777}, {4,0,-2,1,671}, {2,0,0,-3,607}, {2,0,2,-1,596}, {2,-1,1,-1,491}, {2,0,-2,1,-451},
            {0,0,3,-1,439}, {2,0,2,1,422}, {2,0,-3,-1,421}, {2,1,-1,1,-366}, {2,1,0,1,-351}, {4,0,0,1,331},
            {2,-1,1,1,315}, {2,-2,0,-1,302}, {0,0,1,3,-283}, {2,1,1,-1,-229}, {1,1,0,-1,223}, {1,1,0,1,223},
            {0,1,-2,-1,-220}, {2,1,-1,-1,-220}, {1,0,1,1,-185}, {2,-1,-2,-1,181}, {0,1,2,1,-177},
            {4,0,-2,-1,176}, {4,-1,-1,-1,166}, {1,0,1,-1,-164}, {4,0,1,-1,132}, {1,0,-1,-1,-119},
            {4,-1,0,-1,115}, {2,-2,0,1,107}
    };

    /**
     * calculate reads this with no null check, so setDate must come first; the Calendar is held,
     * not copied.
     */
    public Calendar date;
    /**
     * True at the start and after each setDate; calculate clears it only after every output field
     * is written, so an exception midway leaves it true.
     */
    public boolean calculationPending = true;
    public boolean horizontalPending = true;
    /**
     * In degrees, passed through MathUtil.normalizeDegrees; declination comes from asin in
     * degrees, so it lies between −90 and 90.
     */
    public double rightAscension;
    public double declination;
    /**
     * In kilometres, between the centres of the Earth and the Moon.
     */
    public double distance;
    /**
     * In degrees: the asin of 6378.14 km over the distance, so a distance of 385000.56 km gives
     * about 0.949°.
     */
    public double horizontalParallax;
    /**
     * The fraction lit, from 0 (new) to 1 (full).
     */
    public double illumination;
    public double altitude;
    public double azimuth;
    public double parallaxInAltitude;
    public RefractionCalculator refractionCalculator = new RefractionCalculator();

    public void setDate(Calendar date) {
        this.date = date;
        this.calculationPending = true;
    }

    public void calculate() {
        JulianDate jd = new JulianDate(this.date, true);
        // Centuries of TT from J2000.0: ΔT in seconds becomes days, so 74 s adds about 0.00086 day
        // before the epoch is subtracted.
        double t = (jd.julianDay + new DeltaT(this.date.get(Calendar.YEAR)).getSeconds() / 86400.0 - 2451545.0) / 36525.0;
        // The mean longitude stays in degrees because the degree sums are added to it later; the
        // other arguments are converted to radians here.
        double meanLongitude = 218.3164477 + 481267.88123421 * t - 0.0015786 * t * t + t * t * t / 538841 - Math.pow(t, 4) / 65194000;
        double elongation = Math.toRadians(297.8501921 + 445267.1114034 * t - 0.0018819 * t * t + t * t * t / 545868 - Math.pow(t, 4) / 113065000);
        double sunAnomaly = Math.toRadians(357.5291092 + 35999.0502909 * t - 0.0001536 * t * t + t * t * t / 24490000);
        double moonAnomaly = Math.toRadians(134.9633964 + 477198.8675055 * t + 0.0087414 * t * t + t * t * t / 69699 - Math.pow(t, 4) / 14712000);
        double latitudeArgument = Math.toRadians(93.2720950 + 483202.0175233 * t - 0.0036539 * t * t - t * t * t / 3526000 + Math.pow(t, 4) / 863310000);
        double a1 = Math.toRadians(119.75 + 131.849 * t);
        double a2 = Math.toRadians(53.09 + 479264.290 * t);
        double a3 = Math.toRadians(313.45 + 481266.484 * t);
        // Eccentricity factor: a row whose M multiple is ±1 is scaled by e, and one with ±2 by e²;
        // e is 1 at t = 0.
        double e = 1 - 0.002516 * t - 0.0000074 * t * t;
        double lp = Math.toRadians(meanLongitude);
        // Additive terms, in the table's unit of 1e-6 degree; distance has none, so sumR starts at
        // zero.
        double sumL = 3958 * Math.sin(a1) + 1962 * Math.sin(lp - latitudeArgument) + 318 * Math.sin(a2);
        double sumR = 0;
        double sumB = -2235 * Math.sin(lp) + 382 * Math.sin(a3) + 175 * Math.sin(a1 - latitudeArgument)
                + 175 * Math.sin(a1 + latitudeArgument) + 127 * Math.sin(lp - moonAnomaly) - 115 * Math.sin(lp + moonAnomaly);
        // Each row's argument combines the four multiples. r[4] adds to longitude and r[5] to
        // distance, so the last row, whose r[4] is zero, changes only the distance.
        for (int[] r : LONGITUDE_DISTANCE) {
            double arg = r[0] * elongation + r[1] * sunAnomaly + r[2] * moonAnomaly + r[3] * latitudeArgument;
            double f = Math.pow(e, Math.abs(r[1]));
            sumL += r[4] * f * Math.sin(arg);
            sumR += r[5] * f * Math.cos(arg);
        }
        for (int[] r : LATITUDE) {
            sumB += r[4] * Math.pow(e, Math.abs(r[1])) * Math.sin(r[0] * elongation + r[1] * sunAnomaly + r[2] * moonAnomaly + r[3] * latitudeArgument);
        }
        // Built from the same jd as the epoch, so its nutation and obliquity use the Julian day
        // without ΔT.
        Ecliptic ecliptic = new Ecliptic(jd);
        // Apparent ecliptic longitude: the mean longitude plus the periodic sum in degrees plus
        // nutation; latitude gets no nutation.
        double lambda = Math.toRadians(meanLongitude + sumL / 1e6 + ecliptic.getNutationInLongitude());
        double beta = Math.toRadians(sumB / 1e6);
        double epsilon = Math.toRadians(ecliptic.getObliquity());
        // The table gives distance in units of 1e-3 km, so dividing by 1000 gives kilometres,
        // which are added to the mean of 385000.56 km.
        this.distance = 385000.56 + sumR / 1000;
        // Converts ecliptic to equatorial coordinates with the true obliquity; atan2 keeps the
        // quadrant that a plain atan would lose.
        this.rightAscension = MathUtil.normalizeDegrees(Math.toDegrees(Math.atan2(Math.sin(lambda) * Math.cos(epsilon)
                - Math.tan(beta) * Math.sin(epsilon), Math.cos(lambda))));
        this.declination = Math.toDegrees(Math.asin(Math.sin(beta) * Math.cos(epsilon) + Math.cos(beta) * Math.sin(epsilon) * Math.sin(lambda)));
        this.horizontalParallax = Math.toDegrees(Math.asin(6378.14 / this.distance));
        // Phase angle (eq. 48.4) and illuminated fraction
        double i = 180 - Math.toDegrees(elongation) - 6.289 * Math.sin(moonAnomaly) + 2.100 * Math.sin(sunAnomaly)
                - 1.274 * Math.sin(2 * elongation - moonAnomaly) - 0.658 * Math.sin(2 * elongation)
                - 0.214 * Math.sin(2 * moonAnomaly) - 0.110 * Math.sin(elongation);
        // i is in degrees: i = 0 gives 1, i = 90 gives 0.5 and i = 180 gives 0.
        this.illumination = (1 + Math.cos(Math.toRadians(i))) / 2;
        this.calculationPending = false;
    }

    public double getDistance() {
        return distance;
    }

    public double getHorizontalParallax() {
        return horizontalParallax;
    }

    public double getIllumination() {
        return illumination;
    }
}
