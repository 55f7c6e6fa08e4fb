/*
 * Drives the place search screen against the local services. typed opens the screen, waits until
 * the service's /discover answer reports lookup support, then types into the field. pickFirst
 * clicks row 0, waits for the screen to finish and returns its result intent with title, search
 * term, lat and lng. The tests cover a named search, typed coordinates in decimal,
 * degree-minute-second and decimal-minute forms with signs, hemisphere letters and prefixes, and a
 * suggestion without coordinates that must be looked up on pick.
 */
package com.telvabex.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.telvabex.tpeandroid.R;

import app.geo.SearchClient;
import app.sunmoon.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Needs the services stand-in on 127.0.0.1:8765. */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchActivityTest {

    @Before
    public void setUp() {
        // Points the app's services at the local server before any screen is built.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setServicesAddress("http://127.0.0.1:8765");
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // 500 rounds of 10 ms, about 5 seconds. The final assertTrue turns a timeout into a
        // failure instead of a silent return.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** The screen once /discover has answered, with text typed into its field. */
    private static Activity typed(String text) throws Exception {
        Activity activity = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        // The client field is read by reflection, and its lookup support is polled until it
        // becomes true.
        SearchClient client = ReflectionHelpers.getField(activity, "client");
        await(client::getSupportsLookup);
        ((EditText) activity.findViewById(R.id.searchEditText)).setText(text);
        return activity;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.resultList);
    }

    /** Picks the first row and returns the result the screen hands back. */
    private static Intent pickFirst(Activity activity) throws Exception {
        // The row view and id are not needed; position 0 selects the first row.
        list(activity).performItemClick(null, 0, 0);
        // The pick may wait for a lookup before the screen finishes, so finishing is polled.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void searchReturnsThePickedPlace() throws Exception {
        Activity activity = typed("Eiffel Tower");
        // Autocomplete suggestions show up first; the explicit search then replaces them with a
        // single result.
        await(() -> list(activity).getCount() > 0);
        activity.findViewById(R.id.searchButton).performClick();
        // The progress bar leaving the visible state marks the end of the search.
        await(() -> activity.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
        // No toast means no error was reported.
        assertEquals(null, ShadowToast.getLatestToast());
        assertEquals(1, list(activity).getCount());
        Intent result = pickFirst(activity);
        assertEquals("Eiffel Tower, Avenue Anatole France, Paris, France", result.getStringExtra("title"));
        assertEquals("Eiffel Tower", result.getStringExtra("searchTerm"));
        assertEquals(48.8584f, result.getFloatExtra("lat", 0), 1e-4);
        assertEquals(2.2945f, result.getFloatExtra("lng", 0), 1e-4);
    }

    @Test
    public void typedCoordinatesInEachFormAreTheResult() throws Exception {
        // Three forms of one point. 48°51'30" is 48 + 51/60 + 30/3600 = 48.8583. 2 17.67 is 2 +
        // 17.67/60 = 2.2945. The looser 2e-4 tolerance allows for the rounding in each form.
        for (String typed : new String[] {"48.8584, 2.2945", "48°51'30\"N 2°17'40\"E", "48 51.5, 2 17.67"}) {
            Activity activity = typed(typed);
            assertEquals(typed, 1, list(activity).getCount());
            Intent result = pickFirst(activity);
            assertEquals(typed, 48.8584f, result.getFloatExtra("lat", 0), 2e-4);
            assertEquals(typed, 2.2945f, result.getFloatExtra("lng", 0), 2e-4);
        }
    }

    @Test
    public void typedSignsSuffixesAndDecimalSecondsStayTheResult() throws Exception {
        // Each row gives the typed text, then the expected lat and lng. 35°21'38.9" is 35 + 21/60
        // + 38.9/3600 = 35.360806. S and W turn a value negative, as in 151°12.918'E giving
        // 151.2153. The last row's 95° latitude lies beyond 90, so it must give no row.
        String[][] forms = {{"35°21'38.9\"N 138°43'38.9\"E", "35.360806", "138.727472"},
                {"-13°9'47\" -72°32'42\"", "-13.163056", "-72.545"}, {"-33 51.408 -70 12.918", "-33.8568", "-70.2153"},
                {"33°51.408'S 151°12.918'E", "-33.8568", "151.2153"}, {"40°41.352'N 74°2.67'W", "40.6892", "-74.0445"},
                {"95°21'38.9\"N 138°43'38.9\"E", null, null}};
        for (String[] form : forms) {
            // The field starts empty, so keys can be added one at a time.
            Activity activity = typed("");
            // Key by key, within the autocomplete's 300 ms wait, so a suggestion request is left waiting.
            for (char key : form[0].toCharArray()) {
                ((EditText) activity.findViewById(R.id.searchEditText)).append(String.valueOf(key));
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Twenty rounds of 50 ms, advancing the looper clock by the same amount each time.
            for (int i = 0; i < 20; i++) { // 1 s for any late suggestion to land
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            // A valid form leaves exactly one row, the typed point. A suggestion that arrived late
            // and replaced it would break this count.
            assertEquals(form[0], form[1] == null ? 0 : 1, list(activity).getCount());
            if (form[1] == null) continue;
            Intent result = pickFirst(activity);
            // lat and lng travel as Float, whose step is 1.5e-5 degree above 128.
            assertEquals(form[0], Double.parseDouble(form[1]), result.getFloatExtra("lat", 0), 2e-5);
            assertEquals(form[0], Double.parseDouble(form[2]), result.getFloatExtra("lng", 0), 2e-5);
        }
    }

    @Test
    public void typedPrefixesAndCommaMinusSignTheCoordinates() throws Exception {
        // A leading S negates the latitude and a leading W the longitude; after a comma, a minus
        // signs the second value. 45 30 is 45.5, and -122 15 is -(122 + 15/60) = -122.25.
        String[][] forms = {{"S45.5, 122.6", "-45.5", "122.6"}, {"45.5 W122.6", "45.5", "-122.6"},
                {"45 30, -122 15", "45.5", "-122.25"}, {"45°30'15\", -122°40'30\"", "45.504167", "-122.675"}};
        for (String[] form : forms) {
            Intent result = pickFirst(typed(form[0]));
            assertEquals(form[0], Double.parseDouble(form[1]), result.getFloatExtra("lat", 0), 2e-5);
            assertEquals(form[0], Double.parseDouble(form[2]), result.getFloatExtra("lng", 0), 2e-5);
        }
    }

    @Test
    public void suggestionWithoutCoordinatesIsLookedUp() throws Exception {
        Activity activity = typed("Stoneh");
        await(() -> list(activity).getCount() > 0);
        // This suggestion has no latitude, so picking it has to fetch the place's coordinates
        // before the screen can finish.
        assertEquals(null, ((GeoResult) list(activity).getItemAtPosition(0)).getLat());
        Intent result = pickFirst(activity);
        assertEquals("Stonehenge, Amesbury, England, United Kingdom", result.getStringExtra("title"));
        assertEquals(51.1789f, result.getFloatExtra("lat", 0), 1e-4);
        assertEquals(-1.8262f, result.getFloatExtra("lng", 0), 1e-4);
    }
}
