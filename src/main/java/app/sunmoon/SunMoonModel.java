/*
 * Holds one observer's place, day and elevations, and derives sun and moon data from them for
 * observers of this Observable. Setters store input, mark dirty or geodeticsDirty, drop the
 * altitude caches and then call calculateSunMoon and calculateGeodetics. Those two work only once
 * a date and a location exist, and geodetics also needs a secondary location. calculateSunMoon
 * fills eventsByName and moonIllumination. getBodyAltitude serves sun and moon azimuth and
 * altitude for minutes after the day's midnight from per-minute caches, and setDate rebuilds the
 * year's sorted moon-phase list whenever the year changes.
 */
package app.sunmoon;

import android.text.format.DateFormat;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import common.time.CalendarUtils;

import app.astro.CalcState;
import app.astro.CalendarIndex;
import app.astro.CelestialPosition;
import app.astro.DeltaT;
import app.astro.Ecliptic;
import app.astro.Ephemeris;
import app.astro.JulianDate;
import app.astro.Location2;
import app.astro.MathUtil;
import app.astro.ObservationContext;
import app.astro.QuarterPhase;
import app.astro.RefractionCalculator;
import app.astro.RiseSetCalculator;
import app.astro.SolarCalculator;
import app.astro.SolarPosition;
import app.astro.TwilightTimes;
import app.geo2.GeoUtils;
import app.location.provider.LocationRecord;
import app.util.AppUtil;
import geo.geodesy.Angle;
import geo.geodesy.Ellipsoid;
import geo.geodesy.GeodeticCurve;
import geo.geodesy.GeodeticPoint;
import geo.geodesy.GeodeticPosition;
import geo.geodesy.VincentyCalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.TimeZone;

/**
 * Changes are flagged with setChanged even while notifyEnabled is false, so the Observable's
 * changed flag stays set and the next notifyObservers call after enabling still delivers its
 * event.
 */
public final class SunMoonModel extends Observable {

    /**
     * Argument passed to notifyObservers. recalculated comes from calculateSunMoon,
     * geodetics_calculated from calculateGeodetics and geodetics_invalidated from
     * invalidateGeodetics. Each of the three *_set values comes from its own flag setter.
     */
    public enum ModelEvent {

        recalculated,

        geodetics_calculated,

        geodetics_invalidated,

        primary_elevation_set,

        timezone_set,

        secondary_elevation_set;
    }

    /**
     * Chooses which cache getBodyAltitude reads and which of its two results it returns; a cache
     * miss computes both bodies either way.
     */
    public static enum Body {

        sun,

        moon;

        private Body() {
        }
    }

    public String placeName = null;
    /**
     * The model's day, held at midnight in its own zone; getBodyAltitude and calculateSunMoon read
     * it as the start of the day, and getBodyAltitude needs it set.
     */
    public Calendar calendar = null;
    /**
     * Year whose phases are in days; -1 until the first setDate, so that first call always builds
     * the list.
     */
    public int year = -1;
    /**
     * Primary observer point; setLocation stores it rounded to six decimals, while setPlaceInfo
     * stores the record's value as given.
     */
    public LatLng location = null;
    public LatLng secondaryLocation = null;
    /**
     * -32768 here means no known elevation: getPrimaryElevation reads it as 0 and
     * primaryElevationSet stays false for it.
     */
    public Double primaryElevation = null;
    public boolean primaryElevationSet = false;
    public Double secondaryElevation = null;
    public boolean secondaryElevationSet = false;
    /**
     * Ground level subtracted from the primary elevation to give the observer's height above it;
     * while null, that height is 0.
     */
    public Double baseElevation = null;
    public boolean timeZoneSet = false;
    public SolarPosition sunCalc = null;
    public Ephemeris moonCalc = null;
    /**
     * Value of moonCalc.getIllumination() at the UT instant of the model's midnight, refreshed on
     * each dirty calculateSunMoon pass.
     */
    public double moonIllumination = 0.0d;
    public VincentyCalculator geodeticCalc = null;
    public GeodeticCurve geodeticResult = null;
    /**
     * Day events by name: the eventNames strings for twilight, sunrise and sunset, plus "moonrise"
     * and "moonset". Cleared and refilled on each dirty pass, so an event that does not occur that
     * day is absent, not stale.
     */
    public Map<String, ObservationContext> eventsByName;
    /**
     * When true, the next calculateSunMoon recomputes; the pass sets it false even if an event
     * calculation threw and was only logged.
     */
    public boolean dirty = true;
    /**
     * Same role for calculateGeodetics; invalidateGeodetics and setSecondaryElevation set it, a
     * completed geodetic solve clears it.
     */
    public boolean geodeticsDirty = true;
    /**
     * Minutes after midnight of the last getBodyAltitude call; starts at 720, twelve hours into
     * the day.
     */
    public Integer dayOffset;
    /**
     * Moon-phase instants around the model's year, built by addMoonPhases and sorted with
     * LocationComparator; getDay and findDay search it and need it non-null.
     */
    public ArrayList<CalendarIndex> days;
    /**
     * Altitude caches keyed by whole minutes since the epoch, so entries for different days cannot
     * collide; dropped whenever the date or place changes.
     */
    public Map<Long, Location2> sunCache;
    public Map<Long, Location2> moonCache;
    /**
     * Off by default; while false, state changes are still flagged on the Observable but no
     * observer is called.
     */
    public boolean notifyEnabled;
    /**
     * Names under which calculateSunMoon files each twilight event in eventsByName and which it
     * also writes into that event's location name.
     */
    public EnumMap<TwilightTimes.TwilightEvent, String> eventNames;

    /**
     * Sets up the two reusable calculators and the event names. With no date or place yet, the
     * sun-moon pass does nothing until setDate and a location (setLocation or setPlaceInfo) have
     * run.
     */
    public SunMoonModel() {
        this.dayOffset = 720;
        this.notifyEnabled = false;
        this.sunCalc = new SolarPosition();
        SolarPosition solarPosition = this.sunCalc;
        // The sun calculator runs in high-precision mode and starts marked stale until its first
        // computePosition.
        solarPosition.highPrecision = true;
        solarPosition.needsRecompute = true;
        this.moonCalc = new Ephemeris();
        this.eventNames = new EnumMap<>(TwilightTimes.TwilightEvent.class);
        this.eventNames.put(TwilightTimes.TwilightEvent.sunrise, "sunrise");
        this.eventNames.put(TwilightTimes.TwilightEvent.sunset, "sunset");
        this.eventNames.put(TwilightTimes.TwilightEvent.civilStart, "civilstart");
        this.eventNames.put(TwilightTimes.TwilightEvent.civilEnd, "civilend");
        this.eventNames.put(TwilightTimes.TwilightEvent.nauticalStart, "nauticalstart");
        this.eventNames.put(TwilightTimes.TwilightEvent.nauticalEnd, "nauticalend");
        this.eventNames.put(TwilightTimes.TwilightEvent.astroStart, "astrostart");
        this.eventNames.put(TwilightTimes.TwilightEvent.astroEnd, "astroend");
    }

    /**
     * A null zone only clears timeZoneSet and leaves the date alone. A real zone moves the same
     * calendar day into that zone and runs setDate, which recomputes everything for the day.
     */
    public void setTimeZone(TimeZone tz) {
        boolean z = false;
        if (tz != null) {
            z = true;
        }
        setTimeZoneSet(z);
        if (tz != null) {
            setDate(sameDateIn(tz));
        }
    }

    /**
     * The day is kept when the zone changes: midnight of the model's date in tz (null while the
     * model has no date).
     */
    private Calendar sameDateIn(TimeZone tz) {
        Calendar date = CalendarUtils.withZone(this.calendar, tz);
        if (date != null) {
            // Year, month and day come from the old calendar, so 5 March stays 5 March at 00:00 in
            // tz while the instant moves by the difference between the two zones' offsets.
            date.set(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            date.set(Calendar.MILLISECOND, 0);
        }
        return date;
    }

    /**
     * Stores a clone truncated to midnight, so later changes to the caller's Calendar do not reach
     * the model. A new year rebuilds days; every call drops the altitude caches and recomputes the
     * day's events.
     */
    public void setDate(Calendar date) {
        this.calendar = (Calendar) date.clone();
        this.calendar.set(Calendar.HOUR_OF_DAY, 0);
        this.calendar.set(Calendar.MINUTE, 0);
        this.calendar.set(Calendar.SECOND, 0);
        this.calendar.set(Calendar.MILLISECOND, 0);
        this.dirty = true;
        int _year = this.calendar.get(Calendar.YEAR);
        // Only a change of year rebuilds the phase list; moving within a year keeps it, since the
        // samples already span the whole year and some weeks on either side.
        if (this.year != _year) {
            if (this.days == null) {
                this.days = new ArrayList<>();
            } else {
                this.days.clear();
            }
            TimeZone tz = this.calendar.getTimeZone();
            // The four quarter codes are added one after another. addMoonPhases skips an instant
            // already in the list, and the sort afterwards puts all entries into one order.
            addMoonPhases(_year, 1, tz);
            addMoonPhases(_year, 2, tz);
            addMoonPhases(_year, 3, tz);
            addMoonPhases(_year, 0, tz);
            Collections.sort(this.days, new LocationComparator(this));
            this.year = _year;
        }
        // Both caches end up emptied or null here, so the next getBodyAltitude starts fresh for
        // the new day; it recreates a null cache itself.
        if (this.sunCache != null) {
            this.sunCache.clear();
        }
        if (this.moonCache != null) {
            this.sunCache = null;
        }
        this.moonCache = null;
        calculateSunMoon();
    }

    /**
     * Returns null until both a primary elevation and a base are known. The height over the base
     * is floored at 1.524 and the result is sqrt(height × 1.4882e7): a height of 100 gives about
     * 38577, and any height at or below 1.524, negative ones included, gives about 4762.
     */
    public Double getHorizonDistance() {
        if (!this.primaryElevationSet) {
            return null;
        }
        if (this.baseElevation == null) {
            return null;
        }
        return Math.sqrt(Math.max(getPrimaryElevation() - this.baseElevation.doubleValue(), 1.5240000486373901d) * 1.48819994931221E07d);
    }

    /**
     * Observer height over the base, or 0 when either value is missing; never negative, so a
     * primary of 250 over a base of 300 gives 0 rather than -50.
     */
    public final double getElevationDifference() {
        if (this.baseElevation == null) {
            return 0.0d;
        }
        if (!this.primaryElevationSet) {
            return 0.0d;
        }
        return Math.max(0.0d, getPrimaryElevation() - this.baseElevation.doubleValue());
    }

    /**
     * Null and the -32768 marker both read as 0, so callers always get a number;
     * primaryElevationSet is what tells a real 0 from no data.
     */
    public double getPrimaryElevation() {
        return this.primaryElevation == null ? 0.0d : -32768.0d == this.primaryElevation.doubleValue() ? 0.0d : this.primaryElevation.doubleValue();
    }

    public double getSecondaryElevation() {
        return this.secondaryElevation == null ? 0.0d : -32768.0d == this.secondaryElevation.doubleValue() ? 0.0d : this.secondaryElevation.doubleValue();
    }

    /**
     * Takes an elevation looked up for a point. It is ignored when the value or the current
     * location is null, and only logged when the point lies more than 90 m from the current
     * location.
     */
    public void onPrimaryElevation(Double elevationInMeters, LatLng point) {
        final double MAX_DISTANCE_IN_METERS = 90.0d;
        boolean proceeding = false;
        boolean sameValue = false;
        if (!(elevationInMeters == null || this.location == null)) {
            if (MAX_DISTANCE_IN_METERS < GeoUtils.getInstance().distanceMeters(point, this.location)) {
                Log.w("TPEModel", "Received primary elevation for point that != primary location");
            } else if (this.primaryElevation != null && elevationInMeters.doubleValue() == this.primaryElevation.doubleValue()) {
                sameValue = true;
            } else {
                proceeding = true;
            }
        }
        if (proceeding) {
            this.dirty = true;
            this.primaryElevation = elevationInMeters;
            // The -32768 marker is stored but leaves primaryElevationSet false, so the getters
            // treat it as 0.
            setPrimaryElevationSet(-32768.0d != elevationInMeters.doubleValue());
            // Invalidation runs first, so with notifyEnabled on and both passes ready, observers
            // see geodetics_invalidated, then recalculated, then geodetics_calculated.
            invalidateGeodetics(true);
            calculateSunMoon();
            calculateGeodetics();
        } else if (sameValue) {
            setPrimaryElevationSet(-32768.0d != elevationInMeters.doubleValue());
            invalidateGeodetics(true);
            calculateGeodetics();
        }
    }

    /**
     * Unlike the two elevation flags, both transitions are announced with timezone_set; repeating
     * the current value does nothing.
     */
    public final void setTimeZoneSet(boolean zoneSet) {
        if (this.timeZoneSet != zoneSet) {
            this.timeZoneSet = zoneSet;
            setChanged();
            if (this.notifyEnabled) {
                notifyObservers(ModelEvent.timezone_set);
            }
        }
    }

    /**
     * Only a change to true flags the Observable and sends secondary_elevation_set; clearing the
     * flag changes state silently.
     */
    public final void setSecondaryElevationSet(boolean elevationSet) {
        if (this.secondaryElevationSet != elevationSet) {
            this.secondaryElevationSet = elevationSet;
            if (true == elevationSet) {
                setChanged();
                if (this.notifyEnabled) {
                    notifyObservers(ModelEvent.secondary_elevation_set);
                }
            }
        }
    }

    /**
     * A differing value, or any value while the stored one is null, is stored and marks dirty. The
     * recompute runs only for a non-null new value, so clearing the base leaves the old events
     * until another setter recomputes.
     */
    public void setBaseElevation(Double baseElevation) {
        if (this.baseElevation == null || !this.baseElevation.equals(baseElevation)) {
            this.baseElevation = baseElevation;
            this.dirty = true;
            if (this.baseElevation != null) {
                calculateSunMoon();
            }
        }
    }

    /**
     * Loads a saved place in one step: position, zone and elevation. The date keeps its calendar
     * day in the record's zone, both altitude caches go, and the sun, moon and geodetic passes all
     * rerun.
     */
    public void setPlaceInfo(LocationRecord record) {
        record.getLatLng();
        this.dirty = true;
        this.location = record.getLatLng();
        boolean z = record.getTimeZone() != null;
        setTimeZoneSet(z);
        if (record.getTimeZone() != null) {
            // This does not go through setDate, so the phase list is left as it is.
            this.calendar = sameDateIn(record.getTimeZone());
        }
        // The cached altitudes belong to the old place.
        this.sunCache = null;
        this.moonCache = null;
        // The record's elevation is compared with the -32768 marker; the value is stored either
        // way, and only the flag tells a real elevation from none.
        z = -32768.0d != record.getElevation();
        setPrimaryElevationSet(z);
        this.primaryElevation = Double.valueOf(record.getElevation());
        invalidateGeodetics(true);
        calculateSunMoon();
        calculateGeodetics();
    }

    /**
     * Replacing the second point clears secondaryElevationSet without an event. Until
     * setSecondaryElevation supplies a value, geodetics use the primary elevation, or 0, for both
     * ends.
     */
    public void setSecondaryLocation(LatLng location) {
        this.secondaryLocation = location;
        setSecondaryElevationSet(false);
        invalidateGeodetics(true);
        calculateGeodetics();
    }

    /**
     * Accepted only for a non-null value whose point equals secondaryLocation exactly, so a value
     * for an earlier secondary point is dropped; there is no distance tolerance here, unlike
     * onPrimaryElevation.
     */
    public void setSecondaryElevation(Double elevationInMeters, LatLng point) {
        boolean valueChange = (elevationInMeters == null || !this.secondaryLocation.equals(point)) ? false : true;
        if (valueChange) {
            // Only marks geodetics dirty: the old result stays in geodeticResult and no
            // geodetics_invalidated is sent before the recompute replaces it.
            this.geodeticsDirty = true;
            this.secondaryElevation = elevationInMeters;
            // Set to true even for -32768, which getSecondaryElevation then reads as 0.
            setSecondaryElevationSet(true);
            calculateGeodetics();
        }
    }

    /**
     * Same rule as setSecondaryElevationSet: only the change to true flags the Observable and
     * sends primary_elevation_set.
     */
    public final void setPrimaryElevationSet(boolean elevationSet) {
        if (this.primaryElevationSet != elevationSet) {
            this.primaryElevationSet = elevationSet;
            if (elevationSet) {
                setChanged();
                if (this.notifyEnabled) {
                    notifyObservers(ModelEvent.primary_elevation_set);
                }
            }
        }
    }

    /**
     * Returns the apparent azimuth and altitude of the chosen body at dayOffsetMinutes after the
     * model's midnight, or null without a location. A miss computes both bodies for that minute
     * and caches each, so asking for the other body at the same minute is then a hit.
     */
    public Location2 getBodyAltitude(int dayOffsetMinutes, Body _body) {
        Map<Long, Location2> curCache;
        if (this.sunCache == null) {
            this.sunCache = new HashMap<>();
        }
        if (this.moonCache == null) {
            this.moonCache = new HashMap<>();
        }
        if (_body == Body.sun) {
            curCache = this.sunCache;
        } else {
            curCache = this.moonCache;
        }

        // Cache key: whole minutes since the epoch of the model's midnight, plus the offset. With
        // midnight at minute 28,000,000 and an offset of 720, the key is 28,000,720.
        Long closeness = (this.calendar.getTimeInMillis() / 60000) + dayOffsetMinutes;
        Location2 _moon;
        if (curCache.containsKey(closeness)) {
            _moon = curCache.get(closeness);
        } else {
            Location2 sunLoc;
            // The UT instant of the model's midnight plus the minutes, in a UTC calendar: the astro
            // classes read its fields as UT, also on a day the clocks change.
            Calendar now = CalendarUtils.withZone(this.calendar, TimeZone.getTimeZone("UTC"));
            now.add(Calendar.MINUTE, dayOffsetMinutes);
            if (this.location != null) {
                // computePosition fills right ascension and declination for the instant; the
                // horizontal steps below turn them into altitude and azimuth for the observer.
                SolarPosition solarPosition = this.sunCalc;
                solarPosition.date = now;
                solarPosition.needsRecompute = true;
                solarPosition.computePosition();
                SolarPosition sun = this.sunCalc;
                LatLng latLng = this.location;
                double latitude = latLng.latitude;
                // Longitude goes in negated, the opposite sign to LatLng; calculateSunMoon does
                // the same for the twilight and rise-set calculators.
                double longitude = -latLng.longitude;
                Calendar sunDate = sun.date;
                if (sunDate == null) {
                    throw new NullPointerException("Cannot calculate Local Horizontal when date is null");
                }
                // computePosition is expected to clear needsRecompute; if it stays set, the
                // position would be stale, so the call throws instead.
                if (sun.needsRecompute) {
                    throw new IllegalStateException("Cannot calculate Local Horizontal: call calculate() first");
                }
                JulianDate julianDate = new JulianDate(sunDate, true);
                Ecliptic nutation = new Ecliptic(julianDate);
                CelestialPosition position = new CelestialPosition();
                position.setRightAscension(sun.rightAscension);
                position.setDeclination(sun.declination);
                position.longitude = longitude * 0.017453292519943295d;
                position.latitude = latitude * 0.017453292519943295d;
                // Days since JD 2451545.0, the J2000.0 epoch; centuries feed the small quadratic
                // and cubic terms of mean sidereal time.
                double days = julianDate.julianDay - 2.451545E06d;
                double centuries = days / 36525.0d;
                // mean sidereal time in degrees
                double meanSidereal = MathUtil.normalizeDegrees(days * 360.98564736629d + 280.46061837d + Math.pow(centuries, 2.0d) * 0.000387933d
                        - Math.pow(centuries, 3.0d) / 3.871E07d);
                double nutationInLongitude = nutation.getNutationInLongitude();
                // Apparent sidereal time: the mean value plus nutation in longitude multiplied by
                // the cosine of the obliquity.
                position.setSiderealTime(Math.cos(nutation.getObliquity() * 0.017453292519943295d) * nutationInLongitude + meanSidereal);
                position.setHourAngle(position.getLocalHourAngle(false));
                position.computeHorizontal();
                sun.altitude = position.getAltitude();
                sun.azimuth = position.getAzimuth();
                SolarPosition sunResult = this.sunCalc;
                double azimuth = sunResult.azimuth;
                double altitude = sunResult.altitude;
                // Refraction is evaluated for the true altitude and added to it, giving the
                // altitude as seen through the air; azimuth is left as computed.
                sunResult.horizon.setTrueAltitude(altitude);
                double refractedAltitude = sunResult.horizon.getRefraction() + altitude;
                sunLoc = new Location2("sunazalt", azimuth, refractedAltitude);
            } else {
                sunLoc = null;
            }
            if (sunLoc != null) {
                this.sunCache.put(closeness, sunLoc);
            }
            if (this.location != null) {
                // The moon repeats the same sidereal and horizontal steps on its own Ephemeris,
                // then corrects the altitude for parallax.
                Ephemeris ephemeris = this.moonCalc;
                ephemeris.date = now;
                ephemeris.calculationPending = true;
                ephemeris.horizontalPending = true;
                ephemeris.calculate();
                Ephemeris moon = this.moonCalc;
                LatLng latLng2 = this.location;
                double latitude = latLng2.latitude;
                double longitude = -latLng2.longitude;
                Calendar moonDate = moon.date;
                if (moonDate == null) {
                    throw new NullPointerException("Cannot calculate Local Horizontal when date is null");
                }
                if (moon.calculationPending) {
                    throw new IllegalStateException("Cannot calculate Local Horizontal: call calculate() first");
                }
                JulianDate julianDate = new JulianDate(moonDate, true);
                Ecliptic nutation = new Ecliptic(julianDate);
                CelestialPosition position = new CelestialPosition();
                position.setRightAscension(moon.rightAscension);
                position.setDeclination(moon.declination);
                position.longitude = longitude * 0.017453292519943295d;
                double latitudeRadians = latitude * 0.017453292519943295d;
                position.latitude = latitudeRadians;
                double days = julianDate.julianDay - 2.451545E06d;
                double centuries = days / 36525.0d;
                // mean sidereal time in degrees
                double meanSidereal = MathUtil.normalizeDegrees(days * 360.98564736629d + 280.46061837d + Math.pow(centuries, 2.0d) * 0.000387933d
                        - Math.pow(centuries, 3.0d) / 3.871E07d);
                double nutationInLongitude = nutation.getNutationInLongitude();
                position.setSiderealTime(Math.cos(nutation.getObliquity() * 0.017453292519943295d) * nutationInLongitude + meanSidereal);
                position.setHourAngle(position.getLocalHourAngle(false));
                position.computeHorizontal();
                moon.altitude = position.getAltitude();
                moon.azimuth = position.getAzimuth();
                if (moon.calculationPending) {
                    throw new IllegalStateException("Cannot calculate parallaxInAltitude: call calculate() first");
                }
                // observer's distance from the earth's centre
                double geocentricRadius = Math.cos(2.0d * latitudeRadians) * 0.0016764d + 0.9983271d - Math.cos(latitudeRadians * 4.0d) * 3.5e-06d;
                // parallaxFactor is the observer's radius times the sine of the horizontal
                // parallax. Parallax in altitude is asin(parallaxFactor × cos altitude), largest
                // at the horizon and zero at the zenith.
                double parallaxFactor = Math.sin(moon.getHorizontalParallax() * 0.017453292519943295d) * geocentricRadius;
                moon.parallaxInAltitude = Math.asin(Math.cos(moon.altitude * 0.017453292519943295d) * parallaxFactor) * 57.29577951308232d;
                // Marks the horizontal step done, which the checks that follow require.
                moon.horizontalPending = false;
                Ephemeris moonResult = this.moonCalc;
                boolean pending = moonResult.horizontalPending;
                if (pending) {
                    throw new IllegalStateException("Must call calculateLocalHorizontal first!");
                }
                double azimuth = moonResult.azimuth;
                if (pending) {
                    throw new IllegalStateException("Must call calculateLocalHorizontal first!");
                }
                double altitude = moonResult.altitude;
                RefractionCalculator refraction = moonResult.refractionCalculator;
                if (pending) {
                    throw new IllegalStateException("Must call calculateLocalHorizontal first!");
                }
                // Semidiameter in degrees from the horizontal parallax. minimumAltitude =
                // -(semidiameter × (1 + sin parallax × sin altitude)) - 0.5667 - 0.0833 degrees;
                // with a 0.26° semidiameter at the horizon it is about -0.91°.
                double semidiameter = Math.asin(Math.sin(moonResult.getHorizontalParallax() * 0.017453292519943295d) * 0.272481d) * 57.29577951308232d;
                double sinAltitude = Math.sin(moonResult.altitude * 0.017453292519943295d);
                refraction.minimumAltitude = -(semidiameter * (Math.sin(moonResult.getHorizontalParallax() * 0.017453292519943295d) * sinAltitude + 1.0d))
                        - 0.5666666666666667d - 0.08333333333333333d;
                // Refraction is taken at the altitude minus parallax, and the apparent altitude is
                // that altitude plus its refraction.
                moonResult.refractionCalculator.setTrueAltitude(moonResult.altitude - moonResult.parallaxInAltitude);
                double apparentAltitude = moonResult.refractionCalculator.getRefraction() + altitude - moonResult.parallaxInAltitude;
                _moon = new Location2("moonazalt", azimuth, apparentAltitude);
            } else {
                _moon = null;
            }
            if (_moon != null) {
                this.moonCache.put(closeness, _moon);
            }
            // Both bodies were computed and cached; the sun result replaces the moon result only
            // when the sun was asked for.
            if (_body == Body.sun) {
                _moon = sunLoc;
            }
        }
        // Recorded on cache hits and misses alike.
        this.dayOffset = dayOffsetMinutes;
        return _moon;
    }

    /**
     * Recomputes the day's events only when dirty, yet once date and location exist it flags a
     * change and sends recalculated on every call. The twilight and rise-set steps each catch and
     * log their own exception, so one failing still lets the later steps update.
     */
    public final void calculateSunMoon() {
        if (this.calendar == null || this.location == null) {
            Log.d("TPEModel", "calculateIfReady(): not ready!");
        } else {
            if (this.dirty) {
                Log.d("TPEModel", "calculating...");

                // Emptied rather than merged, so events from an earlier day or place never linger.
                if (this.eventsByName == null) {
                    this.eventsByName = new HashMap<>();
                } else {
                    this.eventsByName.clear();
                }
                TwilightTimes twilight = new TwilightTimes();
                LatLng latLng = this.location;
                twilight.latitude = latLng.latitude;
                twilight.longitude = -latLng.longitude;
                // A separate midnight copy for the twilight calculator, so the model's own
                // Calendar is not shared with it.
                Calendar today = (Calendar) this.calendar.clone();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                twilight.date = today;
                double elevation = getPrimaryElevation();
                // Elevation and height over base both go to the twilight calculator; with no base
                // or no set elevation, the height is 0.
                twilight.calculator.setElevation(elevation);
                double heightDifference = getElevationDifference();
                twilight.calculator.setObserverHeight(heightDifference);
                twilight.computeCivilTwilight = true;
                try {
                    twilight.computeTimes();
                    EnumMap<TwilightTimes.TwilightEvent, ObservationContext> map = twilight.events;
                    for (TwilightTimes.TwilightEvent event : TwilightTimes.TwilightEvent.values()) {
                        // Events the calculator did not produce are null and skipped; each found
                        // one is renamed in place and filed under its eventNames key.
                        ObservationContext ctxt = map.get(event);
                        if (ctxt != null) {
                            String dayPart = this.eventNames.get(event);
                            ctxt.location.name = dayPart;
                            this.eventsByName.put(dayPart, ctxt);
                        }
                    }
                } catch (Exception err) {
                    Log.e("TPEModel", err.toString());
                    err.printStackTrace();
                }
                // The rise-set calculator exposes two inner calculators, either of which may be
                // null; each one present gets the same elevation and observer height.
                RiseSetCalculator rs = new RiseSetCalculator(true);
                LatLng latLng2 = this.location;
                rs.latitude = latLng2.latitude;
                rs.longitude = -latLng2.longitude;
                rs.date = (Calendar) this.calendar.clone();
                double riseSetElevation = getPrimaryElevation();
                SolarCalculator calculator = rs.moonCalculator;
                if (calculator != null) {
                    calculator.setElevation(riseSetElevation);
                }
                CalcState state = rs.sunCalculator;
                if (state != null) {
                    RefractionCalculator refraction = state.horizonState;
                    refraction.height = riseSetElevation;
                    refraction.needsRecompute = true;
                }
                double riseSetHeightDifference = getElevationDifference();
                SolarCalculator calculator2 = rs.moonCalculator;
                if (calculator2 != null) {
                    calculator2.setObserverHeight(riseSetHeightDifference);
                }
                CalcState state2 = rs.sunCalculator;
                if (state2 != null) {
                    state2.observerHeight = riseSetHeightDifference;
                }
                try {
                    rs.computeRiseSet();
                    // Moonrise and moonset are stored only when they occur. Their Location2
                    // carries the azimuth, with altitude 0.
                    if (!rs.neverRises) {
                        this.eventsByName.put("moonrise", new ObservationContext(new Location2("moonrise", rs.riseAzimuth, 0.0d), rs.riseTime));
                    }
                    if (!rs.neverSets) {
                        this.eventsByName.put("moonset", new ObservationContext(new Location2("moonset", rs.setAzimuth, 0.0d), rs.setTime));
                    }
                } catch (Exception err2) {
                    Log.e("TPEModel", err2.toString());
                    err2.printStackTrace();
                }
                // After the events, the moon and sun calculators kept by the model get the current
                // elevation as refraction height and are marked stale, so the next getBodyAltitude
                // miss uses it.
                Ephemeris ephemeris = this.moonCalc;
                double moonElevation = getPrimaryElevation();
                RefractionCalculator moonRefraction = ephemeris.refractionCalculator;
                moonRefraction.height = moonElevation;
                moonRefraction.needsRecompute = true;
                // Illumination is taken at the UT instant of the model's midnight, in a UTC
                // calendar as in getBodyAltitude.
                Calendar now = CalendarUtils.withZone(this.calendar, TimeZone.getTimeZone("UTC"));
                Ephemeris moon = this.moonCalc;
                moon.date = now;
                moon.calculationPending = true;
                moon.horizontalPending = true;
                moon.calculate();
                this.moonIllumination = this.moonCalc.getIllumination();
                Log.v("TPEModel", String.format("calculateMoonCoordinates: illumination  at %s == %1f",
                        DateFormat.format("E, MMMM dd, yyyy h:mmaa zzz", now), Double.valueOf(this.moonCalc.getIllumination())));
                SolarPosition solarPosition = this.sunCalc;
                double sunElevation = getPrimaryElevation();
                RefractionCalculator sunRefraction = solarPosition.horizon;
                sunRefraction.height = sunElevation;
                sunRefraction.needsRecompute = true;
                // Cleared even when a step above logged an exception; only a setter marking dirty
                // brings the next recompute.
                this.dirty = false;
            }
            setChanged();
            if (this.notifyEnabled) {
                notifyObservers(ModelEvent.recalculated);
            }
        }
    }

    /**
     * Scans days in list order and returns the first entry later than cal that is not the entry
     * for cal's own day. With none later, it returns that same-day entry, or null if that day has
     * no phase. With phases on the 3rd at 10:00 and on the 11th, cal at 00:00 on the 3rd gives the
     * 11th.
     */
    public CalendarIndex getDay(Calendar cal) {
        CalendarIndex nd = findDay(cal, cal.getTimeZone());
        Iterator<CalendarIndex> it = this.days.iterator();
        while (it.hasNext()) {
            CalendarIndex d = it.next();
            if (-1 == cal.compareTo(d.calendar) && nd != d) {
                nd = d;
                break;
            }
        }
        return nd;
    }

    /**
     * Rounds to six decimals, so points that agree to six decimals count as the same location:
     * 51.12345678 becomes 51.123457. Null is ignored, and an unchanged point does nothing.
     */
    public void setLocation(LatLng location) {
        if (location != null) {
            double accuracyScaling = Math.pow(10.0d, 6.0d);
            LatLng location2 = new LatLng(Math.round(location.latitude * accuracyScaling) / accuracyScaling, Math.round(location.longitude * accuracyScaling) / accuracyScaling);
            boolean valueChange = this.location == null;
            if (this.location != null) {
                valueChange = !this.location.equals(location2);
            }
            if (valueChange) {
                this.location = location2;
                this.dirty = true;
                this.sunCache = null;
                this.moonCache = null;
                // A new point clears the elevation flag without an event; the stored elevation
                // value itself stays until onPrimaryElevation replaces it.
                setPrimaryElevationSet(false);
                invalidateGeodetics(true);
                calculateSunMoon();
                calculateGeodetics();
            }
        }
    }

    /**
     * Always drops the result, marks geodetics dirty and flags the Observable; the argument only
     * decides whether geodetics_invalidated is sent.
     */
    public final void invalidateGeodetics(boolean bInvalidate) {
        this.geodeticsDirty = true;
        this.geodeticResult = null;
        setChanged();
        if (bInvalidate) {
            if (this.notifyEnabled) {
                notifyObservers(ModelEvent.geodetics_invalidated);
            }
        }
    }

    /**
     * Adds one quarter's instants (0 new, 1 first quarter, 2 full, 3 last quarter) found from 24
     * start dates 18 days apart. The dates run from 18 days before 31 December of the previous
     * year to 396 days after it. Each sample becomes a phase number, whose mean instant is
     * corrected by periodic and planetary terms, turned into a UT calendar instant and added
     * unless already present.
     */
    public final void addMoonPhases(int year, int quarter, TimeZone tz) {
        QuarterPhase qp = new QuarterPhase(quarter);
        for (int dayOfYear = -18; dayOfYear < 414; dayOfYear += 18) {
            Calendar cal = Calendar.getInstance(tz);
            // Day 0 of January is read by the lenient Calendar as 31 December of the previous
            // year, so an offset of 1 lands on 1 January.
            cal.set(year, 0, 0);
            cal.add(Calendar.DAY_OF_YEAR, dayOfYear);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Calendar cal2 = (Calendar) cal.clone();
            cal2.set(Calendar.HOUR_OF_DAY, 0);
            cal2.set(Calendar.MINUTE, 0);
            cal2.set(Calendar.SECOND, 0);
            cal2.set(Calendar.MILLISECOND, 0);
            qp.time = cal2;
            Calendar start = (Calendar) qp.time.clone();
            // Decimal year of the sample: 1 January 2024 gives 2024 + 0/12 + 1/365.25 + 0 =
            // 2024.00274, so k = 24.00274 × 12.3685 ≈ 296.878.
            double y = qp.time.get(Calendar.YEAR);
            double ym = qp.time.get(Calendar.MONTH) / 12.0d + y;
            double ymd = qp.time.get(Calendar.DAY_OF_MONTH) / 365.25d + ym;
            double k = (qp.time.get(Calendar.HOUR_OF_DAY) / 8766.0d + ymd - 2000.0d) * 12.3685d;
            // Phase number for the quarter: in that example the new moon rounds to 297, first
            // quarter gives 296.25, full 296.5 and last quarter 296.75.
            switch (qp.quarter) {
                case 0:
                    k = Math.round(k);
                    break;
                case 1:
                    k = 0.25d + Math.floor(k);
                    break;
                case 2:
                    k = 0.5d + Math.floor(k);
                    break;
                case 3:
                    k = 0.75d + Math.floor(k);
                    break;
                default:
                    break;
            }
            // t is k in Julian centuries from 2000. JDE is the mean phase instant: for k = 297 it
            // is about 2460320.68, early on 11 January 2024, before any corrections.
            double t = k / 1236.85d;
            double t2 = Math.pow(t, 2.0d);
            double t3 = Math.pow(t, 3.0d);
            double t4 = Math.pow(t, 4.0d);
            double JDE = 7.3e-10d * t4 + (0.00015437d * t2 + (29.530588861d * k + 2.45155009766E06d) - 1.5e-07d * t3);
            double E = 1.0d - t * 0.002516d - 7.4e-06d * t2;
            double ESquared = E * E;
            // M and Mp are normalized to degrees and converted to radians here; F, Om and A2 to
            // A14 come from AppUtil.scaledTransform with the same radian factor.
            double M = MathUtil.normalizeDegrees(29.1053567d * k + 2.5534d - 1.4e-06d * t2 - 1.1e-07d * t3) * 0.017453292519943295d;
            double Mp = MathUtil.normalizeDegrees(1.238e-05d * t3 + (0.01075782d * t2 + (385.81693528d * k + 201.5643d))
                    - 5.8e-08d * t4) * 0.017453292519943295d;
            double F = AppUtil.INSTANCE.scaledTransform(t4, 1.1e-08d, 390.67050284d * k + 160.7108d - 0.0016118d * t2 - 2.27e-06d * t3,
                    0.017453292519943295d);
            double Om = AppUtil.INSTANCE.scaledTransform(t3, 2.15e-05d, 0.0020672d * t2 + (124.7746d - 1.56375588d * k),
                    0.017453292519943295d);
            double A1 = MathUtil.normalizeDegrees(0.107408d * k + 299.77d - t2 * 0.009173d) * 0.017453292519943295d;
            double A2 = AppUtil.INSTANCE.scaledTransform(k, 0.016321d, 251.88d, 0.017453292519943295d);
            double A3 = AppUtil.INSTANCE.scaledTransform(k, 26.651886d, 251.83d, 0.017453292519943295d);
            double A4 = AppUtil.INSTANCE.scaledTransform(k, 36.412478d, 349.42d, 0.017453292519943295d);
            double A5 = AppUtil.INSTANCE.scaledTransform(k, 18.206239d, 84.66d, 0.017453292519943295d);
            double A6 = AppUtil.INSTANCE.scaledTransform(k, 53.303771d, 141.74d, 0.017453292519943295d);
            double A7 = AppUtil.INSTANCE.scaledTransform(k, 2.453732d, 207.14d, 0.017453292519943295d);
            double A8 = AppUtil.INSTANCE.scaledTransform(k, 7.30686d, 154.84d, 0.017453292519943295d);
            double A9 = AppUtil.INSTANCE.scaledTransform(k, 27.261239d, 34.52d, 0.017453292519943295d);
            double A10 = AppUtil.INSTANCE.scaledTransform(k, 0.121824d, 207.19d, 0.017453292519943295d);
            double A11 = AppUtil.INSTANCE.scaledTransform(k, 1.844379d, 291.34d, 0.017453292519943295d);
            double A12 = AppUtil.INSTANCE.scaledTransform(k, 24.198154d, 161.72d, 0.017453292519943295d);
            double A13 = AppUtil.INSTANCE.scaledTransform(k, 25.53099d, 239.56d, 0.017453292519943295d);
            double A14 = AppUtil.INSTANCE.scaledTransform(k, 3.592518d, 331.55d, 0.017453292519943295d);
            double correction;
            double quarterAdjustment;
            // Each branch adds its periodic terms through nested helper calls, innermost first.
            // New and full moon share terms with slightly different coefficients; the two quarters
            // share one set plus the adjustment w.
            switch (qp.quarter) {
                case 0: {
                    // periodic terms for the new moon
                    double sum1 = AppUtil.INSTANCE.sineScaled(M, E * 0.17241d, Math.sin(Mp) * -0.4072d);
                    double twoMp = Mp * 2.0d;
                    double sum2 = AppUtil.INSTANCE.sineScaled(twoMp, 0.01608d, sum1);
                    double twoF = F * 2.0d;
                    double sum3 = AppUtil.INSTANCE.sineScaled(twoF, 0.01039d, sum2);
                    double mpMinusM = Mp - M;
                    double sum4 = AppUtil.INSTANCE.sineScaled(mpMinusM, E * 0.00739d, sum3);
                    double mpPlusM = Mp + M;
                    double sum5 = AppUtil.INSTANCE.sineScaled(mpPlusM, E * -0.00514d, sum4);
                    double twoM = 2.0d * M;
                    double sum6 = AppUtil.INSTANCE.sineWave(twoMp, M, E * 0.00056d,
                            AppUtil.INSTANCE.sineWave(Mp, twoF, -0.00057d,
                            AppUtil.INSTANCE.sineShifted(Mp, twoF, -0.00111d, AppUtil.INSTANCE.sineScaled(twoM, ESquared * 0.00208d, sum5))));
                    double threeMp = Mp * 3.0d;
                    double sum7 = AppUtil.INSTANCE.sineShifted(twoMp, twoF, 4e-05d,
                            AppUtil.INSTANCE.sineWave(Mp, twoM, -7e-05d,
                            AppUtil.INSTANCE.sineScaled(Om, -0.00017d,
                            AppUtil.INSTANCE.sineShifted(twoMp, M, E * -0.00024d,
                            AppUtil.INSTANCE.sineShifted(M, twoF, E * 0.00038d,
                            AppUtil.INSTANCE.sineWave(M, twoF, E * 0.00042d, AppUtil.INSTANCE.sineScaled(threeMp, -0.00042d, sum6)))))));
                    double sum8 = AppUtil.INSTANCE.sineWave(threeMp, M, -2e-05d,
                            AppUtil.INSTANCE.sineShifted(mpMinusM, twoF, -2e-05d,
                            AppUtil.INSTANCE.sineWave(mpMinusM, twoF, 3e-05d,
                            AppUtil.INSTANCE.sineWave(mpPlusM, twoF, -3e-05d,
                            AppUtil.INSTANCE.sineWave(twoMp, twoF, 3e-05d,
                            AppUtil.INSTANCE.sineShifted(mpPlusM, twoF, 3e-05d, Math.sin(3.0d * M) * 4e-05d + sum7))))));
                    correction = sum8 + Math.sin(Mp * 4.0d) * 2e-05d;
                    quarterAdjustment = 0.0d;
                    break;
                }
                case 2: {
                    // periodic terms for the full moon
                    double sum1 = AppUtil.INSTANCE.sineScaled(M, E * 0.17302d, Math.sin(Mp) * -0.40614d);
                    double twoMp = Mp * 2.0d;
                    double sum2 = AppUtil.INSTANCE.sineScaled(twoMp, 0.01614d, sum1);
                    double twoF = F * 2.0d;
                    double sum3 = AppUtil.INSTANCE.sineScaled(twoF, 0.01043d, sum2);
                    double mpMinusM = Mp - M;
                    double sum4 = AppUtil.INSTANCE.sineScaled(mpMinusM, E * 0.00734d, sum3);
                    double mpPlusM = Mp + M;
                    double sum5 = AppUtil.INSTANCE.sineScaled(mpPlusM, E * -0.00514d, sum4);
                    double twoM = 2.0d * M;
                    double sum6 = AppUtil.INSTANCE.sineWave(twoMp, M, E * 0.00056d,
                            AppUtil.INSTANCE.sineWave(Mp, twoF, -0.00057d,
                            AppUtil.INSTANCE.sineShifted(Mp, twoF, -0.00111d, AppUtil.INSTANCE.sineScaled(twoM, ESquared * 0.00209d, sum5))));
                    double threeMp = Mp * 3.0d;
                    double sum7 = AppUtil.INSTANCE.sineShifted(twoMp, twoF, 4e-05d,
                            AppUtil.INSTANCE.sineWave(Mp, twoM, -7e-05d,
                            AppUtil.INSTANCE.sineScaled(Om, -0.00017d,
                            AppUtil.INSTANCE.sineShifted(twoMp, M, E * -0.00024d,
                            AppUtil.INSTANCE.sineShifted(M, twoF, E * 0.00038d,
                            AppUtil.INSTANCE.sineWave(M, twoF, E * 0.00042d, AppUtil.INSTANCE.sineScaled(threeMp, -0.00042d, sum6)))))));
                    double sum8 = AppUtil.INSTANCE.sineWave(threeMp, M, -2e-05d,
                            AppUtil.INSTANCE.sineShifted(mpMinusM, twoF, -2e-05d,
                            AppUtil.INSTANCE.sineWave(mpMinusM, twoF, 3e-05d,
                            AppUtil.INSTANCE.sineWave(mpPlusM, twoF, -3e-05d,
                            AppUtil.INSTANCE.sineWave(twoMp, twoF, 3e-05d,
                            AppUtil.INSTANCE.sineShifted(mpPlusM, twoF, 3e-05d, Math.sin(3.0d * M) * 4e-05d + sum7))))));
                    correction = sum8 + Math.sin(Mp * 4.0d) * 2e-05d;
                    quarterAdjustment = 0.0d;
                    break;
                }
                case 1:
                case 3: {
                    // periodic terms for the first and last quarter
                    double sum1 = AppUtil.INSTANCE.sineScaled(M, E * 0.17172d, Math.sin(Mp) * -0.62801d);
                    double mpPlusM = Mp + M;
                    double sum2 = AppUtil.INSTANCE.sineScaled(mpPlusM, E * -0.01183d, sum1);
                    double twoMp = Mp * 2.0d;
                    double sum3 = AppUtil.INSTANCE.sineScaled(twoMp, 0.00862d, sum2);
                    double twoF = F * 2.0d;
                    double sum4 = AppUtil.INSTANCE.sineScaled(twoF, 0.00804d, sum3);
                    double mpMinusM = Mp - M;
                    double sum5 = AppUtil.INSTANCE.sineScaled(mpMinusM, E * 0.00454d, sum4);
                    double twoM = 2.0d * M;
                    double sum6 = AppUtil.INSTANCE.sineWave(Mp, twoF, -0.0007d,
                            AppUtil.INSTANCE.sineShifted(Mp, twoF, -0.0018d, AppUtil.INSTANCE.sineScaled(twoM, ESquared * 0.00204d, sum5)));
                    double threeMp = Mp * 3.0d;
                    double sum7 = AppUtil.INSTANCE.sineShifted(twoMp, M, E * -0.00034d, AppUtil.INSTANCE.sineScaled(threeMp, -0.0004d, sum6));
                    double coefficient = 0.00032d * E;
                    double sum8 = AppUtil.INSTANCE.sineShifted(mpPlusM, twoF, 3e-05d,
                            AppUtil.INSTANCE.sineShifted(Mp, twoM, 4e-05d,
                            AppUtil.INSTANCE.sineWave(mpPlusM, twoF, -4e-05d,
                            AppUtil.INSTANCE.sineWave(twoMp, twoF, 4e-05d,
                            AppUtil.INSTANCE.sineShifted(mpMinusM, twoF, -5e-05d,
                            AppUtil.INSTANCE.sineScaled(Om, -0.00017d,
                            AppUtil.INSTANCE.sineWave(twoMp, M, E * 0.00027d,
                            AppUtil.INSTANCE.sineWave(Mp, twoM, ESquared * -0.00028d,
                            AppUtil.INSTANCE.sineShifted(M, twoF, coefficient, AppUtil.INSTANCE.sineWave(M, twoF, coefficient, sum7))))))))));
                    correction = AppUtil.INSTANCE.sineWave(threeMp, M, -2e-05d,
                            AppUtil.INSTANCE.sineWave(mpMinusM, twoF, 2e-05d,
                            AppUtil.INSTANCE.sineShifted(twoMp, twoF, 2e-05d, Math.sin(3.0d * M) * 3e-05d + sum8)));
                    double w1 = AppUtil.INSTANCE.cosineOffset(M, E * 0.00038d, 0.00306d);
                    double w2 = AppUtil.INSTANCE.cosineOffset(mpMinusM, 2e-05d, Math.cos(Mp) * 0.00026d + w1);
                    double w3 = Math.cos(mpPlusM) * 2e-05d + w2;
                    double w = Math.cos(twoF) * 2e-05d + w3;
                    // The last quarter subtracts w and the first quarter adds it.
                    quarterAdjustment = qp.quarter == 3 ? w * -1.0d : w;
                    break;
                }
                default:
                    correction = 0.0d;
                    quarterAdjustment = 0.0d;
                    break;
            }
            // additional corrections from the planetary arguments
            qp.fraction = JDE + correction + AppUtil.INSTANCE.sineScaled(A14, 2.3e-05d,
                    AppUtil.INSTANCE.sineScaled(A13, 3.5e-05d,
                    AppUtil.INSTANCE.sineScaled(A12, 3.7e-05d,
                    AppUtil.INSTANCE.sineScaled(A11, 4e-05d,
                    AppUtil.INSTANCE.sineScaled(A10, 4.2e-05d,
                    AppUtil.INSTANCE.sineScaled(A9, 4.7e-05d,
                    AppUtil.INSTANCE.sineScaled(A8, 5.6e-05d,
                    AppUtil.INSTANCE.sineScaled(A7, 6e-05d,
                    AppUtil.INSTANCE.sineScaled(A6, 6.2e-05d,
                    AppUtil.INSTANCE.sineScaled(A5, 0.00011d,
                    AppUtil.INSTANCE.sineScaled(A4, 0.000126d,
                    AppUtil.INSTANCE.sineScaled(A3, 0.000164d, AppUtil.INSTANCE.sineScaled(A2, 0.000165d, Math.sin(A1) * 0.000325d))))))))))))) + quarterAdjustment;
            // julian day to calendar date
            double JD = qp.fraction + 0.5d;
            // Traced for JD 2460321.18 (JDE 2460320.68 plus 0.5): Z = 2460321, F2 = 0.18, alpha =
            // 16, A = 2460334, B = 2461858, C = 6739, D = 439, monthTerm = 14 and d = 11.18. That
            // gives month 1, year 2024, day 11 at 04:19.
            double Z = Math.floor(JD);
            double F2 = JD - Z;
            double A = 0.0d;
            // Day numbers below 2299161 are read in the Julian calendar; from it on, the Gregorian
            // correction alpha is applied.
            if (Z < 2.299161E06d) {
                A = Z;
            }
            if (Z >= 2.299161E06d) {
                double alpha = Math.floor((Z - 1.86721625E06d) / 36524.25d);
                A = Z + 1.0d + alpha - Math.floor(alpha / 4.0d);
            }
            double B = A + 1524.0d;
            double C = Math.floor((B - 122.1d) / 365.25d);
            double D = B - Math.floor(365.25d * C);
            double monthTerm = Math.floor(D / 30.6001d);
            double d = D - Math.floor(30.6001d * monthTerm) + F2;
            // A monthTerm of 14 or 15 means January or February, which belong to the following
            // year; hence 4715 instead of 4716 for those months.
            int qn = (int) (monthTerm < 14.0d ? monthTerm - 1.0d : monthTerm - 13.0d);
            int qy = (int) (C - (qn > 2 ? 4716.0d : 4715.0d));
            int qd = (int) Math.floor(d);
            // The day fraction is split into hours, minutes, seconds and milliseconds by repeated
            // flooring: 0.18 day is 4.32 h, that is 04:19:12.
            double hours = (d - qd) * 24.0d;
            int qh = (int) Math.floor(hours);
            double minutes = (hours - qh) * 60.0d;
            int qmin = (int) Math.floor(minutes);
            double seconds = (minutes - qmin) * 60.0d;
            int qsec = (int) Math.floor(seconds);
            // The fields are set in a GMT calendar, with month qn - 1 because Calendar months
            // start at 0.
            Calendar dt = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT"));
            dt.set(qy, qn - 1, qd, qh, qmin, qsec);
            dt.set(Calendar.MILLISECOND, (int) ((seconds - qsec) * 1000.0d));
            // Subtracts DeltaT's seconds for that year, in whole milliseconds, from the JDE-based
            // instant; the result is what the list stores.
            DeltaT deltaT = new DeltaT(dt.get(Calendar.YEAR));
            Calendar adjTime = (Calendar) dt.clone();
            adjTime.add(Calendar.MILLISECOND, (int) (-deltaT.getSeconds() * 1000.0d));
            qp.adjustedTime = adjTime;
            // When the phase falls in a different month than the sample date (both read in the
            // sample's zone), qp.time moves five days (432,000,000 ms): later when the phase is
            // earlier, earlier when it is later.
            SimpleDateFormat fmt = new SimpleDateFormat("MMM", Locale.US);
            fmt.setTimeZone(qp.time.getTimeZone());
            if (!fmt.format(qp.adjustedTime.getTime()).equals(fmt.format(start.getTime()))) {
                if (-1 == qp.adjustedTime.compareTo(start)) {
                    qp.time.add(Calendar.MILLISECOND, 432000000);
                } else if (1 == qp.adjustedTime.compareTo(start)) {
                    qp.time.add(Calendar.MILLISECOND, -432000000);
                }
            }
            // Samples 18 days apart often reach the same phase, so an instant already in days is
            // not added again; the match must be exact to the millisecond.
            Calendar phaseTime = qp.adjustedTime;
            Iterator<CalendarIndex> it = this.days.iterator();
            boolean match = false;
            while (it.hasNext()) {
                if (it.next().calendar.compareTo(phaseTime) == 0) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                this.days.add(new CalendarIndex(phaseTime, quarter));
            }
        }
    }

    /**
     * Returns the first entry whose date in tzAdj, compared as yyyy-MM-dd text, equals cal's date
     * in tzAdj, or null; when one day holds two phases, list order decides which one is returned.
     */
    public final CalendarIndex findDay(Calendar cal, TimeZone tzAdj) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(tzAdj);
        String target = sdf.format(cal.getTime());
        Iterator<CalendarIndex> it = this.days.iterator();
        while (it.hasNext()) {
            CalendarIndex d = it.next();
            if (sdf.format(d.calendar.getTime()).compareTo(target) == 0) {
                return d;
            }
        }
        return null;
    }

    /**
     * Solves the WGS84 inverse problem from the primary to the secondary point once both points
     * and a date exist, and sends geodetics_calculated on every ready call, dirty or not.
     */
    public final void calculateGeodetics() {
        if (this.calendar == null || this.location == null || this.secondaryLocation == null) {
            Log.d("TPEModel", "calculateGeodeticsIfReady(): not ready!");
        } else {
            if (this.geodeticsDirty) {
                Log.d("TPEModel", "calculating geodetics...");

                // Created once and reused on later calls.
                if (this.geodeticCalc == null) {
                    this.geodeticCalc = new VincentyCalculator();
                    this.geodeticCalc.ellipsoid = Ellipsoid.WGS84;
                }
                double primaryElevation = 0.0d;
                double secondaryElevation;
                // Both elevations known: each end gets its own. One known: that value is used for
                // both ends. Neither known: both ends are 0. So a primary of 120 with the
                // secondary unknown puts both points at 120.
                if (true == this.primaryElevationSet && true == this.secondaryElevationSet) {
                    primaryElevation = getPrimaryElevation();
                    secondaryElevation = getSecondaryElevation();
                } else {
                    if (this.primaryElevationSet) {
                        primaryElevation = getPrimaryElevation();
                    } else if (this.secondaryElevationSet) {
                        primaryElevation = getSecondaryElevation();
                    }
                    secondaryElevation = primaryElevation;
                }
                GeodeticPosition gp1 = new GeodeticPosition(new GeodeticPoint(Angle.fromDegrees(this.location.latitude), Angle.fromDegrees(this.location.longitude)), primaryElevation);
                GeodeticPosition gp2 = new GeodeticPosition(new GeodeticPoint(Angle.fromDegrees(this.secondaryLocation.latitude), Angle.fromDegrees(this.secondaryLocation.longitude)), secondaryElevation);

                // Stored for observers and cleared again by invalidateGeodetics.
                this.geodeticResult = this.geodeticCalc.solveInverse(gp1, gp2);
                this.geodeticsDirty = false;
            }
            setChanged();
            if (this.notifyEnabled) {
                notifyObservers(ModelEvent.geodetics_calculated);
            }
        }
    }
}
