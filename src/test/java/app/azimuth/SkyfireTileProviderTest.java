package app.azimuth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.skyfire.SkyfireManager;
import app.sunmoon.AppSettings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs the services stand-in on 127.0.0.1:8765 (stubs/services/tiles.py). */
@RunWith(RobolectricTestRunner.class)
public class SkyfireTileProviderTest {

    @After
    public void tearDown() {
        SkyfireManager.instance = null;
    }

    @Test
    public void subscribedOverlayShowsUntilPastItsDays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance(app).setServicesAddress("http://127.0.0.1:8765");
        SkyfireManager skyfire = SkyfireManager.getInstance();
        skyfire.days = 0;
        skyfire.subscriptionExpiry = DateTime.now().plusDays(3).toString();
        MapHelper helper = new MapHelper(new GoogleMap(320, 480), Tiles.host(app, new ArrayList<>()));

        helper.updateTileOverlay(0, DateTime.now(), 1);
        TileOverlay overlay = helper.tileOverlays.get(0);
        assertTrue(overlay.isVisible());
        SkyfireTileProvider provider = (SkyfireTileProvider) helper.tileOptions.get(0).getTileProvider();
        assertEquals(256, Tiles.decode(Tiles.get(provider, 1, 2, 3)).getWidth());
        assertEquals(115, provider.paint.getAlpha());

        helper.updateTileOverlay(0, DateTime.now().plusDays(3), 1);
        assertFalse(overlay.isVisible());
        assertNull(helper.tileOverlays.get(0));
    }
}
