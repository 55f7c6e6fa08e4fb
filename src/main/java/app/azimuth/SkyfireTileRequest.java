package app.azimuth;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends only the Authorization header given by the caller. No User-Agent is added here.
 */
public class SkyfireTileRequest extends ImageRequest {

    public final String authorization;

    public SkyfireTileRequest(SkyfireTileProvider skyfireTileProvider, String s, Response.Listener listener, int xy0, int xy1, ImageView.ScaleType st, Bitmap.Config config, Response.ErrorListener errorListener, String authorization) {
        super(s, listener, xy0, xy1, st, config, errorListener);

        this.authorization = authorization;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Authorization", authorization);

        return headers;
    }
}
