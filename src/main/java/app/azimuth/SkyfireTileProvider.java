/*
 * Map tile provider for one Skyfire forecast layer, chosen by date, phase and level. The
 * constructor asks the SkyfireManager singleton for a base URL, a cache key and a
 * subscription-based authorization string. getTile builds each tile URL from the manager's
 * template for this level, sends a SkyfireTileRequest on the manager's queue, and waits on its
 * future. It then redraws the result at 45% opacity and encodes it as PNG. evict passes the key
 * that tags these requests to the manager's tile cache.
 */
package app.azimuth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import app.skyfire.SkyfireManager;
import app.util.AppUtil;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import org.joda.time.DateTime;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SkyfireTileProvider implements TileProvider {

    public float maxZoom;
    public int level;
    /**
     * Serves both as the Volley request tag and as the key handed to the tile cache in evict.
     */
    public String requestTag;
    public Paint paint;

    public String baseUrl;
    public String phase;
    public String userAgent;

    private static final String LOG_TAG = "SkyfireTileProvider";
    private static final int DEFAULT_OPACITY_PERCENT = 45;

    public SkyfireTileProvider(DateTime d, int phaseId, int level) {

        SkyfireManager manager = SkyfireManager.getInstance();

        String baseUrl = manager.buildBaseUrl(d,level);
        String phase = "unknown";
        // Only ids 1 and 2 are mapped; any other id leaves the phase as "unknown".
        switch (phaseId) {
            case 1:
                phase = "sunrise";
                break;
            case 2:
                phase = "sunset";
                break;
        }

        this.baseUrl = baseUrl;
        this.phase = phase;
        this.level = level;

        // Level 0 is served up to zoom 10, and every other level up to zoom 5.
        this.maxZoom = level == 0 ? 10f : 5f;

        // Built from the manager's subscriptionExpiry; despite the field name, getTile sends it as
        // the Authorization header.
        this.userAgent = String.format("Skyfire TPE-iOS:%1$s", manager.subscriptionExpiry);
        this.requestTag = manager.buildCacheKey(level, d, phaseId);

        float normalisedAlpha = (float)DEFAULT_OPACITY_PERCENT / 100f;
        // 45% of 255 is 114.75, which rounds to 115.
        int alpha = Math.round(255f * normalisedAlpha);

        this.paint = new Paint();
        this.paint.setAlpha(alpha);
    }

    /**
     * Rows are flipped: at zoom 3, y = 0 requests row 7 and y = 7 requests row 0. Blocks up to 30
     * seconds; any failure yields the interface's NO_TILE.
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {

        if (zoom > this.maxZoom)
            return TileProvider.NO_TILE;

        String url = null;
        Bitmap bitmap = null;
        Bitmap tileImage = null;
        byte[] image;

        // Build request
        if (zoom > this.maxZoom) {
            url = null;
        } else {
            // The row index is flipped so that rows count from the bottom
            url = String.format(SkyfireManager.getInstance().buildUrl(this.level), this.baseUrl, this.phase, zoom, x, (1 << zoom) - y - 1);
        }

        // SkyfireTileRequest puts this value in the Authorization header, and no User-Agent header
        // is added.
        String skyfireAuthorization = this.userAgent;

        Log.v(LOG_TAG, AppUtil.INSTANCE.newBuilder("Requesting ").append(url.toString()).append("\u2026").toString());

        RequestFuture<Bitmap> future = RequestFuture.newFuture();
        // The future acts as both listeners, so failures come out of get as exceptions; the
        // decoded bitmap is bounded to 256 by 256 in RGB_565.
        Request<Bitmap> req = new SkyfireTileRequest(this, url, future, 256, 256, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, future, skyfireAuthorization);
        req.setTag(this.requestTag);

        // The request goes on the manager's shared queue, not on a queue owned by this provider.
        SkyfireManager.getInstance().getQueue().add(req);

        // Wait for the tile to be fetched,
        try {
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
            // RGB_565 has no alpha, so the tile is redrawn into ARGB_8888 for the 45% paint alpha
            // to take effect.
            tileImage = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tileImage);
            canvas.drawBitmap(bitmap, 0f, 0f, this.paint);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            tileImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
            image = stream.toByteArray();
        } else {
            image = null;
        }

        if (image != null) {
            return new Tile(128, 128, image);
        } else
            return TileProvider.NO_TILE;
    }

    public void evict() {
        // requestTag was built from level, date and phase id, so the cache receives the same key
        // that tagged this layer's requests.
        SkyfireManager.getInstance().tileCache.evict(this.requestTag);
    }
}
