/*
 * Volley image request for tiles of an OfflineTileProvider that sends the provider's user agent
 * and, when it holds an access token, a bearer Authorization header; how long tiles stay cached
 * comes from CachingTileRequest.
 */
package app.azimuth;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.util.AppUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class AuthorizedTileRequest extends CachingTileRequest {

    public final OfflineTileProvider provider;

    public AuthorizedTileRequest(OfflineTileProvider provider, String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config config, Response.ErrorListener errorListener) {
        super (url, listener, maxWidth, maxHeight, scaleType, config, errorListener);

        // Kept so getHeaders reads the provider's userAgent and accessToken fields at the moment
        // headers are built, not when the request was made.
        this.provider = provider;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> headers = new HashMap<String, String>();

        headers.put("User-Agent", this.provider.userAgent);

        // The header reads "Bearer", then the token, space-separated.
        if (this.provider.accessToken != null)
            headers.put("Authorization", AppUtil.INSTANCE.newBuilder("Bearer ").append(this.provider.accessToken)
                    .toString());

        return headers;
    }
}
