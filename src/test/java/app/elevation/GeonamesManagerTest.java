/*
 * Checks GeonamesManager against the local GeoNames endpoints. Elevation falls through several
 * data sets until one gives a real height, and SunMoonModel records a primary elevation only when
 * that height is real. A time zone is resolved by its id or, when there is none, by its raw
 * offset. Every request reports through the observer added in setUp. The await helper clears the
 * list, runs the request, then drains the main looper until the first result lands.
 */
package app.elevation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.geo2.AltitudePoint;
import app.sunmoon.AppSettings;
import app.sunmoon.SunMoonModel;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs the services stand-in on 127.0.0.1:8765 (stubs/services/geonames.py). */
@RunWith(RobolectricTestRunner.class)
public class GeonamesManagerTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own manager with one
     * observer.
     */
    private final GeonamesManager manager = new GeonamesManager();
    private final List<ElevationResult<?>> results = new ArrayList<>();

    @Before
    public void setUp() {
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setServicesAddress("http://127.0.0.1:8765");
        // Every notification is cast to ElevationResult; the payload's type depends on the
        // request.
        manager.addObserver((o, arg) -> results.add((ElevationResult<?>) arg));
    }

    private Object await(Runnable request) throws InterruptedException {
        results.clear();
        request.run();
        // At most 500 rounds of 20 ms, about 10 seconds; only the first result is checked.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ElevationResult.ResultStatus.OK, results.get(0).status);
        return results.get(0).value;
    }

    private AltitudePoint elevationAt(SunMoonModel model, double lat, double lng) throws InterruptedException {
        LatLng place = new LatLng(lat, lng);
        // The place is set on the model before the lookup, and the result is handed back through
        // onPrimaryElevation with its position, as the app does.
        model.setLocation(place);
        AltitudePoint point = (AltitudePoint) await(() -> manager.updateLocation(new AltitudePoint(place)));
        model.onPrimaryElevation(point.altitude, point.position);
        return point;
    }

    @Test
    public void elevationFallsBackAcrossSources() throws InterruptedException {
        SunMoonModel model = new SunMoonModel();
        model.setDate(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        // Innsbruck: srtm1 answers 574 (srtm3 577, astergdem 571, gtopo30 603).
        assertEquals(574.0, elevationAt(model, 47.2692, 11.3933).altitude, 0);
        assertTrue(model.primaryElevationSet);
        assertEquals(574.0, model.getPrimaryElevation(), 0);
        // Cape Morris Jesup: srtm1, srtm3 and astergdem answer -32768, gtopo30 answers 41.
        assertEquals(41.0, elevationAt(model, 83.6625, -33.3667).altitude, 0);
        assertTrue(model.primaryElevationSet);
        // Open Atlantic: no source has data (gtopo30 answers -9999): the -32768 marker, left unset.
        assertEquals(-32768.0, elevationAt(model, 31.0, -42.0).altitude, 0);
        // The -32768 marker leaves the model unset, so its primary elevation reads 0.
        assertFalse(model.primaryElevationSet);
        assertEquals(0.0, model.getPrimaryElevation(), 0);
    }

    @Test
    public void timeZoneByIdOrByRawOffset() throws InterruptedException {
        TimeZone vienna = (TimeZone) await(() -> manager.fetchTimezone(new LatLng(47.2692, 11.3933)));
        assertEquals("Europe/Vienna", vienna.getID());
        // The open Atlantic has no zone id, only rawOffset -3.
        TimeZone atlantic = (TimeZone) await(() -> manager.fetchTimezone(new LatLng(31.0, -42.0)));
        // A raw offset of -3 hours is -3 × 3,600,000 = -10,800,000 ms.
        assertEquals(-3 * 3600000, atlantic.getRawOffset());
    }
}
