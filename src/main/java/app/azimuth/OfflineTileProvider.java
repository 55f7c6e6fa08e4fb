/*
 * Map tile provider that fetches tiles for one TileSource over Volley, blocking the caller for
 * each tile. The constructor copies the source's template, zoom limits, token and variant. getTile
 * formats a URL, queues an AuthorizedTileRequest tagged with tileSetId, and waits on a future.
 * That request reads userAgent and accessToken back from this provider when it sends headers, and
 * CachingTileRequest decides how long tiles stay cached. A fetched tile is redrawn through the
 * paint only when opacity differs from 1.
 */
package app.azimuth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import app.util.AppUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class OfflineTileProvider implements TileProvider {

    private static final String LOG_TAG = "OfflineTileProvider";

    public String urlTemplate;
    public float minZoom;
    public float maxZoom;

    public String userAgent;
    public String accessToken;
    public String tokenType;
    public String variant;

    public float opacity = 1.0f;
    /**
     * Taken from the URL template, so providers built from the same template share one request
     * tag.
     */
    public String tileSetId;

    public RequestQueue requestQueue;

    public Paint paint;

    public OfflineTileProvider(TileSource src, RequestQueue requestQueue, String userAgent, float opacity) {
        this.urlTemplate = src.urlTemplate;
        this.minZoom = src.minZoom;
        this.maxZoom = src.maxZoom;
        this.tokenType = src.tokenType;
        this.accessToken = src.accessToken;
        this.variant = src.variant;
        this.tileSetId = src.urlTemplate;

        this.userAgent = userAgent;
        this.requestQueue = requestQueue;
        this.opacity = opacity;

        // Opacity 0.5 gives 127.5, which rounds to an alpha of 128.
        int alpha = Math.round(255f * opacity);
        this.paint = new Paint();
        this.paint.setAlpha(alpha);
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {

        // maxZoom is a float compared with an int zoom, so a zoom equal to maxZoom is still
        // fetched.
        if (zoom > this.maxZoom)
            return TileProvider.NO_TILE;

        String url = null;
        Bitmap bitmap = null;
        Bitmap tileImage = null;
        byte[] image;

        // Build request
        if (zoom < this.minZoom || zoom > this.maxZoom) {
            url = null;
        } else {
            // With a variant the template receives zoom, x, y and variant in that order; without
            // one it receives only zoom, x and y.
            if (this.variant != null)
                url = String.format(urlTemplate, zoom, x, y, this.variant);
            else
                url = String.format(urlTemplate, zoom, x, y);
        }

        // Below the source's minimum zoom there is nothing to request
        if (url == null)
            return TileProvider.NO_TILE;

        Log.v(LOG_TAG, AppUtil.INSTANCE.newBuilder("Requesting ").append(url.toString()).append("\u2026").toString());

        RequestFuture<Bitmap> future = RequestFuture.newFuture();
        // The future acts as both listeners, so a Volley error comes out of get as an
        // ExecutionException; the decoded bitmap is bounded to 256 by 256 in RGB_565.
        Request<Bitmap> req = new AuthorizedTileRequest(this, url, future, 256, 256, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, future);
        // Volley's RequestQueue.cancelAll can use this tag to cancel every pending request of this
        // tile set together.
        req.setTag(this.tileSetId);

        this.requestQueue.add(req);

        // Wait for the tile to be fetched,
        try {
            // Blocks the calling thread for up to 30 seconds. Any failure yields the interface's
            // NO_TILE tile.
            bitmap = future.get(30, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
            Log.e(LOG_TAG, "Fetch tile - call interrupted.");
            Log.e(LOG_TAG, new VolleyError(e).getLocalizedMessage());
            bitmap = null;
        }
        catch (ExecutionException e) {
            Log.e(LOG_TAG, "Fetch tile - call failed.");
            Log.e(LOG_TAG, new VolleyError(e).getLocalizedMessage());
            bitmap = null;
        }
        catch (TimeoutException e) {
            Log.e(LOG_TAG, "Fetch tile - call timed out.");
            Log.e(LOG_TAG, new VolleyError(e).getLocalizedMessage());
            bitmap = null;
        }

        if (bitmap != null) {

            // At full opacity the decoded bitmap is compressed as it is; otherwise it is redrawn
            // into ARGB_8888, because RGB_565 holds no alpha for the paint to apply.
            if (1f != this.opacity) {

                tileImage = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(tileImage);
                canvas.drawBitmap(bitmap, 0f, 0f, this.paint);
                bitmap = tileImage;
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            image = stream.toByteArray();
        } else {
            image = null;
        }

        if (image != null) {
            return new Tile(128, 128, image);
        } else
            return TileProvider.NO_TILE;
    }
}
