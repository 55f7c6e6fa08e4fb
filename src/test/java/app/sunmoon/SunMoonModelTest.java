package app.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gms.maps.model.LatLng;

import app.astro.CalendarIndex;
import app.astro.Location2;
import app.astro.ObservationContext;
import app.location.provider.LocationRecord;
import common.time.CalendarUtils;

/**
 * The figures of the sun/moon pages, through SunMoonModel. Reference values: npm package suncalc
 * 2.0.2 (getTimes, getMoonTimes, getMoonIllumination, getPosition, getMoonPosition, run with node
 * for each place's local day); quarter-phase instants: npm package astronomy-engine 2.1.19
 * (SearchMoonQuarter).
 */
@RunWith(RobolectricTestRunner.class)
public class SunMoonModelTest {

    static final String NEW_YORK = "America/New_York", SYDNEY = "Australia/Sydney", BERLIN = "Europe/Berlin",
            TROMSO = "Europe/Oslo";

    // The device's zone differs from every place's, as when a place far away is looked at.
    static final TimeZone DEVICE = TimeZone.getTimeZone("Asia/Tokyo");

    static Calendar deviceDay(String date) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(DEVICE);
        Calendar day = Calendar.getInstance(DEVICE);
        day.setTime(f.parse(date));
        return day;
    }

    // As the main screen starts: date in the device's zone, the saved place, then its zone from
    // GeoNames
    static SunMoonModel model(String zone, double latitude, double longitude, String date) throws Exception {
        SunMoonModel model = new SunMoonModel();
        model.setDate(deviceDay(date));
        model.setLocation(new LatLng(latitude, longitude));
        model.setTimeZone(TimeZone.getTimeZone(zone));
        return model;
    }

    // As a place picked from the places list
    static SunMoonModel picked(String zone, double latitude, double longitude, String date) throws Exception {
        SunMoonModel model = new SunMoonModel();
        model.setDate(deviceDay(date));
        model.setPlaceInfo(new LocationRecord("place", new LatLng(latitude, longitude), 0.0, TimeZone.getTimeZone(zone)));
        return model;
    }

    static void assertEvent(SunMoonModel model, String name, String localTime, double minutes) throws Exception {
        ObservationContext event = model.eventsByName.get(name);
        assertNotNull(name, event);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(model.calendar.getTimeZone());
        long off = event.time.getTimeInMillis() - f.parse(localTime).getTime();
        assertTrue(name + " off by " + off / 1000 + " s", Math.abs(off) <= minutes * 60000);
    }

    static String localDate(SunMoonModel model, Calendar c) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(model.calendar.getTimeZone());
        return f.format(c.getTime());
    }

    // SunMoonPage2: sunrise, sunset, moonrise, moonset, illumination, next or current quarter phase
    @Test
    public void riseSetAndMoonPhase() throws Exception {
        // New York near the June solstice; the full moon falls on 22 June UT but 21 June local time
        SunMoonModel ny = model(NEW_YORK, 40.7128, -74.0060, "2024-06-20");
        assertEvent(ny, "sunrise", "2024-06-20 05:24:54", 2);
        assertEvent(ny, "sunset", "2024-06-20 20:30:39", 2);
        assertEvent(ny, "moonrise", "2024-06-20 19:44:54", 5);
        assertEvent(ny, "moonset", "2024-06-20 03:43:49", 5);
        assertEquals(95.87, ny.moonIllumination * 100, 2);
        assertNull(ny.findDay(ny.calendar, ny.calendar.getTimeZone()));
        CalendarIndex next = ny.getDay(ny.calendar);
        assertEquals(2, next.index);
        assertEquals(1719018504785L, next.calendar.getTimeInMillis(), 10 * 60000);
        // as NavigationPage's next-event button moves the model to it
        ny.setDate(CalendarUtils.withZone(next.calendar, ny.calendar.getTimeZone()));
        assertEquals("2024-06-21", localDate(ny, ny.calendar));
        assertEquals(2, ny.findDay(ny.calendar, ny.calendar.getTimeZone()).index);

        // Sydney at the March equinox (southern hemisphere, daylight saving time)
        SunMoonModel sydney = picked(SYDNEY, -33.8688, 151.2093, "2024-03-20");
        assertEvent(sydney, "sunrise", "2024-03-20 06:58:20", 2);
        assertEvent(sydney, "sunset", "2024-03-20 19:06:18", 2);
        assertEvent(sydney, "moonset", "2024-03-20 01:52:04", 5);
        assertEvent(sydney, "moonrise", "2024-03-20 16:46:48", 5);
        assertEquals(72.92, sydney.moonIllumination * 100, 2);
        next = sydney.getDay(sydney.calendar);
        assertEquals(2, next.index);
        assertEquals("2024-03-25", localDate(sydney, next.calendar));

        // A day without moonrise in New York: only the moonset is given
        ny = model(NEW_YORK, 40.7128, -74.0060, "2024-06-26");
        assertEvent(ny, "moonset", "2024-06-26 10:21:44", 5);
        assertNull(ny.eventsByName.get("moonrise"));
        assertEquals(79.64, ny.moonIllumination * 100, 2);
    }

    // TwilightPage: civil, nautical and astronomical twilight; none at midnight sun
    @Test
    public void twilight() throws Exception {
        SunMoonModel ny = model(NEW_YORK, 40.7128, -74.0060, "2024-06-20");
        assertEvent(ny, "civilstart", "2024-06-20 04:51:28", 2);
        assertEvent(ny, "civilend", "2024-06-20 21:04:05", 2);
        assertEvent(ny, "nauticalstart", "2024-06-20 04:08:48", 2);
        assertEvent(ny, "nauticalend", "2024-06-20 21:46:45", 2);
        assertEvent(ny, "astrostart", "2024-06-20 03:18:23", 2);
        assertEvent(ny, "astroend", "2024-06-20 22:37:10", 2);

        // Berlin at the December solstice
        SunMoonModel berlin = model(BERLIN, 52.52, 13.405, "2024-12-21");
        assertEvent(berlin, "civilstart", "2024-12-21 07:33:27", 2);
        assertEvent(berlin, "civilend", "2024-12-21 16:35:53", 2);
        assertEvent(berlin, "nauticalstart", "2024-12-21 06:49:04", 2);
        assertEvent(berlin, "nauticalend", "2024-12-21 17:20:16", 2);
        assertEvent(berlin, "astrostart", "2024-12-21 06:07:16", 2);
        assertEvent(berlin, "astroend", "2024-12-21 18:02:04", 2);

        // Tromsø at midsummer: the sun never sets and the full moon never rises
        SunMoonModel tromso = model(TROMSO, 69.6492, 18.9553, "2024-06-21");
        assertTrue(tromso.eventsByName.toString(), tromso.eventsByName.isEmpty());
        assertEquals(98.36, tromso.moonIllumination * 100, 2);
    }

    // SunMoonPage: azimuth (latitude) and refracted altitude (longitude) at a minute of the day
    @Test
    public void azimuthAltitude() throws Exception {
        SunMoonModel ny = model(NEW_YORK, 40.7128, -74.0060, "2024-06-20");
        assertPosition(ny.getBodyAltitude(1200, SunMoonModel.Body.sun), 297.585, 4.378);
        assertPosition(ny.getBodyAltitude(1200, SunMoonModel.Body.moon), 129.794, 1.640);
        assertEquals(1200, ny.dayOffset.intValue());
        // Miami, in the same zone, picked without a date change: its own positions
        ny.setLocation(new LatLng(25.7617, -80.1918));
        assertPosition(ny.getBodyAltitude(1200, SunMoonModel.Body.sun), 295.047, 2.480);
        assertPosition(ny.getBodyAltitude(1200, SunMoonModel.Body.moon), 125.116, 6.439);

        SunMoonModel sydney = picked(SYDNEY, -33.8688, 151.2093, "2024-03-20");
        assertPosition(sydney.getBodyAltitude(600, SunMoonModel.Body.sun), 61.486, 35.543);
        assertPosition(sydney.getBodyAltitude(1200, SunMoonModel.Body.moon), 26.964, 26.940);
    }

    // Days the clocks change: positions at the minutes after the place's midnight, and the moon
    // times. Reference: astronomy-engine 2.1.19 (Equator of date with aberration, Horizon with
    // 'normal' refraction; SearchRiseSet from the local midnight).
    @Test
    public void clockChangeDays() throws Exception {
        SunMoonModel ny = model(NEW_YORK, 40.7128, -74.0060, "2027-03-14");
        assertPosition(ny.getBodyAltitude(0, SunMoonModel.Body.moon), 303.045, 1.543);
        assertEvent(ny, "moonset", "2027-03-14 00:13:34", 5);
        assertEvent(ny, "moonrise", "2027-03-14 10:14:52", 5);
        ny = model(NEW_YORK, 40.7128, -74.0060, "2027-03-13");
        assertPosition(ny.getBodyAltitude(1439, SunMoonModel.Body.sun), 357.428, -51.610);
        SunMoonModel paris = model("Europe/Paris", 48.8566, 2.3522, "2027-03-28");
        assertPosition(paris.getBodyAltitude(720, SunMoonModel.Body.sun), 160.933, 42.629);
    }

    // Edges of the midnight sun in Tromsø (UTC+0): events that do not happen on the day, or belong
    // to the next, are left out. Reference: astronomy-engine 2.1.19 (SearchRiseSet, and
    // SearchAltitude at -6 degrees, from the local midnight for one day).
    @Test
    public void midnightSunEdges() throws Exception {
        SunMoonModel tromso = model("UTC", 69.65, 18.96, "2027-05-17");
        assertEvent(tromso, "sunset", "2027-05-17 22:18:55", 2);
        assertEvent(tromso, "sunrise", "2027-05-17 23:01:22", 2);
        tromso = model("UTC", 69.65, 18.96, "2027-05-18");
        assertNull(tromso.eventsByName.get("sunrise"));
        assertNull(tromso.eventsByName.get("sunset"));
        tromso = model("UTC", 69.65, 18.96, "2027-07-29");
        assertNull(tromso.eventsByName.get("sunrise"));
        assertEvent(tromso, "sunset", "2027-07-29 21:40:01", 2);
        tromso = model("UTC", 69.65, 18.96, "2027-08-17");
        assertNull(tromso.eventsByName.get("civilstart"));
        assertEvent(tromso, "civilend", "2027-08-17 21:31:27", 2);
    }

    // GeodeticsPage: the secondary pin dropped on the primary place
    @Test
    public void geodeticsToTheSamePlace() throws Exception {
        SunMoonModel lima = picked("America/Lima", -12.0464, -77.0428, "2026-12-16");
        lima.setSecondaryLocation(lima.location);
        assertEquals(0, lima.geodeticResult.chordLength, 1e-6);
    }

    static void assertPosition(Location2 position, double azimuth, double altitude) {
        assertEquals("azimuth", azimuth, position.azimuth, 0.5);
        assertEquals("altitude", altitude, position.altitude, 0.5);
    }
}
