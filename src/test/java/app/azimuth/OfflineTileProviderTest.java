/*
 * Drives the main screen's map-type menu through the two offline tile types and back. Each choice
 * must swap in a new overlay whose OfflineTileProvider holds a transport or cycle URL template and
 * a service token, hide the base map, and show the message web view. Two neighbouring tiles are
 * then fetched off the main thread through Tiles.get and decoded. Picking item 0 at the end must
 * hide the overlay and the message and restore the normal map.
 */
package app.azimuth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.telvabex.tpeandroid.R;
import com.telvabex.tpeandroid.TPEAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Needs the services stand-in on 127.0.0.1:8765 (stubs/services/cpa.py, tiles.py). */
@RunWith(RobolectricTestRunner.class)
public class OfflineTileProviderTest {

    /** Picks item i of the main menu's map type list (map type i + 1). */
    private static void choose(TPEAndroid main, int item) {
        // The menu click opens the list dialog, so it must come first: the next line clicks an
        // item on whichever alert dialog opened last.
        shadowOf(main).clickMenuItem(R.id.mnuMapType);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void mapTypes5And6ShowTilesFetchedWithTheServiceToken() throws Exception {
        TPEAndroid main = Tiles.start().get();
        MapHelper helper = main.mapHelper;
        WebView message = main.findViewById(R.id.wvMapMessage);

        // Map type 5 is menu item 4 and expects the transport template; type 6 is item 5 and
        // expects the cycle template.
        for (int type = 5; type <= 6; type++) {
            TileOverlay before = helper.tileOverlay;
            choose(main, type - 1);
            // The overlay is replaced only after an asynchronous reply, so the field is polled
            // until it no longer holds the previous overlay object.
            Tiles.await(() -> helper.tileOverlay != before);

            OfflineTileProvider provider = (OfflineTileProvider) helper.tileOverlay.getTileProvider();
            assertTrue(provider.urlTemplate.contains(5 == type ? "/transport/" : "/cycle/"));
            assertNotNull(provider.accessToken);
            // A request built from the provider must send its token as a Bearer Authorization
            // header.
            assertEquals("Bearer " + provider.accessToken, new AuthorizedTileRequest(provider, provider.urlTemplate, null, 256, 256, null, null, null)
                    .getHeaders().get("Authorization"));
            assertEquals(GoogleMap.MAP_TYPE_NONE, helper.map.getMapType());
            assertEquals(View.VISIBLE, message.getVisibility());
            assertTrue(shadowOf(message).getLastLoadDataWithBaseURL().data.contains("Thunderforest"));

            Bitmap first = Tiles.decode(Tiles.get(provider, 1, 2, 3));
            Bitmap second = Tiles.decode(Tiles.get(provider, 2, 2, 3));
            assertEquals(256, first.getWidth());
            assertEquals(256, second.getHeight());
            // Tiles at x 1 and x 2 (same y and zoom) must differ at the centre pixel, which shows
            // the x coordinate reaches the request.
            assertNotEquals(first.getPixel(128, 128), second.getPixel(128, 128));
        }

        // Item 0 is map type 1, back to the normal map.
        choose(main, 0);
        assertFalse(helper.tileOverlay.isVisible());
        assertEquals(View.GONE, message.getVisibility());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, helper.map.getMapType());
    }
}
