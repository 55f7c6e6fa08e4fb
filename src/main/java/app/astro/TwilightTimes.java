package app.astro;

import java.util.Calendar;
import java.util.EnumMap;

/**
 * Sunrise, sunset and the three twilights of one local date (Meeus ch. 15 through SolarCalculator).
 * Events that do not happen that day (polar day or night, an iteration that does not converge, a
 * time outside the day) are left out of events.
 */
public class TwilightTimes {

    public enum TwilightEvent { sunrise, sunset, civilStart, civilEnd, nauticalStart, nauticalEnd, astroStart, astroEnd }

    public double latitude;
    // degrees, west positive
    public double longitude;
    // local midnight of the date
    public Calendar date;
    public SolarCalculator calculator = new SolarCalculator();
    public boolean computeCivilTwilight;
    public EnumMap<TwilightEvent, ObservationContext> events = new EnumMap<>(TwilightEvent.class);

    public void computeTimes() {
        events.clear();
        // Sun positions at 0h UT of the day before, the date and the day after
        SolarPosition sun = new SolarPosition();
        sun.highPrecision = true;
        for (int i = 0; i < 3; i++) {
            Calendar day = (Calendar) date.clone();
            day.add(Calendar.DAY_OF_MONTH, i - 1);
            sun.setDate(day);
            sun.computePosition();
            calculator.setCoordinates(sun.rightAscension, sun.declination, i);
        }
        calculator.setLatitude(latitude);
        calculator.setLongitude(longitude);
        calculator.setDate(date);
        calculator.setBody(BodyType.Sun);
        calculator.useTwilight = false;
        addEvents(TwilightEvent.sunrise, TwilightEvent.sunset);
        calculator.useTwilight = true;
        if (computeCivilTwilight) {
            calculator.setTwilight(TwilightType.CIVIL);
            addEvents(TwilightEvent.civilStart, TwilightEvent.civilEnd);
        }
        calculator.setTwilight(TwilightType.NAUTICAL);
        addEvents(TwilightEvent.nauticalStart, TwilightEvent.nauticalEnd);
        calculator.setTwilight(TwilightType.ASTRONOMICAL);
        addEvents(TwilightEvent.astroStart, TwilightEvent.astroEnd);
    }

    private void addEvents(TwilightEvent start, TwilightEvent end) {
        calculator.calculate();
        if (calculator.polar) {
            return;
        }
        double altitude = calculator.getAltitude();
        if (calculator.isRiseConverged() && withinDay(calculator.getSunriseTime())) {
            events.put(start, new ObservationContext(new Location2(start.name(), calculator.sunriseAzimuth, altitude), calculator.getSunriseTime()));
        }
        if (calculator.isSetConverged() && withinDay(calculator.getSunsetTime())) {
            events.put(end, new ObservationContext(new Location2(end.name(), calculator.sunsetAzimuth, altitude), calculator.getSunsetTime()));
        }
    }

    private boolean withinDay(Calendar time) {
        Calendar next = (Calendar) date.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        return !time.before(date) && time.before(next);
    }
}
