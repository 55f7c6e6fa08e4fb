/*
 * Finds the transit, rise and set of a body for one day from three right ascension and declination
 * samples, all in degrees. The caller sets the date (which builds the Julian day, sidereal time
 * and DeltaT), the latitude and longitude, and the samples through setCoordinates, then calls
 * calculate. calculate first estimates each event from the middle sample's hour angle at the
 * target altitude. Unless noCorrection is set, it then refines each time with interpolated
 * positions and records the last step in corrections. The results are read as hours or as Calendar
 * values built from the stored date.
 */
package app.astro;

import java.util.Calendar;

public class SolarCalculator {
    public double altitude;
    public double latitude;
    public double longitude;
    public BodyType body;
    public double elevation;
    public double transitHours;
    public double sunriseHours;
    public double sunsetHours;
    public Calendar calendar;
    public JulianDate julianDay;
    public SiderealTime sidereal;
    public boolean polar;
    public boolean useTwilight;
    public double twilightAngle;
    public DeltaT deltaT;
    public double refractionOffset;
    public boolean noCorrection;
    public double[] rightAscensions;
    public double[] declinations;
    public CelestialPosition hourAngle;
    public double[] times;
    public double observerHeight;
    public double[] corrections;
    public double sunriseAzimuth;
    public double sunsetAzimuth;
    public RefractionCalculator horizon;
    /**
     * Convergence limit in fractions of a day: 0.001 day is about 86 s. The float literal widens to
     * double with float rounding.
     */
    private static final double epsilon = 0.001f;

    public SolarCalculator() {
        elevation = 0.0;
        observerHeight = 0.0;
        horizon = new RefractionCalculator();
        // Starts true, so no events are reported until calculate finds an hour angle.
        polar = true;
        useTwilight = false;
        twilightAngle = 0.0;
        refractionOffset = 0.0;
        body = BodyType.Sun;
        noCorrection = false;
        rightAscensions = new double[]{0.0, 0.0, 0.0};
        declinations = new double[]{0.0, 0.0, 0.0};
        times = new double[]{0.0, 0.0, 0.0};
        corrections = new double[]{0.0, 0.0, 0.0};
        hourAngle = new CelestialPosition();
    }

    /**
     * Index 1 gives the first estimate; indexes 0 and 2 are its neighbours for quadratic
     * interpolation.
     */
    public void setCoordinates(double rightAscension, double declination, int i) throws ArrayIndexOutOfBoundsException {
        if (i < 0 || i > 2) throw new ArrayIndexOutOfBoundsException("Index out of bounds");
        this.rightAscensions[i] = rightAscension;
        this.declinations[i] = declination;
    }

    /**
     * Only updateAltitude reads this field, so a new height takes effect at the next setElevation
     * or setBody call.
     */
    public void setObserverHeight(double height) {
        this.observerHeight = height;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
        updateAltitude();
    }

    /**
     * calculate resets corrections above epsilon, so this stays false when calculate returns early
     * as polar or skips refinement.
     */
    public boolean isRiseConverged() {
        return SolarCalculator.epsilon > Math.abs(this.corrections[1]);
    }

    public Calendar getSunriseTime() {
        Calendar cal = (Calendar) this.calendar.clone();
        // The clone leaves the stored calendar unchanged; this adds the zone offset at its
        // instant, then the event hours as milliseconds, and the int cast holds up to about 596
        // hours.
        cal.add(Calendar.MILLISECOND, this.calendar.getTimeZone().getOffset(this.calendar.getTimeInMillis()));
        cal.add(Calendar.MILLISECOND, (int) (SolarCalculator.this.sunriseHours * 60.0 * 60.0 * 1000.0));
        return cal;
    }

    public boolean isSetConverged() {
        return SolarCalculator.epsilon > Math.abs(this.corrections[2]);
    }

    public Calendar getSunsetTime() {
        Calendar cal = (Calendar) this.calendar.clone();
        cal.add(Calendar.MILLISECOND, this.calendar.getTimeZone().getOffset(this.calendar.getTimeInMillis()));
        cal.add(Calendar.MILLISECOND, (int) (SolarCalculator.this.sunsetHours * 60.0 * 60.0 * 1000.0));
        return cal;
    }

    /**
     * Sets the target altitude in degrees for the current body from a refraction value (horizon is
     * configured with the elevation) and a height term 2.12·√observerHeight.
     */
    public final void updateAltitude() {
        this.horizon.minimumAltitude = 0.0;
        this.horizon.needsRecompute = true;
        this.horizon.useTrueAltitude = false;
        this.horizon.setHeight(this.elevation);
        switch (this.body) {
            // Sun
            case Sun:
                this.horizon.computeRefraction();
                double sunRefraction = (this.horizon.refraction + 16.0);
                // Example: height 0 and refraction 34 give -(34 + 16)/60 ≈ -0.833.
                this.altitude = -(Math.pow(this.observerHeight, 0.5) * 2.12 + sunRefraction) / 60.0;
                break;
            // Moon
            case Moon:
                // A zero refractionOffset selects the fixed 0.125; otherwise the altitude is
                // 0.7275 times the offset, less refraction and the height term.
                if (0.0 != this.refractionOffset) {
                    double moonRefraction = 0.7275 * this.refractionOffset - this.horizon.getRefraction();
                    this.altitude = moonRefraction - Math.pow(this.observerHeight, 0.5) * 2.12 / 60.0;
                } else this.altitude = 0.125;
                break;
            // Planet or star
            case Planet:
            case Star:
                this.altitude = -this.horizon.getRefraction() - (2.12 * Math.pow(this.observerHeight, 0.5)) / 60.0;
                break;
        }
    }

    public double getAltitude() {
        // setTwilight only stores the angle, which is used here only while useTwilight is true.
        return this.useTwilight ? this.twilightAngle : this.altitude;
    }

    public void setBody(BodyType type) {
        this.body = type;
        updateAltitude();
    }

    public void setTwilight(TwilightType type) {
        switch (type) {
            case CIVIL:
                this.twilightAngle = -6.0;
                break;
            case NAUTICAL:
                this.twilightAngle = -12.0;
                break;
            case ASTRONOMICAL:
                this.twilightAngle = -18.0;
                break;
            // Any other type leaves twilightAngle at its previous value.
            default:
                break;
        }
    }

    /**
     * Must come before calculate, which reads calendar, sidereal and deltaT; the calendar year
     * alone selects the DeltaT.
     */
    public void setDate(Calendar date) {
        this.calendar = date;
        this.julianDay = new JulianDate(date, true);
        this.sidereal = new SiderealTime(this.julianDay);
        this.deltaT = new DeltaT(date.get(Calendar.YEAR));
    }

    public final double adjustForTimeZone(double timeValue) {
        int offset = this.calendar.getTimeZone().getOffset(this.calendar.getTimeInMillis());
        // Turns the zone offset into a fraction of a day: +2 h is 7,200,000 ms, so 2.0 h, about
        // 0.0833 day.
        return timeValue + ((offset / (3600.0 * 1000.0)) / 24);
    }

    public void calculate() {
        // All three corrections start above epsilon, so the converged checks fail until a
        // refinement step writes them.
        this.corrections[0] = epsilon + 1;
        this.corrections[2] = this.corrections[0];
        this.corrections[1] = this.corrections[0];
        // cosH = (sin(altitude) - sin(latitude) * sin(declination)) / (cos(latitude) * cos(declination));
        double cosHourAngle = (
                Math.sin(getAltitude() * 0.017453292519943295)
                        - Math.sin(this.latitude * 0.017453292519943295)
                        * Math.sin(this.declinations[1] * 0.017453292519943295)
        ) / (
                Math.cos(this.latitude * 0.017453292519943295)
                        * Math.cos(this.declinations[1] * 0.017453292519943295)
        );
        // |cosH| ≥ 1 means the body stays on one side of the target altitude all day; polar is
        // set, and times and hours keep their previous values.
        if (!(cosHourAngle > -1 && cosHourAngle < 1)) {
            this.polar = true;
            return;
        }
        this.polar = false;
        double hourAngle = Math.acos(cosHourAngle);
        hourAngle *= 57.29577951308232;
        // Transit as a fraction of a day from right ascension, longitude and sidereal time; rise
        // and set lie H/360 before and after it, e.g. H = 90° puts them 0.25 day either side.
        this.times[0] = (this.rightAscensions[1] + this.longitude - this.sidereal.getApparentSidereal()) / 360.0D;
        this.times[1] = times[0] - hourAngle / 360.0D;
        this.times[2] = times[0] + hourAngle / 360.0D;
        double[] Sidereals = new double[]{0.0, 0.0, 0.0};
        // Adds or removes a single day, so a value more than a day out of range stays out of
        // range.
        for (int i = 0; i < 3; i++) {
            if (this.times[i] < 0.0D) this.times[i] += 1.0D;
            else if (times[i] > 1.0D) this.times[i] -= 1.0D;
        }
        // Wraps when the zone-adjusted time leaves 0..1, while the stored time stays in the
        // unadjusted scale.
        for (int i = 0; i < 3; i++) {
            if (adjustForTimeZone(this.times[i]) < 0.0D) this.times[i] += 1.0D;
            else if (adjustForTimeZone(times[i]) > 1.0D) this.times[i] -= 1.0D;
        }
        if (!this.noCorrection) {
            for (int i = 0; i < 3; i++) {
                double dt = 0;
                // Three fixed steps per event with no early exit; convergence is judged afterwards
                // from the last step.
                for (int iter = 0; iter < 3; iter++) {
                    double sidereal = this.sidereal.getApparentSidereal();
                    // Sidereal time at the trial moment, advancing 360.985647° per day from the
                    // day's value.
                    Sidereals[i] = MathUtil.normalizeDegrees(this.times[i] * 360.985647 + sidereal);
                    // ΔT seconds are added as a fraction of 86400, so interpolation runs on the
                    // shifted time.
                    double delta_t = this.times[i] + this.deltaT.getSeconds() / 86400.0;
                    // Unwraps a right ascension that crosses 0°, e.g. 358, 359, 1 become 358, 359,
                    // 361, keeping the interpolation continuous; the change is written back into
                    // rightAscensions.
                    if (this.rightAscensions[1] <= this.rightAscensions[0])
                        this.rightAscensions[1] += 360;
                    if (this.rightAscensions[2] <= this.rightAscensions[1])
                        this.rightAscensions[2] += 360;

                    double interpolatedRa = MathUtil.interpolateQuadratic(delta_t, this.rightAscensions[0], this.rightAscensions[1], this.rightAscensions[2]);

                    double interpolatedDec = MathUtil.interpolateQuadratic(delta_t, this.declinations[0], this.declinations[1], this.declinations[2]);

                    this.hourAngle.setRightAscension(interpolatedRa);
                    this.hourAngle.setLatitude(this.latitude);
                    this.hourAngle.setSiderealTime(Sidereals[i]);
                    this.hourAngle.setLongitude(this.longitude);
                    this.hourAngle.setHourAngle(this.hourAngle.getLocalHourAngle(false));
                    switch (i) {

                        case 0:
                            // Transit
                            double H = MathUtil.normalizeDegrees(this.hourAngle.hourAngle * 57.29577951308232);
                            if (H > 180.0) H = -(360.0 - H);
                            dt = -(H / 360.0D);
                            break;
                        case 1:
                            this.hourAngle.setDeclination(interpolatedDec);
                            this.hourAngle.computeHorizontal();
                            // Altitude error divided by 360·cosδ·cosφ·sinH gives the correction in
                            // days; the set case below uses the same form.
                            dt = this.hourAngle.getAltitude() - getAltitude();
                            dt /= 360.0D * Math.cos(interpolatedDec * 0.017453292519943295) * Math.cos(this.latitude * 0.017453292519943295) * Math.sin(this.hourAngle.hourAngle * 57.29577951308232 * 0.017453292519943295);
                            this.sunriseAzimuth = this.hourAngle.getAzimuth();
                            break;
                        case 2:
                            this.hourAngle.setDeclination(interpolatedDec);
                            this.hourAngle.computeHorizontal();
                            dt = this.hourAngle.getAltitude() - getAltitude();
                            dt /= 360.0D * Math.cos(interpolatedDec * 0.017453292519943295) * Math.cos(this.latitude * 0.017453292519943295) * Math.sin(this.hourAngle.hourAngle * 57.29577951308232 * 0.017453292519943295);
                            this.sunsetAzimuth = this.hourAngle.getAzimuth();
                            break;
                    }
                    this.times[i] += dt;
                }
                // Keeps the last step for isRiseConverged and isSetConverged; index 0 is stored
                // too, but neither checks it.
                this.corrections[i] = dt;
            }
        }
        // Fractions of a day become hours, e.g. 0.25 gives 6.0.
        this.transitHours = this.times[0] * 24.0D;
        this.sunriseHours = this.times[1] * 24.0D;
        this.sunsetHours = this.times[2] * 24.0D;
    }

}
