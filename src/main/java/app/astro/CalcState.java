package app.astro;

import java.util.Calendar;

/**
 * Shared state for a rise/set calculation. Each of the four arrays holds three samples.
 */
public class CalcState {

    // PI
    public static double pi = Math.PI;

    // degrees to radians
    public static double degreesToRadians = pi / 180.0; // radians per degree = 0.017453

    // 15 degrees per hour × radians per degree (0.017453) × sidereal rate (1.0027379)
    // radians per hour
    public static double radiansPerHour = 15.0 * degreesToRadians * 1.0027379;

    public boolean riseFound;
    public boolean setFound;

    public Calendar date;

    public double sunriseHour;
    public double sunsetHour;

    public double offset = 0.0;

    // latitude and longitude
    public double latitude;
    public double longitude;
    // metres above the horizon base (dip)
    public double observerHeight;

    public double riseAzimuth;
    public double setAzimuth;

    public boolean done = false;
    // true: positions come from ephemeris instead of the lunar series
    public boolean custom;

    public RefractionCalculator horizonState;

    public Ephemeris ephemeris;
    public double[] rightAscensions;
    public double[] declinations;
    public double[] horizonOffsets;
    public double[] siderealTimes;
    // right ascension (rad), declination (rad), distance (Earth radii) from the lunar series
    public double[] moonPosition;

    public CalcState() {

        riseFound = false;
        setFound = false;

        rightAscensions = new double[]{0.0, 0.0, 0.0};
        declinations = new double[]{0.0, 0.0, 0.0};
        horizonOffsets = new double[]{0.0, 0.0, 0.0};
        siderealTimes = new double[]{0.0, 0.0, 0.0};
        moonPosition = new double[]{0.0, 0.0, 0.0};

        ephemeris = new Ephemeris();

        // These are the same horizon flags that SolarCalculator.updateAltitude sets before
        // computing refraction.
        horizonState = new RefractionCalculator();
        horizonState.minimumAltitude = 0.0;
        horizonState.needsRecompute = true;
        horizonState.useTrueAltitude = false;
    }

    public boolean hasRise() {
        return riseFound;
    }

    public boolean hasSet() {
        return setFound;
    }

}
