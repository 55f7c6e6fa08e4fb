/*
 * Volley image request for a tile URL, built with the same listener, size limits, scale type,
 * decode config and error listener that ImageRequest takes.
 */
package app.azimuth;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

public class TileImageRequest extends ImageRequest {
    public TileImageRequest(LightPollutionTileProvider lightPollutionTile, String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
    }
}
