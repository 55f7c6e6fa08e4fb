package app.azimuth;

import android.graphics.Bitmap;
import android.widget.ImageView;

import e.a.c.q;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends only the Authorization header given by the caller. No User-Agent is added here.
 */
public class SkyfireTileRequest extends e.a.c.w.h {

    public final String authorization;

    public SkyfireTileRequest(SkyfireTileProvider skyfireTileProvider, String s, q.b listener, int xy0, int xy1, ImageView.ScaleType st, Bitmap.Config config, q.a errorListener, String authorization) {
        super(s, listener, xy0, xy1, st, config, errorListener);

        this.authorization = authorization;
    }

    @Override
    public Map<String, String> h() throws e.a.c.a {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Authorization", authorization);

        return headers;
    }
}
