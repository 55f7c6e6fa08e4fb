/*
 * Map tile provider that fetches light-pollution overlay tiles over Volley and returns them
 * semi-transparent. Each getTile call formats a zoom/x/y URL through AppSettings.serviceUrl,
 * queues a TileImageRequest that reports to a RequestFuture, and waits on that future. It then
 * redraws the bitmap at 40% opacity into an ARGB tile encoded as PNG. The paint built once in the
 * constructor is shared by every call.
 */
package app.azimuth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import app.sunmoon.AppSettings;
import app.util.AppUtil;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LightPollutionTileProvider implements TileProvider {

    public Paint paint;

    private static final String LOG_TAG = "LightPollutionTileProv";
    private static final int DEFAULT_OPACITY_PERCENT = 40;
    /**
     * Compared against an int zoom, so zoom 6 is still served and zoom 7 is not.
     */
    private static final float MAX_ZOOM = 6f;

    public RequestQueue requestQueue;

    public LightPollutionTileProvider(RequestQueue requestQueue) {

        this.requestQueue = requestQueue;

        float normalisedAlpha = (float)DEFAULT_OPACITY_PERCENT / 100f;
        // 40% of 255 is exactly 102.
        int alpha = Math.round(255f * normalisedAlpha);

        this.paint = new Paint();
        this.paint.setAlpha(alpha);
    }

    /**
     * Blocks the calling thread for up to 30 seconds per tile. Above zoom 6, or on interruption,
     * failure or timeout, it returns the interface's NO_TILE without retrying.
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {

        if (zoom > MAX_ZOOM)   // > 6 not provided
            return TileProvider.NO_TILE;

        String url = null;
        Bitmap bitmap = null;
        Bitmap tileImage = null;
        byte[] image;

        // Build request
        if (zoom > MAX_ZOOM) {
            url = null;
        } else {
            // The arguments fill zoom, x and y in that order, so zoom 4, x 3, y 9 asks for
            // tile_4_3_9.png.
            url = String.format(AppSettings.serviceUrl("https://tiles.example/shared/light-pollution/tiles/tile_%1$d_%2$d_%3$d.png"), zoom, x, y);
        }

        Log.v(LOG_TAG, AppUtil.INSTANCE.newBuilder("Requesting ").append(url.toString()).append("\u2026").toString());

        RequestFuture<Bitmap> future = RequestFuture.newFuture();
        // The future acts as both success and error listener, so get returns the bitmap or throws
        // ExecutionException on a Volley error; the decoded bitmap is bounded to 256 by 256 in
        // RGB_565.
        TileImageRequest req = new TileImageRequest(this, url, future, 256, 256, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, future);

        this.requestQueue.add(req);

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
            // RGB_565 has no alpha channel, so the tile is redrawn into ARGB_8888, where the
            // paint's alpha survives PNG encoding.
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
}
