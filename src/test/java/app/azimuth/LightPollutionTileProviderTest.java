package app.azimuth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import app.network.VolleyManager;
import app.sunmoon.AppSettings;

import com.google.android.gms.maps.model.TileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs the services stand-in on 127.0.0.1:8765 (stubs/services/tiles.py). */
@RunWith(RobolectricTestRunner.class)
public class LightPollutionTileProviderTest {

    @Test
    public void tilesUpToZoom6ShowAtFortyPercent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance(app).setServicesAddress("http://127.0.0.1:8765");
        LightPollutionTileProvider provider = new LightPollutionTileProvider(VolleyManager.getInstance(app).createQueue());

        assertEquals(256, Tiles.decode(Tiles.get(provider, 1, 2, 3)).getWidth());
        // The tile is redrawn with this paint (pixels show it only in native graphics)
        assertEquals(102, provider.paint.getAlpha());
        assertSame(TileProvider.NO_TILE, provider.getTile(1, 2, 7));
    }
}
