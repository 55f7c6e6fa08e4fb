package app.azimuth;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.util.TextUtil;

import e.a.c.q;

import java.util.HashMap;
import java.util.Map;

/**
 * Tile request that adds the provider's User-Agent and, when it has an access token, an
 * Authorization header.
 */
public class AuthorizedTileRequest extends CachingTileRequest {

    public final OfflineTileProvider provider;

    public AuthorizedTileRequest(OfflineTileProvider provider, String s, q.b<Bitmap> listener, int xy0, int xy1, ImageView.ScaleType st, Bitmap.Config config, q.a errorListener) {
        super (s, listener, xy0, xy1, st, config, errorListener);

        this.provider = provider;
    }

    @Override
    public Map<String, String> h() throws e.a.c.a {

        Map<String, String> headers = new HashMap<String, String>();

        // User-Agent is sent on every request, with or without a token.
        headers.put("User-Agent", this.provider.userAgent);

        // The header reads "Bearer", then the token type, then the token, space-separated.
        if (this.provider.accessToken != null)
            headers.put("Authorization", TextUtil.newBuilder()
                    .append("Bearer ").append(this.provider.tokenType).append(" ").append(this.provider.accessToken)
                    .toString());

        return headers;
    }
}
