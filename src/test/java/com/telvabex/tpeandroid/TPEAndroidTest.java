/*
 * Robolectric tests of the main TPEAndroid activity. Before each test, AppSettings gets the
 * services address and a fixed location, and the activity is started. pick() imitates choosing a
 * place in LocationsListActivity: it stores the place, opens the list through the menu, checks the
 * request and hands back the result intent that list returns. The first test then checks the
 * model's events, the pager texts and the map polylines. The second test advances the looper clock
 * until the license screen is requested.
 */
package com.telvabex.tpeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.astro.ObservationContext;
import app.location.provider.LocationRecord;
import app.location.provider.LocationStore;
import app.sunmoon.AppSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TPEAndroidTest {

    private TPEAndroid main;

    @Before
    public void start() throws Exception {
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.setServicesAddress("http://127.0.0.1:8765");
        // The start location for every test; the comment in the first test calls it Innsbruck.
        settings.setLocation(new LatLng(47.2692, 11.3933));
        main = Robolectric.buildActivity(TPEAndroid.class).setup().get();
        idle();
    }

    /**
     * Twenty rounds of draining the main looper with 10 ms sleeps give background work a chance to
     * post its results.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private LocationRecord pick(String title, double lat, double lng, String tz, boolean secondary) throws Exception {
        LocationStore store = LocationStore.getInstance();
        store.insert(new LocationRecord(title, new LatLng(lat, lng), -32768.0, null == tz ? null : TimeZone.getTimeZone(tz)), main.getContentResolver());
        LocationRecord record = null;
        // Finds the inserted record by title; if several records share the title, the last one
        // returned wins.
        for (LocationRecord r : store.queryAll(main.getContentResolver()))
            if (title.equals(r.getTitle())) record = r;
        shadowOf(main).clickMenuItem(secondary ? R.id.mnuSecondaryPlace : R.id.mnuPlaces);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LocationsListActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(secondary ? "secondary" : null, request.getStringExtra(Intent.EXTRA_TEXT));
        // Builds the result the way LocationsListActivity returns it: ACTION_PICK with the
        // record's URI, plus EXTRA_TEXT "secondary" for the secondary place.
        Intent result = new Intent(Intent.ACTION_PICK, record.uri);
        if (secondary) result.putExtra(Intent.EXTRA_TEXT, "secondary");
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        return record;
    }

    private String text(int page, int id) {
        // Reads a TextView from the given pager child, so the page index counts the pager's
        // current children.
        return ((TextView) main.pager.getChildAt(page).findViewById(id)).getText().toString();
    }

    /** Rhumb-line bearing of a polyline's first segment, in degrees. */
    private static double bearing(Polyline line) {
        List<LatLng> p = line.getPoints();
        double f1 = Math.toRadians(p.get(0).latitude), f2 = Math.toRadians(p.get(1).latitude);
        // dpsi is the difference of Mercator-projected latitudes. atan2 of the longitude
        // difference against it gives the rhumb-line bearing from north, and adding 360 before %
        // 360 maps it into [0, 360). Example: two points on the equator with the second further
        // east give dpsi 0 and atan2(positive, 0) = 90°.
        double dpsi = Math.log(Math.tan(Math.PI / 4 + f2 / 2) / Math.tan(Math.PI / 4 + f1 / 2));
        return (Math.toDegrees(Math.atan2(Math.toRadians(p.get(1).longitude - p.get(0).longitude), dpsi)) + 360) % 360;
    }

    @Test
    public void placesPickedFromTheListReachThePagesAndTheMap() throws Exception {
        // The model's calendar is cloned so it is not changed before setDate receives the new day.
        Calendar day = (Calendar) main.model.calendar.clone();
        day.set(2026, Calendar.DECEMBER, 16);
        main.model.setDate(day);
        idle();
        Polyline moonset = main.mapHelper.azimuthHelper.polylines.get("moonset");
        assertTrue(moonset.isVisible());
        // Moves to the next day, 2026-12-17. Since that day has no moonset event, the existing
        // moonset polyline must be hidden.
        main.findViewById(R.id.btnNext).performClick();
        idle();
        // Innsbruck has no moonset on 2026-12-17
        assertNull(main.model.eventsByName.get("moonset"));
        assertFalse(moonset.isVisible());

        pick("Lima", -12.0464, -77.0428, "America/Lima", false);

        ObservationContext sunrise = main.model.eventsByName.get("sunrise");
        Calendar local = Calendar.getInstance(TimeZone.getTimeZone("America/Lima"));
        local.setTime(sunrise.time.getTime());
        // Sunrise is converted to Lima time and must fall in hour 5 or 6.
        assertTrue(local.get(Calendar.HOUR_OF_DAY) == 5 || local.get(Calendar.HOUR_OF_DAY) == 6);
        SimpleDateFormat format = AppSettings.getInstance().getTimeFormat();
        format.setTimeZone(local.getTimeZone());
        // Page 0 shows sunrise in the app's time format, set to the place's zone, followed by " @
        // ".
        assertTrue(text(0, R.id.tvSunrise).startsWith(format.format(sunrise.time.getTime()) + " @ "));
        assertEquals("Lima", main.getActionBar().getSubtitle());

        assertEquals(new LatLng(-12.0464, -77.0428), main.mapHelper.primaryPin.getPosition());
        Polyline line = main.mapHelper.azimuthHelper.polylines.get("sunrise");
        assertEquals(main.mapHelper.primaryPin.getPosition(), line.getPoints().get(0));
        assertTrue(line.isVisible());
        // The sunrise polyline starts at the primary pin and must point along the event's azimuth
        // within 0.5°, and that azimuth must be 114° within 4°.
        assertEquals(sunrise.location.azimuth, bearing(line), 0.5);
        assertEquals(114, sunrise.location.azimuth, 4);
        assertEquals(main.model.eventsByName.get("sunset").location.azimuth, bearing(main.mapHelper.azimuthHelper.polylines.get("sunset")), 0.5);

        // The secondary place gets no time zone; it sets distances and the secondary line, while
        // model.location stays on Lima, as the last assertion checks.
        pick("Callao", -12.05, -77.15, null, true);
        assertEquals("11.7 km", text(3, R.id.tvGeodeticsDistance));
        // The secondary elevation arrives later from the services, so the test idles up to 100
        // more times until the model reports it.
        for (int i = 0; i < 100 && !main.model.secondaryElevationSet; i++) idle();
        // GeoNames (the stand-in) gives Lima 154 m and Callao 5 m
        assertEquals("-149 m", text(3, R.id.tvGeodeticsDeltaElevation));
        assertEquals("-0.8\u00B0", text(3, R.id.tvGeodeticsApparentElevation));
        Polyline secondary = main.mapHelper.azimuthHelper.polylines.get("secondary");
        assertTrue(secondary.isVisible());
        assertEquals(new LatLng(-12.05, -77.15), secondary.getPoints().get(1));
        assertEquals(new LatLng(-12.0464, -77.0428), main.model.location);
    }

    @Test
    public void theTenthRefusedTicketCheckOpensTheLicenseScreen() throws Exception {
        ShadowActivity.IntentForResult license = null;
        // Each round advances the main looper clock by 5 s, so up to 1000 s of simulated time pass
        // until an activity is started for a result.
        for (int i = 0; i < 200 && null == license; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(20);
            license = shadowOf(main).getNextStartedActivityForResult();
        }
        assertEquals(LicenseCheckActivity.class.getName(), license.intent.getComponent().getClassName());
        assertEquals(37829, license.requestCode);
        // Ten ticket checks were counted, and no ticket task remains scheduled.
        assertEquals(10, main.ticketCount);
        assertNull(main.ticketTask);

        // Cancelling the license screen must finish the main activity.
        shadowOf(main).receiveResult(license.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }
}
