/*
 * Taps the sunset view on the first pager page and checks that the forecast overlay follows the
 * shown day. The provider's base URL must end in the shown date. Moving to the next day must hide
 * the old overlay and show a new one, and two more days forward must leave no forecast. Going back
 * to today must bring the sunset forecast back. After the feature is turned off and the screen is
 * paused and resumed, no forecast may remain. The test sets fields on the SkyfireManager singleton
 * directly, so tearDown clears it.
 */
package app.azimuth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.skyfire.SkyfireManager;

import com.google.android.gms.maps.model.TileOverlay;
import com.telvabex.tpeandroid.R;
import com.telvabex.tpeandroid.TPEAndroid;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Needs the services stand-in on 127.0.0.1:8765 (stubs/services/tiles.py). */
@RunWith(RobolectricTestRunner.class)
public class SkyfireTileProviderTest {

    @After
    public void tearDown() {
        // Without this, the subscription fields set by the test would carry over to the next test
        // through the static instance.
        SkyfireManager.instance = null;
    }

    /** The forecast on the map once the pages have refreshed. */
    private static SkyfireTileProvider shown(TPEAndroid main) {
        // Page changes refresh the overlays through work posted to the main looper, so the looper
        // is drained before overlay 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        TileOverlay overlay = main.mapHelper.tileOverlays.get(0);
        return null == overlay ? null : (SkyfireTileProvider) overlay.getTileProvider();
    }

    @Test
    public void aTappedSunsetShowsItsForecastForTheShownDayWithinTheSubscription() throws Exception {
        ActivityController<TPEAndroid> controller = Tiles.start();
        TPEAndroid main = controller.get();
        SkyfireManager skyfire = SkyfireManager.getInstance();
        skyfire.days = 0;
        // The subscription is set to run three days from now, so only the first shown days lie
        // within it.
        skyfire.subscriptionExpiry = DateTime.now().plusDays(3).toString();

        main.pager.getChildAt(0).findViewById(R.id.tvSunset).performClick();
        TileOverlay overlay = main.mapHelper.tileOverlays.get(0);
        assertTrue(overlay.isVisible());
        assertEquals(0f, overlay.getTransparency(), 0f);
        SkyfireTileProvider provider = (SkyfireTileProvider) overlay.getTileProvider();
        assertEquals("sunset", provider.phase);
        assertTrue(provider.baseUrl.endsWith(DateTime.now().toString("yyyy-MM-dd")));
        assertEquals(256, Tiles.decode(Tiles.get(provider, 1, 2, 3)).getWidth());
        // Tiles are drawn with a paint alpha of 115 out of 255.
        assertEquals(115, provider.paint.getAlpha());

        main.findViewById(R.id.btnNext).performClick();
        assertTrue(shown(main).baseUrl.endsWith(DateTime.now().plusDays(1).toString("yyyy-MM-dd")));
        // The first overlay object is hidden, not reused for the next day.
        assertFalse(overlay.isVisible());
        main.findViewById(R.id.btnNext).performClick();
        main.findViewById(R.id.btnNext).performClick();
        // Three Next taps put the pager three days ahead, where no forecast overlay is shown.
        assertNull(shown(main));

        main.findViewById(R.id.btnGotoToday).performClick();
        assertEquals("sunset", shown(main).phase);
        skyfire.setEnabled(false);
        // The pause and resume cycle is what the disabled state is checked after.
        controller.pause().resume();
        assertNull(shown(main));
    }
}
