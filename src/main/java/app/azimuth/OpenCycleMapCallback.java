/*
 * Handles the service status check started for map type 6 and switches the map to the cycle tile
 * style. The finally block runs whether the response carried a token, had none or failed to parse.
 * So whenever the helper's map exists, the built-in base is set to NONE and buildings, indoor and
 * traffic are turned off. setTileSource then adds the tile overlay with its attribution.
 */
package app.azimuth;

import android.util.Log;

import app.cpa.ServiceStatusChecker;
import app.sunmoon.AppSettings;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.GoogleMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenCycleMapCallback implements ServiceStatusChecker.StatusCallback {
    public final MapHelper mapHelper;

    public OpenCycleMapCallback(MapHelper mapHelper) {
        this.mapHelper = mapHelper;
    }

    @Override
    public void onStatus(JSONObject response, VolleyError volleyError) {
        // The template passes through AppSettings.serviceUrl before use. It holds three integer
        // placeholders and one string for the key. The attribution is later shown as HTML by
        // setTileSource.
        TileSource tileSource = new TileSource(AppSettings.serviceUrl("https://tile.thunderforest.com/cycle/%1$d/%2$d/%3$d@2x.png?apikey=%4$s"),
                "Maps &copy; <a href='http://www.thunderforest.com/'>Thunderforest</a>, Data &copy; <a href='http://www.openstreetmap.org/copyright'>OpenStreetMap contributors</a>",
                0, 21);
        try {
            if (null != response) {
                // Without a response, or if "token" cannot be read, the tiles are requested
                // without an access token. The token is also the tile URL's apikey (the variant).
                tileSource.variant = tileSource.accessToken = response.getString("token");
            }
        } catch (JSONException e) {
            // Quickly proceed
            Log.e("GoogleMapsHelper", "Could not parse service status response:" + e.toString());
        } finally {
            if (null != mapHelper.map) {
                mapHelper.map.setMapType(GoogleMap.MAP_TYPE_NONE);
                mapHelper.map.setBuildingsEnabled(false);
                mapHelper.map.setIndoorEnabled(false);
                mapHelper.map.setTrafficEnabled(false);
                mapHelper.setTileSource(tileSource);
            } else {
                Log.w("GoogleMapsHelper", "Can't complete displayOpenCycleMap: _map is null");
            }
        }
    }
}
