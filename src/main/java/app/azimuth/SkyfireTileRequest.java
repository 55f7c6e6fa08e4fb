/*
 * Volley image request for Skyfire tiles whose only header is an Authorization value supplied by
 * the caller.
 */
package app.azimuth;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends ImageRequest directly, so caching follows Volley's header-based rules rather than the
 * fixed lifetimes of CachingTileRequest.
 */
public class SkyfireTileRequest extends ImageRequest {

    public final String authorization;

    public SkyfireTileRequest(SkyfireTileProvider skyfireTileProvider, String url, Response.Listener listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config config, Response.ErrorListener errorListener, String authorization) {
        super(url, listener, maxWidth, maxHeight, scaleType, config, errorListener);

        this.authorization = authorization;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map on every call replaces Volley's default headers, so only Authorization is
        // sent.
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Authorization", authorization);

        return headers;
    }
}
