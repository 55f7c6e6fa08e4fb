package app.azimuth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import app.sunmoon.AppSettings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs the services stand-in on 127.0.0.1:8765 (stubs/services/cpa.py, tiles.py). */
@RunWith(RobolectricTestRunner.class)
public class OfflineTileProviderTest {

    @Test
    public void mapTypes5And6ShowTilesFetchedWithTheServiceToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance(app).setServicesAddress("http://127.0.0.1:8765");
        List<TileOverlayOptions> overlays = new ArrayList<>();
        List<String> messages = new ArrayList<>();
        GoogleMap map = new GoogleMap(320, 480) {
            @Override
            public TileOverlay addTileOverlay(TileOverlayOptions options) {
                overlays.add(options);
                return super.addTileOverlay(options);
            }
        };
        MapHelper helper = new MapHelper(map, Tiles.host(app, messages));

        for (int type = 5; type <= 6; type++) {
            app.getSharedPreferences("settings", 0).edit().putInt("mapType", type).commit();
            int before = overlays.size();
            helper.updateMapType();
            Tiles.await(() -> overlays.size() > before);

            OfflineTileProvider provider = (OfflineTileProvider) overlays.get(before).getTileProvider();
            assertTrue(provider.urlTemplate.contains(5 == type ? "/transport/" : "/cycle/"));
            assertNotNull(provider.accessToken);
            assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
            assertTrue(messages.get(messages.size() - 1).contains("Thunderforest"));

            Bitmap first = Tiles.decode(Tiles.get(provider, 1, 2, 3));
            Bitmap second = Tiles.decode(Tiles.get(provider, 2, 2, 3));
            assertEquals(256, first.getWidth());
            assertEquals(256, second.getHeight());
            assertNotEquals(first.getPixel(128, 128), second.getPixel(128, 128));
        }
    }
}
