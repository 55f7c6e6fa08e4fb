package app.azimuth;

import android.graphics.Bitmap;
import android.widget.ImageView;

import d.u.x;

import e.a.c.q;

/**
 * Image request whose cache entry outlives the server's own freshness hints.
 */
public class CachingTileRequest extends e.a.c.w.h {

    public CachingTileRequest(String s, q.b<Bitmap> listener, int xy0, int xy1, ImageView.ScaleType st, Bitmap.Config config, q.a errorListener) {
        super(s, listener, xy0, xy1, st, config, errorListener);
    }

    // Successful tiles stay fresh for at least an hour and cached for at least a year
    @Override
    public q<Bitmap> a(e.a.c.l response) {

        q<Bitmap> parsed = super.a(response);

        // The cache entry is rebuilt only when parsed.c is null; otherwise the parsed result
        // passes through unchanged.
        if (parsed.c == null) {

            long now = System.currentTimeMillis();

            // Stays 0 when the response has no Date header.
            long serverDate = 0;
            long cacheExpires = 0;
            long softExpires;
            long finalExpires;

            String headerValue;
            headerValue = response.c.get("Date");
            if (headerValue != null) {
                serverDate = x.d(headerValue);
            }

            String serverEtag = null;
            String headerValueCacheControl = response.c.get("Cache-Control");
            if (headerValueCacheControl != null) {
                String[] tokens = headerValueCacheControl.split(",");
                // The first max-age that parses wins. Malformed values are skipped and the scan
                // continues.
                for (int i = 0; i < tokens.length; i++) {
                    String token = tokens[i].trim();
                    if (token.startsWith("max-age=")) {
                        try {
                            // 8 is the length of "max-age=".
                            long directiveValue = Long.parseLong(token.substring(8));
                            cacheExpires = directiveValue;
                            break;
                        } catch (Exception e) {
                        }
                    }
                }
            }

            headerValue = response.c.get("ETag");
            if (headerValue != null) {
                serverEtag = headerValue;
            }

            // With max-age=600 the soft TTL is 3600 s and the final TTL 31536000 s (365 days).
            // With max-age=86400 it is 86400 s and 31536000 s.
            long softTtl = Math.max(cacheExpires, 3600);
            softExpires = now + softTtl * 1000;
            long finalTtl = Math.max(cacheExpires, 31536000);
            finalExpires = now + finalTtl * 1000;

            e.a.c.b.a entry = new e.a.c.b.a();
            entry.a = response.b;
            entry.b = serverEtag;
            entry.f = softExpires;
            entry.e = finalExpires;
            entry.c = serverDate;
            entry.g = response.c;

            return new q<Bitmap>(parsed.a, entry);
        }
        else {
            return parsed;
        }
    }
}
