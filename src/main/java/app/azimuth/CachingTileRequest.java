/*
 * Volley image request that decodes a tile through ImageRequest and then swaps in its own cache
 * entry, so successful tiles get fixed minimum lifetimes however short the server's caching
 * headers are. Only parseNetworkResponse is overridden, and subclasses such as
 * AuthorizedTileRequest inherit this policy.
 */
package app.azimuth;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;

public class CachingTileRequest extends ImageRequest {

    public CachingTileRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config config, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, config, errorListener);
    }

    // Successful tiles stay fresh for at least an hour and cached for at least a year
    @Override
    public Response<Bitmap> parseNetworkResponse(NetworkResponse response) {

        // Decoding and scaling are left to ImageRequest; its error field tells whether a bitmap
        // was produced.
        Response<Bitmap> parsed = super.parseNetworkResponse(response);

        // The cache entry is rebuilt only when parsed.error is null; otherwise the parsed result
        // passes through unchanged.
        if (parsed.error == null) {

            long now = System.currentTimeMillis();

            // Stays zero when the response carries no Date header.
            long serverDate = 0;
            long maxAgeSeconds = 0;
            long softExpires;
            long finalExpires;

            String headerValue;
            headerValue = response.headers.get("Date");
            if (headerValue != null) {
                serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
            }

            String serverEtag = null;
            String headerValueCacheControl = response.headers.get("Cache-Control");
            if (headerValueCacheControl != null) {
                // Only the first max-age directive that parses counts; a malformed value is
                // skipped and later tokens are still searched.
                String[] tokens = headerValueCacheControl.split(",");
                for (int i = 0; i < tokens.length; i++) {
                    String token = tokens[i].trim();
                    if (token.startsWith("max-age=")) {
                        try {
                            maxAgeSeconds = Long.parseLong(token.substring(8));
                            break;
                        } catch (Exception e) {
                        }
                    }
                }
            }

            headerValue = response.headers.get("ETag");
            if (headerValue != null) {
                serverEtag = headerValue;
            }

            // The server's max-age can only lengthen the lifetimes: max-age=600 gives a soft TTL
            // of 3600 s and a hard TTL of 31536000 s, while max-age=7200 gives 7200 s and still
            // 31536000 s.
            long softTtl = Math.max(maxAgeSeconds, 3600);
            softExpires = now + softTtl * 1000;
            long finalTtl = Math.max(maxAgeSeconds, 31536000);
            finalExpires = now + finalTtl * 1000;

            Cache.Entry entry = new Cache.Entry();
            entry.data = response.data;
            entry.etag = serverEtag;
            entry.softTtl = softExpires;
            entry.ttl = finalExpires;
            entry.serverDate = serverDate;
            // Volley serves the entry but refreshes it once softTtl has passed, and treats it as
            // expired once ttl has passed.
            entry.responseHeaders = response.headers;

            // The decoded bitmap is kept; only the cache entry differs from the superclass result.
            return Response.success(parsed.result, entry);
        }
        else {
            return parsed;
        }
    }
}
