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

import java.util.concurrent.Callable;

/** Needs the services stand-in on 127.0.0.1:8765. */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchActivityTest {

    @Before
    public void setUp() {
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setServicesAddress("http://127.0.0.1:8765");
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** The screen once /discover has answered, with text typed into its field. */
    private static Activity typed(String text) throws Exception {
        Activity activity = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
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
        list(activity).performItemClick(null, 0, 0);
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void searchReturnsThePickedPlace() throws Exception {
        Activity activity = typed("Eiffel Tower");
        await(() -> list(activity).getCount() > 0);
        activity.findViewById(R.id.searchButton).performClick();
        await(() -> activity.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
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
        for (String typed : new String[] {"48.8584, 2.2945", "48°51'30\"N 2°17'40\"E", "48 51.5, 2 17.67"}) {
            Activity activity = typed(typed);
            assertEquals(typed, 1, list(activity).getCount());
            Intent result = pickFirst(activity);
            assertEquals(typed, 48.8584f, result.getFloatExtra("lat", 0), 2e-4);
            assertEquals(typed, 2.2945f, result.getFloatExtra("lng", 0), 2e-4);
        }
    }

    @Test
    public void suggestionWithoutCoordinatesIsLookedUp() throws Exception {
        Activity activity = typed("Stoneh");
        await(() -> list(activity).getCount() > 0);
        assertEquals(null, ((GeoResult) list(activity).getItemAtPosition(0)).getLat());
        Intent result = pickFirst(activity);
        assertEquals("Stonehenge, Amesbury, England, United Kingdom", result.getStringExtra("title"));
        assertEquals(51.1789f, result.getFloatExtra("lat", 0), 1e-4);
        assertEquals(-1.8262f, result.getFloatExtra("lng", 0), 1e-4);
    }
}
