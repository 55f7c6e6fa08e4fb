/*
 * Drives the light-pollution layer through the main activity's menu: the entry shows a tile
 * overlay whose provider serves 256-pixel tiles with a translucent paint and refuses zooms past
 * its limit, and a second click hides the overlay.
 */
package app.azimuth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.telvabex.tpeandroid.R;
import com.telvabex.tpeandroid.TPEAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Needs the services stand-in on 127.0.0.1:8765 (stubs/services/tiles.py). */
@RunWith(RobolectricTestRunner.class)
public class LightPollutionTileProviderTest {

    @Test
    public void theMenuEntryShowsTilesUpToZoom6AtFortyPercent() throws Exception {
        TPEAndroid main = Tiles.start().get();
        shadowOf(main).clickMenuItem(R.id.mnuLightPollution);
        TileOverlay overlay = main.lightPollution;
        assertTrue(overlay.isVisible());
        LightPollutionTileProvider provider = (LightPollutionTileProvider) overlay.getTileProvider();

        // The paint's alpha of 102 is forty percent of the full value, 255.
        assertEquals(256, Tiles.decode(Tiles.get(provider, 1, 2, 3)).getWidth());
        // The tile is redrawn with this paint (pixels show it only in native graphics)
        assertEquals(102, provider.paint.getAlpha());
        // Zoom 7 is past the limit of 6, so NO_TILE comes back instead of an image.
        assertSame(TileProvider.NO_TILE, provider.getTile(1, 2, 7));

        // The entry toggles, so this second click hides the overlay.
        shadowOf(main).clickMenuItem(R.id.mnuLightPollution);
        assertFalse(overlay.isVisible());
    }
}
