/*
 * Finds the times and azimuths at which a body crosses the horizon, using one of two engines
 * chosen in the constructor. With a CalcState, computeRiseSet samples right ascension, declination
 * and distance at three half-day steps, interpolates them hour by hour over the day that starts at
 * date, and fits a parabola wherever the altitude test changes sign. With a SolarCalculator, it
 * passes Ephemeris positions from one day before date, at date and one day after, then reads that
 * calculator's results. Callers set date, latitude and longitude, call computeRiseSet, and then
 * read riseTime, setTime, the azimuths and the never flags.
 */
package app.astro;

import java.util.Calendar;
import java.util.TimeZone;
import app.util.AppUtil;
import common.time.CalendarUtils;

/**<div class="wikidoc">
This class calculates rise and set times and azimuths.
</div>*/
public class RiseSetCalculator {
	/**<div class="wikidoc">
	The calculator used when the instance was created with <code>false</code>.
	</div>*/
    public SolarCalculator moonCalculator = null;
		/**<div class="wikidoc">
		The calculator used when the instance was created with <code>true</code>.
		</div>*/
    public CalcState sunCalculator = null;
		/**<div class="wikidoc">
		The Ephemeris instance.
		</div>*/
    public Ephemeris sunPosition = null;
		/**<div class="wikidoc">
		The date for which the rise and set times shall be calculated.
		</div>*/
    public Calendar date = null;
    /**
     * Degrees. The CalcState path stores it negated, so the day fraction t0 is −longitude/360; 90
     * gives −0.25.
     */
    public double longitude = 0.0;
    /**
     * Degrees; the horizon test converts it with CalcState.degreesToRadians before taking its sine
     * and cosine.
     */
    public double latitude = 0.0;
    /**<div class="wikidoc">
    The time at which the body sets.
    </div>*/
    public Calendar setTime = null;
			/**<div class="wikidoc">
			The time at which the body rises.
			</div>*/
    public Calendar riseTime = null;

	/**<div class="wikidoc">
	The azimuth at which the body sets.
	</div>*/
    public double setAzimuth;
	/**<div class="wikidoc">
	The azimuth at which the body rises.
	</div>*/
    public double riseAzimuth;

	/**
	 * Both flags start true and only computeRiseSet writes them; the SolarCalculator path leaves
	 * them untouched when its result is polar.
	 */
	public boolean neverSets = true;
	public boolean neverRises = true;

	/**<div class="wikidoc">
	Creates a new (uninitialized) instance.
	</div>
	<param name="rise">
	<div class="wikidoc">
	<code>true</code> to use the hourly horizon crossing search, <code>false</code> to use the SolarCalculator.
	</div>
	</param>*/
    public RiseSetCalculator(boolean rise) {
        // After construction exactly one of sunCalculator and moonCalculator is non-null, and
        // computeRiseSet picks its branch by testing sunCalculator.
        if ( rise == true ) {
            sunCalculator = new CalcState();
            // custom makes the first loop of computeRiseSet sample the Ephemeris instead of the
            // built-in lunar series.
            sunCalculator.custom = true;
        } else {
            moonCalculator = new SolarCalculator();
        }

        // sunPosition is created for both engines, but in computeRiseSet only the SolarCalculator
        // branch reads it.
        sunPosition = new Ephemeris();
    }

	/**<div class="wikidoc">
	Call this method to actually do the calculation. When it is done, the
	public fields hold the results.
	</div>*/
    public void computeRiseSet() {
        int iIndex;

        // The scratch arrays and flags all live on sunCalculator, so date, latitude and longitude
        // must be set on this object before the call; a null date throws NullPointerException at
        // the first date.get.
        if ( null != sunCalculator ) {
            sunCalculator.latitude = this.latitude;
            sunCalculator.longitude = -(this.longitude);
            sunCalculator.date = this.date;

            // Days since J2000.0
           	double julianDate = new JulianDate( sunCalculator.date, true ).julianDay;

            // JulianDate reads the calendar fields as UT and ignores the zone; t counts days from
            // JD 2451545.0, so noon UT on 1 January 2000 gives 0.
            double t = julianDate - 2451545.0;

            double[][] data = new double[3][3];

			double t0 = sunCalculator.longitude / 360.0;
			int timeZoneOffset = sunCalculator.date.get(Calendar.ZONE_OFFSET);
			double daylightSavingOffset = sunCalculator.date.get(Calendar.DST_OFFSET);
			double offset = timeZoneOffset+daylightSavingOffset;

			// dayOffset is minus the zone plus DST offset, in days. A calendar two hours ahead of
			// UTC gives −7200000 / 86400000 = −0.0833, which moves the start of the sampled day
			// back to UT.
			double dayOffset = -offset / (double) (86400 * 1000);
			// Local sidereal time in fractions of a day
			double lTimes = 24110.5 + 8640184.813 * t / 36525.0;
			lTimes += 86636.6 * dayOffset;
			lTimes += 86400.0 * t0;
			lTimes = (lTimes / 86400.0);
			// Seconds are turned into days and only the fractional part is kept, so siderealTime
			// lies in [0, 2π) radians.
			double base = Math.floor( lTimes );
			lTimes = lTimes - base;
			double siderealTime = lTimes * 360.0 * Math.PI / 180.0;

			// Both flags are cleared before the search so that an earlier call's crossings do not
			// carry over.
			sunCalculator.setFound = false;
			sunCalculator.riseFound = false;

            // Positions at the start, middle and end of the day
            for ( iIndex = 0, t = t + dayOffset; iIndex < 3; t = t + 1 / 2.0, iIndex++ ) {
                // The constructor sets custom, so this Ephemeris branch runs unless a caller
                // clears the flag; otherwise the lunar series below is used.
                if ( sunCalculator.custom ) {
                    double deltaOffset = iIndex / 2.0;
                    // The UT instant of midnight plus the step, in a new UTC calendar: the
                    // ephemeris reads its fields as UT, and the caller's date is not moved.
                    Calendar instant = CalendarUtils.withZone(sunCalculator.date, TimeZone.getTimeZone("UTC"));
                    // The largest step is 86400000 ms, which fits in an int.
                    instant.add( Calendar.MILLISECOND, (int)( deltaOffset *
                        (double)( 24 * 60 * 60 * 1000 ) ) );
                    sunCalculator.ephemeris.date = instant;

                    sunCalculator.ephemeris.calculationPending = true;
                    sunCalculator.ephemeris.horizontalPending = true;
                    sunCalculator.ephemeris.calculate();
                    // The ephemeris gives degrees, which are converted here to radians. The
                    // distance is divided by 6378.14 before it later divides 41.685 in the horizon
                    // term.
                    data[iIndex][0] = sunCalculator.ephemeris.rightAscension *
                        (Math.PI / 180.0);
                    data[iIndex][1] = sunCalculator.ephemeris.declination *
                        (Math.PI / 180.0);
                    data[iIndex][2] = sunCalculator.ephemeris.getDistance() /
                        6378.14;
                } else {
                  	double l = ( 0.606434 + 0.03660110129 * t );// mean longitude of moon
                  	double m = ( 0.374897 + 0.03629164709 * t );// mean anomaly
                  	double f = ( 0.259091 + 0.0367481952 * t );// mean argument of latitude
                  	double d = ( 0.827362 + 0.03386319198 * t );// mean elongation of moon
                  	double n = ( 0.347343 - 0.00014709391 * t );// mean longitude of node
                  	double a0 = 0.993126 + 0.0027377785 * t; //mean anomaly of sun

                    // Each argument starts in revolutions; keeping the fractional part and
                    // multiplying by 2π turns it into an angle in [0, 2π). d is scaled by 2π
                    // later, inside twoD.
                    l = ( l - Math.floor( l ) );
                    m = ( m - Math.floor( m ) );
                    f = ( f - Math.floor( f ) );
                    d = ( d - Math.floor( d ) );
                    n = ( n - Math.floor( n ) );
                    a0 = ( a0 - Math.floor( a0 ) );
                    l = ( l * 2.0 * CalcState.pi );
                    m = ( m * 2.0 * CalcState.pi );
                    f = ( f * 2.0 * CalcState.pi );
                    n = ( n * 2.0 * CalcState.pi );
                    a0 = ( a0 * 2.0 * CalcState.pi );

                    // Series v
                    double v = AppUtil.INSTANCE.sineScaled( f, 0.082, Math.sin( f + n ) * 0.39558 );
                    double mMinusF = m - f;
                    v = AppUtil.INSTANCE.sineShifted( mMinusF, n, 0.03257, v );
                    double mPlusF = m + f;
                    v = AppUtil.INSTANCE.sineScaled( mMinusF, 0.00666, AppUtil.INSTANCE.sineWave( mPlusF, n, 0.01092, v ) );
                    double twoD = d * 2.0 * CalcState.pi * 2.0;
                    double mPlusFMinus2D = mPlusF - twoD;
                    v = AppUtil.INSTANCE.sineSubtracted( mPlusFMinus2D, n, 0.00644, v );
                    double fMinus2D = f - twoD;
                    v = AppUtil.INSTANCE.sineResidual( mPlusFMinus2D, 0.00108,
                        AppUtil.INSTANCE.sineScaled( mPlusF, 0.00226,
                        AppUtil.INSTANCE.sineResidual( fMinus2D, 0.00304, AppUtil.INSTANCE.sineSubtracted( fMinus2D, n, 0.00331, v ) )
                        - Math.sin( mMinusF - twoD - n ) * 0.0024 ) ) - Math.sin( f - n ) * 0.00079;
                    v = Math.sin( f + twoD + n ) * 0.00078 + v;

                    // Series u
                    double u = AppUtil.INSTANCE.cosineOffset( m, 0.10828, 1.0 );
                    double mMinus2D = m - twoD;
                    u = AppUtil.INSTANCE.cosineOffset( twoD, 0.01479, AppUtil.INSTANCE.cosineOffset( mMinus2D, 0.0188, u ) );
                    double twoM = m * 2.0;
                    double twoMMinus2D = twoM - twoD;
                    u = AppUtil.INSTANCE.cosineOffset( twoM, 0.00147, Math.cos( twoMMinus2D ) * 0.00181 + u ) - Math.cos( twoD - a0 ) * 0.00105;
                    double mMinus2DPlusA0 = mMinus2D + a0;
                    u = AppUtil.INSTANCE.cosineOffset( mMinus2DPlusA0, 0.00075, u );

                    // Series w
                    double w = Math.sin( m ) * 0.10478;
                    double twoF = f * 2.0;
                    double twoN = n * 2.0;
                    w = AppUtil.INSTANCE.sineScaled( twoD, 0.00987,
                        AppUtil.INSTANCE.sineScaled( n, 0.01774,
                        AppUtil.INSTANCE.sineSubtracted( twoF, n, 0.01779,
                        AppUtil.INSTANCE.sineResidual( mMinus2D, 0.0213, AppUtil.INSTANCE.sineSubtracted( twoF, twoN, 0.04105, w ) ) ) ) );
                    double mMinus2F = m - twoF;
                    double sineOfRa = AppUtil.INSTANCE.sineResidual( twoMMinus2D, 0.00092,
                        AppUtil.INSTANCE.sineResidual( mMinus2DPlusA0, 0.00094,
                        AppUtil.INSTANCE.sineSubtracted( m, n, 0.00144,
                        AppUtil.INSTANCE.sineResidual( twoF, 0.0019, AppUtil.INSTANCE.sineResidual( a0, 0.00309, w - Math.sin( mMinus2F - twoN ) * 0.00338 ) ) )
                        - Math.sin( mMinus2F - n ) * 0.00144 - Math.sin( m + twoF + twoN ) * 0.00113 ) )
                        / Math.sqrt( u - v * v );

                    // atan(x / sqrt(1 − x²)) equals asin(x) for |x| < 1, so this adds the arcsine
                    // of sineOfRa to the mean longitude l; the declination is found the same way
                    // from v / sqrt(u).
                    sunCalculator.moonPosition[0] = Math.atan( sineOfRa / Math.sqrt( 1.0 - sineOfRa * sineOfRa ) ) + l;
                    double sineOfDec = v / Math.sqrt( u );
                    sunCalculator.moonPosition[1] = Math.atan( sineOfDec / Math.sqrt( 1.0 - sineOfDec * sineOfDec ) );
                    // The distance, sqrt(u) times 60.40974, goes into the third column and feeds
                    // the horizon term just as the Ephemeris distance does.
                    sunCalculator.moonPosition[2] = Math.sqrt( u ) * 60.40974;

                    data[iIndex][0] = sunCalculator.moonPosition[0];
                    data[iIndex][1] = sunCalculator.moonPosition[1];
                    data[iIndex][2] = sunCalculator.moonPosition[2];
                }
            }

            // Right ascension is unwrapped so the three samples increase. A value of 6.27 at the
            // start and 0.01 at noon makes noon 0.01 + 2π = 6.293, which keeps the interpolation
            // from sweeping back through the whole circle.
            if ( data[1][0] <= data[0][0] ) {
                data[1][0] += ( 2.0 * Math.PI );
            }

            if ( data[2][0] <= data[1][0] ) {
                data[2][0] += ( 2.0 * Math.PI );
            }

            // In rightAscensions, declinations and horizonOffsets, index 0 holds the start of the
            // current hour, index 2 its end and index 1 its midpoint; the start is seeded here
            // from the first sample.
            sunCalculator.rightAscensions[0] = data[0][0];
            sunCalculator.declinations[0] = data[0][1];

            // Twenty-four one-hour intervals cover the day, and each pass reuses the previous
            // pass's end values as its start.
            for ( iIndex = 0; iIndex < 24; iIndex++ ) {
                // t is starting hour of the interval, incremented by 1 hour each pass
                t = (double)iIndex;

                // Hourly value of right ascension and declination
                sunCalculator.rightAscensions[2] = MathUtil.interpolateInverse( ( 1.0 +
                    t ) / 24.0, data[0][0], data[1][0], data[2][0] );
                sunCalculator.declinations[2] = MathUtil.interpolateInverse( ( 1.0 +
                    t ) / 24.0, data[0][1], data[1][1], data[2][1] );

                double[] hourAngles = { 0.0, 0.0, 0.0 };
                // If the interpolated value falls below the start, 2π is added so that the hour's
                // two hour angles differ by a small step rather than a full turn.
                if ( sunCalculator.rightAscensions[2] < sunCalculator.rightAscensions[0] ) {
                    sunCalculator.rightAscensions[2] = CalcState.pi * 2.0 + sunCalculator.rightAscensions[2];
                }
                // Each hour angle is sidereal time minus right ascension plus the elapsed hours;
                // the midpoint hour angle and the midpoint declination are plain averages of the
                // two ends.
                double hourStep = t * CalcState.radiansPerHour;
                hourAngles[0] = hourStep + ( siderealTime - sunCalculator.rightAscensions[0] );
                hourAngles[2] = siderealTime - sunCalculator.rightAscensions[2] + hourStep + CalcState.radiansPerHour;
                hourAngles[1] = ( hourAngles[2] + hourAngles[0] ) / 2.0;
                sunCalculator.declinations[1] = ( sunCalculator.declinations[2] + sunCalculator.declinations[0] ) / 2.0;

                double sinLatitude = Math.sin( CalcState.degreesToRadians * sunCalculator.latitude );
                double cosLatitude = Math.cos( CalcState.degreesToRadians * sunCalculator.latitude );

                // Cosine of the zenith distance of the horizon, corrected for parallax and dip
                double pLocal = sunCalculator.horizonState.getRefraction() + 90.0 - 41.685 / data[1][2];
                pLocal = Math.cos( ( Math.sqrt( sunCalculator.observerHeight ) * 0.0353 + pLocal ) * CalcState.degreesToRadians );

                // The start offset is computed only on the first pass; later passes take it from
                // the previous end. Each offset is sin(altitude) minus pLocal, which is positive
                // when the body is above this horizon.
                if ( iIndex <= 0 ) {
                    sunCalculator.horizonOffsets[0] = Math.cos( hourAngles[0] ) *
                        ( Math.cos( sunCalculator.declinations[0] ) * cosLatitude ) +
                        Math.sin( sunCalculator.declinations[0] ) * sinLatitude - pLocal;
                }
                sunCalculator.horizonOffsets[2] = Math.cos( hourAngles[2] ) *
                    ( Math.cos( sunCalculator.declinations[2] ) * cosLatitude ) +
                    Math.sin( sunCalculator.declinations[2] ) * sinLatitude - pLocal;

                double crossing;
                // Equal signs at both ends mean there is no crossing in this hour. Math.signum
                // returns 0 for an exact zero, so a zero at one end still enters the fit, but the
                // strict tests below then record neither a rise nor a set.
                if (Math.signum(sunCalculator.horizonOffsets[0]) == Math.signum(sunCalculator.horizonOffsets[2])) {
                    crossing = sunCalculator.horizonOffsets[2];
                }

                else {
                    // Horizon crossing in this interval: fit a parabola through the three values
                    sunCalculator.horizonOffsets[1] = Math.cos( hourAngles[1] ) *
                        ( Math.cos( sunCalculator.declinations[1] ) * cosLatitude ) +
                        Math.sin( sunCalculator.declinations[1] ) * sinLatitude - pLocal;

                    // a2 and a3 are the coefficients of y = a2·s² + a3·s + y0 fitted through the
                    // offsets at s = 0, 0.5 and 1. For example, y0 = −0.2, y1 = 0.05 and y2 = 0.2
                    // give a2 = −0.2, a3 = 0.6 and a discriminant of 0.2, so s = (−0.6 + 0.447) /
                    // −0.4 = 0.382.
                    double a1 = sunCalculator.horizonOffsets[2] * 2.0 -
                        sunCalculator.horizonOffsets[1] * 4.0;
                    double a2 = sunCalculator.horizonOffsets[0] * 2.0 +
                        a1;
                    double a3 = sunCalculator.horizonOffsets[1] * 4.0 -
                        sunCalculator.horizonOffsets[0] * 3.0 -
                        sunCalculator.horizonOffsets[2];

                    double discriminant = a3 * a3 -
                        4.0 * a2 * sunCalculator.horizonOffsets[0];

                    // A negative discriminant means the parabola never reaches zero, so nothing is
                    // recorded for this hour.
                    if (discriminant < 0.0) {
                        crossing = sunCalculator.horizonOffsets[2];
                    } else {
                        discriminant = Math.sqrt(discriminant);
                        double denominator = a2 * 2.0;
                        double bt = (-a3 + discriminant) / denominator; /* normalized solution for time */
                        // The first root is kept when it lies in [0, 1]; otherwise the other root
                        // is taken without a range check.
                        if ((bt > 1.0) || (bt < 0.0)) {
                            bt = (-a3 - discriminant) / denominator;
                        }

                        // r is the crossing in hours after the start of the day: with t = 6 and s
                        // = 0.382, r = 6.382. The hour angle is interpolated linearly with the
                        // same s, and the declination used is the hour's midpoint value.
                        double r = t + bt;
                        double ha = (hourAngles[2] - hourAngles[0]) * bt + hourAngles[0];

                        double azimuth = Math.atan2(-Math.cos(sunCalculator.declinations[1]) * Math.sin(ha),
                            Math.sin(sunCalculator.declinations[1]) * cosLatitude -
                            Math.cos(ha) * (Math.cos(sunCalculator.declinations[1]) * sinLatitude)) / CalcState.degreesToRadians;
                        // atan2 gives −180 to 180 degrees, and negative results are shifted so the
                        // azimuth lies between 0 and 360.
                        if (azimuth < 0.0) {
                            azimuth += 360.0;
                        }

                        // A crossing from below to above records a rise, and one from above to
                        // below records a set; a later crossing of the same kind in the day
                        // overwrites an earlier one.
                        if ((sunCalculator.horizonOffsets[0] < 0.0)
                            && (sunCalculator.horizonOffsets[2] > 0.0)) {// rise
                            sunCalculator.sunriseHour = r;
                            sunCalculator.riseAzimuth = azimuth;
                            sunCalculator.riseFound = true;
                        }

                        if ((sunCalculator.horizonOffsets[0] > 0.0)
                            && (sunCalculator.horizonOffsets[2] < 0.0)) {// set
                            sunCalculator.sunsetHour = r;
                            sunCalculator.setAzimuth = azimuth;
                            sunCalculator.setFound = true;
                        }
                        crossing = sunCalculator.horizonOffsets[2];
                    }
                }
                sunCalculator.horizonOffsets[2] = crossing;

                // The end of this hour becomes the start of the next.
                sunCalculator.rightAscensions[0] = sunCalculator.rightAscensions[2];
                sunCalculator.declinations[0] = sunCalculator.declinations[2];
                sunCalculator.horizonOffsets[0] = sunCalculator.horizonOffsets[2];
            }

            // neverRises and neverSets are taken from hasRise and hasSet on the CalcState.
            neverRises = !(this.sunCalculator.hasRise());
            neverSets = !(this.sunCalculator.hasSet());

            // The rise time is the caller's date plus sunriseHour converted to milliseconds: 6.382
            // h gives 22975200 ms, about 6 h 22 min 55 s after date. If no rise is found, riseTime
            // and riseAzimuth keep the values they held before the call.
            if (this.sunCalculator.hasRise()) {
            	Calendar dateAdjusted =
					(Calendar) this.sunCalculator.date.clone();

				dateAdjusted.add(Calendar.MILLISECOND, (int) (this.sunCalculator.sunriseHour * 3600000));
				riseTime = dateAdjusted;
                this.riseAzimuth = this.sunCalculator.riseAzimuth;
            }


            // The set works the same way; setTime and setAzimuth are left unchanged when no set is
            // found.
            if (this.sunCalculator.hasSet()) {
            	Calendar dateAdjusted =
					(Calendar) this.sunCalculator.date.clone();

				dateAdjusted.add(Calendar.MILLISECOND, (int) (this.sunCalculator.sunsetHour * 3600000));
				setTime = dateAdjusted;
                this.setAzimuth = this.sunCalculator.setAzimuth;
            }
        }
        else

        {

            // In the SolarCalculator branch, three Ephemeris positions one day apart, centred on
            // date, are handed to the calculator as coordinate slots 0, 1 and 2.
            moonCalculator.setBody(BodyType.Moon);

            moonCalculator.useTwilight = false;
            moonCalculator.setLatitude(this.latitude);
            moonCalculator.setLongitude(this.longitude);
            moonCalculator.setDate(this.date);

            // Each shift works on a clone, so the caller's date is not moved.
            Calendar dateAdjusted = (Calendar)this.date.clone();
            dateAdjusted.add( Calendar.MILLISECOND,
                -( 1000 * 60 * 60 * 24 ) ); // 1 day before
            sunPosition.date = dateAdjusted;
            sunPosition.calculationPending = true;
            sunPosition.horizontalPending = true;
            sunPosition.calculate();

            // A failure to store a slot is printed, and the calculation goes on with whichever
            // slots were set.
            try {
                moonCalculator.setCoordinates(
                    sunPosition.rightAscension,
                    sunPosition.declination, 0 );
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }

            sunPosition.setDate(this.date);

            sunPosition.calculate();

            // The horizontal parallax at date goes into refractionOffset, and for the Moon the
            // altitude threshold becomes 0.7275 times that parallax minus 34/60.
            moonCalculator.refractionOffset = sunPosition.getHorizontalParallax();

            if (moonCalculator.body == BodyType.Moon)
                moonCalculator.altitude = moonCalculator.refractionOffset * 0.7275 - 34.0 / 60.0;

            try {
                moonCalculator.setCoordinates(sunPosition.rightAscension,
                    sunPosition.declination, 1);
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }

            dateAdjusted = (Calendar)this.date.clone();
            dateAdjusted.add( Calendar.MILLISECOND,
                ( 1000 * 60 * 60 * 24 ) ); // 1 day after
            sunPosition.date = dateAdjusted;
            sunPosition.calculationPending = true;
            sunPosition.horizontalPending = true;
            sunPosition.calculate();

            try {
                moonCalculator.setCoordinates(sunPosition.rightAscension,
                    sunPosition.declination, 2);
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }

            moonCalculator.calculate();

            // When the calculator reports polar, no result field is written, so the times, the
            // azimuths and both never flags keep their previous values (the flags start true).
            if (!moonCalculator.polar) {
                this.riseTime = moonCalculator.getSunriseTime();
                this.setTime = moonCalculator.getSunsetTime();

                // Local transit time
                dateAdjusted = (Calendar)this.moonCalculator.calendar.clone();
                dateAdjusted.add( Calendar.MILLISECOND,
                    this.moonCalculator.calendar.getTimeZone().getOffset(
                        this.moonCalculator.calendar.getTimeInMillis() ) );
                dateAdjusted.add( Calendar.MILLISECOND,
                    (int)( moonCalculator.transitHours * 60.0 * 60.0 * 1000.0 ) );

                this.riseAzimuth = moonCalculator.sunriseAzimuth;
                this.setAzimuth = moonCalculator.sunsetAzimuth;

                // neverRises and neverSets follow the calculator's convergence tests rather than
                // whether a time was returned.
                neverRises = !(moonCalculator.isRiseConverged());
                neverSets = !(moonCalculator.isSetConverged());
            }
        }
    }
}
